/*
 * Turns Calendar values into the Chinese weekday names and the week-of-year numbers the weather
 * screens show; the week count follows the first day of the week chosen in settings.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherDateUtil {

    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "星期一".. for a Calendar.DAY_OF_WEEK value. */
    public static String getWeekdayName(Context context, int dayOfWeek) {
        // Calendar.SUNDAY is 1, so it maps to index 0, "星期日", and SATURDAY (7) maps to 6; the
        // context is not read.
        return WEEKDAYS[(dayOfWeek - 1 + 7) % 7];
    }

    /** Week of the year, weeks starting on the day chosen in settings (prefs first_day: 0 Monday). */
    public static int getWeekOfYear(Context context, Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        int firstDay = context.getSharedPreferences("first_day", Context.MODE_PRIVATE).getInt("first_day", 0);
        c.setFirstDayOfWeek(firstDay == 0 ? Calendar.MONDAY : Calendar.SUNDAY);
        // Setting the time again makes the clone recompute its fields under the new first day of
        // the week; only 0 in the "first_day" preference means Monday, any other value means
        // Sunday.
        c.setTimeInMillis(calendar.getTimeInMillis());
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    public static String formatTimestamp(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
