package common.hash.util;

import java.security.MessageDigest;

public class HashUtils {

    /** Lower-case hex SHA-1 of the UTF-8 text (password material). */
    public static String hash(String input) {
        return digest("SHA-1", input);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String input) {
        return digest("MD5", input);
    }

    private static String digest(String algorithm, String input) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest((input == null ? "" : input).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
