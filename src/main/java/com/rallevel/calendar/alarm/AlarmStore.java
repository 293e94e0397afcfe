/*
 * Persists alarms through a content provider URI and maps rows to AlarmRecord values. Rows are
 * matched by class name, so saveAlarm updates an existing row rather than adding a second one. The
 * scheduler reads the earliest future record with getNextAlarm and removes due ones with
 * popDueAlarms. The public methods except getNextAlarm are synchronized on the single shared
 * instance.
 */
package com.rallevel.calendar.alarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmStore {

    private static AlarmStore instance;
    protected Uri uri = Uri
            .parse("content://com.rallevel.calendar.mixed.alarm.database");
    protected ContentResolver resolver;

    private AlarmStore(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Closes the cursor after reading; a null or empty cursor gives an empty list.
     */
    private List<AlarmRecord> readAlarms(Cursor cursor) {
        List<AlarmRecord> list = new ArrayList<AlarmRecord>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int created = cursor.getColumnIndex("created");
                int modified = cursor.getColumnIndex("modified");
                int content = cursor.getColumnIndex("content");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // AlarmRecord takes time, class name and extra, read from created, modified
                    // and content.
                    AlarmRecord alarmRecord = new AlarmRecord(cursor.getLong(created),
                            cursor.getString(modified), cursor.getString(content));
                    list.add(alarmRecord);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Moves a time to second 59 of its minute in the default time zone, e.g. 10:15:42.300 becomes
     * 10:15:59.000.
     */
    private long roundToMinuteEnd(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.SECOND, 59);
        return cal.getTimeInMillis();
    }

    /**
     * Built with the first caller's context; contexts passed later are ignored.
     */
    public static AlarmStore getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmStore.class) {
                if (instance == null) {
                    instance = new AlarmStore(context);
                }
            }
        }
        return instance;
    }

    public synchronized void deleteAlarm(String className) {
        // Removes every row for this class name.
        resolver.delete(uri, "modified = ?", new String[]{className});
    }

    public synchronized List<AlarmRecord> getAllAlarms() {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        return readAlarms(cursor);
    }

    public synchronized List<AlarmRecord> popDueAlarms(long time) {
        // The rounding lets alarms due later in the current minute fire now: with now at 10:15:42,
        // an alarm at 10:15:58 is returned.
        long roundedToMinute = roundToMinuteEnd(time);
        Cursor cursor = resolver.query(uri, null, "created < ?",
                new String[]{String.valueOf(roundedToMinute)}, null);
        List<AlarmRecord> list = readAlarms(cursor);
        for (AlarmRecord record : list) {
            // Deletion is by class name, which matches the row just read because saveAlarm keeps
            // one row per class.
            deleteAlarm(record.className);
        }
        return list;
    }

    public AlarmRecord getNextAlarm() {
        List<AlarmRecord> list = getAllAlarms();
        AlarmRecord r = null;
        for (AlarmRecord record : list) {
            // Only times strictly after now qualify, so overdue rows are left for popDueAlarms; on
            // a tie the first record read is kept.
            if (record.time > System.currentTimeMillis()
                    && (r == null || r.time > record.time)) {
                r = record;
            }
        }
        return r;
    }

    public synchronized void saveAlarm(long time, String content,
                                       String className) {
        ContentValues value = new ContentValues();
        value.put("modified", className);
        value.put("created", time);
        value.put("content", content);
        Cursor cursor = resolver.query(uri, null, "modified = ?",
                new String[]{className}, null);
        // Update-or-insert on class name keeps a single row per callback class.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            resolver.update(uri, value, "modified = ?",
                    new String[]{className});
        } else {
            resolver.insert(uri, value);
        }
    }

    /**
     * Plain value object; the SerializedName tags give Gson field names if it is serialized.
     */
    public static class AlarmRecord {
        @SerializedName("time")
        long time;
        @SerializedName("cls")
        String className;
        @SerializedName("extra")
        String extra;

        public AlarmRecord(long time, String className, String extra) {
            this.time = time;
            this.className = className;
            this.extra = extra;
        }

    }
}
