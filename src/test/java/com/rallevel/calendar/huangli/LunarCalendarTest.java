/*
 * Checks LunarCalendar's static helpers for solar-term dates and year stem-branch and zodiac, for
 * a fixed year. It also checks the instance lookups of term, festival and special-day names, which
 * need an application context. The two getYearGanZhi cases show that the year changes at the
 * spring-start term, not at the calendar new year.
 */
package com.rallevel.calendar.huangli;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 24 solar terms of a year, the stem-branch and zodiac of a year, the month label maps. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    @Test
    public void solarTermsOf2024() {
        // Month and day of each of the 24 terms in order; months here are 1-based.
        int[][] expected = {{1, 6}, {1, 20}, {2, 4}, {2, 19}, {3, 5}, {3, 20}, {4, 4}, {4, 19},
                {5, 5}, {5, 20}, {6, 5}, {6, 21}, {7, 6}, {7, 22}, {8, 7}, {8, 22}, {9, 7}, {9, 22},
                {10, 8}, {10, 23}, {11, 7}, {11, 22}, {12, 6}, {12, 21}};
        Calendar[] dates = LunarCalendar.getSolarTermDates(2024);
        for (int i = 0; i < 24; i++) {
            assertEquals(2024, dates[i].get(Calendar.YEAR));
            assertEquals("term " + i, expected[i][0], dates[i].get(Calendar.MONTH) + 1);
            assertEquals("term " + i, expected[i][1], dates[i].get(Calendar.DAY_OF_MONTH));
        }
        // getSolarTermDay takes a term index; index 6 is the seventh pair above, day 4 of month 4.
        assertEquals(4, LunarCalendar.getSolarTermDay(2024, 6));
        LunarCalendar calendar = new LunarCalendar(RuntimeEnvironment.getApplication());
        assertEquals("清明", calendar.getSolarTermName(2024, 4, 4));
        // A day that is not a term yields an empty string, not null.
        assertEquals("", calendar.getSolarTermName(2024, 4, 5));
        assertEquals("冬至", calendar.getSpecialDayName(2024, 12, 21));
    }

    @Test
    public void yearStemBranchAndMaps() {
        assertEquals("甲辰", LunarCalendar.getYearGanZhi(2024, 6, 1));
        // Before the spring-start term in February the previous stem-branch year still applies.
        assertEquals("癸卯", LunarCalendar.getYearGanZhi(2024, 2, 9));
        assertEquals("龙", LunarCalendar.getZodiac(2024, 6, 1));
        // A zero-based index: 龙 follows four other signs in the zodiac order, matching 辰 as the
        // fifth branch.
        assertEquals(4, LunarCalendar.getZodiacIndex(2024, 6, 1));
        assertEquals("甲", LunarCalendar.getTianGan(2024, 6, 1));
        assertEquals("辰", LunarCalendar.getDiZhi(2024, 6, 1));

        LunarCalendar calendar = new LunarCalendar(RuntimeEnvironment.getApplication());
        Map<String, String> may = calendar.getFestivalMap(2024, 5);
        assertEquals("母亲节", may.get("2024-05-12"));
        Map<String, String> july = calendar.getSolarTermMap(2024, 7);
        // The solar-term map also carries the start of the 伏 period, keyed by a yyyy-MM-dd string.
        assertEquals("初伏", july.get("2024-07-15"));
    }
}
