/*
 * Wraps the default shared preferences of the application context in a single shared instance with
 * typed getters and setters for user choices. The stored values are the chosen and last detected
 * city, a persistent user id, the last location, search flags, a search radius and the map type.
 * Every setter writes through apply, so new values can be read at once while the disk write
 * finishes in the background.
 */
package com.obtevex.citygid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class Settings {
	private static final String KEY_CITY = "com.obtevex.citygid.CITY";
	private static final String KEY_LAST_DETECTED_CITY = "com.obtevex.citygid.LAST_DETECTED_CITY";
	private static final String KEY_USER_UUID = "com.obtevex.citygid.USER_UUID";
	/**
	 * Latitude and longitude are each stored as the raw bits of a double, because shared
	 * preferences have no double type.
	 */
	private static final String KEY_LAT = "com.obtevex.citygid.LAT",
			KEY_LNG = "com.obtevex.citygid.LNG";
	private static final String KEY_NEAR_SEARCH = "com.obtevex.citygid.NEAR_SEARCH";
	private static final String KEY_OPEN_SEARCH = "com.obtevex.citygid.OPEN_SEARCH";
	private static final String KEY_LOCATION_FORBIDDEN = "com.obtevex.citygid.LOCATION_FORBIDDEN";
	private static final String KEY_RADIUS_INDEX = "com.obtevex.citygid.RADIUS_INDEX";
	private static final String KEY_MAP_TYPE = "com.obtevex.citygid.MAP_TYPE";

	private final Context context;
	private final SharedPreferences sharedPreferences;

	private static Settings instance = null;

	private Settings(Context context) {
		// Only the application context is kept, so the singleton holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
	}

	public static synchronized Settings getInstance(Context context) {
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	public void setCity(String city) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_CITY, city);
		editor.apply();
	}

	public String getCity() {
		return sharedPreferences.getString(KEY_CITY, null);
	}

	public void setLastDetectedCity(String city) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LAST_DETECTED_CITY, city);
		editor.apply();
	}

	public String getLastDetectedCity() {
		return sharedPreferences.getString(KEY_LAST_DETECTED_CITY, null);
	}

	/**
	 * The first call creates a random UUID and stores it, and every later call returns that same
	 * string.
	 */
	public String getUserId() {
		String id = sharedPreferences.getString(KEY_USER_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(KEY_USER_UUID, id);
			editor.apply();
		}
		return id;
	}

	protected void setLocation(LatLng location) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (location != null) {
			editor.putLong(KEY_LAT, Double.doubleToRawLongBits(location.latitude));
			editor.putLong(KEY_LNG, Double.doubleToRawLongBits(location.longitude));
		} else {
			// Passing null removes both keys, so getLocation then returns null.
			editor.remove(KEY_LAT);
			editor.remove(KEY_LNG);
		}
		editor.apply();
	}

	public LatLng getLocation() {
		Long lat = sharedPreferences.getLong(KEY_LAT, Long.MAX_VALUE);
		Long lng = sharedPreferences.getLong(KEY_LNG, Long.MAX_VALUE);
		// Long.MAX_VALUE marks a missing key. As raw bits it is a NaN, so no finite coordinate can
		// be mistaken for it.
		if (lat != Long.MAX_VALUE && lng != Long.MAX_VALUE) {
			return new LatLng(Double.longBitsToDouble(lat), Double.longBitsToDouble(lng));
		} else {
			return null;
		}
	}

	public void setNearSearch(boolean nearSearchFlag) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_NEAR_SEARCH, nearSearchFlag);
		editor.apply();
	}

	public boolean isNearSearch() {
		return sharedPreferences.getBoolean(KEY_NEAR_SEARCH, false);
	}

	public void setOpenSearch(boolean openSearchFlag) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_OPEN_SEARCH, openSearchFlag);
		editor.apply();
	}

	public boolean isOpenSearch() {
		return sharedPreferences.getBoolean(KEY_OPEN_SEARCH, false);
	}

	public void setLocationForbidden(boolean locationForbiddenFlag) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_LOCATION_FORBIDDEN, locationForbiddenFlag);
		editor.apply();
	}

	public boolean isLocationForbidden() {
		return sharedPreferences.getBoolean(KEY_LOCATION_FORBIDDEN, false);
	}

	public void setRadiusIndex(int radiusIndex) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_RADIUS_INDEX, radiusIndex);
		editor.apply();
	}

	public int getRadiusIndex() {
		// The default of 3 is an index into the radius resource arrays, not a distance.
		return sharedPreferences.getInt(KEY_RADIUS_INDEX, 3);
	}

	public String getRadiusText() {
		// Uses the same index as getRadiusValue, so the titles and values arrays must stay in the
		// same order and have the same length.
		return context.getResources().getStringArray(R.array.pref_radius_titles)[getRadiusIndex()];
	}

	public int getRadiusValue() {
		return context.getResources().getIntArray(R.array.pref_radius_values)[getRadiusIndex()];
	}

	public int getMapType() {
		// Holds one of the GoogleMap map type constants, and is normal when nothing has been set.
		return sharedPreferences.getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
	}

	public void setMapType(int mapType) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_MAP_TYPE, mapType);
		editor.apply();
	}

}
