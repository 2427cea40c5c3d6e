/*
 * String checks, decimal formatting and query-parameter parsing; the string checks treat null as
 * empty rather than throwing. parseQuery and parseUrlParams forward to parseParams.
 */
package lib.text.util;

import android.net.Uri;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank, unlike isEmpty: " " is blank but not empty.
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isNumeric(String s) {
        // Digits only, so "-1" and "1.5" are not numeric.
        return !isEmpty(s) && s.matches("\\d+");
    }

    public static boolean isUrl(String s) {
        // The text is trimmed first, so surrounding spaces pass but inner whitespace fails; the
        // pattern is compiled on each call.
        return !isEmpty(s) && Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE).matcher(s.trim()).matches();
    }

    public static String orDefault(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    /** "0.##"-style text with the given number of fraction digits: formatDecimal(2, 3.456) gives "3.46". */
    public static String formatDecimal(int fractionDigits, double value) {
        DecimalFormat format = new DecimalFormat();
        // Without grouping, 12345.6 with two digits gives "12345.60" and no separators; the
        // decimal sign follows the default locale.
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    /** One fraction digit: 1.26 gives "1.3". */
    public static String formatDouble(double value) {
        return formatDecimal(1, value);
    }

    /** The query parameters of a URL (or of a bare "a=1&b=2" string), decoded. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (isEmpty(url)) {
            return params;
        }
        int start = url.indexOf('?');
        // Without "?", a string containing "=" is read whole as a query; otherwise there are no
        // parameters.
        String query = start >= 0 ? url.substring(start + 1) : (url.contains("=") ? url : "");
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            // A pair without "=" gets an empty value; a repeated key keeps its last value:
            // "a=1&a=2" gives a as "2".
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }

    public static Map<String, String> parseQuery(String url) {
        return parseParams(url);
    }

    public static Map<String, String> parseUrlParams(String url) {
        return parseParams(url);
    }
}
