package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.MissedAlarmPreferences;

import java.util.List;

/**
 * Reads missed schedule IDs from MissedAlarmPreferences and loads the matching schedules from
 * ScheduleRepository.
 */
public class MissedAlarmModel {

    public interface LoadCallback {

        void onSchedulesLoaded(List<Schedule> schedules);
    }

    private Context context;
    LoadCallback callback;

    public MissedAlarmModel(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void clearMissedAlarms(Context context) {
        MissedAlarmPreferences alarmPreferences = new MissedAlarmPreferences(context);
        alarmPreferences.clearScheduleIds();
    }

    /**
     * The callback gets the list from the success handler or null from the error handler. Both "no
     * data" cases below report a Throwable, and the error handler turns any Throwable into null.
     */
    public void loadMissedSchedules() {
        i.a.a(new i.a.a_2<List<Schedule>>() {
            @Override
            public void a(i.e_2<? super List<Schedule>> subscriber) {
                if (subscriber.c()) {
                    return;
                }

                MissedAlarmPreferences preferences = new MissedAlarmPreferences(context);
                List<Long> ids = preferences.getScheduleIds();
                // Null and empty ID lists are treated alike, and the repository is not queried.
                if (ids == null || ids.size() == 0) {
                    subscriber.a(new Throwable("no data"));
                    return;
                }

                ScheduleRepository repository = new ScheduleRepository(context);
                List<Schedule> schedules = repository.getSchedulesByIds(ids);
                // IDs that match no stored schedule end the same way as having no IDs.
                if (schedules == null || schedules.size() == 0) {
                    subscriber.a(new Throwable("no data"));
                    return;
                }

                subscriber.b(schedules);
                subscriber.e();
            }
        }).j(i.m.a.c())
                .c(i.g.b.a.b())
                .i(new i.i.b_2<List<Schedule>>() {
                    @Override
                    public void a(List<Schedule> schedules) {
                        callback.onSchedulesLoaded(schedules);
                    }
                }, new i.i.b_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        callback.onSchedulesLoaded(null);
                    }
                });
    }
}
