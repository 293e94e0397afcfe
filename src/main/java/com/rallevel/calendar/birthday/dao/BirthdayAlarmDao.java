package com.rallevel.calendar.birthday.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state, so one instance can serve every caller. Each method opens and closes
 * its own cursor.
 */
public class BirthdayAlarmDao {

    private Context context;
    /**
     * Filled by the first getInstance call and kept for the life of the process.
     */
    private static BirthdayAlarmDao instance;

    private BirthdayAlarmDao(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance with its Context. Every later call returns that same
     * object and ignores its argument.
     */
    public static BirthdayAlarmDao getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdayAlarmDao(context);
        }
        return instance;
    }

    public void deleteByBirthdayId(long birthdayId) {
        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        // The numeric id is concatenated straight into the where clause, so every alarm row for
        // that birthday is removed. If no rows match, the delete affects zero rows and nothing
        // else happens.
        cr.delete(birthdayAlarmTable, "birthday_id" + " = " + birthdayId, null);
    }

    public void deleteByBirthdayUuid(String birthdayUuid){
        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        // The uuid is passed as a bound argument. String.valueOf on a null String yields the text
        // "null", so a null uuid matches only rows storing that literal text.
        cr.delete(birthdayAlarmTable, "birthday_uuid" + " = ?", new String[]{String.valueOf(birthdayUuid)});
    }

    /**
     * Returns the first row whose _id equals id, mapped to a Reminder. Returns null if the
     * provider gives no cursor or no row matches.
     */
    public Reminder getAlarmById(long id) {
        Reminder reminder = null;
        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        String[] selectionArgs = null;

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        String selection = "_id" + " = " + id;
        Cursor cursor = cr.query(birthdayAlarmTable, null, selection, selectionArgs, null);

        // A null cursor returns before close is reached, because there is nothing to close.
        if(cursor == null){
            return null;
        }

        // Only the first row is read. _id is expected to be unique, so at most one row should
        // match.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            int birthdayIdColumnIndex = cursor.getColumnIndexOrThrow("birthday_id");
            int alarmIdColumnIndex = cursor.getColumnIndexOrThrow("alarm_id");
            int beforeMinutesColumnIndex = cursor.getColumnIndexOrThrow("before_minutes");
            int nextAlarmColumnIndex = cursor.getColumnIndexOrThrow("next_alarm");
            int birthdayUuidColumnIndex = cursor.getColumnIndexOrThrow("birthday_uuid");
            reminder = new Reminder();

            reminder.setId(cursor.getLong(idColumnIndex));
            reminder.setBirthdayId(cursor.getLong(birthdayIdColumnIndex));
            reminder.setAlarmId(cursor.getLong(alarmIdColumnIndex));
            reminder.setUuid(cursor.getString(birthdayUuidColumnIndex));
            reminder.setBeforeMinutes(cursor.getLong(beforeMinutesColumnIndex));
            reminder.setNextAlarm(cursor.getLong(nextAlarmColumnIndex));
        }
        cursor.close();

        return reminder;
    }

    /**
     * Returns every alarm that shares the smallest next_alarm value at or after date. For example,
     * with stored times 500, 700 and 700 and date 600, the first query finds 700 and the second
     * query returns both 700 rows. Returns an empty list when nothing is due at or after date.
     */
    public List<Reminder> getEarliestAlarmsAfter(long date) {

        ContentResolver cr = this.context.getContentResolver();

        ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        String[] selectionArgs = null;

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        // The >= comparison places an alarm exactly at date in this result, and not in
        // getAlarmsBefore.
        String earlyAlarmNextSelection = "next_alarm" + " >= " + date;
        // The provider passes sortOrder as the ORDER BY text, so the appended LIMIT 1 reduces the
        // first query to the single earliest row.
        String sortOrder = "next_alarm" + " ASC LIMIT 1";
        Cursor earlyAlarmCur = cr.query(birthdayAlarmTable, null, earlyAlarmNextSelection, selectionArgs, sortOrder);

        if(earlyAlarmCur == null){
            return reminderList;
        }

        if (earlyAlarmCur.getCount() != 0) {
            earlyAlarmCur.moveToFirst();
            // The earliest time is turned into text so it can be concatenated into the second
            // selection.
            String earliestNextAlarm = earlyAlarmCur.getLong(earlyAlarmCur.getColumnIndexOrThrow("next_alarm"))+"";

            // All alarms that fire at the earliest upcoming time
            String futureAlarmSelection = "next_alarm" + " = " + earliestNextAlarm;

            // A second query is needed because several alarms can share the earliest time, while
            // the first query stops at one row.
            Cursor futureAlarmCur = cr.query(birthdayAlarmTable, null, futureAlarmSelection, null, null);

            int idColumnIndex = futureAlarmCur.getColumnIndexOrThrow("_id");
            int birthdayIdColumnIndex = futureAlarmCur.getColumnIndexOrThrow("birthday_id");
            int alarmIdColumnIndex = futureAlarmCur.getColumnIndexOrThrow("alarm_id");
            int beforeMinutesColumnIndex = futureAlarmCur.getColumnIndexOrThrow("before_minutes");
            int birthdayUuidColumnIndex = futureAlarmCur.getColumnIndexOrThrow("birthday_uuid");

            int nextAlarmColumnIndex = futureAlarmCur.getColumnIndexOrThrow("next_alarm");


            for (futureAlarmCur.moveToFirst(); !futureAlarmCur.isAfterLast(); futureAlarmCur.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(futureAlarmCur.getLong(idColumnIndex));
                reminder.setBirthdayId(futureAlarmCur.getLong(birthdayIdColumnIndex));
                reminder.setAlarmId(futureAlarmCur.getLong(alarmIdColumnIndex));
                reminder.setUuid(futureAlarmCur.getString(birthdayUuidColumnIndex));
                reminder.setBeforeMinutes(futureAlarmCur.getLong(beforeMinutesColumnIndex));
                reminder.setNextAlarm(earlyAlarmCur.getLong(nextAlarmColumnIndex));

                reminderList.add(reminder);

                DebugLog.log(">>>getEarlyBirthayAlarmsByNextAlarmAfterToday---add<<<");
            }
            // The inner cursor is closed before the outer one, inside the branch that opened it.
            futureAlarmCur.close();
        }
        earlyAlarmCur.close();

        return reminderList;
    }


    /**
     * Returns every alarm whose next_alarm is strictly earlier than date, or an empty list. An
     * alarm exactly at date is left for getEarliestAlarmsAfter.
     */
    public List<Reminder> getAlarmsBefore(long date) {

        ContentResolver cr = this.context.getContentResolver();

        ArrayList<Reminder> reminderList = new ArrayList<Reminder>();

        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        String[] selectionArgs = null;

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        String selection = "next_alarm" + " < " + date;

        Cursor cursor = cr.query(birthdayAlarmTable, null, selection, selectionArgs, null);

        if(cursor == null){
            return reminderList;
        }

        // The column lookups are skipped when no rows match; the list stays empty and the cursor
        // is still closed below.
        if (cursor.getCount() != 0) {

            int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
            int birthdayIdColumnIndex = cursor.getColumnIndexOrThrow("birthday_id");
            int alarmIdColumnIndex = cursor.getColumnIndexOrThrow("alarm_id");
            int beforeMinutesColumnIndex = cursor.getColumnIndexOrThrow("before_minutes");
            int nextAlarmColumnIndex = cursor.getColumnIndexOrThrow("next_alarm");
            int birthdayUuidColumnIndex = cursor.getColumnIndexOrThrow("birthday_uuid");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Reminder reminder = new Reminder();
                reminder.setId(cursor.getLong(idColumnIndex));
                reminder.setBirthdayId(cursor.getLong(birthdayIdColumnIndex));
                reminder.setUuid(cursor.getString(birthdayUuidColumnIndex));
                reminder.setAlarmId(cursor.getLong(alarmIdColumnIndex));
                reminder.setBeforeMinutes(cursor.getLong(beforeMinutesColumnIndex));
                reminder.setNextAlarm(cursor.getLong(nextAlarmColumnIndex));

                reminderList.add(reminder);
            }
        }
        cursor.close();
        return reminderList;
    }

    /**
     * _id is not put into the values, so the row id is assigned by the database on insert. The
     * provider's returned Uri, which holds that id, is discarded here.
     */
    public void insertAlarm(Reminder reminder) {

        ContentValues cv = new ContentValues();
        cv.put("birthday_id", reminder.getBirthdayId());
        cv.put("birthday_uuid", reminder.getUuid());
        cv.put("alarm_id", reminder.getAlarmId());
        cv.put("before_minutes", reminder.getBeforeMinutes());
        cv.put("next_alarm", reminder.getNextAlarm());

        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        cr.insert(birthdayAlarmTable, cv);
    }

    /**
     * Maps every alarm row for a numeric birthday id. The birthday_uuid column is not read here,
     * so each returned Reminder keeps the uuid a new Reminder starts with.
     */
    public List<Reminder> getAlarmsByBirthdayId(long id) {
        List<Reminder> reminderList = new ArrayList<Reminder>();
        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{
                "com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        String[] selectionArgs = null;

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        String selection = "birthday_id" + " = " + id;
        Cursor cursor = cr.query(birthdayAlarmTable, null, selection, selectionArgs, null);

        if(cursor == null){
            return reminderList;
        }

        int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        int birthdayIdColumnIndex = cursor.getColumnIndexOrThrow("birthday_id");
        int alarmIdColumnIndex = cursor.getColumnIndexOrThrow("alarm_id");
        int beforeMinutesColumnIndex = cursor.getColumnIndexOrThrow("before_minutes");
        int nextAlarmColumnIndex = cursor.getColumnIndexOrThrow("next_alarm");


        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop runs
        // zero times and the list comes back empty.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Reminder reminder = new Reminder();
            reminder.setId(cursor.getLong(idColumnIndex));
            reminder.setBirthdayId(cursor.getLong(birthdayIdColumnIndex));
            reminder.setAlarmId(cursor.getLong(alarmIdColumnIndex));
            reminder.setBeforeMinutes(cursor.getLong(beforeMinutesColumnIndex));
            reminder.setNextAlarm(cursor.getLong(nextAlarmColumnIndex));

            reminderList.add(reminder);
        }
        cursor.close();
        return reminderList;
    }

    /**
     * Looks up rows by birthday uuid using a bound argument and fills all six fields, including
     * the uuid. A null uuid becomes the text "null" through String.valueOf.
     */
    public List<Reminder> getAlarmsByBirthdayUuid(String uuid) {
        List<Reminder> reminderList = new ArrayList<Reminder>();
        ContentResolver cr = this.context.getContentResolver();
        String[] urlComponents = new String[]{
                "com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        String[] selectionArgs = new String[]{String.valueOf(uuid)};

        Uri birthdayAlarmTable = Uri.parse("content://" + urlComponents[0] + "/" + "name" + "/" + urlComponents[1]);

        String selection = "birthday_uuid" + " = ?";
        Cursor cursor = cr.query(birthdayAlarmTable, null, selection, selectionArgs, null);

        if(cursor == null){
            return reminderList;
        }

        int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
        int birthdayIdColumnIndex = cursor.getColumnIndexOrThrow("birthday_id");
        int alarmIdColumnIndex = cursor.getColumnIndexOrThrow("alarm_id");
        int beforeMinutesColumnIndex = cursor.getColumnIndexOrThrow("before_minutes");
        int nextAlarmColumnIndex = cursor.getColumnIndexOrThrow("next_alarm");
        int birthdayUuidColumnIndex = cursor.getColumnIndexOrThrow("birthday_uuid");


        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Reminder reminder = new Reminder();
            reminder.setId(cursor.getLong(idColumnIndex));
            reminder.setBirthdayId(cursor.getLong(birthdayIdColumnIndex));
            reminder.setAlarmId(cursor.getLong(alarmIdColumnIndex));
            reminder.setBeforeMinutes(cursor.getLong(beforeMinutesColumnIndex));
            reminder.setNextAlarm(cursor.getLong(nextAlarmColumnIndex));
            reminder.setUuid(cursor.getString(birthdayUuidColumnIndex));

            reminderList.add(reminder);
        }
        cursor.close();
        return reminderList;
    }

    /**
     * Applies the caller's column values to the single row with this _id. A null cv returns before
     * the provider is contacted.
     */
    public void updateAlarmById(long id, ContentValues cv) {
		
	    if (cv ==null) {
          return; 
        }

        ContentResolver cr =  this.context.getContentResolver();
        String[] urlComponents = new String[] {"com.rallevel.calendar.birthday.provider.database", "birthday_alarm"};
        Uri table = Uri.parse("content://"+urlComponents[0]+"/"+"name"+"/"+urlComponents[1]);
        String where = "_id" + " = " + id;
        // The update returns the number of rows changed: 0 when no row has this id, 1 otherwise.
        // It is only logged.
        int updateValue = cr.update(table, cv, where, null);
        DebugLog.log("The before time update result: " + updateValue + " " + id);
    }
}
