package com.rallevel.calendar.scheduledata;

import java.util.Date;
import java.util.Objects;

/**
 * A repeat rule. repeatType: 0 none, 1 daily, 5 workdays, 7 weekly, 29 lunar monthly, 31 monthly,
 * 354 lunar yearly, 365 yearly. weekdays are codes joined by ":" ("MON:WED"), or "3TUE" for the
 * 3rd Tuesday of a monthly rule; month is 0-based; monthDay "d", "-1" (last day) or "-n".
 * An end time takes precedence over a count.
 */
public class RepeatRule implements Cloneable {
    protected Date startTime;
    /** Seconds. */
    protected int duration;
    protected int repeatType;
    protected int interval;
    protected int count;
    protected Date endTime;
    protected String weekdays;
    protected String monthDay;
    protected String month;
    protected String rawRule;
    /** Stored start, kept while the expanders move startTime to single occurrences. */
    protected transient Date originalStartTime;
    /** The day this copy stands for (one copy per day an occurrence touches). */
    protected transient Date occurrenceTime;

    public RepeatRule() {
    }

    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getRepeatType() { return repeatType; }
    public void setRepeatType(int repeatType) { this.repeatType = repeatType; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }
    public String getWeekdays() { return weekdays; }
    public void setWeekdays(String weekdays) { this.weekdays = weekdays; }
    public String getMonthDay() { return monthDay; }
    public void setMonthDay(String monthDay) { this.monthDay = monthDay; }
    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
    public String getRawRule() { return rawRule; }
    public void setRawRule(String rawRule) { this.rawRule = rawRule; }
    public void setOriginalStartTime(Date originalStartTime) { this.originalStartTime = originalStartTime; }
    public Date getOccurrenceTime() { return occurrenceTime; }
    public void setOccurrenceTime(Date occurrenceTime) { this.occurrenceTime = occurrenceTime; }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        RepeatRule r = (RepeatRule) o;
        return duration == r.duration && repeatType == r.repeatType && interval == r.interval
                && count == r.count && Objects.equals(startTime, r.startTime)
                && Objects.equals(endTime, r.endTime) && Objects.equals(weekdays, r.weekdays)
                && Objects.equals(monthDay, r.monthDay) && Objects.equals(month, r.month)
                && Objects.equals(rawRule, r.rawRule);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime, duration, repeatType, interval, count, endTime, weekdays, monthDay, month);
    }
}
