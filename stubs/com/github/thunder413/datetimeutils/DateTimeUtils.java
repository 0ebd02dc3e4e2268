/*
 * STAND-IN for the date-time helper library, which is not served here: only the two calls the app
 * makes, reading an ISO-8601 UTC time and telling how long ago a time was.
 */
package com.github.thunder413.datetimeutils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** Reads "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC); null when the text is not in that form. */
    public static Date formatDate(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "just now", "5 minutes ago", "1 hour ago", "3 days ago" ... for a time before now. */
    public static String getTimeAgo(Context context, Date date) {
        if (date == null) {
            return "";
        }
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        String[] units = {"year", "month", "week", "day", "hour", "minute"};
        long[] lengths = {365 * 86400L, 30 * 86400L, 7 * 86400L, 86400L, 3600L, 60L};
        for (int i = 0; i < units.length; i++) {
            long count = seconds / lengths[i];
            if (count > 0) {
                return count + " " + units[i] + (count == 1 ? "" : "s") + " ago";
            }
        }
        return "just now";
    }
}
