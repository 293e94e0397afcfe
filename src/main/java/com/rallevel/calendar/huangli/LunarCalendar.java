/*
 * The static helpers convert each Gregorian date to a library Lunar and read one value from it.
 * The instance methods build per-month maps of fu, shujiu and week-based festivals, keyed by
 * DateUtils.dateFormat text. getSpecialDayName checks the solar term first and only then the
 * month's fu/shujiu map. No state is kept, so every call recomputes from the library.
 */
package com.rallevel.calendar.huangli;

import android.content.Context;

import com.nlf.calendar.Fu;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;
import com.rallevel.calendar.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 干支、生肖、二十四节气和按月的节气节日表。月份参数从1开始。
 * The astronomy behind it comes from cn.6tail:lunar.
 */
public class LunarCalendar {

    /** 二十四节气，0 = 小寒（1月） */
    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明",
            "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露",
            "霜降", "立冬", "小雪", "大雪", "冬至"};

    /** 按周计算的公历节日：月、第几周、星期几、名称 */
    private static final Object[][] WEEK_FESTIVALS = {{5, 2, Calendar.SUNDAY, "母亲节"},
            {6, 3, Calendar.SUNDAY, "父亲节"}, {11, 4, Calendar.THURSDAY, "感恩节"}};

    /**
     * The context is ignored; instances hold no state.
     */
    public LunarCalendar(Context context) {
    }

    private static Lunar lunar(int year, int month, int day) {
        return Solar.fromYmd(year, month, day).getLunar();
    }

    /** 年干支，如"甲辰"（以春节为界） */
    public static String getYearGanZhi(int year, int month, int day) {
        return lunar(year, month, day).getYearInGanZhi();
    }

    /** 年天干，如"甲" */
    public static String getTianGan(int year, int month, int day) {
        return lunar(year, month, day).getYearGan();
    }

    /** 年地支，如"辰" */
    public static String getDiZhi(int year, int month, int day) {
        return lunar(year, month, day).getYearZhi();
    }

    /** 月干支（以节为界） */
    public static String getMonthGanZhi(int year, int month, int day) {
        return lunar(year, month, day).getMonthInGanZhi();
    }

    /** 日干支 */
    public static String getDayGanZhi(int year, int month, int day) {
        return lunar(year, month, day).getDayInGanZhi();
    }

    /** 生肖，如"龙" */
    public static String getZodiac(int year, int month, int day) {
        return lunar(year, month, day).getYearShengXiao();
    }

    /** 生肖序号，鼠 = 0 */
    public static int getZodiacIndex(int year, int month, int day) {
        return lunar(year, month, day).getYearZhiIndex();
    }

    /** 公历某年的二十四节气日期，0 = 小寒 */
    public static Calendar[] getSolarTermDates(int year) {
        // June 1 always lies after the lunar new year, so this picks the lunar year numbered like
        // the Gregorian year, and that year's term table.
        Map<String, Solar> table = lunar(year, 6, 1).getJieQiTable();
        Calendar[] dates = new Calendar[24];
        for (int i = 0; i < 24; i++) {
            // In the table of lunar year Y the Chinese key 冬至 is the one of December Y-1.
            Solar solar = table.get(i == 23 ? "DONG_ZHI" : SOLAR_TERMS[i]);
            Calendar c = Calendar.getInstance();
            // clear() drops the current time of day, so each entry is midnight of the term's date.
            c.clear();
            // The library's month is 1-based and Calendar's is 0-based.
            c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
            dates[i] = c;
        }
        return dates;
    }

    /** 某年第index个节气（0 = 小寒）在当月的日期 */
    public static int getSolarTermDay(int year, int index) {
        // Builds all 24 dates for a single lookup; an index outside 0-23 throws
        // ArrayIndexOutOfBoundsException.
        return getSolarTermDates(year)[index].get(Calendar.DAY_OF_MONTH);
    }

    /** 节气名，不是节气的日子返回"" */
    public String getSolarTermName(int year, int month, int day) {
        return lunar(year, month, day).getJieQi();
    }

    /** 特殊日子：节气、三伏、数九的头一天，否则"" */
    public String getSpecialDayName(int year, int month, int day) {
        String name = getSolarTermName(year, month, day);
        if (name.length() > 0) {
            return name;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        // Builds the whole month's map to answer one day, converting every day of that month to a
        // Lunar.
        String text = getSolarTermMap(year, month).get(DateUtils.dateFormat.format(c.getTime()));
        return text == null ? "" : text;
    }

    /** 该月三伏（初伏、中伏、末伏）和数九（一九..九九）开始的日子，键为 DateUtils.dateFormat 格式 */
    public Map<String, String> getSolarTermMap(int year, int month) {
        Map<String, String> map = new HashMap<>();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Days in that month, e.g. 29 for February 2024.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            c.set(Calendar.DAY_OF_MONTH, day);
            Lunar lunar = lunar(year, month, day);
            Fu fu = lunar.getFu();
            ShuJiu shuJiu = lunar.getShuJiu();
            // Index 1 marks the first day of a fu or nine-day period; later days of the same
            // period add no entry.
            if (fu != null && fu.getIndex() == 1) {
                map.put(DateUtils.dateFormat.format(c.getTime()), fu.getName());
            } else if (shuJiu != null && shuJiu.getIndex() == 1) {
                map.put(DateUtils.dateFormat.format(c.getTime()), shuJiu.getName());
            }
        }
        return map;
    }

    /** 该月按周计算的节日（母亲节、父亲节、感恩节），键为 DateUtils.dateFormat 格式 */
    public Map<String, String> getFestivalMap(int year, int month) {
        Map<String, String> map = new HashMap<>();
        for (Object[] festival : WEEK_FESTIVALS) {
            // Only festivals of the requested month are placed, so nine of the twelve months
            // return an empty map.
            if ((Integer) festival[0] == month) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month - 1, 1);
                // The month is fixed by set(year, month - 1, 1), so Calendar resolves the weekday
                // plus its occurrence count. For example, May 2024 with SUNDAY and 2 gives
                // 2024-05-12, and November 2024 with THURSDAY and 4 gives 2024-11-28.
                c.set(Calendar.DAY_OF_WEEK, (Integer) festival[2]);
                c.set(Calendar.DAY_OF_WEEK_IN_MONTH, (Integer) festival[1]);
                map.put(DateUtils.dateFormat.format(c.getTime()), (String) festival[3]);
            }
        }
        return map;
    }
}
