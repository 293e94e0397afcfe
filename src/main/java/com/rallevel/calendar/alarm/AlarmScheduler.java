/*
 * Schedules and fires stored callback alarms. Callers add or cancel alarms by callback class, and
 * AlarmStore keeps at most one row per class. updateNextAlarm finds the earliest future record,
 * asks a service to time it, and registers several AlarmManager alarms for the same moment.
 * Whichever trigger arrives first calls fireAlarms, which pops every due record, instantiates each
 * class by reflection and runs prepare then execute. Later triggers find nothing due because
 * popped rows are deleted. AlarmStrategyPrefs counts alarms set and fired, and a static
 * reference-counted wake lock is shared by the receiver and the service.
 */
package com.rallevel.calendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.services.AlarmService;

import java.util.Date;
import java.util.List;

public class AlarmScheduler {
    /**
     * Shared by every caller in the process; wakeLockCount counts outstanding acquires so the lock
     * is released only when the last holder releases.
     */
    static PowerManager.WakeLock wakeLock;
    static int wakeLockCount;
    Context context;
    AlarmStore store;
    AlarmStrategyPrefs strategy;

    public AlarmScheduler(Context context) {
        this.context = context;
        this.store = AlarmStore.getInstance(context);
        this.strategy = new AlarmStrategyPrefs(context);
    }

