/*
 * Defines and opens the app's SQLite schedule store at schema version 3. On a fresh install
 * onCreate builds five tables: schedule, schedule_exception, schedule_completed, schedule_alarm
 * and countdown. On an older file onUpgrade runs the ALTER steps from the stored version onward,
 * then calls onCreate again. Because every CREATE uses "if not exists", that second pass leaves
 * existing tables alone and adds only the missing ones.
 */
package com.rallevel.calendar.scheduledata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ddnDatabase";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. It calls onUpgrade
     * when the stored value is lower and onCreate when no database exists yet, so raising it is
     * what triggers the steps below.
     */
    private static final int DATABASE_VERSION = 3;

    public ScheduleDatabaseHelper(Context context) {
        // A null cursor factory makes SQLiteOpenHelper use the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds the main schedule rows. Each repeat_* column describes a recurrence, and the uuid,
        // suuid and sync_state columns sit beside the local _id.
        db.execSQL("create table if not exists schedule ( _id integer primary key autoincrement, owner_id integer not null, created integer not null, modified integer not null, start_time integer not null," +
                " timezone text null, duration integer null, allday_event integer default 0, access_type integer default 0, status_busy integer, title text, location text default null," +
                " description text null, url text default null, check_completed integer default 0, completed integer default 0, " +
                "repeat_type integer default 0, repeat_finished integer default 0, repeat_stop_time integer null, repeat_count integer null, repeat_frequency integer null, repeat_month text null," +
                " repeat_monthday text null, repeat_day text null, repeat_weekno text null, repeat_yearday text null, uuid text null, sync_state text null, " +
                "extension text null, suuid text null, scid integer default 0, countdown integer default 0, need_checked_repeat integer default 0, count_backwards integer default 0, calendar_type text null" +
                " );");

        db.execSQL("create table if not exists schedule_exception ( _id integer primary key autoincrement, created integer not null, modified integer not null, schedule_id integer not null, " +
                "except_date integer not null, sync_state text null );");

        db.execSQL("create table if not exists schedule_completed ( _id integer primary key autoincrement, created integer not null, modified integer not null, schedule_id integer not null," +
                " completed_start integer not null, completed_end integer not null, sync_state text null );");

        db.execSQL("create table if not exists schedule_alarm ( _id integer primary key autoincrement, created integer not null, modified integer not null, schedule_id integer not null, " +
                "user_id integer not null, alarm_id integer not null, before_minutes integer not null, next_alarm integer not null, sync_state text null, schedule_time text null, schedule_uuid text null );");

        // The countdown table repeats the schedule table's column list exactly, so a row in either
        // table has the same layout.
        db.execSQL("create table if not exists countdown ( _id integer primary key autoincrement, owner_id integer not null, created integer not null, modified integer not null, start_time integer not null," +
                " timezone text null, duration integer null, allday_event integer default 0, access_type integer default 0, status_busy integer, title text, location text default null," +
                " description text null, url text default null, check_completed integer default 0, completed integer default 0, " +
                "repeat_type integer default 0, repeat_finished integer default 0, repeat_stop_time integer null, repeat_count integer null, repeat_frequency integer null, repeat_month text null," +
                " repeat_monthday text null, repeat_day text null, repeat_weekno text null, repeat_yearday text null, uuid text null, sync_state text null, " +
                "extension text null, suuid text null, scid integer default 0, countdown integer default 0, need_checked_repeat integer default 0, count_backwards integer default 0, calendar_type text null" +
                " );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // case 1 has no break, so a version-1 file runs every step from version 2 on as well. For
        // example, upgrading 1 to 3 adds schedule_uuid, count_backwards and calendar_type, while a
        // file already at 3 or another version takes the default branch.
        switch (oldVersion) {
            case 1:

                try {

                    // SQLite accepts ADD without the COLUMN keyword.
                    db.execSQL("ALTER TABLE schedule_alarm ADD schedule_uuid text null; ");
                } catch (SQLiteException e) {
                    // Errors such as the column already existing are only printed, so the upgrade
                    // carries on instead of aborting.
                    e.printStackTrace();
                    // When the version-1 step fails, the version-2 columns are still added below.
                }
            case 2:
                try {


                    // If this statement throws, calendar_type is still attempted, because each
                    // statement has its own try block.
                    db.execSQL("ALTER TABLE schedule ADD count_backwards integer default 0; ");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE schedule ADD calendar_type text null; ");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // Ends the fall-through once the version-2 columns are in place.
                break;
            default:
                break;
        }
        // Creates the tables an older file lacks (the countdown table came without an upgrade step).
        onCreate(db);

    }
}
