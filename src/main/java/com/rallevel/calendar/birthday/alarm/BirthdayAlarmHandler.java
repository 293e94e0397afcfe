/*
 * Keeps a daily 9:00 birthday alarm registered with AlarmScheduler, which calls back into this
 * class. When the alarm fires, execute holds a wake lock on a background thread while it books the
 * next alarm for tomorrow. prepare runs the birthday check through BirthdayNotifier. reschedule
 * books today's 9:00 if it is still early enough, and tomorrow's otherwise.
 */
package com.rallevel.calendar.birthday.alarm;

import android.content.Context;

import com.rallevel.calendar.alarm.AlarmCallback;
import com.rallevel.calendar.alarm.AlarmScheduler;
import com.rallevel.calendar.birthday.notification.BirthdayNotifier;
import com.rallevel.calendar.weather.util.DateUtils;

import java.util.Calendar;

public class BirthdayAlarmHandler implements AlarmCallback {

    @Override
    public void execute(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmScheduler.acquireWakeLock(context);

                scheduleToday(context);

                AlarmScheduler.releaseWakeLock();
            }
        }).start();
    }

    private void scheduleToday(final Context context) {
        Calendar calendar = DateUtils.getTomorrow();
        scheduleAt9am(context, calendar);
    }

    private void scheduleAt9am(Context context, Calendar calendar) {
        // Works on a clone so the caller's Calendar keeps its time. Only the time of day is
        // overwritten; the date comes from the argument.
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.addAlarm(cal.getTimeInMillis(), "", BirthdayAlarmHandler.class);
    }

    @Override
    public void reschedule(Context context) {
        refreshNextAlarm(context);
    }

    @Override
    public void prepare(Context context, String type) {
        BirthdayNotifier.checkBirthdays(context);
    }

    public void refreshNextAlarm(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar curCal = Calendar.getInstance();
                int hour = curCal.get(Calendar.HOUR_OF_DAY);

                // Today's 9:00 is chosen only when days is 0 and the hour is 8 or less. For
                // example, at 08:59 the hour is 8, so the alarm goes to today at 9:00; at 09:00
                // the hour is 9, so it goes to tomorrow.
                int days = DateUtils.daysBetween(DateUtils.getToday(), curCal);

                // 当天 9 点之前则定在当天 9 点
                if (days == 0 && (days != 0 || hour <= 8)) {
                    scheduleAt9am(context, curCal);
                    return;
                }
                scheduleToday(context);
            }
        }).start();
    }
}
