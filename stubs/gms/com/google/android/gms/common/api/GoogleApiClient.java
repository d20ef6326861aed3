/* Stand-in for Google Play services common (fused location needs the Play services app): a client
 * that connects while the device has a location provider switched on, and fails with
 * SERVICE_DISABLED otherwise. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public final class GoogleApiClient {
    public final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The timeout is ignored. Unlike Play services, connecting fails when no location provider
        // is switched on.
        connected = !locationManager.getProviders(true).isEmpty();
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
