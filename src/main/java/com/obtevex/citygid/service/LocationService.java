/*
 * Gets device locations from the fused location provider and rebroadcasts them within the app.
 * requestLocation starts the service with a request action. On its worker thread the service
 * connects a Google API client, sends the last known location back to itself, and registers for
 * updates sent to itself through a PendingIntent, then disconnects. Each update arrives as a new
 * intent; it is stored in lastLocation and broadcast locally to receivers that use
 * getLocationUpdatedIntentFilter. A failed connection is broadcast locally with its
 * ConnectionResult attached.
 */
package com.obtevex.citygid.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.obtevex.citygid.App;
import com.obtevex.citygid.PermissionManager;
import com.obtevex.citygid.ui.activity.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class LocationService extends IntentService {

    public static final String ACTION_GOOGLE_API_CLIENT_ERROR = "google_api_client_error";
    public static final String EXTRA_GOOGLE_API_CLIENT_ERROR_RESULT = "com.obtevex.citygid.google_api_client_error_result";
    private static final String ACTION_LOCATION_UPDATED = "location_updated";
    private static final String ACTION_REQUEST_LOCATION = "request_location";
    private static final String EXTRA_HIGH_ACCURACY = "com.obtevex.citygid.high_accuracy";

    private static Logger logger = App.getLogger(LocationService.class);

    /**
     * Held only while this instance lives; an IntentService stops itself once its queue is empty,
     * so a later request may find it null again.
     */
    private Location lastLocation;

    public static IntentFilter getLocationUpdatedIntentFilter() {
        return new IntentFilter(ACTION_LOCATION_UPDATED);
    }

    /**
     * Takes a BaseActivity, though starting the service needs only a Context.
     */
    public static void requestLocation(BaseActivity context, boolean isHighAccuracy) {
        doRequestLocation(context, isHighAccuracy);
    }

    private static void doRequestLocation(Context context, boolean isHighAccuracy) {
        Intent serviceIntent = new Intent(context, LocationService.class);
        serviceIntent.setAction(ACTION_REQUEST_LOCATION);
        serviceIntent.putExtra(EXTRA_HIGH_ACCURACY, isHighAccuracy);
        context.startService(serviceIntent);
    }

    /**
     * Ends the updates that requestLocation registered: their PendingIntent is cancelled, and the
     * fused provider drops a request whose PendingIntent is cancelled.
     */
    public static void removeLocationUpdates(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_LOCATION_UPDATED);
        PendingIntent.getService(context, 0, intent, 0).cancel();
    }

    public LocationService() {
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Both intents this class builds set an action; any other action falls through and is
            // ignored.
            switch (action) {
                case ACTION_REQUEST_LOCATION:
                    // A missing flag means false, which selects balanced power accuracy.
                    requestLocationInternal(intent.getBooleanExtra(EXTRA_HIGH_ACCURACY, false));
                    break;
                case ACTION_LOCATION_UPDATED:
                    locationUpdated(intent);
                    break;
            }
        }
    }

    private void requestLocationInternal(boolean isHighAccuracy) {
        logger.info("requesting location");
        // Without location permission nothing happens, not even an error broadcast.
        if (PermissionManager.isPermissionGranted(this)) {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
            // Blocks for up to App.GOOGLE_API_CLIENT_TIMEOUT_S seconds, which is allowed because
            // onHandleIntent runs on a worker thread.
            ConnectionResult connectionResult = googleApiClient.blockingConnect(App.GOOGLE_API_CLIENT_TIMEOUT_S, TimeUnit.SECONDS);
            if (connectionResult.isSuccess() && googleApiClient.isConnected()) {
                // Same target, action and request code as in removeLocationUpdates, so both
                // resolve to one PendingIntent, and cancelling it there ends these updates.
                final Intent intent = new Intent(this, LocationService.class);
                intent.setAction(ACTION_LOCATION_UPDATED);
                // Only when nothing is stored yet is the last known fix fed back through the
                // service as an update, giving listeners a position before the first fresh one.
                if ( lastLocation == null ) {
                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if ( lastLocation != null ) {
                        // A copy carries the location, so the intent used for the PendingIntent
                        // stays without it.
                        Intent fireIntent = new Intent(intent);
                        fireIntent.putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, lastLocation);
                        startService(fireIntent);
                    }
                }
                LocationRequest locationRequest = createLocationRequest(isHighAccuracy);
                // Registering again with the same PendingIntent replaces the earlier request, so
                // calling this repeatedly only changes the priority.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest,
                        PendingIntent.getService(this, 0, intent, 0));
                // Disconnects right after registering; updates still arrive through the service
                // PendingIntent, until removeLocationUpdates cancels it.
                googleApiClient.disconnect();
            } else {
                logger.error(String.format(App.GOOGLE_API_CLIENT_ERROR_MSG,
                        connectionResult.getErrorCode()));
                final Intent intent = new Intent(this, LocationService.class);
                intent.setAction(ACTION_GOOGLE_API_CLIENT_ERROR);
                // ConnectionResult is Parcelable, so receivers get the error code and any
                // resolution it holds.
                intent.putExtra(EXTRA_GOOGLE_API_CLIENT_ERROR_RESULT, connectionResult);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @NonNull
    private static LocationRequest createLocationRequest(boolean isNearSearch) {
        // true selects high accuracy and false selects balanced power accuracy.
        return new LocationRequest().setPriority(isNearSearch ?
                LocationRequest.PRIORITY_HIGH_ACCURACY :
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void locationUpdated(Intent intent) {
        logger.info("location updated");
        // Deliveries without a location extra are dropped and not rebroadcast.
        Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
        if ( location != null ) {
            lastLocation = location;
            // The received intent is rebroadcast as is, so receivers match the location-updated
            // action and read the same KEY_LOCATION_CHANGED extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

}
