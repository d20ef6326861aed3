package org.obtevex.api2gis.data;

/**
 * Information about supported cities.
 * @see City
 */
public class Cities {
	
	/**
	 * Number of supported cities.
	 */
	public static final int CITY_NUMBER = 259;
	
}
