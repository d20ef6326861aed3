/*
 * Holds one contact entry built from a JSON object; CompanyProfile calls fromJson for each entry
 * of each contact group.
 */
package org.obtevex.api2gis.data;

import org.obtevex.api2gis.API2GIS;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contact information for company.
 * @see ContactType
 */
public class ContactItem {
	
	private static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);
	
	private final ContactType type;
	private final String value;
	private final String alias;
	private final String comment;
	
	
	protected ContactItem(ContactType type, String value, String alias, String comment) {
		this.type = type;
		this.value = value;
		this.alias = alias;
		this.comment = comment;
	}
	
	/**
	 * type and value are required, so a missing one throws JSONException to the caller; alias and
	 * comment fall back to optString's empty string.
	 */
	public static ContactItem fromJson(JSONObject json) throws JSONException{
		String stringType = json.getString("type");
		// Type names are matched case-insensitively, so "phone" gives PHONE, and unmatched names
		// give UNKNOWN.
		ContactType type = ContactType.safeValueOf(stringType);
		if(type == null){
			logger.warn("Unknown contact type {}", stringType);
		}
		return new ContactItem(type, json.getString("value"), json.optString("alias"), json.optString("comment"));
	}
	

	/**
	 * Corresponds to [type] field.
	 */
	public ContactType getType() {
		return type;
	}
	
	/**
	 * Corresponds to [value] field.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Corresponds to [alias] field.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Corresponds to [comment] field.
	 */
	public String getComment() {
		return comment;
	}
	
}
