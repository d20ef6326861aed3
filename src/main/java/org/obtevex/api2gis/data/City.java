package org.obtevex.api2gis.data;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.APIException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * City information. Used for getting list of available cities
 * and for showing at UI.
 * Contains only values id and name, because it was retrieved from
 * short version of API's reply.
 * @see org.obtevex.api2gis.data.lists.CityListResponse
 * @see org.obtevex.api2gis.data.lists.CityListRequest
 */
public class City {
	
	private static Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);

	protected String id = null;
	protected String name = null;
	
	/**
	 * Value of "id" field from reply from API.
	 * Use it to set up filtering for search request.
	 * @return City ID.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Value of "name" field from reply from API.
	 * Use it to show at UI.
	 * @return City name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Both fields are mandatory; a missing one raises an APIException instead of returning a
	 * half-filled city.
	 */
	public static City parse(JSONObject json) throws APIException{
		City result = new City();
		try{
			result.id = json.getString("id");
			result.name = json.getString("name");
		}catch(JSONException e){
			logger.error("Error parsing city from JSON: "+json, e);
			throw new APIException("Error extracting city from JSON", e);
		}
		return result;
	}
	
}
