package com.rallevel.calendar.utils;

import com.rallevel.calendar.config.DatePeriod;
import com.rallevel.calendar.config.DayInfo;
import com.rallevel.calendar.config.Gender;

import java.util.Calendar;

/**
 * China's progressive retirement age (in force from 2025-01-01). Men: 60, raised by one month for
 * every 4 months of birth from January 1965, up to 63. Women with the original age 55: raised by
 * one month for every 4 months from January 1970, up to 58. Women with the original age 50: raised
 * by one month for every 2 months from January 1975, up to 55.
 */
public class CycleCalendarUtils {

    /** Months the reform adds to the original retirement age. */
    public static int computeMonthsOffset(Calendar birth, Gender gender, boolean original50) {
        int startYear = gender == Gender.MALE ? 1965 : original50 ? 1975 : 1970;
        int step = gender != Gender.MALE && original50 ? 2 : 4;
        int max = gender != Gender.MALE && original50 ? 60 : 36;
        int index = (birth.get(Calendar.YEAR) - startYear) * 12 + birth.get(Calendar.MONTH);
        return index < 0 ? 0 : Math.min(index / step + 1, max);
    }

    public static DayInfo buildInfo(Calendar birth, Gender gender, boolean original50) {
        int baseAge = gender == Gender.MALE ? 60 : original50 ? 50 : 55;
        int delay = computeMonthsOffset(birth, gender, original50);
        Calendar retireDate = (Calendar) birth.clone();
        retireDate.add(Calendar.YEAR, baseAge);
        retireDate.add(Calendar.MONTH, delay);
        Calendar today = Calendar.getInstance();
        int daysLeft = DateUtils.daysBetween(today, retireDate);
        if (daysLeft <= 0) {
            return new DayInfo(retireDate, 0, 0, 0, delay > 0, true);
        }
        DatePeriod left = DateUtils.periodBetween(today, retireDate);
        return new DayInfo(retireDate, daysLeft, left.getYears(), left.getMonths(), delay > 0, false);
    }
}
