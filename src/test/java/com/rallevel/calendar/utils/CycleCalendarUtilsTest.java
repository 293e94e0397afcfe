/*
 * Checks CycleCalendarUtils.computeMonthsOffset for birth months of men and women: the number of
 * months the retirement result is offset, given a birth date, a gender and a boolean flag.
 */
package com.rallevel.calendar.utils;

import static org.junit.Assert.assertEquals;

import com.rallevel.calendar.config.Gender;

import org.junit.Test;

import java.util.Calendar;

/** China's progressive retirement rule, as the retirement-age result reads it. */
public class CycleCalendarUtilsTest {

    /**
     * Returns the first day of the given month. The month is 1-based, as people write it, so 1 is
     * subtracted for Calendar. clear() zeroes the time, so only the year and month count.
     */
    private static Calendar born(int year, int month1) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month1 - 1, 1);
        return c;
    }

    @Test
    public void menRetireLaterByOneMonthPerFourUpToSixtyThree() {
        // December 1964 gives 0, May 1970 gives 17 and December 1990 gives 36. The test name ties
        // 36 to the cap at sixty-three.
        assertEquals(0, CycleCalendarUtils.computeMonthsOffset(born(1964, 12), Gender.MALE, false));
        assertEquals(17, CycleCalendarUtils.computeMonthsOffset(born(1970, 5), Gender.MALE, false));
        assertEquals(36, CycleCalendarUtils.computeMonthsOffset(born(1990, 12), Gender.MALE, false));
    }

    @Test
    public void womenFollowTheirOriginalAge() {
        // With the flag true, January 1975 gives 1 and November 1984 gives 60. With the flag
        // false, July 1980 gives 32.
        assertEquals(1, CycleCalendarUtils.computeMonthsOffset(born(1975, 1), Gender.FEMALE, true));
        assertEquals(60, CycleCalendarUtils.computeMonthsOffset(born(1984, 11), Gender.FEMALE, true));
        assertEquals(32, CycleCalendarUtils.computeMonthsOffset(born(1980, 7), Gender.FEMALE, false));
    }
}
