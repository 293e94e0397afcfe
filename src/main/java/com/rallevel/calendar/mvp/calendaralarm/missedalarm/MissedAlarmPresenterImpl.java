/*
 * Prepares missed-alarm schedules for display. start asks the model to load them, and the model
 * calls back onSchedulesLoaded on the main thread. There each multi-day schedule is marked by
 * where its alarm falls. The list is then sorted by alarm time, expanded by ScheduleAlarmHelper
 * and grouped by day before the view shows it. A null or empty result sends the view back to the
 * main screen instead.
 */
package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.schedule.ScheduleUtils;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MissedAlarmPresenterImpl implements MissedAlarmPresenter, MissedAlarmModel.LoadCallback {

    private MissedAlarmModel model;
    private MissedAlarmView view;
    private Context context;

    /**
     * Orders schedules by alarm time, earliest first; a null on either side compares equal.
     */
    Comparator<Schedule> scheduleComparator = new Comparator<Schedule>() {
        @Override
        public int compare(Schedule lhs, Schedule rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            if (lhs.getAlarmTime().getTime() > rhs.getAlarmTime().getTime()) return 1;
            if (lhs.getAlarmTime().getTime() < rhs.getAlarmTime().getTime())
                return -1;
            else
                return 0;
        }
    };

    public MissedAlarmPresenterImpl(Context context, MissedAlarmView view) {
        this.context = context;
        this.view = view;
        this.model = new MissedAlarmModel(context, this);
    }

    @Override
    public void start() {
        model.loadMissedSchedules();
    }

    @Override
    public void onSchedulesLoaded(List<Schedule> schedules) {
        if (schedules == null || schedules.size() == 0) {
            view.finishToMain();
            return;
        }

        for (Schedule schedule : schedules) {
            Date scheduleStartDate = schedule.getStartTime();
            // The duration is treated as seconds here; multiplying by 1000L keeps the sum in long
            // arithmetic.
            Date scheduleEndDate = new Date(scheduleStartDate.getTime() + schedule.getDuration() * 1000L);
            // multi-day schedule whose alarm is not on its first day
            if (schedule.getDuration() != 0 && !DateUtils.isSameDayDates(scheduleStartDate, scheduleEndDate)
                    && !DateUtils.isSameDayDates(scheduleStartDate, schedule.getAlarmTime())) {
                // Example: start Monday 10:00 with duration 172800 s, so the end is Wednesday
                // 10:00. An alarm on Wednesday sets the occurrence time to Wednesday 00:00, while
                // an alarm on Tuesday marks the schedule as continued.
                if (DateUtils.isSameDayDates(scheduleEndDate, schedule.getAlarmTime())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(schedule.getAlarmTime());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    schedule.setOccurrenceTime(calendar.getTime());
                } else {
                    schedule.setContinued(true);
                }
            }
        }

        // Sorting happens before expansion, so ScheduleAlarmHelper receives the schedules in
        // alarm-time order.
        Collections.sort(schedules, scheduleComparator);

        List<Schedule> schedulesWithAlarms = ScheduleAlarmHelper.expandAlarmSchedules(context, schedules);

        List<DayEvents> daysEvents = ScheduleUtils.groupScheduleList(context, schedulesWithAlarms);
        view.showSchedules(daysEvents);

    }

    @Override
    public void dismiss() {
        // Only clears the stored missed-alarm ids; closing the screen is left to the view.
        model.clearMissedAlarms(context);
    }
}
