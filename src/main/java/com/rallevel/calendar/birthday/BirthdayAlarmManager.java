/*
 * Keeps the birthday and reminder tables in step and turns stored reminder times into system
 * alarms. The insert, save and update paths write the birthday through BirthdayDao and drop its
 * reminder rows, then scheduleAlarms works out each reminder's next fire time from the preferred
 * time of day, the getAge result of BirthdayAgeCalculator and the reminder's lead minutes, and
 * inserts fresh rows. scheduleAllAlarms then reads the earliest future reminders back from
 * BirthdayAlarmDao and registers an exact RTC_WAKEUP broadcast to AlarmReceiver for each. One
 * shared instance keeps the context of the first getInstance call, and the AlarmManager handle is
 * fetched on first use.
 */
package com.rallevel.calendar.birthday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.dao.BirthdayAlarmDao;
import com.rallevel.calendar.birthday.dao.BirthdayDao;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.birthday.receiver.AlarmReceiver;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayAlarmManager {
    /**
     * Set once by getInstance and then reused, so contexts passed on later calls are ignored.
     */
    private static BirthdayAlarmManager instance;
    private BirthdayDao birthdayDao;
    private BirthdayAlarmDao alarmDao;
    private Context context;
    /**
     * Stays null until scheduleAllAlarms first needs it; scheduleMissedAlarms fetches its own
     * handle instead.
     */
    AlarmManager alarmManager;
    /**
     * Used only to format reminder times in the missed-alarm debug log.
     */
    private SimpleDateFormat df = new SimpleDateFormat(">>>yyyy-MM-dd/HH:mm<<<");

    public BirthdayAlarmManager(Context context) {
        this.context = context;
        // Each manager creates its own BirthdayDao but shares the BirthdayAlarmDao singleton.
        birthdayDao = new BirthdayDao(context);
        alarmDao = BirthdayAlarmDao.getInstance(context);
    }

    public static BirthdayAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdayAlarmManager(context);
        }
        return instance;
    }

    /**
     * Registers one wake-up broadcast per reminder from getCurrentAlarms, passing alarm id,
     * birthday id and fire time as extras so AlarmReceiver can find the row; the query is bounded
     * by the current time.
     */
    public void scheduleAllAlarms() {
        List<Reminder> alarms = getCurrentAlarms();
        for (int i = 0; i < alarms.size(); i++) {
            Reminder alarm = alarms.get(i);
            if (alarm != null) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("com.rallevel.calendar.action.birthday.nextalarm");
                intent.putExtra("alarmId", alarm.getId());
                intent.putExtra("birthdayId", alarm.getBirthdayId());
                intent.putExtra("alarmTime", alarm.getNextAlarm());
                // The fixed data URI, the action and the request code make up the PendingIntent's
                // identity, while extras are ignored in matching, so FLAG_UPDATE_CURRENT swaps the
                // extras of an earlier intent for the same reminder instead of adding a second
                // alarm.
                Uri uri = Uri.parse("content://dudu/calendar/2131361961");
                intent.setData(uri);
                // The request code is the reminder id cast to int, so each reminder of one
                // birthday gets its own PendingIntent.
                PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager == null) {
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                // A failure for one reminder is logged, and the loop goes on with the rest.
                try {
                    // From KitKat on, set may be deferred and batched by the system, so setExact
                    // is needed for an on-time alarm; older releases fire set at the given time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm(), pi);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm(), pi);
                    }
                } catch (Exception e) {
                    DebugLog.log(">>>scheduleAlarm failed for alarm " + alarm.getId() + ": " + e);
                }
            }
        }
    }

    /**
     * Moves the stored next_alarm forward by getAlarmInterval days, keeping the time of day.
     * Calendar is lenient, so a day past the month end rolls over: Jan 30 plus 5 gives Feb 4. Only
     * the row changes; no system alarm is registered here.
     */
    public void setNextAlarm(Birthday birthday, Reminder alarm) {
        int interval = getAlarmInterval(birthday);
        Calendar calendar = Calendar.getInstance();
        Date nextDate = new Date(alarm.getNextAlarm());
        calendar.setTime(nextDate);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + interval);
        ContentValues values = new ContentValues();
        values.put("next_alarm", calendar.getTimeInMillis());
        alarmDao.updateAlarmById(alarm.getId(), values);
    }

    /**
     * Recomputes next_alarm for each existing reminder of the birthday and updates those rows in
     * place, whereas scheduleAlarms inserts new rows.
     */
    public void resetAlarms(Birthday birthday) {
        AlarmPrefs prefs = new AlarmPrefs(context);
        int alarmTime = prefs.getDefaultTime();
        // The default time is seconds from midnight: 34200 gives 34200 / 3600 = 9 hours and (34200
        // % 3600) / 60 = 30 minutes.
        int hours = alarmTime / 3600;
        int minutes = (alarmTime % 3600) / 60;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hours);
        now.set(Calendar.MINUTE, minutes);
        // The calculator is measured from one minute before today's alarm time rather than from
        // the current moment, and its getAge result is used as the number of days to add.
        now.add(Calendar.MINUTE, -1);
        BirthdayAgeCalculator ac = new BirthdayAgeCalculator(context, now, birthday);
        int daysLeft = ac.getAge();
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, hours);
        currentTime.set(Calendar.MINUTE, minutes);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        // currentTime is now the alarm time on the birthday itself. For example, on the 10th with
        // daysLeft 5 it becomes the 15th at the set time.
        currentTime.set(Calendar.DAY_OF_MONTH, currentTime.get(Calendar.DAY_OF_MONTH) + daysLeft);
        List<Reminder> alarms = birthday.getReminders();
        for (int i = 0; i < alarms.size(); i++) {
            Reminder alarm = alarms.get(i);
            // Positive lead minutes move the alarm earlier, and a negative minute field borrows
            // from the hour and day: 09:30 minus 60 gives 08:30, and minus 1440 gives the previous
            // day at 09:30.
            if (alarm.getBeforeMinutes() > 0) {
                Calendar alarmCal = (Calendar) currentTime.clone();
                alarmCal.set(Calendar.MINUTE, alarmCal.get(Calendar.MINUTE) - (int) alarm.getBeforeMinutes());
                // A moment already past is pushed forward by getAlarmInterval(birthday) days.
                if (alarmCal.before(Calendar.getInstance())) {
                    int interval = getAlarmInterval(birthday);
                    alarmCal.set(Calendar.DAY_OF_MONTH, alarmCal.get(Calendar.DAY_OF_MONTH) + interval);
                }
                ContentValues values = new ContentValues();
                values.put("next_alarm", alarmCal.getTimeInMillis());
                alarmDao.updateAlarmById(alarm.getId(), values);
            } else if (alarm.getBeforeMinutes() == 0) {
                Calendar alarmCal = (Calendar) currentTime.clone();
                if (alarmCal.before(Calendar.getInstance())) {
                    int interval = getAlarmInterval(birthday);
                    alarmCal.set(Calendar.DAY_OF_MONTH, alarmCal.get(Calendar.DAY_OF_MONTH) + interval);
                }
                ContentValues values = new ContentValues();
                values.put("next_alarm", alarmCal.getTimeInMillis());
                alarmDao.updateAlarmById(alarm.getId(), values);
            }
        }
    }

    /**
     * Stored times are recomputed for every birthday before scheduling, so scheduleAllAlarms reads
     * the updated rows.
     */
    public void refreshAlarms() {
        List<Birthday> birthdays = getAllBirthdaysWithAlarms();
        for (int i = 0; i < birthdays.size(); i++) {
            Birthday birthday = birthdays.get(i);
            resetAlarms(birthday);
        }
        scheduleAllAlarms();
    }

    /**
     * The reminders on the passed object replace the stored ones: rows for the uuid are deleted,
     * the in-memory list is inserted again with fresh times, and then all system alarms are
     * registered again.
     */
    public void updateBirthday(Birthday birthday) {
        birthdayDao.updateBirthday(birthday);
        alarmDao.deleteByBirthdayUuid(birthday.getUuid());
        scheduleAlarms(birthday);
        scheduleAllAlarms();
    }

    /**
     * Writes the birthday by id and drops its reminder rows; no rescheduling follows.
     */
    public void removeBirthday(Birthday birthday) {
        birthdayDao.updateById(birthday);
        alarmDao.deleteByBirthdayUuid(birthday.getUuid());
    }

    /**
     * Works like updateBirthday, but it writes by uuid and does not call scheduleAllAlarms, so the
     * new times only become system alarms at the next scheduling pass.
     */
    public void saveBirthday(Birthday birthday) {
        birthdayDao.updateByUuid(birthday);
        alarmDao.deleteByBirthdayUuid(birthday.getUuid());
        scheduleAlarms(birthday);
    }

    /**
     * Each birthday's reminders are read by numeric id before those rows are deleted, because
     * scheduleAlarms reinserts from the in-memory list. A null or empty birthday list returns at
     * once.
     */
    public void rebuildAllAlarms() {
        BirthdayDao birthdayDao = new BirthdayDao(context);
        List<Birthday> birthdays = birthdayDao.getAllBirthdays();
        if (birthdays == null || birthdays.size() == 0) {
            return;
        }
        for (int i = 0; i < birthdays.size(); i++) {
            Birthday birthday = birthdays.get(i);
            List<Reminder> reminders = alarmDao.getAlarmsByBirthdayId(birthday.getId());
            birthday.setReminders(reminders);
            alarmDao.deleteByBirthdayId(birthday.getId());
            scheduleAlarms(birthday);
        }
    }

    /**
     * The returned id is stored on the birthday even when it is zero or negative; reminder rows
     * are only inserted for a positive id, which they then reference.
     */
    public boolean insertBirthday(Birthday birthday) {
        long id = birthdayDao.insertBirthday(birthday);
        birthday.setId(id);
        if (id <= 0) {
            return false;
        }
        scheduleAlarms(birthday);
        return true;
    }

    /**
     * Inserts one row per reminder, linked to the birthday by id and uuid. Old rows are not
     * removed here, so callers either delete them first or pass a newly inserted birthday.
     */
    public void scheduleAlarms(Birthday birthday) {
        // The preferred alarm time is stored as seconds of the day
        AlarmPrefs prefs = new AlarmPrefs(context);
        int alarmTime = prefs.getDefaultTime();
        int hours = alarmTime / 3600;
        int minutes = (alarmTime % 3600) / 60;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hours);
        now.set(Calendar.MINUTE, minutes);
        now.add(Calendar.MINUTE, -1);
        BirthdayAgeCalculator ac = new BirthdayAgeCalculator(context, now, birthday);
        int daysLeft = ac.getAge();
        Calendar currentTime = Calendar.getInstance();
        currentTime.set(Calendar.HOUR_OF_DAY, hours);
        currentTime.set(Calendar.MINUTE, minutes);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        // Same derivation as resetAlarms: on the 28th of a 30-day month with 5 days left, day 33
        // rolls to the 3rd of the next month.
        currentTime.set(Calendar.DAY_OF_MONTH, currentTime.get(Calendar.DAY_OF_MONTH) + daysLeft);
        long birthdayId = birthday.getId();
        List<Reminder> alarms = birthday.getReminders();
        for (Reminder alarm : alarms) {
            alarm.setBirthdayId(birthdayId);
            // Every reminder inserted here gets the same DEFAULT_ALARM_ID as its alarm id.
            alarm.setAlarmId(DEFAULT_ALARM_ID);
            Calendar alarmCal = (Calendar) currentTime.clone();
            // Unlike resetAlarms, every lead value is applied here, so zero keeps the time and a
            // negative value moves it later.
            alarmCal.set(Calendar.MINUTE, alarmCal.get(Calendar.MINUTE) - (int) alarm.getBeforeMinutes());
            if (alarmCal.before(Calendar.getInstance())) {
                int interval = getAlarmInterval(birthday);
                alarmCal.set(Calendar.DAY_OF_MONTH, alarmCal.get(Calendar.DAY_OF_MONTH) + interval);
            }
            alarm.setNextAlarm(alarmCal.getTimeInMillis());
            alarm.setUuid(birthday.getUuid());
            alarmDao.insertAlarm(alarm);
        }
    }

    /**
     * Same as insertBirthday, but it uses the notifying insert and registers all system alarms
     * afterwards.
     */
    public boolean insertBirthdayAndSchedule(Birthday birthday) {
        long id = birthdayDao.insertBirthdayAndNotify(birthday);
        birthday.setId(id);
        if (id <= 0) {
            return false;
        }
        scheduleAlarms(birthday);
        scheduleAllAlarms();
        return true;
    }

    /**
     * The argument is a uuid. Rows are deleted and the update broadcast is sent only if the
     * birthday exists, but scheduleAllAlarms runs in either case.
     */
    public void deleteBirthday(String birthdayId) {
        Birthday birthday = findBirthday(birthdayId);
        if (birthday != null) {
            birthdayDao.deleteByUuid(birthdayId);
            alarmDao.deleteByBirthdayUuid(birthdayId);
            // The lists and widgets reload on this broadcast, as after an insert or an update.
            Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        scheduleAllAlarms();
    }

    /**
     * With an account, the row is kept and its syncstate is set to "d"; without one, it is deleted
     * outright. Reminder rows go either way, and no broadcast or rescheduling follows.
     */
    public void markBirthdayDeleted(String birthdayId) {
        ContentValues values = new ContentValues();
        CalendarPreferences preferences = new CalendarPreferences(context);
        boolean bRemote = preferences.isHasAccount();
        if (bRemote) {
            values.put("syncstate", "d");
            birthdayDao.updateFieldsByUuid(birthdayId, values);
        } else {
            birthdayDao.deleteByUuid(birthdayId);
        }
        alarmDao.deleteByBirthdayUuid(birthdayId);
    }

    /**
     * Same as markBirthdayDeleted, plus the update broadcast and a new scheduling pass once the
     * reminder rows are gone.
     */
    public void markBirthdayDeletedAndNotify(String birthdayId) {
        ContentValues values = new ContentValues();
        CalendarPreferences preferences = new CalendarPreferences(context);
        boolean bRemote = preferences.isHasAccount();
        if (bRemote) {
            values.put("syncstate", "d");
            birthdayDao.updateFieldsByUuid(birthdayId, values);
        } else {
            birthdayDao.deleteByUuid(birthdayId);
        }
        Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        alarmDao.deleteByBirthdayUuid(birthdayId);
        scheduleAllAlarms();
    }

    public Reminder getAlarm(long alarmId) {
        return alarmDao.getAlarmById(alarmId);
    }

    /**
     * Loads by numeric id but attaches reminders looked up by the uuid; returns null when no row
     * matches.
     */
    public Birthday getBirthday(long id) {
        Birthday birthday = birthdayDao.getById(id);
        if (birthday != null) {
            List<Reminder> alarms = alarmDao.getAlarmsByBirthdayUuid(birthday.getUuid());
            birthday.setReminders(alarms);
        }
        return birthday;
    }

    public List<Birthday> findBirthdays(String name) {
        return birthdayDao.searchByName(name);
    }

    public Birthday findBirthday(String birthdayUuid) {
        Birthday birthday = birthdayDao.getByUuid(birthdayUuid);
        if (birthday != null) {
            List<Reminder> alarms = alarmDao.getAlarmsByBirthdayUuid(birthdayUuid);
            birthday.setReminders(alarms);
        }
        return birthday;
    }

    /**
     * Calls getAge from today, then again from a day that is today plus that result plus one, and
     * returns the second result plus one. For example, if the first call gives 10, the second
     * starts 11 days from today, and a second result of 364 returns 365.
     */
    public int getAlarmInterval(Birthday birthday) {
        Calendar calendar = Calendar.getInstance();
        BirthdayAgeCalculator ac = new BirthdayAgeCalculator(context, calendar, birthday);
        int daysLeft = ac.getAge();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + daysLeft + 1);
        ac = new BirthdayAgeCalculator(context, calendar, birthday);
        int nextIssue = ac.getAge() + 1;
        return nextIssue;
    }

    public List<Reminder> getUpcomingAlarms() {
        // Passes the current time as the upper bound of the DAO query.
        return alarmDao.getAlarmsBefore(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Uses the DAO's sync-state query, unlike getAllBirthdaysWithAlarms, and attaches reminders by
     * uuid to each birthday.
     */
    public List<Birthday> getAllBirthdays() {
        List<Birthday> birthdays = birthdayDao.getBirthdaysWithSyncState();
        for (Birthday birthday : birthdays) {
            String uuid = birthday.getUuid();
            List<Reminder> alarms = alarmDao.getAlarmsByBirthdayUuid(uuid);
            birthday.setReminders(alarms);
        }
        return birthdays;
    }

    public List<Reminder> getCurrentAlarms() {
        Calendar now = Calendar.getInstance();
        return alarmDao.getEarliestAlarmsAfter(now.getTimeInMillis());
    }

    public boolean hasBirthday(String birthdayUuid) {
        Birthday birthday = birthdayDao.getByUuid(birthdayUuid);
        return birthday != null;
    }

    /**
     * Copies the lead minutes of each birthday's id-linked reminders into its alarm list, casting
     * them to int, sets sync state "u" and writes the birthday back by id. A birthday with a null
     * reminder list gets an empty alarm list.
     */
    public void migrateBirthdays() {
        List<Birthday> birthdays = birthdayDao.getAllBirthdays();
        if (birthdays != null && birthdays.size() > 0) {
            for (Birthday birthday : birthdays) {
                long birthdayId = birthday.getId();
                List<Reminder> alarms = alarmDao.getAlarmsByBirthdayId(birthdayId);
                birthday.setReminders(alarms);
                List<Integer> alarmMinutes = new ArrayList<Integer>();
                if (alarms != null) {
                    for (int i = 0; i < alarms.size(); i++) {
                        Reminder alarm = alarms.get(i);
                        long alarmTime = alarm.getBeforeMinutes();
                        alarmMinutes.add((int) alarmTime);
                    }
                }
                birthday.setAlarmList(alarmMinutes);
                birthday.setSyncState("u");
                birthdayDao.updateById(birthday);
            }
        }
    }

    /**
     * Returns true when at least one row matches all six fields.
     */
    public boolean updateBirthdayRecord(Birthday birthday) {
        String name = birthday.getName();
        int year = birthday.getYear();
        int month = birthday.getMonth();
        int day = birthday.getDay();
        String catalog = birthday.getLunar();
        int memorial = birthday.getMemorial();
        int result = birthdayDao.countBirthdays(name, year, month, day, catalog, memorial);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flags are indexed by day of month, not by offset from startDate. Solar birthdays are marked
     * at their stored day; lunar ones at startDate plus getAge days, and only when that lands
     * before endDate.
     */
    public boolean[] getBirthdayMarks(Calendar startDate, Calendar endDate) {
        boolean[] marks = new boolean[43];
        DateUtils.daysBetween(startDate, endDate);
        List<Birthday> birthdays = birthdayDao.getBirthdaysBetween(startDate, endDate);
        int year = endDate.get(Calendar.YEAR);
        int month = endDate.get(Calendar.MONTH) + 1;
        int day = endDate.get(Calendar.DAY_OF_MONTH);
        // Gregorian leap rule: 1900 is not a leap year (divisible by 100 but not by 400), and 2000
        // is.
        boolean isLeap = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
        // In non-leap years, solar birthdays on Feb 29 are shown on Feb 28
        if (!isLeap && month == 2 && day == 28) {
            // day + 1 queries Feb 29 of the same year. Only solar matches are moved to day 28 and
            // appended, so they are marked by the loop below.
            List<Birthday> leaps = birthdayDao.getSolarBirthdays(year, month, day + 1);
            if (leaps != null) {
                for (int i = 0; i < leaps.size(); i++) {
                    Birthday birthday = leaps.get(i);
                    String calendarType = birthday.getLunar();
                    if (calendarType.equalsIgnoreCase("S")) {
                        birthday.setDay(28);
                        birthdays.add(birthday);
                    }
                }
            }
        }
        for (Birthday birthday : birthdays) {
            String calendarType = birthday.getLunar();
            if (calendarType.equalsIgnoreCase("L")) {
                BirthdayAgeCalculator ac = new BirthdayAgeCalculator(context, startDate, birthday);
                Calendar alarmCal = (Calendar) startDate.clone();
                alarmCal.add(Calendar.DAY_OF_MONTH, ac.getAge());
                if (alarmCal.before(endDate)) {
                    marks[alarmCal.get(Calendar.DAY_OF_MONTH)] = true;
                }
            } else {
                marks[birthday.getDay()] = true;
            }
        }
        return marks;
    }

    /**
     * Converts both dates to Calendars in the default time zone and delegates.
     */
    public boolean[] getBirthdayMarksBetween(Date fromDate, Date endDate) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(fromDate.getTime());
        Calendar endDt = Calendar.getInstance();
        endDt.setTimeInMillis(endDate.getTime());
        return getBirthdayMarks(startDate, endDt);
    }

    public List<Birthday> getAllBirthdaysWithAlarms() {
        List<Birthday> birthdays = birthdayDao.getAllBirthdays();
        for (Birthday birthday : birthdays) {
            String uuid = birthday.getUuid();
            List<Reminder> alarms = alarmDao.getAlarmsByBirthdayUuid(uuid);
            birthday.setReminders(alarms);
        }
        return birthdays;
    }

    public List<Birthday> getBirthdaysBetween(Calendar fromDate, Calendar endDate) {
        return birthdayDao.getBirthdaysBetween(fromDate, endDate);
    }

    public List<Birthday> getBirthdaysOn(int year, int month, int day) {
        return birthdayDao.getSolarBirthdays(year, month, day);
    }

    public List<Birthday> getBirthdaysAfter(int year, int month, int day) {
        return birthdayDao.getLunarBirthdays(year, month, day);
    }

    public List<Birthday> getBirthdaysByCalendar(Calendar calendar) {
        return birthdayDao.getBirthdaysOn(calendar);
    }

    /**
     * Each overdue reminder is fired again 8 seconds from now. Each uses its reminder id as request
     * code, and the birthday id category is added as well.
     */
    public void scheduleMissedAlarms() {
        List<Reminder> alarms = getUpcomingAlarms();
        for (Reminder alarm : alarms) {
            DebugLog.log(">>>missedAlarm" + df.format(alarm.getNextAlarm()));
            Calendar alarmCal = Calendar.getInstance();
            // Each overdue alarm gets its own Calendar read, so all of them fire about eight
            // seconds after this call.
            alarmCal.add(Calendar.SECOND, 8);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.rallevel.calendar.action.birthday.missedalarm");
            // Intents with different categories do not match, so reminders of different birthdays
            // that share a request code keep separate PendingIntents.
            intent.addCategory(String.valueOf(alarm.getBirthdayId()));
            Bundle bundle = new Bundle();
            bundle.putLong("alarmId", alarm.getId());
            bundle.putLong("birthdayId", alarm.getBirthdayId());
            // alarmTime carries the new fire time; the original overdue time is only logged.
            bundle.putLong("alarmTime", alarmCal.getTimeInMillis());
            intent.putExtras(bundle);
            PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), pi);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), pi);
            }
        }
    }

    /**
     * Alarm id written into every reminder that scheduleAlarms inserts.
     */
    static final long DEFAULT_ALARM_ID = 2;
}
