/* Stand-in for Google Play services location: how precise the wanted updates are. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setPriority(int priority) {
        // Ignores the priority, unlike Play services.
        return this;
    }
}
