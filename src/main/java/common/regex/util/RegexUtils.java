package common.regex.util;

import java.util.regex.Pattern;

public class RegexUtils {

    /** True when the whole input matches the pattern; a null input never matches. */
    public static boolean matches(String input, String regex) {
        return input != null && regex != null && Pattern.matches(regex, input);
    }

    public static boolean isMatch(String input, String regex) {
        return matches(input, regex);
    }
}
