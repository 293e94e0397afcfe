package com.rallevel.calendar.alarm2;

import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.util.List;

/**
 * Result of SyncManager.fetchRemote: one pulled page (schedules or birthdays, by type), the
 * stored sync switch ("strdata"), or failure.
 */
public interface SyncCallback {
    void onFailure();

    void onSynSwitch(boolean synSwitch);

    void onResult(List<Schedule> schedules, List<Birthday> birthdays);
}
