/*
 * Declares a source of the current Location and whether one is available.
 */
package com.renmetor.flux.activities;

import android.location.Location;

public interface ILocationService {

    String TAG = ILocationService.class.getSimpleName();

    Location getLocation();

    boolean isLocationAvailable();

}
