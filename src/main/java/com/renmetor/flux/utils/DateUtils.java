/*
 * Formats timestamps given in seconds as localized strings: the date_le resource and a date,
 * optionally followed by the date_a resource and an hour-and-minute time. The three formatters are
 * shared static instances that use the default locale current when the class loads.
 */
package com.renmetor.flux.utils;

import android.content.Context;

import com.renmetor.sportsauvergne.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * SimpleDateFormat keeps mutable state, so these shared formatters give correct results only
     * when called from one thread at a time.
     */
    private final static DateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private final static DateFormat longDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    /**
     * The quoted H is a literal, so 14:05 prints as "14H05".
     */
    private final static DateFormat timeFormat = new SimpleDateFormat("HH'H'mm", Locale.getDefault());

    public static String formatShortDateAndTime(long millis, Context context) {

        Calendar calendar = Calendar.getInstance();
        // The argument is treated as seconds and multiplied by 1000 to get milliseconds; for
        // example, 60 becomes 60000.
        calendar.setTimeInMillis(millis * 1000);
        Date date = calendar.getTime();

        // The parts are joined by single spaces: date_le, the dd/MM/yyyy date, date_a, then the
        // time.
        return context.getString(R.string.date_le) + " " + shortDateFormat.format(date) + " " + context.getString(R.string.date_a) + " " + timeFormat.format(date);
    }

    public static String formatLongDateAndTime(long millis, Context context) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis * 1000);
        Date date = calendar.getTime();

        // Same layout, with the month name spelled out in the default locale.
        return context.getString(R.string.date_le) + " " + longDateFormat.format(date) + " " + context.getString(R.string.date_a) + " " + timeFormat.format(date);
    }

    public static String formatShortDate(long millis, Context context) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis * 1000);
        Date date = calendar.getTime();

        // Date only, with no time part.
        return context.getString(R.string.date_le) + " " + shortDateFormat.format(date);
    }
}
