/*
 * Fills the inherited Company fields from an ad record, which uses the keys firm_id, title and
 * text where a company record uses id, name and micro_comment.
 */
package org.obtevex.api2gis.data;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.APIException;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data container for Company advertising records.
 * Represents data about featured company on search page.
 * @see Company
 */
public class Advertising extends Company {
	
	private static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
	

	@Override
	public void parse(JSONObject json) throws APIException{
		try{
			
			// firm_id, hash and title are required; if one is missing, getString throws, and the
			// error is logged and rethrown as APIException.
			id = json.getString("firm_id");
			
			hash = json.getString("hash");
			
			name = json.getString("title");
			
			// optDouble yields NaN for an absent value, which Company.hasCoordinates treats as no
			// coordinates.
			lat = json.optDouble("lat");
			lon = json.optDouble("lon");
			
			// safeStr turns the literal text "null" into a real null.
			microComment = safeStr(json, "text");
			
			fasWarning = safeStr(json, "fas_warning");
			
			
		}catch(JSONException e){
			logger.error("Error parsing ad from JSON: "+json, e);
			throw new APIException("Error extracting ad from JSON", e);
		}
	}
	
}
