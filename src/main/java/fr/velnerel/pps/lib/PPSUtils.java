/*
 * Device-side push helpers: one checks that Google Play services is usable and offers a fix dialog
 * when called from an Activity, and the other drops repeated push bundles by remembering each _id
 * through OKPPSRegistrar.
 */
package fr.velnerel.pps.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Set;

public class PPSUtils {

    private static final String tag = PPSUtils.class.getSimpleName();

    /**
     * Check the device to make sure it has the Google Play Services APK. If it does not and the context is an Activity, display a dialog that allows users to resolve the error when it is resolvable.
     */
    public static boolean checkPlayServices(final Context context) {
        boolean ok = false;
        // Request code handed to the error dialog, which returns it to the Activity's result
        // callback.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {

            // The method still returns false when a dialog is shown; other contexts get no dialog.
            if (context instanceof Activity) {
                Activity parent = (Activity) context;
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(parent, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }

        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * Store the push id when received to detect duplicate notifications.
     *
     * @param context application's context.
     * @param bundle  bundle to check if already received.
     * @return true if push is duplicated, false otherwise.
     */
    public static synchronized boolean isKnownBundleId(Context context, Bundle bundle) {
        boolean duplicate = false;

        // A push without "_id" cannot be told apart from another one: it is never a duplicate.
        if (bundle != null && bundle.getString("_id") != null) {

            // Because the method is synchronized, the check and the add run as one step, so two
            // deliveries of the same id cannot both be treated as new.
            Set<String> knownIds = OKPPSRegistrar.getPushsReceived(context);

            String id = bundle.getString("_id");

            duplicate = knownIds.contains(id);
            // The id is stored only the first time, so later copies return true.
            if (!duplicate) {
                OKPPSRegistrar.addPushReceived(context, id);
            }
        }

        return duplicate;
    }
}
