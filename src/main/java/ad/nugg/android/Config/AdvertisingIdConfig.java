/*
 * Reads the device's advertising ID through Google Play services and refuses it when the user has
 * limited ad tracking. The one static method first checks that Play services are available, then
 * asks the ID client. Any path that ends without an ID becomes an exception carrying the
 * availability code, so a caller gets either the client's ID or one of the two declared
 * exceptions.
 */
package ad.nugg.android.Config;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdConfig {
    /**
     * Separates the limited-tracking case from Play services being unavailable, so callers such as
     * FCTask can log the two apart.
     */
    public static class InterestBasedAdsDisabledException
            extends Exception {

    }

    public static String getAdvertisingId(Context context)
        throws InterestBasedAdsDisabledException, GooglePlayServicesNotAvailableException {
        // Kept for the final exception even after SUCCESS, so a failed lookup is reported with
        // code SUCCESS.
        int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (availabilityCode == ConnectionResult.SUCCESS) {
            AdvertisingIdClient.Info idInfo = null;
            if (context != null) {
                try {
                    // This call blocks on Play services and must not run on the main thread.
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    Log.d("Nugg.ad", "Got ID Client");
                }
                catch (IOException e) {
                    // Failures are only logged, and idInfo stays null so control falls through to
                    // the final throw.
                    e.printStackTrace();
                    Log.d("Nugg.ad", "IOException with Advertising ID");

                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Log.d("Nugg.ad", "Play not available");

                }

            }
            if (idInfo != null) {
                try {
                    if (idInfo.isLimitAdTrackingEnabled()) {
                        // This is not a NullPointerException, so the catch below lets it propagate
                        // to the caller.
                        throw new InterestBasedAdsDisabledException();
                    }

                    return idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d("Nugg.ad", "Play not available");
                }
            }
        }

        // Reached when Play services are unavailable, the context is null, or no ID info was
        // obtained.
        throw new GooglePlayServicesNotAvailableException(availabilityCode);
    }
}
