/*
 * Writes debug, verbose, info and error messages to logcat under a fixed tag or a given one, and
 * splits long messages into pieces. Every message goes through String.valueOf, so null logs as
 * "null" instead of throwing.
 */
package lib.log.util;

import android.util.Log;

public class LogUtils {
    /**
     * Default tag for every method that takes no tag.
     */
    private static final String TAG = "pp";
    /** Logcat cuts an entry at about 4 KB. */
    private static final int CHUNK = 4000;

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        log(message);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void verbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logInfo(String message) {
        info(message);
    }

    public static void logWithTag(String tag, String message) {
        debug(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        error(message);
    }

    /** Logs a long message in pieces so that none is cut off. */
    public static void logLong(String message) {
        String s = String.valueOf(message);
        // Example: a 9000-character message logs as pieces of 4000, 4000 and 1000 characters, each
        // a separate debug entry; an empty message logs nothing.
        for (int i = 0; i < s.length(); i += CHUNK) {
            log(s.substring(i, Math.min(s.length(), i + CHUNK)));
        }
    }
}
