/*
 * Null and zero-length strings count as empty; a string of spaces does not.
 */
package com.sl.sellmachine.util;

public class StringUtil {
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
