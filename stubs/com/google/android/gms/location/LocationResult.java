// Stand-in for Google Play services location (com.google.android.gms:play-services-location), not
// on Maven Central. The FusedLocationApi stand-in delivers PendingIntent updates through the
// platform LocationManager, so the result is the intent's LocationManager.KEY_LOCATION_CHANGED.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {

    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? new LocationResult((Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED)) : null;
    }

    public Location getLastLocation() {
        return location;
    }
}
