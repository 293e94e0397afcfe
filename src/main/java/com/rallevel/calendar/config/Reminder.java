/*
 * Serializable reminder holding a time, a message, a repeat day count, and enabled and silent
 * flags. Items start enabled and not silent; silent has only a getter, so it stays false unless
 * deserialization or code in this package sets it.
 */
package com.rallevel.calendar.config;

import java.io.Serializable;
import java.util.Date;

public class Reminder implements Serializable {

    /**
     * Fixed version id keeps previously serialized reminders loadable.
     */
    private static final long serialVersionUID = -7060210544500464484L;
    Date   time;
    String message;

    int     repeatDays;
    boolean enabled = true;
    boolean silent = false;

    public Date getTime() {
        return time;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public String getMessage() {
        return message;
    }
    public boolean isSilent() {
        return silent;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setTime(Date time) {
        this.time = time;
    }


    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSnoozeMillis(long snoozeMillis) {
    }

    public void setIntervalMillis(long intervalMillis) {
    }

    public void setDurationMillis(long durationMillis) {
    }
}
