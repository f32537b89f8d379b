package com.priberix.outergopos.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null checks; text, a list or a map also counts as missing when it is empty.
 */
public class CheckUtil {

    public static boolean isNotNull(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        return value != null;
    }

    public static boolean isNull(Object value) {
        return !isNotNull(value);
    }
}
