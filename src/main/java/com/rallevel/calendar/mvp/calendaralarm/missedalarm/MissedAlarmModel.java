/*
 * Loads the schedules whose alarms were recorded as missed, and can clear that record. The id list
 * is read from MissedAlarmPreferences and resolved through ScheduleRepository on an IO thread. The
 * result is then delivered to the LoadCallback on the Android main thread. A failure or an empty
 * result reaches the callback as null.
 */
package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

import android.content.Context;

import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.MissedAlarmPreferences;

import java.util.List;

public class MissedAlarmModel {

    /**
     * Receives the load result on the main thread; a null list means nothing was recorded, nothing
     * matched or the load failed.
     */
    public interface LoadCallback {

        void onSchedulesLoaded(List<Schedule> schedules);
    }

    private Context context;
    LoadCallback callback;

    public MissedAlarmModel(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Uses the passed context rather than the stored one, and empties the same preferences store
     * that loadMissedSchedules reads.
     */
    public void clearMissedAlarms(Context context) {
        MissedAlarmPreferences alarmPreferences = new MissedAlarmPreferences(context);
        alarmPreferences.clear();
    }

    public void loadMissedSchedules() {
        rx.Observable.create(new rx.Observable.OnSubscribe<List<Schedule>>() {
            @Override
            public void call(rx.Subscriber<? super List<Schedule>> subscriber) {
                // Skips all work if the subscriber has already gone away before this runs.
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                MissedAlarmPreferences preferences = new MissedAlarmPreferences(context);
                List<Long> ids = preferences.getScheduleIds();
                // Missing ids and ids that match no stored schedule are both raised as an error,
                // which the error action below turns into a null callback.
                if (ids == null || ids.size() == 0) {
                    subscriber.onError(new Throwable("no data"));
                    return;
                }

                ScheduleRepository repository = new ScheduleRepository(context);
                List<Schedule> schedules = repository.getSchedulesByIds(ids);
                if (schedules == null || schedules.size() == 0) {
                    subscriber.onError(new Throwable("no data"));
                    return;
                }

                subscriber.onNext(schedules);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Schedule>>() {
                    @Override
                    public void call(List<Schedule> schedules) {
                        callback.onSchedulesLoaded(schedules);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onSchedulesLoaded(null);
                    }
                });
    }
}
