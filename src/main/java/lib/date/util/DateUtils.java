/*
 * Formats and parses dates with SimpleDateFormat in the China locale, reads the clock, and checks
 * whether a time falls on today. A new formatter is built on each call, so no formatter is shared
 * between threads. Many methods are aliases forwarding to format, parse or currentTimeMillis.
 */
package lib.date.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String format(Date date, String pattern) {
        // Locale.CHINA fixes the language of month and weekday names in patterns such as MMM or
        // EEE; the time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Epoch millis of the text read with the pattern; 0 when the text (or null) doesn't fit it. */
    public static long parse(String date, String pattern) {
        try {
            // A null text or pattern raises a NullPointerException here, which is caught like a
            // ParseException to give 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static long parseToMillis(String date, String pattern) {
        return parse(date, pattern);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return currentTimeMillis();
    }

    public static long nowMillis() {
        return currentTimeMillis();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentDateTime() {
        return format(currentTimeMillis(), DATE_TIME_FORMAT);
    }

    /** Now as epoch milliseconds in text. */
    public static String getTimestamp() {
        return String.valueOf(currentTimeMillis());
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Same calendar day in the default zone: year and day-of-year must both match, so the same
        // date one year earlier is not today.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
