/*
 * Checks that LunarDate converts solar days to lunar ones and that LunarConverter.lunarToSolar
 * converts them back, on a leap month and on dates where the lunar and solar years differ.
 * LunarDate reports months 0-based, while lunarToSolar and getMonthDays take 1-based months.
 * lunarToSolar returns {year, month, day} with a 1-based solar month.
 */
package com.rallevel.calendar.weather.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallevel.calendar.config.LunarConverter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Solar to lunar and back, through a leap month and across the lunar and solar year ends. */
@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {

    /**
     * Builds the LunarDate for a solar day whose month is given 1-based. Calendar months are
     * 0-based, hence month - 1, and clear() first zeroes the time fields so the current time of
     * day does not leak in.
     */
    private static LunarDate lunar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return new LunarDate(c);
    }

    @Test
    public void springFestivalAndLeapMonth() {
        LunarDate newYear = lunar(2024, 2, 10);
        assertEquals(2024, newYear.getYear());
        assertEquals(0, newYear.getMonth());
        assertEquals(1, newYear.getDay());
        assertEquals("正月初一", newYear.getLunarText());

        LunarDate leap = lunar(2023, 3, 22);
        assertTrue(leap.isLeapMonth());
        assertEquals(1, leap.getMonth());
        assertEquals("闰二月初一", leap.getLunarText());
        assertEquals("二月", leap.toString());
        assertEquals(2, LunarDate.getLeapMonth(2023));
        assertEquals(29, LunarDate.getLeapMonthDays(2023));
        assertEquals(0, LunarDate.getLeapMonth(2024));

        // lunarToSolar marks a leap month by adding 12: 2 + 12 = 14 asks for the leap second
        // month, while plain 2 asks for the ordinary one, which comes a month earlier.
        assertArrayEquals(new int[]{2023, 3, 22}, LunarConverter.lunarToSolar(2023, 2 + 12, 1));
        assertArrayEquals(new int[]{2023, 2, 20}, LunarConverter.lunarToSolar(2023, 2, 1));
    }

    @Test
    public void yearBoundaries() {
        // 2025-01-28 is the last day of the 29-day twelfth month of lunar 2024.
        LunarDate eve = lunar(2025, 1, 28);
        assertEquals(2024, eve.getYear());
        assertEquals(11, eve.getMonth());
        assertEquals("廿九", LunarDate.getDayName(eve.getDay()));
        assertFalse(eve.isLeapMonth());
        assertEquals(29, LunarDate.getMonthDays(2024, 12));
        assertEquals("2024年腊月廿九", eve.getFullDate());
        // A 30th that the month lacks runs on into the next month.
        assertArrayEquals(new int[]{2025, 1, 29}, LunarConverter.lunarToSolar(2024, 12, 30));

        LunarDate first = lunar(1901, 1, 1);
        assertEquals("1900年冬月十一", first.getFullDate());
        assertArrayEquals(new int[]{1901, 1, 1}, LunarConverter.lunarToSolar(1900, 11, 11));
        assertArrayEquals(new int[]{2100, 12, 31}, LunarConverter.lunarToSolar(2100, 12, 1));
    }
}
