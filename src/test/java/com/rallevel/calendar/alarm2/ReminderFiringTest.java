/*
 * Exercises the reminder path from a stored schedule to the ringing screen. seed inserts a
 * schedule with its reminder offsets, ScheduleAlarmHelper creates the reminder rows, and the app's
 * engine puts the next one on AlarmManager. Firing that PendingIntent reaches MixedAlarmReceiver,
 * which starts CalendarAlert. Tests shift the default time zone so the wall clock sits exactly
 * where a case needs it, and the zone is restored after each test. started reads the activities
 * recorded on the application, where the receiver's starts land.
 */
package com.rallevel.calendar.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm.AlarmStore;
import com.rallevel.calendar.alarm.MixedAlarmKeepAlive;
import com.rallevel.calendar.alarm.MixedAlarmReceiver;
import com.rallevel.calendar.mvp.calendaralarm.CalendarAlert;
import com.rallevel.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;
import com.rallevel.calendar.schedule.ScheduleJobsTest;
import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/** Reminders ring through the app's alarm engine; snooze rings again; late ones are listed as missed. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFiringTest {
    /**
     * Captured when the test instance is made, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Saves a timed schedule titled 复诊 with a random uuid and the given reminder offsets in
     * minutes, and keeps the id the repository returns so later updates reach the same row.
     */
    private Schedule seed(long start, Integer... minutes) {
        Schedule s = new Schedule();
        s.setTitle("复诊");
        s.setUuid(UUID.randomUUID().toString());
        s.setStartTime(new Date(start));
        s.setAllDay(false);
        s.setCalendarType("S");
        s.setSyncState("n");
        // Wrapped in an ArrayList so the list can change; Arrays.asList alone gives a fixed-size
        // list.
        s.getExtension().setAlarms(new ArrayList<>(Arrays.asList(minutes)));
        s.setId(new ScheduleRepository(app).insertSchedule(s));
        return s;
    }

    /** Polls the main looper until `activity` was started (background work included). */
    private Intent started(Class<? extends Activity> activity) throws InterruptedException {
        // Up to 50 rounds about 100 ms apart; each round drains every started intent, so intents
        // for other activities are dropped along the way.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(activity.getName())) return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    @Test
    public void reminderTenMinutesAheadFiresThenSnoozeRingsAgain() throws Exception {
        // The start of 0 is replaced below once the zone is set; inserting first gives the
        // schedule its id.
        Schedule s = seed(0, 10);
        AlarmStore.getInstance(app).getAllAlarms();
        long now = System.currentTimeMillis();
        // The engine (alarm.AlarmStore) takes every alarm of the current minute as due at once; in a
        // zone whose minute turns 3 s from now, a reminder 3.5 s from now waits for its own alarm.
        TimeZone.setDefault(new SimpleTimeZone((int) (57000 - now % 60000), "minute"));
        // 3500 ms is half a second into the next local minute, so the reminder is alone in its
        // minute; the start is set ten minutes later to match the 10-minute offset.
        long remindAt = now + 3500;
        s.setStartTime(new Date(remindAt + 10 * 60000L));
        new ScheduleRepository(app).updateById(s);
        new ScheduleAlarmHelper().createAlarms(app, s.getExtension().getAlarms(), s);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Creating the alarm may finish in the background, so the test drains the main looper and
        // checks for the next scheduled alarm for up to about 5 s.
        for (int i = 0; i < 50 && alarm == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            alarm = alarms.peekNextScheduledAlarm();
            if (alarm == null) Thread.sleep(100);
        }
        assertNotNull(alarm);
        assertEquals(remindAt, alarm.triggerAtTime);
        assertEquals(MixedAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        while (System.currentTimeMillis() <= remindAt) Thread.sleep(50);
        alarm.operation.send();

        Intent ring = started(CalendarAlert.class);
        // The alert intent carries the due reminders as an array under alarm_list; the first one
        // must belong to this schedule.
        ScheduleAlarm due = (ScheduleAlarm) ((Object[]) ring.getSerializableExtra("alarm_list"))[0];
        assertEquals(s.getUuid(), due.getScheduleUuid());
        CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, ring).setup().get();
        assertEquals("复诊", ((TextView) alert.findViewById(R.id.note)).getText().toString());
        String starts = ((TextView) alert.findViewById(R.id.summary)).getText().toString();

        // Snooze sets the next ring ten minutes from now with seconds and milliseconds cut off;
        // for example, a click at 10:00:03.5 gives 10:10:00.000.
        alert.findViewById(R.id.delay_layout).performClick();
        Calendar again = Calendar.getInstance();
        again.set(Calendar.SECOND, 0);
        again.set(Calendar.MILLISECOND, 0);
        again.add(Calendar.MINUTE, 10);
        assertEquals(again.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        // The reminder row stores the same snoozed time as its next alarm.
        ScheduleAlarm snoozed = new ScheduleAlarmHelper().getAlarmsByUuid(app, s.getUuid()).get(0);
        assertEquals(again.getTime(), snoozed.getNextAlarm());
        // The snoozed ring, with the row as it is then, tells the start as the first did.
        ring.putExtra("alarm_list", new ScheduleAlarm[]{snoozed});
        alert = Robolectric.buildActivity(CalendarAlert.class, ring).setup().get();
        assertEquals(starts, ((TextView) alert.findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void screenOffOpensTheKeepAliveScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF).setClass(app, MixedAlarmReceiver.class));
        // The broadcast is delivered on the main looper, so the looper is idled before reading the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MixedAlarmKeepAlive.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allDayReminderPastTodayRingsAtTheNextOccurrence() {
        long now = System.currentTimeMillis();
        // For example, if now % 86400000 is 30000000, the offset is 13200000, and their sum is
        // 43200000, which is noon.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - now % 86400000L), "noon")); // now is 12:00 here
        // A daily all-day schedule saved now (its start keeps the time of day), reminded 正点 at 09:00.
        Schedule s = seed(now, 0);
        s.setAllDay(true);
        s.setRepeatType(1);
        // Noon is past today's 09:00 reminder, so the next occurrence is tomorrow at 09:00, 21
        // hours after now. The schedule object is passed in directly, so the all-day and repeat
        // changes need not be saved.
        assertEquals(new Date(now + 21 * 3600000L), AlarmScheduler.getAlarmTime(app, s, 0));
    }

    @Test
    public void remindersMissedWhileOffAreListedAfterBoot() throws Exception {
        long late = System.currentTimeMillis() - 3600000L;
        // Starting ten minutes after late puts the 10-minute reminder exactly at late, one hour
        // ago.
        Schedule s = seed(late + 10 * 60000L, 10);
        // As the device left them when it went off: the reminder row and the engine's record, both due an hour ago.
        ScheduleAlarm row = new ScheduleAlarm();
        row.setScheduleId(s.getId());
        row.setScheduleUuid(s.getUuid());
        row.setBeforeMinutes(10);
        row.setAlarmId(2);
        row.setCreated(new Date(late));
        row.setModified(new Date(late));
        row.setNextAlarm(new Date(late));
        row.setScheduleTime(s.getStartTime());
        new ScheduleAlarmHelper().insertAlarms(app, new ArrayList<>(Arrays.asList(row)));
        // The engine's record also points at late, so at boot it is already past due.
        AlarmStore.getInstance(app).saveAlarm(late, "", AlarmScheduler.class.getCanonicalName());

        // Boot makes the receiver check past reminders and start the missed-reminder list.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, MixedAlarmReceiver.class));
        Intent missed = started(ScheduleMissedAlarm.class);
        ScheduleMissedAlarm list = Robolectric.buildActivity(ScheduleMissedAlarm.class, missed).setup().get();
        // The list fills in the background, so the test polls it for the title for up to about 3 s
        // before asserting.
        for (int i = 0; i < 30 && !ScheduleJobsTest.texts(list.findViewById(R.id.recycler_view)).contains("复诊"); i++) Thread.sleep(100);
        assertTrue(ScheduleJobsTest.texts(list.findViewById(R.id.recycler_view)).contains("复诊"));
        // above it, its day's header
        assertTrue(ScheduleJobsTest.texts(list.findViewById(R.id.recycler_view)).contains(new SimpleDateFormat("MM月dd日").format(s.getStartTime())));
    }
}
