/*
 * Reads and writes two longs in the app's preferences: a running total of time spent, which
 * addTimeSpent grows, and the last popup time, which saveLastPopupDate sets and
 * isPopupDelayElapsed compares with now.
 */
package com.renmetor.flux.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Time the user spends in the app and delay between two showings of the rating popup, kept in the
 * shared preferences.
 */
public class TimeUtils {

    /** Three days between two showings of the rating popup. */
    private static final long POPUP_DELAY_MS = 3L * 24L * 60L * 60L * 1000L;

    private static final String KEY_TIME_SPENT = "time_spent";
    private static final String KEY_LAST_POPUP_DATE = "last_popup_date";

    /** Adds the given milliseconds to the running total. */
    public static void addTimeSpent(Context context, long ms) {
        SharedPreferences prefs = PreferencesUtils.getPreferences(context);
        // An absent total reads as 0, so the first call stores ms itself.
        prefs.edit().putLong(KEY_TIME_SPENT, prefs.getLong(KEY_TIME_SPENT, 0L) + ms).apply();
    }

    /** Stores now as the last time the popup was shown. */
    public static void saveLastPopupDate(Context context) {
        PreferencesUtils.getPreferences(context).edit().putLong(KEY_LAST_POPUP_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * True once the delay has passed since the last showing. The delay of a user who never saw the
     * popup starts at the first check.
     */
    public static boolean isPopupDelayElapsed(Context context) {
        SharedPreferences prefs = PreferencesUtils.getPreferences(context);
        long now = System.currentTimeMillis();
        // Storing now here means later checks measure from this call, so the method is not
        // read-only.
        if (!prefs.contains(KEY_LAST_POPUP_DATE)) {
            prefs.edit().putLong(KEY_LAST_POPUP_DATE, now).apply();
            return false;
        }
        // Example: with a last showing at t, a check at t plus 2 days gives false, and at exactly
        // t plus 3 days the difference equals POPUP_DELAY_MS and gives true.
        return now - prefs.getLong(KEY_LAST_POPUP_DATE, now) >= POPUP_DELAY_MS;
    }
}
