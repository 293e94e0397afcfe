/*
 * Checks HolidayUtils on fixed Gregorian dates whose festivals are known, both through the lunar
 * conversion in LunarDate and through the solar-date lookups, and reads one festival entry from
 * the table shipped with the app.
 */
package com.rallevel.calendar.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Festivals on their real days, and a festival's description from the shipped festival table. */
@RunWith(RobolectricTestRunner.class)
public class HolidayUtilsTest {

    /**
     * clear() zeroes every field first, so the day starts at midnight with no leftover
     * milliseconds; the month argument is 1-based and is shifted down for Calendar's 0-based
     * months.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    @Test
    public void festivalsOfKnownDays() {
        Context context = RuntimeEnvironment.getApplication();
        HolidayUtils utils = new HolidayUtils();
        assertEquals("中秋节", utils.getFestivalOrLunarText(context, day(2024, 9, 17)));
        assertEquals("端午节", utils.getLunarFestival(new LunarDate(day(2024, 6, 10))));
        // The twelfth month of lunar 2024 has 29 days, so New Year's Eve falls on its 29th.
        assertEquals("除夕", utils.getLunarFestival(new LunarDate(day(2025, 1, 28))));
        assertEquals("清明节", utils.getFestivalOnDate(day(2024, 4, 4)));
        assertEquals("国庆节", utils.getFestivalText(day(2024, 10, 1)));
        // Only the first 8 characters are compared: the six of "false," plus the two of 清明.
        // Whatever the description adds after them is not checked.
        assertEquals("false,清明", utils.getDateDescriptionWithFlag(context, day(2024, 4, 4)).substring(0, 8));
    }

    @Test
    public void lunarFestivalsOfTheTableAreNamedOnTheirDays() {
        HolidayUtils utils = new HolidayUtils();
        // 二月初二 and 腊月十六 of lunar 2024.
        assertEquals("龙抬头", utils.getLunarFestivalByDate(new LunarDate(day(2024, 3, 11))));
        assertEquals("尾牙", utils.getLunarFestivalByDate(new LunarDate(day(2025, 1, 15))));
    }

    @Test
    public void festivalDescriptionComesFromTheTable() {
        Holiday holiday = new HolidayUtils().queryFestival(RuntimeEnvironment.getApplication(), "中秋节");
        assertEquals("中秋节", holiday.getName());
        // Only the presence of a cards key in the description text is checked.
        assertTrue(holiday.getDescription().contains("\"cards\""));
    }
}
