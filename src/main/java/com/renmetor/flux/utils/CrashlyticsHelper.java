/*
 * Reports a caught exception to Crashlytics, first starting Fabric with a Crashlytics kit if
 * Fabric is not yet initialized, so callers need not set it up themselves.
 */
package com.renmetor.flux.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsHelper {

    public static void logException(Context context, Exception exception) {

        if (!Fabric.isInitialized() )
        {
            Fabric.with(context, new Crashlytics());
        }

        Crashlytics.logException(exception);
    }
}
