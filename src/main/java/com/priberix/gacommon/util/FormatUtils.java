/*
 * Formats doubles to exactly two decimals and times as "yyyy-MM-dd HH:mm", through one shared
 * DecimalFormat and SimpleDateFormat.
 */
package com.priberix.gacommon.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("0.00");
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String get2Decimals(Double value) {
        return sDecimalFormat.format(value);
    }

    public static String getSystemTime() {
        return sSimpleDateFormat.format(new Date());
    }

    public static String getSystemTime(long time) {
        // The long is epoch milliseconds shown in the default time zone; for example, 0 gives
        // 1970-01-01 00:00 in UTC.
        return sSimpleDateFormat.format(time);
    }
}
