package com.rallevel.calendar.weather.util;

import com.rallevel.calendar.config.DatePeriod;
import com.rallevel.calendar.config.ZodiacInfo;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The date texts of the weather screens and widgets, and the range checks of the month and
 * week views. The calendar-day helpers are those of utils.DateUtils.
 */
public class DateUtils extends com.rallevel.calendar.utils.DateUtils {

    /** The years the app's lunar data and pickers cover. */
    private static final int MIN_YEAR = 1901, MAX_YEAR = 2048;

    public static Calendar getToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static Calendar getTomorrow() {
        Calendar c = getToday();
        c.add(Calendar.DATE, 1);
        return c;
    }

    /** The first day of next month, 00:00. */
    public static Calendar getNextMonth() {
        Calendar c = getToday();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        return c;
    }

    /** Today's date, e.g. "12月16日". */
    public static String getDateText() {
        return new SimpleDateFormat("M月d日").format(new Date());
    }

    /** Today's weekday, e.g. "星期三". */
    public static String getWeekText() {
        return getWeekText(Calendar.getInstance());
    }

    public static String getWeekText(Calendar c) {
        return WeatherDateUtil.getWeekdayName(null, c.get(Calendar.DAY_OF_WEEK));
    }

    /** "HH:mm" of a time string parseDate reads; the string itself when it does not parse. */
    public static String formatTime(String text) {
        Date date = parseDate(text);
        return date == null ? text : new SimpleDateFormat("HH:mm").format(date);
    }

    public static boolean isBeforeNow(Date date) {
        return date != null && date.before(new Date());
    }

    public static long minutesBetween(long from, long to) {
        return (to - from) / 60000L;
    }

    public static String formatUpdateTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time)) + "更新";
    }

    /** True when the month (or day) of the given calendar lies outside the years shown. */
    public static boolean isMonthOutOfRange(int direction, Calendar c) {
        return !hasHolidayData(c);
    }

    /** True when the month lies in the years the lunar and holiday data cover. */
    public static boolean hasHolidayData(Calendar c) {
        int year = c.get(Calendar.YEAR);
        return year >= MIN_YEAR && year <= MAX_YEAR;
    }

    /** Rows (weeks) a month grid needs when weeks start on firstDayOfWeek (Calendar.SUNDAY..). */
    public static int getWeekRowCount(Calendar month, int firstDayOfWeek) {
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int lead = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        return (lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /**
     * The span between two times for the date-interval tool, in the fields the result views read:
     * sign days, dateRange years/months/days, element weeks, ruler months, color years,
     * luckyNumber hours, compatibility minutes. With includeEnd the end day counts too.
     */
    public static ZodiacInfo getDateInterval(Date begin, Date end, boolean includeEnd) {
        Calendar from = calendarFromDate(begin.before(end) ? begin : end);
        Calendar to = calendarFromDate(begin.before(end) ? end : begin);
        if (includeEnd) {
            to.add(Calendar.DATE, 1);
        }
        int days = daysBetween(from, to);
        long minutes = minutesBetween(from.getTimeInMillis(), to.getTimeInMillis());
        DatePeriod period = periodBetween(from, to);
        Calendar mark = (Calendar) from.clone();
        mark.add(Calendar.MONTH, period.getYears() * 12 + period.getMonths());
        int restDays = daysBetween(mark, to);
        ZodiacInfo info = new ZodiacInfo();
        info.setSign(days + "天");
        info.setDateRange(period.getYears() + "年" + period.getMonths() + "个月" + restDays + "天");
        info.setElement(days / 7 + "周" + days % 7 + "天");
        info.setRuler(period.getYears() * 12 + period.getMonths() + "个月" + restDays + "天");
        info.setColor(period.getYears() + "年");
        info.setLuckyNumber(minutes / 60 + "小时");
        info.setCompatibility(minutes + "分钟");
        return info;
    }
}
