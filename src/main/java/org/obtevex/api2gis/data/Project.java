/*
 * Holds one project read from the API's JSON. The static parse method is the only code shown that
 * fills the fields, and it writes them directly. A missing required key ends in APIException,
 * while alias and settlements may be absent. The WKT extent is kept as a JTS geometry, and the WKT
 * centroid is reduced to plain lat and lon. A malformed geometry string is logged and left unset,
 * and parsing goes on.
 */
package org.obtevex.api2gis.data;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.APIException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Project is a collection of cities and settlements.
 * <p/>
 * Available properties:
 * <ul>
 * <li><i>id</i> — project ID
 * <li><i>name</i> — Project Name
 * <li><i>code</i> — Project Code
 * <li><i>alias</i> — optional parameter. Project Alias
 * <li><i>geo_id</i> — Geo object ID
 * <li><i>timezone</i> — Time Zone
 * <li><i>settlements</i> — list of nested settlements
 * <li><i>actual_extent</i> — actual geometry of the project
 * <li><i>centroid</i> — point object in WKT
 * <li><i>country_code</i> — country code
 * <li><i>language</i> — displayed language of geoobjects
 * </ul>
 *
 */
public class Project {
	private static Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
	
	protected long id = 0;
    protected String name = null;
    protected String code = null;
    protected String alias = null;
    protected String geoID = null;
    protected String timeZone = null;
    /**
     * Starts as an empty list rather than null, so getSettlements returns an empty list when the
     * JSON has no settlements key. The getter hands out this same list.
     */
    protected List<String> settlements = new ArrayList<String>();
    protected Geometry geometry = null;
    protected String countryCode = null;
    protected String language = null;
    /**
     * Both stay 0 when the centroid cannot be read, and hasCoordinates reads 0 as "no
     * coordinates".
     */
    protected double lat = 0;
    protected double lon = 0;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAlias() {
        return alias;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public List<String> getSettlements() {
        return settlements;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Returns false if either value is exactly 0 or NaN. For example, lat 0 with lon 83 counts as
     * having no coordinates.
     */
    public boolean hasCoordinates() {
        boolean result = (lat != 0) && (lon != 0);
        result &= !Double.isNaN(lat) && !Double.isNaN(lon);
        return result;
    }

    public static Project parse(JSONObject json) throws APIException {
        Project result = new Project();
        try {
            // One reader parses both WKT strings.
            WKTReader wktReader = new WKTReader();
            result.id = json.getLong("id");
            result.name = json.getString("name");
            result.code = json.getString("code");
            if (json.has("alias")) { result.alias = json.getString("alias"); }
            result.geoID = json.getString("geo_id");
            result.timeZone = json.getString("timezone");
            if (json.has("settlements")) {
            	JSONArray array = json.getJSONArray("settlements");
            	for(int i=0;i<array.length();i++) {
            		result.settlements.add(array.getString(i));
            	}
            }
            // A missing actual_extent key still throws JSONException and fails the whole parse.
            // Malformed WKT only logs and leaves geometry null.
            String actualExtent = json.getString("actual_extent");
            try {
                result.geometry = wktReader.read(actualExtent);
            } catch(ParseException e) {
                logger.error("Error parsing 'actual_extent': " + actualExtent, e);
            }
            String centroid = json.getString("centroid");
            try {
                // Taking the centroid gives a point even when the WKT is a polygon. Y becomes lat
                // and X becomes lon, so POINT(82.9 55.0) yields lat 55.0 and lon 82.9.
                Geometry centroidGeometry = wktReader.read(centroid);

                result.lat = centroidGeometry.getCentroid().getY();
                result.lon = centroidGeometry.getCentroid().getX();
            } catch (Throwable e) {
                logger.error("Error parsing 'centroid': " + centroid, e);
            }
            result.countryCode = json.getString("country_code");
            result.language = json.getString("language");
        } catch (JSONException e) {
            logger.error("Error parsing project from JSON: " + json, e);
            // The half-filled project is dropped, and the caller gets only the exception.
            throw new APIException("Error extracting project from JSON", e);
        }
        return result;
    }

}
