/*
 * Handles the service intent fired when a push notification is tapped. It reads the server URL,
 * app id, registration id, dev flag and push id from the intent extras. It then starts the bundled
 * activity or sends the bundled pending intent. When the intent carries a push id, it reports the
 * push as opened to the server.
 */
package fr.velnerel.pps.lib;

import android.app.PendingIntent;
import android.content.Intent;

import java.io.IOException;
import java.util.Map;

public class OKPPSOpenIntentService extends OKPPSIntentService {
    private static final String TAG = OKPPSOpenIntentService.class.getSimpleName();

    /**
     * Both fields are set only when their extra is present, so they keep the value from an earlier
     * intent handled by the same service instance.
     */
    protected Intent activityToStartIntent = null;
    protected PendingIntent pendingIntentToSend = null;

    public OKPPSOpenIntentService() {
        super("OKPPSOpenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        serverUrl = workIntent.getStringExtra("push_server");
        appId = workIntent.getStringExtra("app_unique_id");
        tkey = workIntent.getStringExtra("registration_id");
        if (workIntent.hasExtra("is_dev")) {
            isDev = workIntent.getBooleanExtra("is_dev", false);
        }
        if (workIntent.hasExtra("activity_to_start_intent")) {
            activityToStartIntent = workIntent.<Intent> getParcelableExtra("activity_to_start_intent");
        }
        if (workIntent.hasExtra("pending_intent_to_send")) {
            pendingIntentToSend = workIntent.<PendingIntent> getParcelableExtra("pending_intent_to_send");
        }
        // The builder does not add "_id" itself, so it must arrive in the caller's extras bundle.
        // Without it the id is "null" again, not the one an earlier intent left.
        if (workIntent.hasExtra("_id")) {
            notificationId = workIntent.getStringExtra("_id");
        } else {
            notificationId = "null";
        }

        // notificationId is never null at this point, since both branches above assign it. For
        // example, an intent without "registration_id" leaves tkey null, so the service throws
        // before starting anything or contacting the server.
        if (serverUrl == null || appId == null || tkey == null || notificationId == null || (pendingIntentToSend == null && activityToStartIntent == null)) {
            String errorMessage = "Missing Intent extra, check bundleInPendingIntent parameters "
                    + "mServer=" + serverUrl + " mAppUniqueId=" + appId + " mRegistrationId=" + tkey + " mNotificationId=" + notificationId;
            throw new IllegalArgumentException(errorMessage);
        }

        // The string "null" marks a push with no id: the tap still opens its target, but nothing
        // is reported to the server.
        boolean markReadOnServer = !notificationId.equals("null");

        // If both targets are set, the activity wins and the pending intent is not sent.
        if (activityToStartIntent != null) {
            startActivity(activityToStartIntent);
        } else if (pendingIntentToSend != null) {
            try {
                // If the pending intent was cancelled, the exception is only printed, and the
                // opened report below still runs.
                pendingIntentToSend.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        if (markReadOnServer) {
            markPushOpened(workIntent);
        }
    }

    /**
     * Posts the registration id, app id, push id and dev flag to the markPushOpened endpoint. An
     * IOException is printed and not rethrown, so a failed report does not crash the service.
     */
    private void markPushOpened(Intent workIntent) {
        Map<String, String> params = buildMarkReadParams(tkey, appId, notificationId, isDev);

        try {
            PPSServerUtils.postDataToServer(this, serverUrl, "/api/markPushOpened.xml", params, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
