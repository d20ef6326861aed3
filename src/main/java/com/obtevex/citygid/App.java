/*
 * Application object that sets up shared services at startup and relays location events to
 * registered listeners. onCreate configures the API2GIS library with a key, an OkHttp-based stream
 * provider and a statistics provider. It also chains a crash handler that reports to RemoteLogger,
 * registers a local receiver for LocationService broadcasts, and loads the ProjectsManager and
 * Settings singletons. The receiver stores changed positions in Settings, tries to detect the city
 * from the project containing the position, and fans events out to LocationListeners through
 * copies of a synchronized list. Static helpers cover loggers, remote reporting, distance and
 * version lookup.
 */
package com.obtevex.citygid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.obtevex.android.RemoteLogger;
import com.obtevex.citygid.service.LocationService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.obtevex.api2gis.API2GIS;
import org.obtevex.api2gis.InputStreamProvider;
import org.obtevex.api2gis.StatisticsProvider;
import org.obtevex.api2gis.data.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class App extends MultiDexApplication {

	public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 273;
	public static final String PACKAGE_NAME = "com.obtevex.citygid";
	
	public static final String GOOGLE_API_CLIENT_ERROR_MSG = "Failed to connect to GoogleApiClient (error code = %d)";
	public static final int GOOGLE_API_CLIENT_TIMEOUT_S = 10;
	
	private static final String CHAMP_TAG = "champ";

	private static final String API_2GIS_KEY = "YOUR_2GIS_API_KEY";
	
	/**
	 * Built through getLogger(), so App's own log lines go under the champ tag.
	 */
	private static Logger logger = getLogger();
	
	public static Logger getLogger() {
		return getLogger(CHAMP_TAG);
	}
	
	/**
	 * Tags the logger with the class's simple name, for example App for this class.
	 */
	public static Logger getLogger(final Class clazz) {
		return getLogger(clazz.getSimpleName());
	}	
	
	public static Logger getLogger(final String tag) {
		return LoggerFactory.getLogger(tag);
	}
	
	public static void sendException(Context context, Throwable ex) {
		RemoteLogger.sendException(context, ex);
	}
	
	public static void sendException(Context context, String message, Throwable ex) {
		RemoteLogger.sendException(context, message, ex);
	}
	
	public static void sendMessage(Context context, String message) {
		RemoteLogger.sendMessage(context, message);
	}
	
	// Google Analytics
	private Tracker mTracker;

	/**
	 * Synchronized so that concurrent first calls create only one Tracker; later calls return the
	 * cached instance.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
	
	/**
	 * A synchronized wrapper; the notify methods still copy it before iterating, because iterating
	 * a synchronized list directly needs external locking.
	 */
	private final List<LocationListener> locationListeners = Collections.synchronizedList(new ArrayList<LocationListener>());
	
	/**
	 * Both fields stay null until onCreate assigns them; settings() and getProjectsManager()
	 * return them as they are.
	 */
	private ProjectsManager projectsManager = null;
	private Settings settings = null;
	
	@Override
	public void onCreate() {
		super.onCreate();

		API2GIS.setKey(API_2GIS_KEY);
		API2GIS.setInputStreamProvider(getOkHttpClientInputStreamProvider());
		// getUserId reads settings() on every call, so it relies on settings being assigned later
		// in onCreate. The session id is generated once and stays fixed for this provider.
		API2GIS.setStatisticsProvider(new StatisticsProvider() {
			private final String sessionId = UUID.randomUUID().toString();
			@Override
			public String getUserId() {
				return settings().getUserId();
			}
			@Override
			public String getUserSessionId() {
				return sessionId;
			}
		});
		
		
		// The existing default handler is captured before being replaced, so the new handler can
		// pass each crash on after logging and reporting it.
		final Thread.UncaughtExceptionHandler prevHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread _thread, Throwable _ex) {
				logger.error("Uncaught exception", _ex);
				RemoteLogger.sendException(getApplicationContext(), _ex);
				prevHandler.uncaughtException(_thread, _ex);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		// The LocationService filter is extended with the client-error action, so one receiver
		// handles both location updates and connection failures.
		IntentFilter locationFilter = LocationService.getLocationUpdatedIntentFilter();
		locationFilter.addAction(LocationService.ACTION_GOOGLE_API_CLIENT_ERROR);
		LocalBroadcastManager.getInstance(this).registerReceiver(locationBroadcastReceiver, locationFilter);
		
		// Settings must be assigned before any statistics call or broadcast handling, since both
		// reach it through settings().
		projectsManager = ProjectsManager.getInstance(this);
		settings = Settings.getInstance(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Undoes the receiver registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationBroadcastReceiver);
	}
	
	public static boolean isOffline() {
		return "release".equalsIgnoreCase("offline");
	}

	public ProjectsManager getProjectsManager() {
		return projectsManager;
	}
	
	
	/**
	 * Looks up the project whose name matches the city stored in Settings; what happens when no
	 * city is set depends on findProjectByName.
	 */
	public Project getCurrentProject() {
		String currentCity = settings().getCity();
		return getProjectsManager().findProjectByName(currentCity);
	}
	
	public Settings settings() {
		return settings;
	}

	public boolean isGPSEnabled() {
		return true;
	}
	
	/**
	 * Near-search mode needs a stored location, otherwise a chosen city is needed; for example,
	 * near search with no location yet returns false.
	 */
	public boolean isSearchAvailable() {
		boolean isSearchAvailable = true;
		if (settings().isNearSearch()) {
			isSearchAvailable = settings().getLocation() != null;
		} else {
			isSearchAvailable = settings().getCity() != null;
		}
		return isSearchAvailable;
	}

	/**
	 * Null listeners are dropped here, and this is the only way into the list, so the notify loops
	 * never call a null listener.
	 */
	public void addLocationListener(LocationListener listener) {
		if (listener != null) {
			locationListeners.add(listener);
		}
	}
	
	/**
	 * Removes only the first occurrence, so a listener added twice stays registered once.
	 */
	public void removeLocationListener(LocationListener listener) {
		locationListeners.remove(listener);
	}

	protected void notifyLocationUpdated(LatLng latLng) {
		// Each loop runs over a copy, so a listener may add or remove listeners in its callback.
		for (final LocationListener listener : new ArrayList<LocationListener>(locationListeners)) {
			listener.onLocationUpdated(latLng);
		}
	}

	/**
	 * Uses the same copy-then-iterate pattern as notifyLocationUpdated.
	 */
	protected void notifyCityUpdated(String cityTitle) {
		for (final LocationListener listener : new ArrayList<LocationListener>(locationListeners)) {
			listener.onCityUpdated(cityTitle);
		}
	}
	
	protected void notifyError(ConnectionResult connectionResult) {
		for (final LocationListener listener : new ArrayList<LocationListener>(locationListeners)) {
			listener.onGoogleApiClientError(connectionResult);
		}
	}
	
	private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// Both branches share the Location category, but only the error branch sends an event
			// here.
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("Location");
			
			if (LocationService.ACTION_GOOGLE_API_CLIENT_ERROR.equalsIgnoreCase(intent.getAction())) {
				eventBuilder.setAction("Error");
				getDefaultTracker().send(eventBuilder.build());
				
				// The ConnectionResult is taken from the intent extra and is passed to listeners
				// as is, including when it is null.
				final ConnectionResult connectionResult = intent.getParcelableExtra(LocationService.EXTRA_GOOGLE_API_CLIENT_ERROR_RESULT);
				notifyError(connectionResult);
			} else {
				// Broadcasts without a location extra are ignored.
				final Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
				if (location != null) {
					LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					LatLng prevLatLng = settings().getLocation();
					// Settings and city detection update only when the position changed, but
					// listeners are notified on every update, repeats included.
					if (prevLatLng == null || !prevLatLng.equals(locationLatLng)) {
						settings().setLocation(locationLatLng);
						autodetectCity(locationLatLng);
					}
					notifyLocationUpdated(locationLatLng);
				}
			}
		}
		
	};
	
	/**
	 * Finds the project containing the position; if there is none, nothing changes. Listeners hear
	 * about a city only when isNewCity says so, yet the detected name is always stored as the last
	 * detected city. As a result, the same city is not announced twice in a row unless no current
	 * city is set.
	 */
	private void autodetectCity(LatLng locationLatLng) {
		final Project project = getProjectsManager().findProjectByLatLon(locationLatLng);
		if (project != null) {
			final String autodetectedCityName = project.getName();
			if (isNewCity(autodetectedCityName)) {
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("Location");
				
				eventBuilder.setAction("NewCity");
				getDefaultTracker().send(eventBuilder.build());
				
				notifyCityUpdated(autodetectedCityName);
			}
			settings().setLastDetectedCity(autodetectedCityName);
		}
	}
	
	/**
	 * A detected city is new when it differs, ignoring case, from the current city, from the
	 * project holding the current city as a settlement, and from the last detected city. With no
	 * current city set it always counts as new. Example: with current city A and last detected A,
	 * detecting B returns true and detecting a returns false.
	 */
	private boolean isNewCity(String newCity) {
		boolean isNew = false;
		final String currentCity = settings().getCity();
		final Project currentParent = getProjectsManager().findProjectBySettlement(currentCity);
		isNew = !newCity.equalsIgnoreCase(currentCity) &&
				( currentParent == null || !newCity.equalsIgnoreCase(currentParent.getName()) ) &&
				!newCity.equalsIgnoreCase(settings().getLastDetectedCity());
		if (currentCity == null) {
			isNew = true;
		}
		return isNew;
	}

	/**
	 * When called from the receiver, every registered listener gets each callback in registration
	 * order.
	 */
	public static interface LocationListener {
		
		public void onLocationUpdated(LatLng latLng);
		
		public void onCityUpdated(String cityTitle);
		
		public void onGoogleApiClientError(ConnectionResult connectionResult);
		
	}
	
	
	private static InputStreamProvider getOkHttpClientInputStreamProvider() {
		return new OkHttpClientInputStreamProvider();
	}
	
	/**
	 * Each open runs a blocking OkHttp call on a new client and returns the response body stream.
	 * close does nothing here, so any stream returned by open is left for the caller to close.
	 */
	private static final class OkHttpClientInputStreamProvider implements InputStreamProvider {

		@Override
		public InputStream open(String urlStr) throws IOException {
			Request request = new Request.Builder()
					.url(urlStr)
					.build();
			Response response = new OkHttpClient().newCall(request).execute();
			return response.body().byteStream();
		}

		@Override
		public void close() {
			// nothing to do here
		}
		
	}
	
	
	// Great-circle distance in kilometers (spherical law of cosines)
	public static double distance(double lat1, double lon1, double lat2, double lon2) {  
		// theta is the longitude difference; the sum below is the cosine of the central angle
		// between the two points.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) +
				Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can put the sum of two equal points just above 1, where acos gives NaN.
		dist = rad2deg(Math.acos(Math.min(dist, 1)));
		// Degrees of arc times 60 give nautical miles, times 1.1515 give statute miles, and times
		// 1.609344 give kilometres; for example, 1 degree yields about 111.19 km.
		return 60.0 * dist * 1.1515 * 1.609344;
	}


	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}


	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * Returns versionCode, or 0 when the package info is missing, using the same lookup as
	 * RemoteLogger.getAppVersionCode.
	 */
	public static int getAppVersionCode(Context context) {
		int ret = 0;
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pinfo != null) {
			ret = pinfo.versionCode;
		}
		return ret;
	}

	/**
	 * Returns versionName, or null when the package info cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		String ret = null;
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pinfo != null) {
			ret = pinfo.versionName;
		}
		return ret;
	}
	
}
