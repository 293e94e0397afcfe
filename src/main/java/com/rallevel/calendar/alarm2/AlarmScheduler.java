package com.rallevel.calendar.alarm2;

import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.alarm.AlarmCallback;
import com.rallevel.calendar.mvp.calendaralarm.CalendarAlert;
import com.rallevel.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.UnboundedExpander;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.MissedAlarmPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reminders of schedules and countdowns: keeps next_alarm / schedule_time of their schedule_alarm
 * rows, arms the earliest with the MixedAlarm engine (alarm.AlarmScheduler) and, when that fires,
 * opens CalendarAlert with the due reminders.
 */
public class AlarmScheduler implements AlarmCallback {

    public AlarmScheduler() {
    }

    /**
     * When the reminder `minutes` before the next occurrence rings: a timed schedule rings before
     * its start, an all-day one on its day at the default alarm time (AlarmPrefs, seconds of day).
     * With no occurrence to come, the stored start is used.
     */
    public static Date getAlarmTime(Context context, Schedule schedule, int minutes) {
        Date next = nextOccurrence(context, schedule, minutes);
        return alarmAt(context, schedule, next != null ? next : schedule.getStartTime(), minutes);
    }

    private static Date alarmAt(Context context, Schedule schedule, Date occurrence, int minutes) {
        long time = occurrence.getTime();
        if (schedule.isAllDay()) {
            Calendar day = Calendar.getInstance();
            day.setTime(occurrence);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            time = day.getTimeInMillis() + new AlarmPrefs(context).getDefaultTime() * 1000L;
        }
        return new Date(time - minutes * 60000L);
    }

    /** The first occurrence not completed whose reminder is still to come, or null. */
    private static Date nextOccurrence(Context context, Schedule schedule, int minutes) {
        long now = System.currentTimeMillis();
        long lead = minutes * 60000L;
        if (schedule.isAllDay()) {
            // The stored all-day start keeps a time of day; its reminder is at the default time.
            lead += schedule.getStartTime().getTime() - alarmAt(context, schedule, schedule.getStartTime(), 0).getTime();
        }
        Date after = new Date(now + lead - 1);
        if (schedule.getRepeatType() == 0) {
            if (schedule.isCompleted() || !schedule.getStartTime().after(after)) {
                return null;
            }
            return schedule.getStartTime();
        }
        List<Schedule> list = new ArrayList<>();
        list.add(schedule);
        List<Schedule> next = new UnboundedExpander().expandInRange(list, after, true);
        return next.isEmpty() ? null : next.get(0).getStartTime();
    }

    /** Recomputes next_alarm and schedule_time of the schedule's reminder rows. */
    public void setAlarms(Context context, Schedule schedule) {
        ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
        List<ScheduleAlarm> alarms = helper.getAlarmsByUuid(context, schedule.getUuid());
        for (ScheduleAlarm alarm : alarms) {
            Date next = alarm.getBeforeMinutes() < 0 ? null
                    : nextOccurrence(context, schedule, alarm.getBeforeMinutes());
            alarm.setScheduleTime(next);
            alarm.setNextAlarm(next == null ? null : alarmAt(context, schedule, next, alarm.getBeforeMinutes()));
            alarm.setModified(new Date());
        }
        helper.updateAlarms(context, alarms);
    }

    /** Recomputes the rows of all-day schedules and countdowns (the default time changed). */
    public void refreshAllDayAlarm(Context context) {
        List<Schedule> all = new ArrayList<>(new ScheduleRepository(context).getVisibleSchedules());
        all.addAll(new ScheduleDao(context).getVisibleSchedules());
        for (Schedule schedule : all) {
            if (schedule.isAllDay()) {
                setAlarms(context, schedule);
            }
        }
        refreshAlarms(context);
    }

    /** Arms the earliest pending reminder with the MixedAlarm engine, or cancels when none. */
    public static void refreshAlarms(Context context) {
        List<ScheduleAlarm> next = new ScheduleAlarmHelper().getNextAlarms(context);
        com.rallevel.calendar.alarm.AlarmScheduler engine = new com.rallevel.calendar.alarm.AlarmScheduler(context);
        if (next.isEmpty()) {
            engine.cancelAlarm(AlarmScheduler.class);
        } else {
            engine.addAlarm(next.get(0).getNextAlarm().getTime(), "", AlarmScheduler.class);
        }
    }

    @Override
    public void reschedule(Context context) {
        refreshAlarms(context);
    }

    @Override
    public void prepare(Context context, String extra) {
    }

    /** Opens the alert with the due reminders, then moves their rows on and re-arms. */
    @Override
    public void execute(Context context) {
        ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
        List<ScheduleAlarm> due = helper.getDueAlarms(context);
        if (!due.isEmpty()) {
            Intent intent = new Intent(context, CalendarAlert.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("alarm_list", due.toArray(new ScheduleAlarm[0]));
            intent.putExtra("is_schedule", true);
            context.startActivity(intent);

            // Reminders delivered over a minute late (device off, process gone) are kept for the
            // missed-reminder list, which opens while any are kept.
            MissedAlarmPreferences missed = new MissedAlarmPreferences(context);
            List<Long> missedIds = missed.getScheduleIds();
            for (ScheduleAlarm alarm : due) {
                if (System.currentTimeMillis() - alarm.getNextAlarm().getTime() > 60000L
                        && !missedIds.contains(alarm.getScheduleId())) {
                    missedIds.add(alarm.getScheduleId());
                }
            }
            missed.setScheduleIds(missedIds);
            if (!missedIds.isEmpty()) {
                context.startActivity(new Intent(context, ScheduleMissedAlarm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            ScheduleRepository repository = new ScheduleRepository(context);
            ScheduleDao dao = new ScheduleDao(context);
            List<String> done = new ArrayList<>();
            for (ScheduleAlarm alarm : due) {
                String uuid = alarm.getScheduleUuid();
                if (done.contains(uuid)) {
                    continue;
                }
                done.add(uuid);
                Schedule schedule = repository.findByUuid(uuid);
                if (schedule == null) {
                    schedule = dao.findByUuid(uuid);
                }
                if (schedule != null) {
                    setAlarms(context, schedule);
                } else {
                    // No such schedule any more: its rows stop ringing.
                    List<ScheduleAlarm> orphans = new ArrayList<>();
                    for (ScheduleAlarm a : due) {
                        if (uuid == null ? a.getScheduleUuid() == null : uuid.equals(a.getScheduleUuid())) {
                            a.setNextAlarm(null);
                            orphans.add(a);
                        }
                    }
                    helper.updateAlarms(context, orphans);
                }
            }
        }
        refreshAlarms(context);
    }
}
