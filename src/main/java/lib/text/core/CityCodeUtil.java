package lib.text.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The text codec (standard Base64 over UTF-8) and the city directory name. */
public class CityCodeUtil {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodeBytes(String encoded) {
        return Base64.getDecoder().decode(encoded.trim());
    }

    public static String decode(String encoded) {
        return new String(decodeBytes(encoded), StandardCharsets.UTF_8);
    }

    /** The city as a directory name: characters a path can't hold are dropped; no city gives "". */
    public static String toDirName(String city) {
        return city == null ? "" : city.replaceAll("[\\\\/:*?\"<>|\\s]", "");
    }

    public static String formatCityCode(String city) {
        return toDirName(city);
    }

    public static String getCityCode(String city) {
        return toDirName(city);
    }
}
