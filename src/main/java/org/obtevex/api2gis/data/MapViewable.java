package org.obtevex.api2gis.data;

/**
 * Interface for instances that have lat/lon and can be displayed on map
 * 
 */
public interface MapViewable {
	/**
	 * Coordinates are strings here, unlike the double values in Project.
	 */
	public String getName();

	public String getLat();

	public String getLon();

	public String getDescription();

}
