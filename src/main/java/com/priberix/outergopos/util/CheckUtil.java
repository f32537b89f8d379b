package com.priberix.outergopos.util;

/**
 * Null checks; text also counts as missing when it is empty.
 */
public class CheckUtil {

    public static boolean isNotNull(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        return value != null;
    }
}
