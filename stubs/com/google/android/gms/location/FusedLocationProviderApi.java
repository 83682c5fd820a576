// Stand-in for Google Play services location (com.google.android.gms:play-services-location), not
// on Maven Central. The real calls return a PendingResult that no caller reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
