package org.obtevex.api2gis.data;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.APIException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Infrastructure object and address data container.
 * Result of geo search request.
 * @see org.obtevex.api2gis.data.search.GeoSearchRequest
 */
public class GeoObject {
	
	private static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
	
	protected String id = null;
	protected long projectId = 0;
	protected GeoType type = null;
	protected String name = null;
	protected String shortName = null;
	protected String keyword = null;
	protected double lat = 0;
	protected double lon = 0;
	protected String city = null;
	protected String district = null;
	protected String street = null;
	protected String buildingNumber = null;
	protected String postCode = null;
	protected String buildingName = null;
	protected String purpose = null;
	protected String elevation = null;
	protected int firmCount = 0;
	
	/**
	 * Corresponds to [id] field in JSON reply.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Returns a project identifier, the geo object belongs to.
	 * Corresponds to [project_id] field in JSON reply.
	 * @return Project identifier.
	 */
	public long getProjectId() {
		return projectId;
	}
	
	/**
	 * Corresponds to [name] field in JSON reply.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Corresponds to [keyword] field in JSON reply.
	 */
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Corresponds to [type] field in JSON reply.
	 * @see GeoType
	 */
	public GeoType getType() {
		return type;
	}
	
	/**
	 * Corresponds to [centroid] field in JSON reply.
	 * @return Latitude value.
	 */
	public double getLat() {
		return lat;
	}
	
	/**
	 * Corresponds to [centroid] field in JSON reply.
	 * @return Longitude value.
	 */
	public double getLon() {
		return lon;
	}
	
	/**
	 * Corresponds to [short_name] field in JSON reply.
	 */
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * Returns 'city' part of attributes container.
	 * Corresponds to [attributes : city] field in JSON reply.
	 */
	public String getCity() {
		return city;
	}
	
	/**
	 * Returns 'district' part of attributes container.
	 * Corresponds to [attributes : district] field in JSON reply.
	 */
	public String getDistrict() {
		return district;
	}
	
	/**
	 * Returns 'street' part of attributes container.
	 * Corresponds to [attributes : street] field in JSON reply.
	 */
	public String getStreet() {
		return street;
	}
	
	/**
	 * Returns 'number' part of attributes container.
	 * Corresponds to [attributes : number] field in JSON reply.
	 */
	public String getBuildingNumber() {
		return buildingNumber;
	}
	
	/**
	 * Returns 'index' part of attributes container.
	 * Corresponds to [attributes : index] field in JSON reply.
	 */
	public String getPostCode() {
		return postCode;
	}
	
	/**
	 * Returns 'buildingname' part of attributes container.
	 * Corresponds to [attributes : buildingname] field in JSON reply.
	 */
	public String getBuildingName() {
		return buildingName;
	}
	
	/**
	 * Returns 'purpose' part of attributes container.
	 * Corresponds to [attributes : purpose] field in JSON reply.
	 */
	public String getPurpose() {
		return purpose;
	}
	
	/**
	 * Returns 'elevation' part of attributes container.
	 * Corresponds to [attributes : elevation] field in JSON reply.
	 */
	public String getElevation() {
		return elevation;
	}
	
	/**
	 * Returns 'firmcount' part of attributes container.
	 * Corresponds to [attributes : firmcount] field in JSON reply.
	 */
	public int getFirmCount() {
		return firmCount;
	}
	
	public void parse(JSONObject json) throws APIException{
		try{
			WKTReader wktReader = new WKTReader();
		
			id = json.getString("id");
			projectId = json.getLong("project_id");
			// Unknown type names go through safeValueOf instead of failing the parse.
			type = GeoType.safeValueOf(json.getString("type"));
			
			name = json.getString("name");
			keyword = json.optString("keyword");
			shortName = json.optString("short_name");
			
			// Expected as WKT text; the centroid of the parsed geometry is used, with Y as
			// latitude and X as longitude.
			String centroid = json.optString("centroid");
			try{
				Geometry centroidGeometry = wktReader.read(centroid);
				lat = centroidGeometry.getCentroid().getY();
				lon = centroidGeometry.getCentroid().getX();
			}catch(Throwable e){
				logger.error("Error parsing 'centroid': "+centroid, e);
				// Coordinates keep their previous values
			}
			
			// Attributes are optional; without them every address field stays null, and firmCount
			// stays 0 when absent.
			JSONObject attributes = json.optJSONObject("attributes");
			if(attributes != null){
				city = attributes.optString("city");
				district = attributes.optString("district");
				street = attributes.optString("street");
				buildingNumber = attributes.optString("number");
				postCode = attributes.optString("index");
				
				buildingName = attributes.optString("buildingname");
				purpose = attributes.optString("purpose");
				elevation = attributes.optString("elevation");
				firmCount = attributes.optInt("firmcount");
			}
			
		}catch(JSONException e){
			logger.error("Error parsing geo-object from JSON: "+json, e);
			throw new APIException("Error extracting geo-object from JSON", e);
		}
	}
	
}
