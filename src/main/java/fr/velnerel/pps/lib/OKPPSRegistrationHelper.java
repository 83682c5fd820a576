package fr.velnerel.pps.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Keeps the registration id in the default shared preferences, a different file from
 * OKPPSRegistrar's.
 */
public class OKPPSRegistrationHelper {

    private static final String TAG = OKPPSRegistrationHelper.class.getSimpleName();

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PROPERTY_REG_ID", regId);
        // The version is stored with the id so getRegistrationId can reject ids saved before an
        // app update.
        editor.putInt("PROPERTY_APP_VERSION", appVersion);
        editor.commit();
    }

    /**
     * Also true after an app update, since the stored id is then reported as empty.
     */
    public static boolean isNotRegistered(Context context) {
        final String registrationId = getRegistrationId(context);
        return TextUtils.isEmpty(registrationId);
    }

    /**
     * Gets the current registration ID for application on PPS service, if there is one.
     * <p>
     * If result is empty, the device is not registered.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // A missing key and a stored empty value both take the not-registered branch.
        String registrationId = prefs.getString("PROPERTY_REG_ID", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, the registration ID is not used
            int registeredVersion = prefs.getInt("PROPERTY_APP_VERSION", Integer.MIN_VALUE);
            int currentVersion = OKPPSRegistrationHelper.getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.");
                // The stored id is not deleted; it is only reported as empty until
                // storeRegistrationId runs again. Example: saved on version 12, app now at version
                // 13, result "".
                registrationId = "";
            }
        }
        return registrationId;
    }

}
