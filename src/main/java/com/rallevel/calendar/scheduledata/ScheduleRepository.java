package com.rallevel.calendar.scheduledata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule table (日程), with the same access as {@link ScheduleDao} has to the countdown table.
 */
public class ScheduleRepository extends ScheduleDao {

    public ScheduleRepository(Context context) {
        super(context);
        countdownUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule");
    }

    /** The first schedule not deleted with exactly this title, or null. */
    public Schedule findByTitle(String title) {
        Cursor cursor = resolver.query(countdownUri, null,
                "( sync_state ISNULL OR sync_state != 'd' ) AND title = ?", new String[]{title}, null);
        List<Schedule> list = toSchedules(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The schedules with these ids that still exist, in the order of the ids. */
    public List<Schedule> getSchedulesByIds(List<Long> ids) {
        List<Schedule> list = new ArrayList<>();
        for (Long id : ids) {
            Schedule schedule = findById(id);
            if (schedule != null) {
                list.add(schedule);
            }
        }
        return list;
    }

    /** Marks the schedule as changed, so that the next sync uploads it. */
    public void savePending(long id) {
        ContentValues values = new ContentValues();
        values.put("sync_state", "u");
        resolver.update(countdownUri, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
