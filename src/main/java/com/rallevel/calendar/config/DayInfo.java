/*
 * Value object with two separate field sets, each filled by its own constructor: a calendar-day
 * set (date, weekday, index, timestamp, holiday and today flags) and a retirement set (date, time
 * left, delayed and retired flags). Fields of the set a constructor does not fill keep Java
 * defaults, so their getters return null, 0 or false.
 */
package com.rallevel.calendar.config;

import java.util.Calendar;

public class DayInfo {

    private Calendar date;
    private int      weekday;
    private int     dayIndex;
    private long timestamp;
    private boolean holiday;
    private boolean today;

    /**
     * Only date, dayIndex, weekday, timestamp, holiday and today are copied into fields.
     */
    public DayInfo(Calendar startDate, Calendar date, int start, int pos, int mid, int end, int dayIndex, int weekday, int monthOffset, long timestamp, boolean holiday, boolean today) {
        this.date = date;
        this.dayIndex = dayIndex;
        this.weekday = weekday;
        this.timestamp = timestamp;
        this.holiday = holiday;
        this.today = today;
    }

    public int getWeekday() {
        return weekday;
    }

    public Calendar getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public boolean isToday() {
        return today;
    }

    /**
     * Retirement fields, set only by the six-argument constructor; daysLeft, monthsLeft and
     * yearsLeft are stored as passed, with no check that they agree with retireDate.
     */
    private Calendar retireDate;
    private int daysLeft;
    private int yearsLeft;
    private int monthsLeft;
    private boolean delayed;
    private boolean retired;

    /** A retirement result: the date, the time left until it and whether the reform delays it. */
    public DayInfo(Calendar retireDate, int daysLeft, int yearsLeft, int monthsLeft, boolean delayed, boolean retired) {
        this.retireDate = retireDate;
        this.daysLeft = daysLeft;
        this.yearsLeft = yearsLeft;
        this.monthsLeft = monthsLeft;
        this.delayed = delayed;
        this.retired = retired;
    }

    public Calendar getRetireDate() {
        return retireDate;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public int getYearsLeft() {
        return yearsLeft;
    }

    public int getMonthsLeft() {
        return monthsLeft;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isRetired() {
        return retired;
    }
}
