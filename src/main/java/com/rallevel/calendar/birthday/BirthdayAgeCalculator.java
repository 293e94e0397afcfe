/*
 * Computes how many whole days remain from a base date until the next occurrence of a birthday.
 * getAge picks the path from the stored calendar flag: solar dates go through calcSolarAgeDays and
 * lunar dates through calcLunarDays. Each path places the candidate birthday at 23:59:59, so a
 * birthday on the base date itself yields 0. Once that moment has passed, the path moves on to the
 * next solar or lunar year. Lunar day-30 birthdays advance the private workDate copy one year at a
 * time and recurse until a long enough month is found, stopping past 2048. workDate keeps any year
 * it was advanced to, so later calls on the same instance start from there.
 */
package com.rallevel.calendar.birthday;

import android.content.Context;

import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Date;

public class BirthdayAgeCalculator {

    private Birthday birthday;

    /**
     * Copy of the base date that countLunarDays moves forward one year per recursion. baseDate
     * itself is never changed, so every distance is still measured from the original moment.
     */
    private Calendar workDate;
    private Calendar baseDate;

    public BirthdayAgeCalculator(Context context, Calendar current, Birthday birthday) {

        this.baseDate = current;
        this.workDate = (Calendar) current.clone();
        this.birthday = birthday;
    }

    /**
     * A lunar birthday on day 30 needs a month that actually has 30 days, so it takes the
     * year-stepping search. Any other day exists in every lunar month and is converted directly.
     */
    private int calcLunarDays() {
        int birthdayDays;
        // 生日是30日，判断之前的最后一个三十日。
        if (birthday.getDay() == 30) {
            birthdayDays = countLunarDays();

        } else {
            birthdayDays = countSolarDays();
        }
        return birthdayDays;
    }

