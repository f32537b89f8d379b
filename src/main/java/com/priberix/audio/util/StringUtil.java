/*
 * Blank-string check; trim strips only characters up to U+0020, not other Unicode spaces.
 */
package com.priberix.audio.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * null、空串或只有空白字符时为 true
     */
    public static boolean strEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
