/*
 * URL-encodes text as UTF-8 form data and joins a map into a query string, with keys and values
 * each passed through encode.
 */
package common.text.util;

import java.net.URLEncoder;
import java.util.Map;

public class UrlEncoder {

    public static String encode(String value) {
        try {
            // A null value encodes as the empty string; spaces become "+" as in form encoding.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** "k1=v1&k2=v2" with keys and values URL-encoded. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }
}
