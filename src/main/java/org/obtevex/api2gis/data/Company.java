package org.obtevex.api2gis.data;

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
 * Data container for Company records.
 * Result of company search request.
 */
public class Company {

	private static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
	
	protected String id = null;
	protected String groupId = null;
	protected int groupCount = 0;
	protected String hash = null;
	protected double lat = 0;
	protected double lon = 0;
	protected String name = null;
	protected String cityName = null;
	protected String address = null;
	protected String microComment = null;
	protected String fasWarning = null;

	protected List<String> rubrics = null;
	
	protected String shortName = null;
	protected String occupation = null;

	/**
	 * Corresponds to [id] field.
	 * Used for loading company info.
	 * @return Company ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Corresponds to [name] field.
	 * Divide field to shortName and occupation fields to show at UI.
	 * @return Full name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Corresponds to [address] field.
	 * @return Address.
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * Corresponds to [id] field under [firm_group] container.
	 * Used for loading group of companies.
	 * @return Group ID.
	 */
	public String getGroupId() {
		return groupId;
	}
	
	/**
	 * Corresponds to [count] field under [firm_group] container.
	 * Number of companies in group.
	 * @return Number of companies in group.
	 */
	public int getGroupCount() {
		return groupCount;
	}
	
	/**
	 * Corresponds to [hash] field.
	 * Used for registering statistics.
	 * @return Hash string.
	 */
	public String getHash() {
		return hash;
	}
	
	/**
	 * Corresponds to [lat] field.
	 * Latitude coordinate. Part of GPS coordinates.
	 * @return Latitude value.
	 */
	public double getLat() {
		return lat;
	}
	
	/**
	 * Corresponds to [lon] field.
	 * Longitude coordinate. Part of GPS coordinates.
	 * @return Longitude value.
	 */
	public double getLon() {
		return lon;
	}
	
	/**
	 * Holds promotion text or description for company.
	 * Corresponds to [micro_comment] field.
	 */
	public String getMicroComment() {
		return microComment;
	}
	
	/**
	 * Holds warning about promotion.
	 * Corresponds to [fas_warning] field.
	 * @return Fas warning text to show at UI.
	 */
	public String getFasWarning() {
		return fasWarning;
	}
	
	/**
	 * Corresponds to [city_name] field.
	 * @return City name.
	 */
	public String getCityName() {
		return cityName;
	}
	
	/**
	 * Returns first part of name consisting of words from name, that
	 * are before coma character.
	 * E.g. for "McDonalds, Pushkin st. 10" returns "McDonalds".
	 * @return Company short name.
	 */
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * Returns last part of name consisting of words from name, that
	 * are after coma character.
	 * E.g. for "McDonalds, Pushkin st. 10" returns "Pushkin st. 10".
	 * @return Company occupation.
	 */
	public String getOccupation() {
		return occupation;
	}
	
	/**
	 * Corresponds to [rubrics] field.
	 * Returns complete list of rubrics of company.
	 * @return List of rubrics.
	 */
	public List<String> getRubrics() {
		return rubrics;
	}
	
	/**
	 * Returns true if both lat and lon not equals 0 and not NaN.
	 * This means that company has valid geo-coordinates and may be shown
	 * at map.
	 * @return true if company has valid geo-coordinates.
	 */
	public boolean hasCoordinates(){
		// Zero is treated as "unknown", so a real point on the equator or prime meridian is
		// reported as having no coordinates.
		return lat != 0 && lon != 0 
				&& !Double.isNaN(lat) && !Double.isNaN(lon);
	}
	
	public void parse(JSONObject json) throws APIException{
		try{
			id = json.getString("id");
			
			// Group data is optional, but once "firm_group" is present both "id" and "count" are
			// required.
			JSONObject group = json.optJSONObject("firm_group");
			if(group != null){
				groupId = group.getString("id");
				groupCount = group.getInt("count");
			}
			
			hash = json.optString("hash");
			
			// optDouble yields NaN when the key is absent; hasCoordinates() checks for this.
			lat = json.optDouble("lat");
			lon = json.optDouble("lon");
			
			name = json.getString("name");
			cityName = json.optString("city_name");
			address = json.optString("address");
			
			microComment = json.optString("micro_comment");
			fasWarning = json.optString("fas_warning");
			
			// Always a non-null list, empty when the reply has no rubrics.
			rubrics = new ArrayList<String>();
			if(json.has("rubrics")){
				JSONArray array = json.getJSONArray("rubrics");
				int size = array.length();
				for(int i = 0; i < size; i++)
					rubrics.add(array.getString(i));
			}
			
			// Split only when a comma follows at least one character. For "Cafe, Main st"
			// shortName is "Cafe" and occupation is "Main st"; with no comma, or a leading comma,
			// both stay null.
			int delim = name.indexOf(',');
			if(delim > 0){
				shortName = name.substring(0, delim).trim();
				occupation = name.substring(delim+1).trim();
			}
			
		}catch(JSONException e){
			logger.error("Error parsing company from JSON: "+json, e);
			throw new APIException("Error extracting company from JSON", e);
		}
	}
	
	/**
	 * optString gives "" for a missing key, but a JSON null can come back as the text "null"; that
	 * case, in any letter case, becomes a Java null.
	 */
	public static String safeStr(JSONObject json, String key){
		String result = json.optString(key);
		if("null".equalsIgnoreCase(result))
			result = null;
		return result;
	}
	
}
