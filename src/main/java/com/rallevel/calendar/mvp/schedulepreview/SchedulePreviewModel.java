/*
 * Holds one loaded Schedule and its reminder values as plain fields; the presenter casts its
 * loader's result to this type and reads both through the getters.
 */
package com.rallevel.calendar.mvp.schedulepreview;

import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.util.List;

public class SchedulePreviewModel {
    Schedule schedule;
    List<Integer> reminders;

    public List<Integer> getReminders() {
        return reminders;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setReminders(List<Integer> reminders) {
        this.reminders = reminders;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }
}
