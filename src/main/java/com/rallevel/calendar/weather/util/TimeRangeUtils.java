/*
 * Checks whether an hour and minute fall strictly between two times of day. Each bound is given as
 * a string and parsed by DateUtils.parseDate, and only the hour and minute of the parsed date are
 * used.
 */
package com.rallevel.calendar.weather.util;

import java.util.Calendar;

public class TimeRangeUtils {

    //当前时间是否在时间段内
    public static boolean isNowInRange(String start, String end) {
        Calendar c = Calendar.getInstance();
        return isInRange(start, end, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    //是否在时间段内
    public static boolean isInRange(String start, String end, int hour, int minute) {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(DateUtils.parseDate(end));
        int endhour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int endminute = endCalendar.get(Calendar.MINUTE);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(DateUtils.parseDate(start));
        int starthour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int startminute = startCalendar.get(Calendar.MINUTE);
        // Both ends are exclusive, and the range does not wrap past midnight. With start 08:00 and
        // end 18:00, both 08:00 and 18:00 give false, while 08:01 and 17:59 give true. A start
        // later than end always gives false.
        if (hour > endhour || (hour == endhour && minute >= endminute)) {
            return false;
        }
        return hour >= starthour && (hour != starthour || minute > startminute);
    }
}
