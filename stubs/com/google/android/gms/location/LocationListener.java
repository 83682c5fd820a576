// Stand-in for Google Play services location (com.google.android.gms:play-services-location), not
// on Maven Central.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
