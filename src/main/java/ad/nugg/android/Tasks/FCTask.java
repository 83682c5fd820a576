/*
 * Reports a survey event to the server's fc endpoint from an AsyncTask worker thread. It builds
 * the URL with the advertising ID and sends a request whose response is discarded. The Context is
 * held weakly; if it is gone when the task runs, nothing is sent.
 */
package ad.nugg.android.Tasks;

import ad.nugg.android.Config.AdvertisingIdConfig;
import ad.nugg.android.Config.NuggAdConfig;
import ad.nugg.android.Network.ApiClient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.WeakReference;

public class FCTask
        extends AsyncTask<Void, Void, Void>
{
    //region Fields
    private Boolean completion;
    private WeakReference<Context> contextRef;
    //endregion
    //region Constructors
    public FCTask(Context context, Boolean completion)
    {
        super();
        this.completion = completion;
        this.contextRef = new WeakReference<>(context);
    }
    //endregion
    //region Tasks
    @Override
    protected Void doInBackground(Void... params) {
        return this.sendFcRequest(params);
    }
    //endregion
    //region Helpers
    protected Void sendFcRequest(Void... params)
    {
        Context context = contextRef.get();

        if(context != null)
        {
            Log.d("Nugg.ad", "Do FC request with completion = " + completion);

            // completion true gives counter=99, false gives 1; submitSurvey passes true, so its
            // URL ends in "fc?counter=99&tok=<id>".
            Integer fcCounter = this.completion ? 99 : 1;
            // buildUrl never reads the publisher ID, so null is passed here.
            NuggAdConfig config = new NuggAdConfig(context, null);

            try {
                String fcUrl = config.buildUrl("fc", "counter=" + fcCounter);

                Log.d("Nugg.ad", "FC Url = " + fcUrl);

                // With a null listener, ApiClient closes the response body itself.
                ApiClient apiClient = new ApiClient(null);

                apiClient.send(fcUrl);
            }
            catch (AdvertisingIdConfig.InterestBasedAdsDisabledException exc) {
                Log.e("Nugg.ad", "Interest based ads are not enabled");
            }
            catch (GooglePlayServicesNotAvailableException exc) {
                Log.e("Nugg.ad", "Play services are not available");
            }
        }

        // The Void result is always null.
        return null;
    }
    //endregion
}