    /**
     * Each call must be paired with releaseWakeLock. The lock is created and acquired only on the
     * first outstanding call; later calls just raise the count, e.g. two acquires then one release
     * leave the count at 1 and the lock held.
     */
    public static void acquireWakeLock(Context context) {
        wakeLockCount++;
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm != null ?
                    pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "MixedAlarm") : null;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Needs a public no-argument constructor on the stored class; the name passed to Class.forName
     * is the canonical name stored by addAlarm.
     */
    private AlarmCallback instantiateTask(
            String className) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        return (AlarmCallback) Class.forName(className).newInstance();
    }

    public static void releaseWakeLock() {
        // Release errors are swallowed, and the state is reset so the next acquire creates a fresh
        // lock.
        if (wakeLock != null && --wakeLockCount <= 0) {
            try {
                wakeLock.release();
            } catch (Exception ignore) {
            }
            wakeLock = null;
            wakeLockCount = 0;
        }
    }

    /**
     * Hands the next due time to a service as a second timing path; on Android O and later
     * startForegroundService is used because background starts of ordinary services are restricted
     * there.
     */
    private void startAlarmService(long time, boolean cancel) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction("dudu_mixed_set_alarm_action");
        intent.putExtra("extra_time", time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void cancelAlarm(Class c) {
        String className = c.getCanonicalName();
        // If the alarm being cancelled is the one updateNextAlarm counted as set, that count is
        // undone before the row is deleted.
        AlarmStore.AlarmRecord nextAlarm = store.getNextAlarm();
        if (nextAlarm != null && nextAlarm.className.equals(className)) {
            strategy.addSetAlarmCount(-1);
        }
        store.deleteAlarm(className);
        updateNextAlarm();
    }

    public void init() {
        // Used after boot: alarms that fell due while the device was off fire first, then the
        // earliest remaining alarm is registered.
        fireAlarms("key_init_alarm");
        updateNextAlarm();
    }

    public void fireAlarms(String extra) {
        System.out.println("The mixed alarm on alarm arrived: " + extra);
        boolean firedAlarm = false;
        // Records are deleted as they are read, so a task that throws is not retried, and repeated
        // deliveries of the same trigger find nothing.
        List<AlarmStore.AlarmRecord> alarmRecords = store.popDueAlarms(System.currentTimeMillis());
        System.out.println("The mixed alarm size: " + alarmRecords.size() + " " + android.os.Process.myPid());
        for (AlarmStore.AlarmRecord record : alarmRecords) {
            try {
                System.out.println("The mixed alarm is: " + record.className + " "
                        + new Date(record.time).toLocaleString());
                AlarmCallback task = instantiateTask(record.className);
                task.prepare(context, record.extra);
                task.execute(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            firedAlarm = true;
        }
        // Counters and rescheduling happen only when at least one record was due; key_all_alarm
        // counts every firing, and extra counts by trigger source.
        if (firedAlarm) {
            strategy.incrementCounter("key_all_alarm");
            strategy.incrementCounter(extra);
            updateNextAlarm();
        }
    }

    /**
     * Used after a clock change: each callback re-registers itself through reschedule, and no
     * stored time is read or changed here.
     */
    public void rescheduleAll() {
        List<AlarmStore.AlarmRecord> list = store.getAllAlarms();
        for (AlarmStore.AlarmRecord record : list) {
            try {
                System.out.println("The mixed alarm is: " + record.className + " "
                        + new Date(record.time).toLocaleString());
                instantiateTask(record.className).reschedule(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addAlarm(long millis, String content, Class c) {
        String className = c.getCanonicalName();
        // Saving replaces any earlier alarm of the same class, so each class has at most one
        // pending alarm.
        store.saveAlarm(millis, content, className);
        // Fires anything already due, including this alarm if its time falls before second 59 of
        // the current minute.
        fireAlarms("key_service_alarm");
        updateNextAlarm();
    }

    public void updateNextAlarm() {
        AlarmStore.AlarmRecord nextAlarm = store.getNextAlarm();
        if (nextAlarm != null) {
            // last_alarm_time holds the latest time ever registered, so re-registering the same
            // alarm is counted once: with 5000 stored and the next alarm at 5000 nothing changes;
            // at 8000 the count rises and 8000 is stored.
            long lastAlarmTime = strategy.getLastAlarmTime();
            if (lastAlarmTime < nextAlarm.time) {
                strategy.setLastAlarmTime(nextAlarm.time);
                strategy.addSetAlarmCount(1);
            }

            startAlarmService(nextAlarm.time, false);
            setSystemAlarms(nextAlarm.time, false);
        } else {
            // With no future alarm, the service timer and every system alarm are cancelled.
            startAlarmService(0, true);
            setSystemAlarms(0, true);
        }
    }

    /**
     * Registers the same broadcast through up to five PendingIntents so that at least one fires
     * under the differing AlarmManager rules of each Android release; with cancel true the same
     * PendingIntents are cancelled instead.
     */
    public void setSystemAlarms(long alarmTime, boolean cancel) {

        Intent i = new Intent("dudu_mixed_alarm_action");
        i.setClass(context, MixedAlarmReceiver.class);
        // The fixed action and data URI keep each PendingIntent matching across calls, so
        // FLAG_UPDATE_CURRENT replaces the earlier one and cancel finds it.
        i.setData(Uri.parse("content://MixedAlarm/2131362728"));
        i.putExtra("alarm_time", alarmTime);
        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // On Android M and later, setExactAndAllowWhileIdle still fires while the device is in
        // Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The same Intent is reused; each PendingIntent captures the alarm_type set just
                // before it, which the receiver passes on as the counter key.
                i.putExtra("alarm_type", "key_exact_allow_idle_alarm");
                PendingIntent pi = PendingIntent.getBroadcast(context, R.id.mixed_alarm_exact_allow_idle_id, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (!cancel) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
                } else {
                    am.cancel(pi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                System.out.println("The mixed alarm manager set exact");
                i.putExtra("alarm_type", "key_exact_alarm");
                PendingIntent pi = PendingIntent.getBroadcast(context, R.id.mixed_alarm_exact_id, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (!cancel) {
                    am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
                } else {
                    am.cancel(pi);
                }

                i.putExtra("alarm_type", "key_window_alarm");
                pi = PendingIntent.getBroadcast(context, R.id.mixed_alarm_window_id, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                if (!cancel) {
                    // The window is 60 * 60 * 2000 ms, that is two hours starting at alarmTime.
                    am.setWindow(AlarmManager.RTC_WAKEUP, alarmTime, 60 * 60 * 2000, pi);
                } else {
                    am.cancel(pi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            i.putExtra("alarm_type", "key_old_alarm");
            PendingIntent pi = PendingIntent.getBroadcast(context, R.id.mixed_alarm_old_id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (!cancel) {
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
            } else {
                am.cancel(pi);
            }

            i.putExtra("alarm_type", "key_old_alarm");
            // Request code 0 with FLAG_CANCEL_CURRENT drops the previous PendingIntent and creates
            // a new one, unlike the others, which update in place.
            pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            if (!cancel) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
                }
            } else {
                am.cancel(pi);
            }
            // On success the fallback below is skipped; it runs only when something above threw.
            return;
        } catch (Exception ignore) {
        }

        // Fallback when the regular old-style alarm could not be set
        try {
            i.putExtra("alarm_type", "key_old_alarm");
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getBroadcast(context, R.id.mixed_alarm_old_id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ignore) {
        }
    }
}
