/*
 * A card record that adds an on/off flag, false by default, and an alarm time stored as a long to
 * the BaseInfo fields. No unit or range is enforced here.
 */
package com.rallevel.calendar.cards;

public class AlarmInfo extends BaseInfo {
    boolean enabled = false;

    long alarmTime;

    public long getAlarmTime() {
        return alarmTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
