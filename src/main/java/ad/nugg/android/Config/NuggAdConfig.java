/*
 * Builds request URLs from a domain string resource plus the device's advertising ID. The Context
 * is held only weakly, so a config does not keep an Activity alive, and both methods return null
 * once it has been collected.
 */
package ad.nugg.android.Config;

import ad.nugg.android.R;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.WeakReference;

public class NuggAdConfig {
    public NuggAdConfig(Context context, String publisherId) {
        this.contextRef = new WeakReference<Context>(context);
        this.publisherId = publisherId;
    }
    public WeakReference<Context> contextRef;
    public String publisherId;

    public String getDomain() {
        Context context = contextRef.get();
        return context != null ? context.getResources().getString(R.string.nugg_domain) : null;
    }

    public String buildUrl(String endpoint, String query)
        throws AdvertisingIdConfig.InterestBasedAdsDisabledException,
            GooglePlayServicesNotAvailableException {
        String res = null;
        Context context = contextRef.get();

        if (context != null) {
            // The ID is fetched before the URL is assembled, so either exception leaves no URL
            // built. For example, endpoint "fc" and query "counter=1" give
            // "<domain>/fc?counter=1&tok=<id>".
            String advertisingId = AdvertisingIdConfig.getAdvertisingId(context);

            res = this.getDomain() + "/" + endpoint + "?" + query;
            res += "&tok=" + advertisingId;
        }

        return res;
    }
}
