/*
 * Gives the current time and the time three calendar months back, both as yyyy-MM-dd HH:mm:ss text
 * in the device's time zone.
 */
package com.priberix.outergopos.util;

import java.util.Calendar;
import java.util.Date;

/**
 * The dates of a carry-out query: now, and three months before now.
 */
public class TimeUtil {
    private static final TimeUtil INSTANCE = new TimeUtil();
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static TimeUtil getInstance() {
        return INSTANCE;
    }

    public String getCurrentTime() {
        return DateUtil.getDateStr(new Date(), PATTERN);
    }

    public String getTimeThreeMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day: going three months back from 31 May gives 28 or 29 February.
        calendar.add(Calendar.MONTH, -3);
        return DateUtil.getDateStr(calendar.getTime(), PATTERN);
    }
}
