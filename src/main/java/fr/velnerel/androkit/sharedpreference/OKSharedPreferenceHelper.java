/*
 * Stores one int under key in the default preferences with apply, which updates memory at once and
 * writes to disk in the background.
 */
package fr.velnerel.androkit.sharedpreference;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes values to the app's default shared preferences.
 */
public class OKSharedPreferenceHelper {

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
