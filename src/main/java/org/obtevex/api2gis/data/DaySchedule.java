package org.obtevex.api2gis.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule info for single day of week. Contains following
 * variables:
 * <ul>
 * <li>from1 - Start of main working interval
 * <li>to1 - End of main working interval
 * <li>from2 - Start of additional working interval (if any)
 * <li>to2 - End of additional working interval (if any)
 * </ul>
 * Most companies works with single working interval and will return 
 * empty strings for additional working interval values.
 * @see CompanyProfile
 */
public class DaySchedule {
	
	private final String from1;
	private final String to1;
	private final String from2;
	private final String to2;

	protected DaySchedule(String from1, String to1, String from2, String to2){
		this.from1 = from1;
		this.to1 = to1;
		this.from2 = from2;
		this.to2 = to2;
	}
	
	/**
	 * Gets working start time for main working interval. 
	 * @return Start time like 9:00.
	 * Returns empty string if main interval is not specified.
	 */
	public String getFrom1() {
		return from1;
	}
	
	/**
	 * Gets working end time for main working interval. 
	 * @return End time like 18:00.
	 * Returns empty string if main interval is not specified.
	 */
	public String getTo1() {
		return to1;
	}
	
	/**
	 * Gets working start time for additional or extended working interval. 
	 * @return Extended start time like 19:00.
	 * Returns empty string if additional interval is not specified.
	 */
	public String getFrom2() {
		return from2;
	}

	/**
	 * Gets working end time for additional or extended working interval. 
	 * @return Extended end time like 20:00.
	 * Returns empty string if additional interval is not specified.
	 */
	public String getTo2() {
		return to2;
	}
	
	/**
	 * Generates string containing full working interval from from1 to
	 * to2 (if any) or to1 otherwise.
	 * @return Working interval string like "9:00—18:00" or
	 * null if from1 is empty.
	 */
	public String getWorkingHours(){
		// Spans from the first start to the last end. For 9:00–13:00 plus 14:00–18:00 this gives
		// "9:00—18:00", so the break is hidden; use getBreakHours() for it.
		return from1 != null && !from1.equals("") ? 
				from1 + "—" + ((to2 != null && !to2.equals("")) ? to2 : to1) : null;
	}
	
	/**
	 * Generates string containing break interval from to1 to from2.
	 * @return Break interval string like "13:00—14:00" or 
	 * null if from2 is empty.
	 */
	public String getBreakHours(){
		// Uses the gap between the two intervals; for the example above it gives "13:00—14:00".
		return from2 != null && !from2.equals("") ? 
				to1 + "—" + from2 : null;
	}
	
	/**
	 * A null day object or a missing interval leaves empty strings instead of nulls, so the
	 * getters never return null after parsing.
	 */
	public static DaySchedule parse(JSONObject object) throws JSONException{
		String from1 = "";
		String to1 = "";
		String from2 = "";
		String to2 = "";
		if(object != null){
			JSONObject hours = object.optJSONObject("working_hours-0");
			if(hours != null){
				// Once an interval object is present, both "from" and "to" are required, or a
				// JSONException propagates.
				from1 = hours.getString("from");
				to1 = hours.getString("to");
			}
			
			hours = object.optJSONObject("working_hours-1");
			if(hours != null){
				from2 = hours.getString("from");
				to2 = hours.getString("to");
			}
		}
		return new DaySchedule(from1, to1, from2, to2);
	}
	
}
