/*
 * Screen contract: show schedules grouped by day, or leave for the main tab.
 */
package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

import com.rallevel.calendar.config.DayEvents;

import java.util.List;

public interface MissedAlarmView {

    public void showSchedules(List<DayEvents> schedules);

    public void finishToMain();
}