    /**
     * Looks for the nearest lunar year whose birthday month, or its leap repeat, reaches day 30.
     * If the regular month has 30 days, day 30 is converted to a solar date and its distance is
     * returned while it is still ahead. Otherwise the leap repeat of the same month is tried when
     * it also has 30 days; failing that, workDate advances a year and the method recurses. The
     * 10000 returned past 2048 is what ends the recursion.
     */
    private int countLunarDays() {
        int birthdayDays;
        // lunar conversion only covers years up to 2048
        if (workDate.get(Calendar.YEAR) > 2048) {
            return 10000;
        }
        // The stored month is 0-based, while the lunar helpers take 1-based months.
        final int monthBirthday = birthday.getMonth() + 1;
        final int dayBirthday = birthday.getDay();

        LunarDate lunarDate = new LunarDate(workDate);
        int daysSpanFromHeadMonth = LunarDate.getMonthDays(lunarDate.getYear(), monthBirthday);
        int leapMonth = LunarDate.getLeapMonth(lunarDate.getYear());
        int leapMonthDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
        Calendar lastHeadMonth = Calendar.getInstance();

        int[] ymd;

        // Three cases follow: the regular month has 30 days; only the leap repeat of the month has
        // 30 days; or neither, in which case the month's last day is used this year.
        if (daysSpanFromHeadMonth == 30) {
            ymd = LunarConverter.lunarToSolar(lunarDate.getYear(), monthBirthday, dayBirthday);
            lastHeadMonth.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);

            if (lastHeadMonth.after(baseDate)) {
                // Dividing the milliseconds by 86400 and then by 1000 gives whole days, truncated;
                // e.g. a target 37 h 59 m 59 s ahead counts as 1 day.
                birthdayDays = (int) ((lastHeadMonth.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            } else if (LunarDate.getLeapMonth(lunarDate.getYear()) == monthBirthday) {
                if (LunarDate.getLeapMonthDays(lunarDate.getYear()) == 30) {
                    // Adds to the 30-day month length the whole days from workDate to the passed
                    // day 30, then subtracts one. That span is never positive, since workDate is
                    // never earlier than baseDate.
                    daysSpanFromHeadMonth += (int) ((lastHeadMonth.getTimeInMillis() - workDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
                    birthdayDays = daysSpanFromHeadMonth - 1;
                } else {
                    workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                    birthdayDays = countLunarDays();
                }
            } else {
                workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                birthdayDays = countLunarDays();
            }
        } else if (leapMonth == monthBirthday && leapMonthDays == 30) {
            ymd = LunarConverter.lunarToSolar(lunarDate.getYear(), monthBirthday, dayBirthday);
            lastHeadMonth.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);

            // Here only the leap repeat has 30 days, and day 30 of the given month is converted. A
            // span of zero or less means it has passed, so the search moves on a year.
            long days = (lastHeadMonth.getTimeInMillis() - baseDate.getTimeInMillis());
            if (days <= 0) {
                workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                birthdayDays = countLunarDays();
            } else {
                days = days / (24 * 60 * 60) / 1000;
                birthdayDays = (int) days;
            }
        } else {
            // Neither copy of the month has 30 days, so its length (e.g. 29) is converted as the
            // birthday for this lunar year. Once that has passed, day 30 of the month in the next
            // lunar year is converted instead.
            ymd = LunarConverter.lunarToSolar(lunarDate.getYear(), monthBirthday, daysSpanFromHeadMonth);
            lastHeadMonth.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);

            if (lastHeadMonth.after(baseDate)) {
                birthdayDays = (int) ((lastHeadMonth.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            } else {
                ymd = LunarConverter.lunarToSolar(lunarDate.getYear() + 1, monthBirthday, dayBirthday);
                lastHeadMonth.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);
                birthdayDays = (int) ((lastHeadMonth.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            }
        }
        return birthdayDays;
    }

    /**
     * Handles lunar birthdays on days 1 to 29 by converting the birthday in the base date's lunar
     * year and returning the distance while it is still ahead. Otherwise, when that year's leap
     * month is the birthday month, it adds the month length minus one to the non-positive span and
     * returns that if it is not negative. Only a negative result falls through to the next lunar
     * year. Example: a 29-day month whose birthday passed 10 days ago gives -10 + 28 = 18.
     */
    private int countSolarDays() {
        final int monthBirthday = birthday.getMonth() + 1;
        final int dayBirthday2 = birthday.getDay();
        int birthdayDays;
        Calendar lastYearBirthday = Calendar.getInstance();

        LunarDate lunarDate = new LunarDate(baseDate);
        int[] ymd = LunarConverter.lunarToSolar(lunarDate.getYear(), monthBirthday, dayBirthday2);
        lastYearBirthday.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);
        if (lastYearBirthday.after(baseDate)) {
            birthdayDays = (int) ((lastYearBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
        } else {
            int leapMonthBase = LunarDate.getLeapMonth(lunarDate.getYear());
            int totalIntervalDays = 0;
            if (leapMonthBase == monthBirthday) {
                int baseDays = LunarDate.getMonthDays(lunarDate.getYear(), monthBirthday);
                totalIntervalDays = (int) ((lastYearBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
                totalIntervalDays += baseDays - 1;
            }
            if (leapMonthBase == monthBirthday && totalIntervalDays >= 0) {
                birthdayDays = totalIntervalDays;
            } else {
                ymd = LunarConverter.lunarToSolar(lunarDate.getYear() + 1, monthBirthday, dayBirthday2);
                lastYearBirthday.set(ymd[0], ymd[1] - 1, ymd[2], 23, 59, 59);

                birthdayDays = (int) ((lastYearBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            }
        }
        return birthdayDays;
    }

    /**
     * The stored date as a Date (which takes year - 1900). Year 0, a birthday without a year, is read in
     * the leap year 2000, so the month and day stay as stored.
     */
    private Date birthDate() {
        int year = birthday.getYear() > 0 ? birthday.getYear() : 2000;
        return new Date(year - 1900, birthday.getMonth(), birthday.getDay());
    }

    private int calcSolarAgeDays() {
        int days;
        Calendar nextBirthday = Calendar.getInstance();
        nextBirthday.setTime(birthDate());

        // Feb 29 needs its own handling because most years lack that date; the month is the
        // 0-based Calendar.FEBRUARY.
        if (nextBirthday.get(Calendar.MONTH) == Calendar.FEBRUARY && nextBirthday.get(Calendar.DAY_OF_MONTH) == 29) {
            days = calcLeapDayAge();
        } else {
            days = calcNormalSolarAge();
        }
        return days;
    }

    private int calcLeapDayAge() {
        int days;
        Calendar nextBirthday = Calendar.getInstance();
        nextBirthday.setTime(birthDate());

        // 23:59:59 keeps a birthday that falls on the base date ahead of it, so the result is 0
        // rather than a year away.
        nextBirthday.set(Calendar.HOUR_OF_DAY, 23);
        nextBirthday.set(Calendar.MINUTE, 59);
        nextBirthday.set(Calendar.SECOND, 59);

        if (isLeapYear(baseDate.get(Calendar.YEAR))) {
            nextBirthday.set(Calendar.YEAR, baseDate.get(Calendar.YEAR));
            if (nextBirthday.after(baseDate)) {
                days = (int) ((nextBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            } else {
                // read the month before the year change rolls Feb 29 over to March
                boolean february = nextBirthday.get(Calendar.MONTH) == Calendar.FEBRUARY;
                nextBirthday.set(Calendar.YEAR, nextBirthday.get(Calendar.YEAR) + 1);
                if (february) {
                    // In the non-leap following year the birthday is kept on Feb 28; e.g. a base
                    // of 2024-03-10 gives 2025-02-28.
                    nextBirthday.set(Calendar.DAY_OF_MONTH, 28);
                }
                days = (int) ((nextBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
            }
        } else {
            // In a non-leap base year the next Feb 29 is in the next leap year; e.g. a base of
            // noon on 2023-05-01 gives 2024-02-29 at 23:59:59, which is 304 days.
            nextBirthday.set(Calendar.YEAR, nextLeapYear(baseDate.get(Calendar.YEAR)));
            days = (int) ((nextBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
        }
        return days;
    }

    private int calcNormalSolarAge() {
        int days;
        Calendar nextBirthday = Calendar.getInstance();
        nextBirthday.setTime(birthDate());

        nextBirthday.set(Calendar.HOUR_OF_DAY, 23);
        nextBirthday.set(Calendar.MINUTE, 59);
        nextBirthday.set(Calendar.SECOND, 59);

        // Moves the birthday into the base year and, if it has passed there, into the next year;
        // e.g. Dec 31 with a base of 2024-01-05 gives 2024-12-31.
        nextBirthday.set(Calendar.YEAR, baseDate.get(Calendar.YEAR));
        if (nextBirthday.after(baseDate)) {
            days = (int) ((nextBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
        } else {
            nextBirthday.set(Calendar.YEAR, nextBirthday.get(Calendar.YEAR) + 1);
            days = (int) ((nextBirthday.getTimeInMillis() - baseDate.getTimeInMillis()) / (24 * 60 * 60) / 1000);
        }
        return days;
    }

    /**
     * Returns the year itself when it is already a leap year.
     */
    private int nextLeapYear(int year) {
        while (!isLeapYear(year)) {
            year++;
        }
        return year;
    }

    /**
     * Gregorian rule: 2000 is a leap year, 1900 is not.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    // Days from the base date until the next birthday.
    public int getAge() {
        // The flag is compared ignoring case; a value other than S or L yields 0.
        if (birthday.getLunar().equalsIgnoreCase("S")) {
            // 阳历
            return calcSolarAgeDays();
        } else if (birthday.getLunar().equalsIgnoreCase("L")) {
            // 阴历
            return calcLunarDays();
        }
        return 0;
    }
}
