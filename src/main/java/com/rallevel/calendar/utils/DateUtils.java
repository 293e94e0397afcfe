/*
 * Provides static date helpers. Day differences go through dayNumber, which copies the local year,
 * month and day into a UTC calendar, so time of day and offset changes do not alter the count. The
 * same-day and today checks build on daysBetween. parseDate tries fixed patterns in order,
 * describeDayFromToday words a day difference, and periodBetween counts whole months.
 */
package com.rallevel.calendar.utils;

import android.content.Context;

import com.rallevel.calendar.config.DatePeriod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calendar-day helpers. Differences count whole calendar days from the first argument to the
 * second (positive when the second is later), whatever the time of day.
 */
public class DateUtils {

    /** Key format of the day maps (solar terms, festivals): "yyyy-MM-dd". */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Local midnights map to exact multiples of a UTC day, so the division has no remainder, e.g.
     * 23:30 on Mar 9 to 00:10 on Mar 10 gives 1.
     */
    private static long dayNumber(Calendar c) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    public static Calendar calendarFromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Negative when to is earlier, e.g. from Mar 10 to Mar 8 gives -2.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        return (int) (dayNumber(to) - dayNumber(from));
    }

    public static int daysBetweenDates(Date from, Date to) {
        return daysBetween(calendarFromDate(from), calendarFromDate(to));
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return daysBetween(a, b) == 0;
    }

    public static boolean isSameDayDates(Date a, Date b) {
        return daysBetweenDates(a, b) == 0;
    }

    public static boolean isSameMonth(Calendar a, Calendar b) {
        // Requires the same year, so March of two different years differs.
        return isSameYear(a, b) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    public static boolean isSameYearDates(Date a, Date b) {
        return isSameYear(calendarFromDate(a), calendarFromDate(b));
    }

    public static boolean isToday(Calendar c) {
        return isSameDay(c, Calendar.getInstance());
    }

    public static boolean isToday(Date d) {
        return isToday(calendarFromDate(d));
    }

    /** Days in a solar month; month is 1-based. */
    public static int daysInMonth(int year, int month) {
        // For example, (2024, 2) gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "HH:mm" (taken as today);
     * null when none fits.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        // Longest pattern first, because parse accepts a matching prefix; "yyyy-MM-dd" alone would
        // read "2024-05-01 10:30" and drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm"};
        for (String pattern : patterns) {
            try {
                Date date = new SimpleDateFormat(pattern).parse(text);
                // The HH:mm pattern yields a time on the epoch day, so its hour and minute are
                // moved onto today, e.g. "08:30" becomes today at 08:30:00.000.
                if (pattern.startsWith("HH")) {
                    Calendar c = Calendar.getInstance();
                    Calendar t = calendarFromDate(date);
                    c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
                    c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    date = c.getTime();
                }
                return date;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** "今天", "明天", "后天", "昨天", "前天", else "N天后" / "N天前". */
    public static String describeDayFromToday(Context context, Calendar day) {
        int days = daysBetween(Calendar.getInstance(), day);
        switch (days) {
            case 0: return "今天";
            case 1: return "明天";
            case 2: return "后天";
            case -1: return "昨天";
            case -2: return "前天";
            // For example, a day five days ahead gives "5天后".
            default: return days > 0 ? days + "天后" : -days + "天前";
        }
    }

    /** Whole years, months and days from one date to a later one. */
    public static DatePeriod periodBetween(Calendar from, Calendar to) {
        // Counted from the calendar fields, then reduced by one if adding them to from overshoots.
        // For example, Jan 31 to Mar 1 first gives 2; Jan 31 plus 2 months is Mar 31, which is
        // past Mar 1, so the result is 1 month.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        Calendar mark = (Calendar) from.clone();
        mark.add(Calendar.MONTH, months);
        if (daysBetween(mark, to) < 0) {
            months--;
        }
        return new DatePeriod(months / 12, months % 12);
    }
}
