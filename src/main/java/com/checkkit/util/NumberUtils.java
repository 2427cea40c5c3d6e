/*
 * Three static checks that each pass the input and pattern straight to RegexUtils.matches and
 * return its result, so all three behave the same.
 */
package com.checkkit.util;

import common.regex.util.RegexUtils;

public class NumberUtils {

    public static boolean matches(String input, String regex) {
        return RegexUtils.matches(input, regex);
    }

    public static boolean isEqual(String input, String regex) {
        return RegexUtils.matches(input, regex);
    }

    public static boolean isInteger(String input, String regex) {
        return RegexUtils.matches(input, regex);
    }
}
