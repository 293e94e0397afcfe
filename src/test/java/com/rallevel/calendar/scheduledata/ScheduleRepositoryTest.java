/*
 * Stores schedules through ScheduleRepository and ScheduleDao and reads them back through the
 * DatabaseProvider content provider. The cases cover single rows, repeats expanded within a date
 * range, an excluded occurrence, reminder rows, deletion together with its alarms, a boolean flag
 * that must survive an update, and the day card built for an event that runs past midnight. Before
 * each test, setUp registers the provider under its authority, so calls to that authority find a
 * provider.
 */
package com.rallevel.calendar.scheduledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.provider.DatabaseProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** A weekly schedule with two reminders, stored and read back for a month. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRepositoryTest {
    private Context context;

    @Before
    public void setUp() {
        // Without this registration, content resolver calls to this authority find no provider.
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.rallevel.calendar.provider.database");
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns a local-time Calendar at the given hour with minutes and seconds at zero. clear()
     * runs first because it also drops the current time's milliseconds, which set() would keep;
     * this lets the results equal the stored start times. The month is zero-based, like the
     * Calendar constants passed in.
     */
    private static Calendar day(int year, int month, int date, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date, hour, 0, 0);
        return c;
    }

    @Test
    public void weeklyScheduleOccursOnItsWeekdaysOfTheMonth() {
        Schedule schedule = new Schedule();
        schedule.setTitle("晨跑");
        schedule.setUuid("uuid-weekly");
        schedule.setStartTime(day(2026, Calendar.MARCH, 2, 7).getTime()); // a Monday
        schedule.setDuration(3600);
        schedule.setRepeatType(7);
        schedule.setInterval(1);
        schedule.setWeekdays("MON:WED");
        // The same minutes go into the schedule's extension and, turned into rows by toRows, into
        // the alarm table. The stored extension is later compared with this list by value.
        List<Integer> reminders = new ArrayList<>(Arrays.asList(10, 60));
        schedule.getExtension().setAlarms(reminders);

        ScheduleRepository repository = new ScheduleRepository(context);
        long id = repository.insertSchedule(schedule);
        // The returned row id is set back on the schedule because toRows copies it into each alarm
        // row.
        schedule.setId(id);
        ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
        // Alarm rows are inserted apart from the schedule row. The lookup by uuid below counts
        // those rows, not the extension's minutes.
        helper.insertAlarms(context, toRows(reminders, schedule));

        Schedule stored = repository.findById(id);
        assertEquals("晨跑", stored.getTitle());
        assertEquals("MON:WED", stored.getWeekdays());
        assertEquals(reminders, stored.getExtension().getAlarms());
        assertEquals(2, helper.getAlarmsByUuid(context, "uuid-weekly").size());

        List<Schedule> march = repository.getSchedulesInRange(day(2026, Calendar.MARCH, 1, 0).getTime(),
                day(2026, Calendar.MARCH, 31, 0).getTime());
        // These are the Mondays and Wednesdays of March 2026 from the 2nd: nine days, 2, 4, 9, 11,
        // 16, 18, 23, 25 and 30. The results must come back in this order, each at 07:00, the hour
        // of the first start.
        int[] expected = {2, 4, 9, 11, 16, 18, 23, 25, 30};
        assertEquals(expected.length, march.size());
        for (int i = 0; i < expected.length; i++) {
            Calendar c = Calendar.getInstance();
            c.setTime(march.get(i).getStartTime());
            assertEquals(expected[i], c.get(Calendar.DAY_OF_MONTH));
            assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        }

        // Deleting the Wednesday of the 11th leaves eight.
        stored.addExcludedDate(day(2026, Calendar.MARCH, 11, 7).getTime());
        // updateById stores the exclusion. The range query then skips the occurrence that starts
        // exactly at the excluded time, 11 March at 07:00.
        repository.updateById(stored);
        march = repository.getSchedulesInRange(day(2026, Calendar.MARCH, 1, 0).getTime(),
                day(2026, Calendar.MARCH, 31, 0).getTime());
        assertEquals(8, march.size());
        // February lies before the first start, so no occurrence may appear there.
        assertTrue(repository.getSchedulesInRange(day(2026, Calendar.FEBRUARY, 1, 0).getTime(),
                day(2026, Calendar.FEBRUARY, 28, 0).getTime()).isEmpty());
    }

    @Test
    public void yearlyCountdownThroughScheduleDao() {
        Schedule countdown = new Schedule();
        countdown.setTitle("结婚纪念日");
        countdown.setUuid("uuid-countdown");
        countdown.setAllDay(true);
        // The rule's month and month-day values are set next to a start on 20 May 2026. The query
        // over 2027 expects one occurrence, on 20 May at midnight.
        countdown.setStartTime(day(2026, Calendar.MAY, 20, 0).getTime());
        countdown.setCalendarType("S");
        countdown.setRepeatType(365);
        countdown.setInterval(1);
        countdown.setMonth("4");
        countdown.setMonthDay("20");
        ScheduleDao dao = new ScheduleDao(context);
        // addSchedule returns the new id, which is set back so addAlarms can link the alarm row to
        // this schedule.
        countdown.setId(dao.addSchedule(countdown));
        dao.addAlarms(context, new ArrayList<>(Arrays.asList(0)), countdown);

        Schedule stored = dao.findById(countdown.getId());
        assertEquals("结婚纪念日", stored.getTitle());
        assertEquals(365, stored.getRepeatType());
        // A row added through the DAO reads back with sync state "n".
        assertEquals("n", stored.getSyncState());
        assertTrue(new ScheduleRepository(context).findByUuid("uuid-countdown") == null);
        List<Schedule> next = dao.getSchedulesInRange(day(2027, Calendar.JANUARY, 1, 0).getTime(),
                day(2027, Calendar.DECEMBER, 31, 0).getTime());
        assertEquals(1, next.size());
        assertEquals(day(2027, Calendar.MAY, 20, 0).getTime(), next.get(0).getStartTime());
        assertEquals(1, dao.getAlarmsByScheduleUuid(context, "uuid-countdown").size());

        // Deleting by id must also remove the schedule's alarm rows, which are checked by uuid
        // below.
        dao.deleteById(countdown.getId());
        assertTrue(dao.findById(countdown.getId()) == null);
        assertTrue(dao.getAlarmsByScheduleUuid(context, "uuid-countdown").isEmpty());
    }

    @Test
    public void countBackwardsFlagSurvivesAReadAndUpdate() {
        Schedule countdown = new Schedule();
        countdown.setTitle("高考");
        countdown.setUuid("uuid-backwards");
        countdown.setStartTime(day(2026, Calendar.JUNE, 7, 0).getTime());
        // The flag is set before the insert and checked again after an update that changes only
        // the title, so the update must write the flag back and not reset it.
        countdown.setCountBackwards(true);
        ScheduleDao dao = new ScheduleDao(context);
        long id = dao.addSchedule(countdown);

        Schedule stored = dao.findById(id);
        assertTrue(stored.isCountBackwards());
        stored.setTitle("高考倒计时");
        dao.updateById(stored);
        assertTrue(dao.findById(id).isCountBackwards());
    }

    /** A timed schedule over midnight, seen on its end day, runs from 00:00 to its own end. */
    @Test
    public void overnightScheduleOnItsEndDayEndsAtItsEnd() {
        Schedule schedule = new Schedule();
        schedule.setTitle("夜班");
        schedule.setUuid("uuid-overnight");
        // 22:00 plus 4 × 3600 seconds ends at 02:00 on 3 March. Asking for 3 March at noon shows
        // the part after midnight.
        schedule.setStartTime(day(2026, Calendar.MARCH, 2, 22).getTime());
        schedule.setDuration(4 * 3600);
        new ScheduleRepository(context).insertSchedule(schedule);

        EventInfo shown = null;
        for (BaseInfo item : CardDataBuilder.getDaySchedules(context, day(2026, Calendar.MARCH, 3, 12))) {
            // Picks the event by its name among the day's items. If none matches, shown stays null
            // and the next assert fails with a NullPointerException.
            if (item instanceof EventInfo && "夜班".equals(item.getName())) shown = (EventInfo) item;
        }
        assertEquals("00:00", shown.getDate());
        assertEquals("02:00 结束", shown.getLabel());
    }

    /**
     * Turns reminder minutes into alarm rows linked to the schedule by both id and uuid. Alarm id
     * 2 and sync state "n" are the same on every row, and each row gets the current time as
     * created and modified.
     */
    private static List<ScheduleAlarm> toRows(List<Integer> minutes, Schedule schedule) {
        List<ScheduleAlarm> rows = new ArrayList<>();
        for (int m : minutes) {
            ScheduleAlarm row = new ScheduleAlarm();
            row.setBeforeMinutes(m);
            row.setCreated(new java.util.Date());
            row.setModified(new java.util.Date());
            row.setScheduleId(schedule.getId());
            row.setScheduleUuid(schedule.getUuid());
            row.setAlarmId(2);
            row.setSyncState("n");
            rows.add(row);
        }
        return rows;
    }
}
