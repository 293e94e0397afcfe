/*
 * Looks up a schedule and its alarm rows by uuid and hands each result straight to a callback.
 * Both methods invoke the callback synchronously on the calling thread before returning, so a
 * caller's code after the call runs after the callback's work.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.content.Context;

import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;

import java.util.List;

public class ScheduleLoader {
    private Context         context;                          // Context
    private ScheduleAlarmHelper scheduleQuery;

    private LoadCallback    callback;                         // Callback

    public ScheduleLoader(Context context, LoadCallback caller) {
        this.context = context;
        callback    = caller;
        scheduleQuery = new ScheduleAlarmHelper();
    }



    /**
     * Tries the schedule repository first, then the DAO. A null result is still passed on, so the
     * callback can skip the reminder.
     */
    public void loadSchedule(final String scheduleId) {
        ScheduleRepository scheduleRepository=new ScheduleRepository(context);
        Schedule schedule=scheduleRepository.findByUuid(scheduleId);
        if (schedule == null) {
            // Countdown reminders share the alarm table; their rows live in the countdown table.
            schedule = new ScheduleDao(context).findByUuid(scheduleId);
        }
        callback.onScheduleLoaded(schedule);
    }

    /**
     * Fetches every alarm row for the uuid, recreating the helper if it is missing.
     */
    public void loadScheduleList(final String scheduleId){
        if (scheduleQuery==null) {
            scheduleQuery = new ScheduleAlarmHelper();
        }
        List<ScheduleAlarm> list=scheduleQuery.getAlarmsByUuid(context, scheduleId);
        callback.onListLoaded(list);
    }

    /**
     * LoadCallback
     *
     */
    public interface LoadCallback {
        void onScheduleLoaded(Schedule schedule);
        void onListLoaded(List<ScheduleAlarm> list);
    }
}
