package fr.velnerel.pps.lib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Packs everything OKPPSOpenIntentService checks for into a service PendingIntent for a
 * notification.
 */
public class OKPPSPendingIntentBuilder {
    private Context context;

    private PendingIntent pendingIntent = null;
    private int requestCode = 0;
    private Intent activityIntent = null;
    private String serverUrl;

    private Boolean isDev = null;
    private String appUniqueId;
    private String registrationId;
    private Bundle extras;

    public OKPPSPendingIntentBuilder(Context context, boolean isDev, Bundle bundle, String appUniqueId, String devAppUniqueId) {
        this.context = context;
        this.extras = bundle;
        this.isDev = isDev;

        // the dev app id is used when running in dev mode
        this.appUniqueId = !this.isDev.booleanValue() ? appUniqueId : devAppUniqueId;
        // Read once here. It is empty if the device is not registered or the app version changed.
        this.registrationId = OKPPSRegistrationHelper.getRegistrationId(context);
        this.serverUrl = context.getString(lib.pps.velnerel.fr.platiniumpushlib.R.string.pps_server_url);
    }

    /**
     * The pending intent to send on a notification tap.
     *
     * @param pendingIntent the pending intent to send, cannot be null
     * @param requestCode   request code of the built pending intent
     * @return the current {@link OKPPSPendingIntentBuilder}
     */
    public OKPPSPendingIntentBuilder withPendingIntent(PendingIntent pendingIntent, int requestCode) {
        if (pendingIntent == null) {
            throw new IllegalArgumentException("PendingIntentToSend cannot be null");
        }
        // Android compares pending intents without their extras. Notifications that share a
        // request code share one PendingIntent, which build() updates with the latest extras.
        this.requestCode = requestCode;
        this.pendingIntent = pendingIntent;
        return this;
    }

    @SuppressWarnings("rawtypes")
    private Intent buildIntent(Class serviceName) {
        Intent intent = new Intent(context, serviceName);

        // Caller extras go in first, so the library keys written below replace any same-named keys
        // in the bundle.
        if (extras != null) {
            intent.putExtras(extras);
        }

        // Always non-null here, because the constructor sets it from a primitive.
        if (isDev != null) {
            intent.putExtra("is_dev", isDev);
        }
        intent.putExtra("app_unique_id", appUniqueId);
        intent.putExtra("registration_id", registrationId);
        intent.putExtra("push_server", serverUrl);

        // bundleInPendingIntent parameters
        if (activityIntent != null) {
            intent.putExtra("activity_to_start_intent", activityIntent);
        } else if (pendingIntent != null) {
            intent.putExtra("pending_intent_to_send", pendingIntent);
        }

        return intent;
    }

    public PendingIntent build() {
        // Exactly one tap action must be set, matching the check in OKPPSOpenIntentService.
        if (activityIntent == null && pendingIntent == null) {
            throw new IllegalStateException("You should provide an activity to start or a pending intent to send");
        }

        if (activityIntent != null && pendingIntent != null) {
            throw new IllegalStateException("You should provide an activity to start OR a pending intent to send, not both");
        }

        Intent intent = buildIntent(OKPPSOpenIntentService.class);
        // An existing matching PendingIntent takes this intent's extras, so a notification that
        // reuses a request code reports its own push, not the earlier one's.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
