/*
 * Builds the query path for a geo object search that has no paging. The query is the point when
 * both coordinates are nonzero, otherwise the encoded search text. Object types and a positive
 * radius are optional, and the result limit defaults to the API2GIS value read when the request is
 * constructed.
 */
package org.obtevex.api2gis.data.search;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.data.Request;

public class GeoSearchRequest extends Request {

    // Search string
    protected String what = null;

    // Object types
    protected String types = null;

    // Center point of search
    protected double lat = 0;
    protected double lon = 0;

    // Radius of search
    protected int radius;

    // Maximum number of results
    protected int maxTotal = API2GIS.getMaxTotal();
    
    public GeoSearchRequest(InputStreamProvider inputStreamProvider) {
        super(inputStreamProvider);
    }

    public GeoSearchRequest () {
        this(null);
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setPoint(double lat, double lon){
        this.lat = lat;
        this.lon = lon;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }
    
    protected String getPoint() {
        // Longitude first, then latitude, as in the company search.
        return format(lon) + "," + format(lat);
    }

    @Override
    public String getURL() {
        String url = "/geo/search?";
        // The base path ends in '?' and every parameter starts with '&', so the query begins
        // '?&q='.
        if (lat != 0 && lon != 0){
            url += "&q=" + getPoint();
        } else {
            url += "&q=" + encode(what);
        }

        if (types != null){
            url += "&types=" + encode(types);
        }

        // A zero or negative radius leaves the parameter out.
        if (radius > 0){
            url += "&radius=" + radius;
        }

        url += "&format=short&limit=" + maxTotal;

        return url;
    }


}
