package org.obtevex.api2gis;

/**
 * Supplies the user and session ids that are appended to every API request.
 */
public interface StatisticsProvider {
	
	/**
	 * Return unique client identifier (e.g. UUID) in 2GIS system.
	 * @return String which identify current user.
	 */
	public String getUserId();
	
	/**
	 * Return session identifier. This identifier may 
	 * different between sessions.
	 * @return Usual technical UUID identifier, may be stored in memory.
	 */
	public String getUserSessionId();
	
}
