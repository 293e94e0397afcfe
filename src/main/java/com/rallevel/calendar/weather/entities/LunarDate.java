/*
 * Converts a Gregorian Calendar date to a Chinese lunar date through the lunar library's Solar and
 * Lunar classes, keeping the year, a zero-based month, the day and a leap flag. The instance
 * getters return these fields or build Chinese text from them through the static name helpers.
 * Callers can also use those helpers directly, with 1-based month numbers. The static day-count
 * methods look up a year or month in LunarYear and LunarMonth.
 */
package com.rallevel.calendar.weather.entities;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 农历日期：由公历日期换算出农历年、月（从0开始）、日和是否闰月。
 * The astronomy and month tables come from cn.6tail:lunar.
 */
public class LunarDate {

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private int year;
    private int month;
    private int day;
    private boolean leapMonth;

    public LunarDate(Calendar solar) {
        setCalendar(solar);
    }

    public void setCalendar(Calendar solar) {
        // Calendar months are zero-based while Solar expects 1..12, hence the +1.
        Lunar lunar = Solar.fromYmd(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1,
                solar.get(Calendar.DAY_OF_MONTH)).getLunar();
        year = lunar.getYear();
        // The library gives a leap month as a negative number; abs minus 1 yields 0..11, and the
        // sign sets leapMonth.
        month = Math.abs(lunar.getMonth()) - 1;
        day = lunar.getDay();
        leapMonth = lunar.getMonth() < 0;
    }

    /** 农历年 */
    public int getYear() {
        return year;
    }

    /** 农历月，从0开始 */
    public int getMonth() {
        return month;
    }

    /** 农历日，从1开始 */
    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    /** 月名，不带闰字，如"四月" */
    public String getMonthName() {
        // month is stored zero-based while the helpers take 1..12.
        return getMonthName(month + 1, false);
    }

    /** 月日，如"四月初五"、"闰四月初五" */
    public String getLunarText() {
        return getMonthName(month + 1, leapMonth) + getDayName(day);
    }

    /** 带年份的农历日期，如"2024年四月初五" */
    public String getFullDate() {
        return year + "年" + getLunarText();
    }

    @Override
    public String toString() {
        return getMonthName();
    }

    /** 农历某年的闰月（1-12），无闰月为0 */
    public static int getLeapMonth(int lunarYear) {
        return LunarYear.fromYear(lunarYear).getLeapMonth();
    }

    /** 农历某年闰月的天数，无闰月为0 */
    public static int getLeapMonthDays(int lunarYear) {
        int leap = getLeapMonth(lunarYear);
        // LunarMonth addresses a leap month by the negative month number.
        return leap == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leap).getDayCount();
    }

    /** 农历某年某月（1-12，非闰月）的天数 */
    public static int getMonthDays(int lunarYear, int month) {
        return LunarMonth.fromYm(lunarYear, month).getDayCount();
    }

    /** 月名，如"正月"、"闰四月" */
    public static String getMonthName(int month, boolean leap) {
        // month must be 1..12; any other value throws ArrayIndexOutOfBoundsException.
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
    }

    /** 日名，"初一".."三十" */
    public static String getDayName(int day) {
        // The general rule below would give 十十 for 10 and 廿十 for 20, so whole tens are returned
        // directly.
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // e.g. 15 gives DAY_TENS[1] + NUMBERS[4] = 十五 and 21 gives 廿一, while 1..9 take the 初
        // prefix.
        return DAY_TENS[day / 10] + NUMBERS[(day - 1) % 10];
    }

    /** 中文序数，1 -> "一" */
    public static String ordinal(int n) {
        // n must be 1..10.
        return NUMBERS[n - 1];
    }
}
