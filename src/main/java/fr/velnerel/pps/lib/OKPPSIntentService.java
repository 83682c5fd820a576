package fr.velnerel.pps.lib;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for push intent services. onHandleIntent does nothing here, so subclasses supply all
 * handling.
 */
public abstract class OKPPSIntentService extends IntentService {

    /** Log tag */
    private static final String logTag = OKPPSIntentService.class.getSimpleName();

    protected String serverUrl;
    protected String appId = "";

    protected String tkey = "";
    protected String notificationId = "null";

    /** Whether the app is run in dev mode or not, null if not specified. */
    protected Boolean isDev = null;

    public OKPPSIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     *
     * @param tkey      The tkey
     * @param appId     The appId
     * @param notificationId    The notificationId
     * @param isDev     isDev
     * @return the mark-read request parameters
     */
    protected static Map<String, String> buildMarkReadParams(String tkey, String appId, String notificationId, Boolean isDev) {
        // Example: tkey "t", appId "a", notificationId "n" and isDev true give four entries, the
        // last being api_mark_read[is_dev]=1. With isDev false it is 0.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("api_mark_read[app]", appId);
        paramsMap.put("api_mark_read[tkey]", tkey);
        paramsMap.put("api_mark_read[notificationId]", notificationId);

        // When isDev is null the is_dev key is left out and only a warning is logged.
        if (isDev != null) {
            paramsMap.put("api_mark_read[is_dev]", isDev ? "1" : "0");
        } else {
            Log.w(logTag, "isDev parameter not specified tp PendingIntentBuilder, could result in unexpected behavior.");
        }

        return paramsMap;
    }
}
