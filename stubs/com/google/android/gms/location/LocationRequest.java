/*
 * Stand-in for Google Play services' LocationRequest: a priority and the default interval of one
 * hour, which LocationServices' stand-in hands to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    /**
     * Left unset, the priority is 0 and maps to GPS, whereas Play services defaults to balanced
     * power accuracy.
     */
    private int priority;
    final long interval = 60 * 60 * 1000;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Low power takes the network's location; any other priority the GPS's. */
    String getProvider() {
        return priority == PRIORITY_LOW_POWER ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }
}
