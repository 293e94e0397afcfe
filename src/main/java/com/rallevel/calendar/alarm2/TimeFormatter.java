package com.rallevel.calendar.alarm2;

import java.text.SimpleDateFormat;

public class TimeFormatter {

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Two digits, zero-padded: 5 -> "05". */
    public static String formatTwoDigits(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /** "周日".."周六" for a Calendar.DAY_OF_WEEK value. */
    public static String weekdayName(int dayOfWeek) {
        return WEEKDAYS[(dayOfWeek - 1 + 7) % 7];
    }

    /** A new "yyyy-MM-dd" format that the caller may re-pattern. */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
