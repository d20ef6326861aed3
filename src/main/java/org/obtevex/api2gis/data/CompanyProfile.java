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
 * Data container for Company profile info records.
 * Result of company profile request.
 * @see org.obtevex.api2gis.data.profile.CompanyProfileRequest
 * @see Company
 */
public class CompanyProfile extends Company {
	
	private static final Logger logger = LoggerFactory.getLogger(API2GIS.LOG_TAG);

	protected String registerBCUrl = null;
	protected String comment = null;
	protected String article = null;
	
	protected String linkUrl = null;
	protected String linkText = null;
	
	protected List<ContactItem> contacts = null;
	
	protected List<PaymentType> paymentTypes = null;
	protected List<DaySchedule> schedules = null;
	protected String scheduleComment = null;
	
	/**
	 * Corresponds to [register_bc_url] field.
	 * @return Link URL.
	 */
	public String getRegisterBCUrl() {
		return registerBCUrl;
	}
	
	/**
	 * Corresponds to [link : link] field.
	 * Company site link.
	 * @return String with url to company web site.
	 * @see #getLinkText()
	 */
	public String getLinkUrl() {
		return linkUrl;
	}
	
	/**
	 * Corresponds to [link : text] field.
	 * Company site text.
	 * @return Text to show at UI for company's web site link.
	 * @see #getLinkUrl()
	 */
	public String getLinkText() {
		return linkText;
	}
	
	/**
	 * Corresponds to [comment] field.
	 * @return Comment from company owners.
	 */
	public String getComment() {
		return comment;
	}
	
	/**
	 * Corresponds to [article] field.
	 * @return Article text.
	 */
	public String getArticle() {
		return article;
	}
	
	/**
	 * Corresponds to [contacts:contacts] field. Contains
	 * full contacts list. If you want to show particular contacts, use
	 * getContacts(ContactType) method.
	 * @return List of contacts.
	 * @see ContactItem
	 * @see #getContacts(ContactType)
	 */
	public List<ContactItem> getContacts() {
		return contacts;
	}
	
	/**
	 * Corresponds to [payoptions] field.
	 * Returns list of payment options supported by company.
	 * @return Payment options list.
	 */
	public List<PaymentType> getPaymentTypes() {
		return paymentTypes;
	}
	
	/**
	 * Returns sub-list of contacts of particular type.
	 * Use it to show particular type at UI.
	 * @param type Contact type to be extracted.
	 * @return List of contact items of required type.
	 * @see ContactItem
	 */
	public List<ContactItem> getContacts(ContactType type){
		// Throws NullPointerException if called before parse(), because contacts is only assigned
		// there.
		List<ContactItem> result = new ArrayList<ContactItem>();
		for(ContactItem contact : contacts)
			if(contact.getType() == type)
				result.add(contact);
		return result;
	}
	
	/**
	 * Corresponds to [schedule:Mon; schedule:Tue; schedule:Wed;
	 * schedule:Thu; schedule:Fri; schedule:Sat; schedule:Sun]
	 * fields.
	 * @return List of 7 day schedule objects in order from Mon to Sun,
	 * or empty list if there is no schedule.
	 * @see DaySchedule
	 */
	public List<DaySchedule> getSchedules() {
		return schedules;
	}
	
	/**
	 * Corresponds to [schedule:comment] field.
	 * Contains some specific information about company's schedule.
	 * @return Schedule comment.
	 */
	public String getScheduleComment() {
		return scheduleComment;
	}
	
	@Override
	public void parse(JSONObject json) throws APIException{
		// Base fields are parsed first; if that fails, none of the profile fields are touched.
		super.parse(json);
		try{
			
			contacts = new ArrayList<ContactItem>();
			// "contacts" is mandatory and holds groups, each with its own "contacts" array; all
			// groups are flattened into one list in reply order.
			JSONArray mainContacts = json.getJSONArray("contacts");
			for(int i = 0; i < mainContacts.length(); i++){
				JSONArray array = mainContacts.getJSONObject(i).getJSONArray("contacts");
				for(int j = 0; j < array.length(); j++){
					JSONObject contact = array.getJSONObject(j);
					ContactItem contactItem = ContactItem.fromJson(contact);
					contacts.add(contactItem);
				}
			}
			
			registerBCUrl = json.optString("register_bc_url");
			comment = json.optString("comment");
			article = json.optString("article");
			
			JSONObject link = json.optJSONObject("link");
			if(link != null){
				linkUrl = link.optString("link");
				linkText = link.optString("text");
			}
			
			// Unknown payment option names are passed through safeValueOf rather than failing the
			// whole profile.
			paymentTypes = new ArrayList<PaymentType>();
			if(json.has("payoptions")){
				JSONArray array = json.getJSONArray("payoptions");
				int size = array.length();
				for(int i = 0; i < size; i++)
					paymentTypes.add(PaymentType.safeValueOf(array.getString(i)));
			}
			
			schedules = new ArrayList<DaySchedule>();
			// When a schedule is present the list always has exactly 7 entries, Mon to Sun; a
			// missing day becomes a DaySchedule with empty strings. Without a schedule the list is
			// empty.
			if(json.has("schedule")){
				 JSONObject object = json.getJSONObject("schedule");
				 schedules.add(DaySchedule.parse(object.optJSONObject("Mon")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Tue")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Wed")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Thu")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Fri")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Sat")));
				 schedules.add(DaySchedule.parse(object.optJSONObject("Sun")));
				 scheduleComment = object.optString("comment");
			}
			
		}catch(JSONException e){
			logger.error("Error parsing company profile from JSON: "+json, e);
			throw new APIException("Error extracting company profile from JSON", e);
		}
	}
	
}
