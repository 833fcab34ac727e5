package com.lanbedex.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Calendar days from one date to the other: 0 on the same day, 1 when to is the next day.
     */
    public static int daysBetween(Date from, Date to) {
        long start = startOfDay(from).getTimeInMillis();
        long end = startOfDay(to).getTimeInMillis();
        return (int) Math.round((end - start) / (24d * 60 * 60 * 1000));
    }

    public static boolean isSameDay(Date a, Date b) {
        return daysBetween(a, b) == 0;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
