/*
 * Holds the shared Chinese full-date format and the weekday text of a date.
 */
package com.rallevel.calendar.weather.util;

import com.rallevel.calendar.weather.entities.WeatherDateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTextUtils {

    /**
     * One shared instance that gives dates such as "2024年02月10日".
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /** The weekday of the date, e.g. "星期三". */
    public static String getDayText(Calendar calendar) {
        return WeatherDateUtil.getWeekdayName(null, calendar.get(Calendar.DAY_OF_WEEK));
    }
}
