/*
 * Turns reminder offsets, in minutes before the start, into Chinese labels, and sorts or collects
 * them; a negative offset means no reminder and zero means at the start.
 */
package com.rallevel.calendar.alarm2;

import com.rallevel.calendar.scheduledata.ScheduleAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Texts and order of reminder offsets (minutes before the start; -1 none).
 */
public class AlarmHelper {
    private List<Integer> alarms;

    public void setAlarms(List<Integer> alarms) {
        this.alarms = alarms;
    }

    /** "不提醒", "正点提醒", "5分钟前", "1小时前", "1天2小时前". */
    public String getAlarmText(int minutes) {
        if (minutes < 0) {
            return "不提醒";
        }
        if (minutes == 0) {
            return "正点提醒";
        }
        StringBuilder text = new StringBuilder();
        // Example 1570: 1570 / 1440 gives 1 day, 1570 % 1440 = 130 gives 2 hours, and 130 % 60 =
        // 10 minutes, so the label is 1天2小时10分钟前.
        if (minutes >= 1440) {
            text.append(minutes / 1440).append("天");
        }
        if (minutes % 1440 >= 60) {
            text.append(minutes % 1440 / 60).append("小时");
        }
        // minutes % 60 equals (minutes % 1440) % 60, since 1440 is a multiple of 60.
        if (minutes % 60 > 0) {
            text.append(minutes % 60).append("分钟");
        }
        return text.append("前").toString();
    }

    public void sortAlarms(List<Integer> alarms) {
        // Sorts ascending in place, so the caller's list itself changes.
        Collections.sort(alarms);
    }

    /** The minutes of the reminder rows. */
    public List<Integer> toReminders(List<ScheduleAlarm> alarms) {
        List<Integer> minutes = new ArrayList<>();
        for (ScheduleAlarm alarm : alarms) {
            minutes.add(alarm.getBeforeMinutes());
        }
        return minutes;
    }
}
