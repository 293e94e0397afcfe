/*
 * Checks the count that BirthdayAgeCalculator.getAge returns for days until the next birthday,
 * counted from a fixed base day. The cases cover lunar, leap-day and yearless birthdays. Months
 * are zero-based for both solar and lunar birthdays, so 10 is the eleventh lunar month.
 */
package com.rallevel.calendar.birthday;

import static org.junit.Assert.assertEquals;

import com.rallevel.calendar.birthday.model.Birthday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Days until the next birthday, as the birthday list shows them. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayAgeCalculatorTest {

    /**
     * clear() empties every field first, so the base is the start of the set day and no time of
     * day or milliseconds from now carries in.
     */
    private static int daysUntil(String lunar, int year, int month0, int day) {
        Calendar base = Calendar.getInstance();
        base.clear();
        base.set(2026, Calendar.DECEMBER, 16);
        return daysUntil(base, lunar, year, month0, day);
    }

    private static int daysUntil(Calendar base, String lunar, int year, int month0, int day) {
        Birthday birthday = new Birthday();
        birthday.setLunar(lunar);
        birthday.setYear(year);
        birthday.setMonth(month0);
        birthday.setDay(day);
        // getAge gives the days left until the next birthday, not years, as every assert here
        // reads it.
        return new BirthdayAgeCalculator(RuntimeEnvironment.getApplication(), base, birthday).getAge();
    }

    /**
     * 15 days remain in December, then 31 in January and 6 in February: 52.
     */
    @Test
    public void lunarBirthdayFallsOnItsLunarDayNextYear() {
        // 正月初一 of lunar 2027 is 2027-02-06.
        assertEquals(52, daysUntil("L", 1990, 0, 1));
    }

    @Test
    public void lunarBirthdayPassedInJanuaryFallsAgainInTheLeapMonth() {
        // 2034-01-05 is still lunar 2033, whose 十一月 repeats: 十一月二十 was 2033-12-11, 闰十一月二十
        // is 2034-01-10.
        Calendar base = Calendar.getInstance();
        base.clear();
        base.set(2034, Calendar.JANUARY, 5);
        // Month 10 is the eleventh lunar month because months are zero-based; the next birthday
        // counted is five days after the base.
        assertEquals(5, daysUntil(base, "L", 1990, 10, 20));
    }

    /**
     * 365 days to the same day a year later, 31 and 31 more to the same day of February, then 13
     * to the 29th: 440.
     */
    @Test
    public void leapDayBirthdayWaitsForTheNextLeapYear() {
        // From 2026-12-16 to 2028-02-29.
        assertEquals(440, daysUntil("S", 2000, 1, 29));
        // Birth year 1996 gives the same count: only month and day decide when the next leap-day
        // birthday falls.
        assertEquals(440, daysUntil("S", 1996, 1, 29));
    }

    /**
     * 15 + 31 + 28 + 3 = 77. A year of 0 is how these tests enter a birthday with no year.
     */
    @Test
    public void birthdayWithoutYearCountsToItsNextDay() {
        // From 2026-12-16 to 2027-03-03.
        assertEquals(77, daysUntil("S", 0, 2, 3));
    }
}
