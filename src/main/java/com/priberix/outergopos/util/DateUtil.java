/*
 * Formats a date by pattern in the China locale, with a new formatter each call.
 */
package com.priberix.outergopos.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
