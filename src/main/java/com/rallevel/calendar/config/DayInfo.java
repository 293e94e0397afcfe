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
     * Keeps only date, dayIndex, weekday, timestamp, holiday and today; date is held by reference,
     * so later changes to that Calendar show here.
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
}
