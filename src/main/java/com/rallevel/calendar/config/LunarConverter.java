/*
 * Finds the lunar month in the library and counts days forward from its first day to reach the
 * Gregorian date.
 */
package com.rallevel.calendar.config;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;

/**
 * 农历转公历。
 */
public class LunarConverter {

    /**
     * @param lunarYear  农历年
     * @param lunarMonth 农历月（1-12），闰月传月份+12
     * @param lunarDay   农历日；超出该月天数时顺延到下一月
     * @return {公历年, 公历月(1-12), 公历日}
     */
    public static int[] lunarToSolar(int lunarYear, int lunarMonth, int lunarDay) {
        LunarMonth month = null;
        if (lunarMonth > 12) {
            // A negative month asks the library for the leap month, e.g. 16 gives fromYm(y, -4);
            // if that year has no leap 4th month, the null falls through to the ordinary 4th
            // month, because lunarMonth was already reduced to 4.
            month = LunarMonth.fromYm(lunarYear, 12 - lunarMonth);
            lunarMonth -= 12;
        }
        if (month == null) {
            month = LunarMonth.fromYm(lunarYear, lunarMonth);
        }
        Solar solar = Solar.fromJulianDay(month.getFirstJulianDay()).next(lunarDay - 1);
        return new int[]{solar.getYear(), solar.getMonth(), solar.getDay()};
    }
}
