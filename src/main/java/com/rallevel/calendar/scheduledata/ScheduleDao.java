/*
 * Stores schedule rows and their alarm rows through a content provider, converting between
 * Schedule or ScheduleAlarm objects and ContentValues or Cursor rows. Inserts use toContentValues,
 * updates use toUpdateValues, and reads come back through toSchedules or toAlarms, which both
 * close the cursor they are given. The range queries build SQL selections that fetch one-off
 * schedules overlapping a window plus every repeating schedule that starts before the window ends.
 * They then pass the rows to DailyOccurrenceExpander to produce concrete occurrences. The resolver
 * field is refilled from mContext whenever it is null, and alarm changes end in rescheduleAlarms,
 * which can run on an AsyncTask.
 */
package com.rallevel.calendar.scheduledata;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.DailyOccurrenceExpander;
import com.rallevel.calendar.scheduledata.expansion.UnboundedExpander;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleDao {

    /**
     * Projection used only by getTimedSchedulesInRange. It has no _id, title or uuid column, so
     * toSchedules leaves those fields unset on the schedules that method returns, because it skips
     * any column whose index is -1.
     */
    private static final String[] scheduleColumns = {"start_time","duration","timezone","repeat_type","repeat_finished","repeat_stop_time","repeat_count","repeat_frequency","repeat_month","repeat_monthday","repeat_day","repeat_weekno","repeat_yearday","extension","countdown","check_completed","count_backwards","calendar_type"};

    /**
     * Content URI of the table that every Schedule query, insert, update and delete in this class
     * targets. Alarm rows live under a separate schedule_alarm URI, which each alarm method parses
     * itself.
     */
    protected Uri countdownUri = Uri
            .parse("content://com.rallevel.calendar.provider.database/name/countdown");

    /**
     * Used to get a fresh ContentResolver when resolver is null and to send the update broadcasts.
     */
    Context mContext;
    /**
     * Cached resolver for the schedule table. Most methods check it for null and take it from
     * mContext again before use.
     */
    protected ContentResolver resolver;


    public ScheduleDao(Context context)
    {
        mContext  = context;
        resolver = context.getContentResolver();
    }

    /**
     * Maps an alarm to provider columns, with every Date stored as epoch milliseconds. created and
     * modified are dereferenced without a null check, so both must be set. No _id is written, so
     * an insert lets the provider assign one, and updateAlarm matches rows by the alarm's id
     * instead.
     */
    private ContentValues toAlarmValues(ScheduleAlarm scheduleAlarm)
    {
        ContentValues values = new ContentValues();

        values.put("created", scheduleAlarm.getCreated().getTime());
        values.put("modified", scheduleAlarm.getModified().getTime());
        values.put("sync_state", scheduleAlarm.getSyncState());

        values.put("schedule_id", scheduleAlarm.getScheduleId());
        values.put("user_id", scheduleAlarm.getUserId());
        values.put("alarm_id", scheduleAlarm.getAlarmId());
        values.put("schedule_uuid", scheduleAlarm.getScheduleUuid());

        values.put("before_minutes", scheduleAlarm.getBeforeMinutes());
        // A missing next-alarm time is stored as 0 rather than left out, so the column always
        // holds a number.
        if(scheduleAlarm.getNextAlarm()!=null) {
            values.put("next_alarm", scheduleAlarm.getNextAlarm().getTime());
        }
        else
        {
            values.put("next_alarm", 0);
        }

        // schedule_time gets the same rule: null becomes 0.
        if(scheduleAlarm.getScheduleTime()!=null) {
            values.put("schedule_time", scheduleAlarm.getScheduleTime().getTime());
        }
        else
        {
            values.put("schedule_time", 0);
        }
        return values;
    }

    /**
     * Builds one ScheduleAlarm per row, returns an empty list for a null cursor, and closes the
     * cursor. Unlike toSchedules, it does not check column indexes for -1. The callers here query
     * with a null projection, so every column is present. A stored 0 for next_alarm or
     * schedule_time comes back as new Date(0), not as null.
     */
    private List<ScheduleAlarm> toAlarms(Cursor cursor)
    {
        List<ScheduleAlarm> scheduleAlarms = new ArrayList<ScheduleAlarm>();
        if(cursor!=null)
        {
            int idIndex = cursor.getColumnIndex("_id");
            int createdIndex = cursor.getColumnIndex("created");
            int modifiedIndex = cursor.getColumnIndex("modified");
            int syncStateIndex = cursor.getColumnIndex("sync_state");
            int scheduleIdIndex = cursor.getColumnIndex("schedule_id");
            int userIdIndex = cursor.getColumnIndex("user_id");
            int alarmIdIndex = cursor.getColumnIndex("alarm_id");
            int beforeMinutesIndex = cursor.getColumnIndex("before_minutes");
            int nextAlarmIndex = cursor.getColumnIndex("next_alarm");
            int scheduleTimeIndex = cursor.getColumnIndex("schedule_time");
            int scheduleUuidIndex = cursor.getColumnIndex("schedule_uuid");

            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs
            // and the list stays empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ScheduleAlarm scheduleAlarm = new ScheduleAlarm();
                scheduleAlarm.setId(cursor.getLong(idIndex));
                scheduleAlarm.setScheduleUuid(cursor.getString(scheduleUuidIndex));

                scheduleAlarm.setCreated(new Date(cursor.getLong(createdIndex)));
                scheduleAlarm.setModified(new Date(cursor.getLong(modifiedIndex)));
                scheduleAlarm.setSyncState(cursor.getString(syncStateIndex));

                scheduleAlarm.setScheduleId(cursor.getLong(scheduleIdIndex));
                scheduleAlarm.setUserId(cursor.getLong(userIdIndex));
                scheduleAlarm.setAlarmId(cursor.getLong(alarmIdIndex));
                scheduleAlarm.setBeforeMinutes(cursor.getInt(beforeMinutesIndex));
                scheduleAlarm.setNextAlarm(new Date(cursor.getLong(nextAlarmIndex)));
                scheduleAlarm.setScheduleTime(new Date(cursor.getLong(scheduleTimeIndex)));
                scheduleAlarms.add(scheduleAlarm);
                cursor.moveToNext();
            }
            // The cursor is closed here, so callers must not read from it after this method
            // returns.
            cursor.close();
        }
        return scheduleAlarms;
    }

    /**
     * Builds the values for inserting a schedule. It also changes the schedule passed in. A
     * negative duration is set to 0, and a created or modified time of 0 is replaced with the
     * current time, so after the call the object matches what was written. getStartTime() is
     * dereferenced without a check, so a schedule with no start time cannot be converted.
     */
    public static ContentValues toContentValues(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("allday_event", schedule.isAllDay() ? 1 : 0);
        // check_completed and completed, further down, both come from isCompleted(), so the two
        // columns always get the same value.
        values.put("check_completed",schedule.isCompleted()?1:0);
        values.put("repeat_finished",schedule.isRepeatFinished()?1:0);
        values.put("status_busy",schedule.isStatusBusy()?1:0);
        values.put("description",schedule.getDescription());
        values.put("location",schedule.getLocation());
        values.put("repeat_day",schedule.getWeekdays());
        values.put("repeat_month",schedule.getMonth());
        values.put("repeat_monthday",schedule.getMonthDay());
        values.put("repeat_weekno",schedule.getRepeatWeekno());
        values.put("repeat_yearday", schedule.getRepeatYearday());
        values.put("title",schedule.getTitle());
        values.put("url",schedule.getUrl());
        values.put("access_type", schedule.getAccessType());

        // Duration is clamped on the object itself. For example, -30 is stored as 0 and the
        // schedule then reports 0.
        if(schedule.getDuration()<0)
        {
            schedule.setDuration(0);
        }
        values.put("duration",schedule.getDuration());
        values.put("owner_id", schedule.getOwnerId());
        values.put("repeat_count",schedule.getCount());
        values.put("repeat_frequency",schedule.getInterval());
        values.put("repeat_type", schedule.getRepeatType());

        // Only a zero timestamp is filled in, so a schedule that already has a created time keeps
        // it.
        if(schedule.getCreated()==0) {
            schedule.setCreated(Calendar.getInstance().getTimeInMillis());
        }
        values.put("created",schedule.getCreated());
        if(schedule.getModified()==0) {
            schedule.setModified( Calendar.getInstance().getTimeInMillis());
        }
        values.put("modified",schedule.getModified());
        // A null end time is written as 0. toSchedules reads 0 back as "no end time", so the null
        // survives a round trip.
        if(schedule.getEndTime()!=null) {
            values.put("repeat_stop_time", schedule.getEndTime().getTime());
        }
        else{
            values.put("repeat_stop_time",0);
        }
        values.put("start_time",schedule.getStartTime().getTime());
        values.put("sync_state",schedule.getSyncState());
        values.put("timezone", schedule.getTimeZone());

        values.put("completed",schedule.isCompleted()?1:0);
        values.put("uuid",schedule.getUuid());
        // The extension object is stored as a JSON string. Gson writes a null extension as the
        // text "null", which reads back as null.
        values.put("extension",new Gson().toJson(schedule.getExtension()));

        values.put("suuid",schedule.getServerUuid());
        values.put("scid",schedule.getCalendarId());
        values.put("countdown",schedule.getCountdown());
        values.put("need_checked_repeat",schedule.isNeedCheckedRepeat()?1:0);
        values.put("count_backwards",schedule.isCountBackwards()?1:0);
        values.put("calendar_type",schedule.getCalendarType());

        return values;
    }

    /**
     * Turns every row of the cursor into a Schedule and closes the cursor. It returns an empty
     * list for a null or empty cursor. Each field is set only when its column is in the cursor, so
     * partial projections such as scheduleColumns work and the missing fields keep the Schedule
     * defaults. Every schedule built here is marked saved.
     */
    public static List<Schedule> toSchedules(Cursor cursor) {
        List<Schedule> ret = new ArrayList<>();

        if(cursor!=null)
        {
            // With no rows, none of the column lookups run, and the cursor is still closed below.
            if(cursor.getCount()>0) {
                int idIndex = cursor.getColumnIndex("_id");
                int accessTypeIndex = cursor.getColumnIndex("access_type");
                int alldayEventIndex = cursor.getColumnIndex("allday_event");

                int checkCompletedIndex = cursor.getColumnIndex("check_completed");
                int createdIndex = cursor.getColumnIndex("created");
                int descIndex = cursor.getColumnIndex("description");
                int durationIndex = cursor.getColumnIndex("duration");

                int locIndex = cursor.getColumnIndex("location");
                int modifiedIndex = cursor.getColumnIndex("modified");

                int ownerIndex = cursor.getColumnIndex("owner_id");
                int repeatCountIndex = cursor.getColumnIndex("repeat_count");
                int repeatDayIndex = cursor.getColumnIndex("repeat_day");
                int repeatFinishedIndex = cursor.getColumnIndex("repeat_finished");
                int repeatFrequencyIndex = cursor.getColumnIndex("repeat_frequency");
                int repeatMonthIndex = cursor.getColumnIndex("repeat_month");
                int repeatMonthdayIndex = cursor.getColumnIndex("repeat_monthday");
                int repeatStopTimeIndex = cursor.getColumnIndex("repeat_stop_time");
                int repeatTypeIndex = cursor.getColumnIndex("repeat_type");
                int repeatWeeknoIndex = cursor.getColumnIndex("repeat_weekno");
                int repeatYeardayIndex = cursor.getColumnIndex("repeat_yearday");
                int startTimeIndex = cursor.getColumnIndex("start_time");
                int statusAccessTypeIndex = cursor.getColumnIndex("status_busy");

                int timezoneIndex = cursor.getColumnIndex("timezone");
                int titleIndex = cursor.getColumnIndex("title");
                int urlIndex = cursor.getColumnIndex("url");
                int syncStateIndex = cursor.getColumnIndex("sync_state");

                int uuidIndex = cursor.getColumnIndex("uuid");
                int extensionIndex = cursor.getColumnIndex("extension");
                int serverUuidIndex = cursor.getColumnIndex("suuid");
                int calendarIdIndex = cursor.getColumnIndex("scid");
                int countdownIndex = cursor.getColumnIndex("countdown");
                int needCheckedIndex = cursor.getColumnIndex("need_checked_repeat");
                int countBackwardsIndex = cursor.getColumnIndex("count_backwards");
                int calendarTypeIndex = cursor.getColumnIndex("calendar_type");


                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Schedule schedule = new Schedule();
                    if(idIndex!=-1) {
                        schedule.setId(cursor.getLong(idIndex));
                    }
                    if(accessTypeIndex!=-1) {
                        schedule.setAccessType(cursor.getInt(accessTypeIndex));
                    }
                    if(alldayEventIndex!=-1) {
                        schedule.setAllDay(cursor.getInt(alldayEventIndex) == 1);
                    }
                    if(checkCompletedIndex!=-1) {
                        schedule.setCompleted(cursor.getInt(checkCompletedIndex) == 1);
                    }
                    if(createdIndex!=-1) {
                        schedule.setCreated(cursor.getLong(createdIndex));
                    }
                    if(descIndex!=-1) {
                        schedule.setDescription(cursor.getString(descIndex));
                    }
                    if(durationIndex!=-1) {
                        schedule.setDuration(cursor.getInt(durationIndex));
                    }
                    if(locIndex!=-1) {
                        schedule.setLocation(cursor.getString(locIndex));
                    }
                    if(modifiedIndex!=-1) {
                        schedule.setModified(cursor.getLong(modifiedIndex));
                    }
                    if(ownerIndex!=-1) {
                        schedule.setOwnerId(cursor.getInt(ownerIndex));
                    }
                    if(repeatCountIndex!=-1) {
                        schedule.setCount(cursor.getInt(repeatCountIndex));
                    }
                    if(repeatDayIndex!=-1) {
                        schedule.setWeekdays(cursor.getString(repeatDayIndex));
                    }
                    if(repeatFinishedIndex!=-1) {
                        schedule.setRepeatFinished(cursor.getInt(repeatFinishedIndex) == 1);
                    }
                    if(repeatFrequencyIndex!=-1) {
                        schedule.setInterval(cursor.getInt(repeatFrequencyIndex));
                    }
                    if(repeatMonthIndex!=-1) {
                        schedule.setMonth(cursor.getString(repeatMonthIndex));
                    }
                    if(repeatMonthdayIndex!=-1) {
                        schedule.setMonthDay(cursor.getString(repeatMonthdayIndex));
                    }

                    // A stop time of 0 means the repeat has no end, so the end time stays null
                    // instead of becoming the epoch.
                    if(repeatStopTimeIndex!=-1 && cursor.getLong(repeatStopTimeIndex)!=0) {
                        schedule.setEndTime(new Date(cursor.getLong(repeatStopTimeIndex)));
                    }
                    if(repeatTypeIndex!=-1) {
                        schedule.setRepeatType(cursor.getInt(repeatTypeIndex));
                    }
                    if(repeatWeeknoIndex!=-1) {
                        schedule.setRepeatWeekno(cursor.getString(repeatWeeknoIndex));
                    }
                    if(repeatYeardayIndex!=-1) {
                        schedule.setRepeatYearday(cursor.getString(repeatYeardayIndex));
                    }
                    // The stored start is copied into originalStartTime as well. Later code, such
                    // as the copies made in getSchedulesInRange, changes startTime but keeps this
                    // value.
                    if(startTimeIndex!=-1) {
                        schedule.setStartTime(new Date(cursor.getLong(startTimeIndex)));
                        schedule.setOriginalStartTime(new Date(cursor.getLong(startTimeIndex)));
                    }
                    if(statusAccessTypeIndex!=-1) {
                        schedule.setStatusBusy( cursor.getInt(statusAccessTypeIndex) == 1);
                    }
                    if(timezoneIndex!=-1) {
                        schedule.setTimeZone(cursor.getString(timezoneIndex));
                    }
                    if(titleIndex!=-1) {
                        schedule.setTitle(cursor.getString(titleIndex));
                    }
                    if(urlIndex!=-1) {
                        schedule.setUrl(cursor.getString(urlIndex));
                    }
                    if(syncStateIndex!=-1) {
                        schedule.setSyncState(cursor.getString(syncStateIndex));
                    }
                    if(uuidIndex!=-1) {
                        schedule.setUuid(cursor.getString(uuidIndex));
                    }
                    if(extensionIndex!=-1) {
                        // The JSON written by toContentValues is parsed back into an Extension. A
                        // null column or the text "null" gives a null extension.
                        schedule.setExtension(new Gson().fromJson(cursor.getString(extensionIndex), Extension.class));
                    }
                    if(serverUuidIndex!=-1) {
                        schedule.setServerUuid(cursor.getString(serverUuidIndex));
                    }
                    if(calendarIdIndex!=-1) {
                        schedule.setCalendarId(cursor.getLong(calendarIdIndex));
                    }
                    if(countdownIndex!=-1) {
                        schedule.setCountdown(cursor.getInt(countdownIndex));
                    }
                    if(needCheckedIndex!=-1) {
                        schedule.setNeedCheckedRepeat(cursor.getInt(needCheckedIndex) == 1);
                    }
                    if(countBackwardsIndex!=-1) {
                        schedule.setCountBackwards(cursor.getInt(countBackwardsIndex) == 1);
                    }
                    // Marks the object as loaded from storage, whatever columns the cursor held.
                    schedule.setSaved(true);
                    if(calendarTypeIndex!=-1) {
                        schedule.setCalendarType( cursor.getString(calendarTypeIndex));
                    }
                    ret.add(schedule);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Builds the values for updating an existing row. It differs from toContentValues in two ways.
     * created is only written when it was 0, so the stored creation time is never overwritten.
     * modified is always reset to now. Duration clamping and the null end time work as they do for
     * inserts, and a null start time cannot be converted here either.
     */
    public static ContentValues toUpdateValues(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("allday_event",schedule.isAllDay()?1:0);
        values.put("check_completed",schedule.isCompleted()?1:0);
        values.put("repeat_finished",schedule.isRepeatFinished()?1:0);
        values.put("status_busy",schedule.isStatusBusy()?1:0);
        values.put("description",schedule.getDescription());
        values.put("location",schedule.getLocation());
        values.put("repeat_day",schedule.getWeekdays());
        values.put("repeat_month",schedule.getMonth());
        values.put("repeat_monthday",schedule.getMonthDay());
        values.put("repeat_weekno",schedule.getRepeatWeekno());
        values.put("repeat_yearday",schedule.getRepeatYearday());
        values.put("title",schedule.getTitle());
        values.put("url",schedule.getUrl());
        values.put("access_type", schedule.getAccessType());

        if(schedule.getDuration()<0)
        {
            schedule.setDuration(0);
        }
        values.put("duration",schedule.getDuration());
        values.put("owner_id", schedule.getOwnerId());
        values.put("repeat_count",schedule.getCount());
        values.put("repeat_frequency",schedule.getInterval());
        values.put("repeat_type", schedule.getRepeatType());
        // The created column is put inside the if, so an update leaves the row's existing created
        // value alone.
        if(schedule.getCreated()==0) {
            schedule.setCreated( Calendar.getInstance().getTimeInMillis());
            values.put("created",schedule.getCreated());
        }
        // Every update stamps a new modified time, both on the object and in the row.
        schedule.setModified(Calendar.getInstance().getTimeInMillis());
        values.put("modified",schedule.getModified());
        if(schedule.getEndTime()!=null) {
            values.put("repeat_stop_time", schedule.getEndTime().getTime());
        }
        else{
            values.put("repeat_stop_time",0);
        }
        values.put("start_time",schedule.getStartTime().getTime());
        values.put("sync_state",schedule.getSyncState());
        values.put("timezone",schedule.getTimeZone());

        values.put("completed",schedule.isCompleted()?1:0);
        values.put("uuid",schedule.getUuid());
        values.put("extension",new Gson().toJson(schedule.getExtension()));

        values.put("suuid",schedule.getServerUuid());
        values.put("scid",schedule.getCalendarId());
        values.put("countdown",schedule.getCountdown());
        values.put("need_checked_repeat",schedule.isNeedCheckedRepeat()?1:0);

        values.put("count_backwards",schedule.isCountBackwards()?1:0);
        values.put("calendar_type",schedule.getCalendarType());
        return values;
    }

    /**
     * Returns the start time of the schedule's next occurrence in epoch milliseconds, or 0 for a
     * null schedule or when expansion yields nothing. A schedule with repeat type 0 returns its
     * own start even if that start is in the past. For repeating schedules, the caller's Calendar
     * is moved to midnight, and the first schedule the UnboundedExpander returns from that instant
     * supplies the result.
     */
    public static long nextOccurrenceTime(Schedule schedule, Calendar now) {
        if (schedule == null) {
            return 0;
        }

        int type = schedule.getRepeatType();
        long ret = 0;
        if(type==0)
        {
            // 不重复
            ret = schedule.getStartTime().getTime();
        }
        else
        {
            // 有重复
            List<Schedule> schedules = new ArrayList<Schedule>();
            schedules.add(schedule);

            // This changes the caller's Calendar in place. A now of 15:20 becomes 00:00 on the
            // same day, so an occurrence earlier today still counts as next.
            now.set(Calendar.HOUR_OF_DAY,0);
            now.set(Calendar.MINUTE,0);
            now.set(Calendar.SECOND,0);
            now.set(Calendar.MILLISECOND,0);

            UnboundedExpander unBoundedExpander = new UnboundedExpander();
            List<Schedule> exp = unBoundedExpander.expand(schedules, now.getTime());
            if(exp.size()>0) {
                ret = exp.get(0).getStartTime().getTime();
            }
        }

        return ret;
    }

    /**
     * Updates one alarm row, matched by its _id. The created column is removed from the values so
     * the row keeps its original creation time, while modified and the other fields are
     * overwritten.
     */
    public void updateAlarm(Context context,ScheduleAlarm scheduleAlarm)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        ContentValues values = toAlarmValues(scheduleAlarm);
        values.remove("created");
        contentResolver.update(alarmUri,values,"_id = '"+scheduleAlarm.getId()+"'",null);
    }

    /**
     * Updates the schedule row whose uuid matches and returns the number of rows changed. Single
     * quotes in the uuid are doubled to fit inside the quoted SQL literal. String.valueOf turns a
     * null uuid into the text "null". The schedule's modified time is set to now by
     * toUpdateValues, and no broadcast is sent.
     */
    public int updateByUuid(Schedule schedule) {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        ContentValues values = toUpdateValues(schedule);
        int count = resolver.update(countdownUri, values, "uuid = '" + String.valueOf(schedule.getUuid()).replace("'", "''") + "'", null);
        return count;
    }

    /**
     * Updates the row with the schedule's _id and returns the number of rows changed. No broadcast
     * is sent. updateAndNotify wraps this method when listeners must be told.
     */
    public int updateById(Schedule schedule)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        ContentValues values = toUpdateValues(schedule);
        int count = resolver.update(countdownUri, values, "_id = " + schedule.getId(), null);
        return count;

    }

    /**
     * Runs rescheduleAlarms on an AsyncTask background thread. The schedule and context are passed
     * through execute in that order and cast back from params in the same order, so the argument
     * order must not change.
     */
    public void rescheduleAlarmsAsync(Schedule schedule , Context context )
    {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                Schedule schedule = (Schedule) params[0];
                Context context = (Context) params[1];

                rescheduleAlarms(schedule,context);
                return null;
            }
        }.execute(schedule,context);

    }

    /**
     * Creates one alarm row for each entry in alarmMinutes, each giving minutes before the
     * schedule. Every row gets sync state "n", alarm id 2, and both the schedule's id and its
     * uuid. The schedule therefore needs its database id already, which means it must have been
     * inserted. A null list still leads to an empty batch and a reschedule.
     */
    public void addAlarms( Context context,List<Integer> alarmMinutes ,Schedule schedule)
    {
        // 添加
        List<ScheduleAlarm> scheduleAlarms = new ArrayList<>();
        if(alarmMinutes!=null) {
            for (int i : alarmMinutes) {
                ScheduleAlarm scheduleAlarm = new ScheduleAlarm();
                scheduleAlarm.setBeforeMinutes(i);
                scheduleAlarm.setCreated(Calendar.getInstance().getTime());
                scheduleAlarm.setModified(Calendar.getInstance().getTime());
                scheduleAlarm.setScheduleId(schedule.getId());
                scheduleAlarm.setUserId(schedule.getOwnerId());
                scheduleAlarm.setSyncState("n");
                scheduleAlarm.setAlarmId(2);
                scheduleAlarm.setScheduleUuid(schedule.getUuid());
                scheduleAlarms.add( scheduleAlarm );
            }
        }

        // The batch insert runs on the calling thread; only the alarm rescheduling that follows is
        // moved to the background.
        insertAlarms(context, scheduleAlarms);

        rescheduleAlarmsAsync(schedule, context);
    }

    /**
     * Marks the schedule with sync state "n", inserts it and returns the new row id. The same
     * intent is then broadcast twice: first with no component, then addressed explicitly to the
     * widget receiver class.
     */
    public long addSchedule( Schedule schedule ) {

        schedule.setSyncState("n");


        long id = insertSchedule(schedule);

        Intent intent = new Intent(
                "com.rallevel.calendar.action.schedule.update");
        mContext.sendBroadcast(intent);

        intent.setComponent(new ComponentName(mContext,
                "com.rallevel.calendar.receiver.WidgetReceiver"));
        mContext.sendBroadcast(intent);

        return id  ;
    }

    /**
     * Inserts all alarms in one applyBatch call against the provider authority. RemoteException
     * and OperationApplicationException are printed and not rethrown, so the caller gets no sign
     * that the insert failed. An empty list gives an empty batch.
     */
    public void insertAlarms( Context context , List<ScheduleAlarm> scheduleAlarms) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        ContentValues extraValues = new ContentValues();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        for (ScheduleAlarm scheduleAlarm : scheduleAlarms) {
            ContentValues values = toAlarmValues(scheduleAlarm);
            operationList.add(ContentProviderOperation
                    .newInsert(alarmUri).withValues(values).build());

        }
        try {
            contentResolver.applyBatch("com.rallevel.calendar.provider.database",
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts the schedule using toContentValues, which may change the object, and returns the row
     * id. The id is parsed from the whole string form of the returned Uri. This works only when
     * the provider returns a Uri whose text is just the numeric id; anything else throws
     * NumberFormatException.
     */
    public long insertSchedule(Schedule schedule)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        ContentValues values = toContentValues(schedule);
        long scheduleId = Long.parseLong(resolver.insert(countdownUri,values).toString());
        return scheduleId;
    }


    /**
     * Removes the schedule row and its alarm rows outright, with no "d" sync mark and no
     * broadcast. deleteById, by contrast, soft-deletes when an account exists and also broadcasts.
     */
    public void deleteSchedule(Schedule schedule)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        // The schedule row and its alarms are both matched by uuid (schedule and countdown rows
        // share schedule_alarm, and their ids overlap).
        resolver.delete(countdownUri,"uuid = '"+String.valueOf(schedule.getUuid()).replace("'", "''")+"'" ,null );

        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        // The alarm delete passes the uuid as a selection argument, so it needs no quote doubling.
        // A null uuid becomes the text "null".
        resolver.delete(alarmUri, "schedule_uuid = ?", new String[]{String.valueOf(schedule.getUuid())});

    }


    /**
     * Returns schedules whose title contains the input and whose sync state is not "d". It returns
     * null, not an empty list, when the input is empty or nothing matches. The input is wrapped in
     * % wildcards, so any % or _ it contains also acts as a LIKE wildcard.
     */
    public List<Schedule> searchByTitle(String input)
    {
        if(StringUtils.isEmpty(input))
        {
            return null;
        }

        if(resolver==null)
            resolver = mContext.getContentResolver();

        String[] selectionArgs = {"%"+ input +"%"};
        Cursor cursor = resolver.query(countdownUri,null,"( sync_state ISNULL OR sync_state != 'd' ) AND title like ?",selectionArgs,null,null);

        if(cursor == null || cursor.getCount() == 0)
        {
            if(cursor!=null)
                cursor.close();

            return null;
        }

        // toSchedules closes the cursor; this path does not close it again.
        List<Schedule> schedules = toSchedules(cursor);

        return schedules;
    }

    /**
     * Returns the first schedule with this _id, or null. Rows marked "d" are not filtered out, so
     * a soft-deleted schedule is still found here.
     */
    public Schedule findById(long id)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        List<Schedule> ret = null;

        Cursor cursor = resolver.query(countdownUri,null,"_id = " + id,null,null);
        if(cursor!=null)
        {
            if(cursor.getCount()>0) {
                ret = toSchedules(cursor);
            }
            cursor.close();
        }

        if(ret!=null && ret.size()>0)
        {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Returns the first schedule with this uuid, or null, after doubling quotes for the SQL
     * literal. Like findById, it does not exclude rows with sync state "d".
     */
    public Schedule findByUuid(String uuid)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        List<Schedule> ret = null;

        Cursor cursor = resolver.query(countdownUri,null,"uuid = '" + String.valueOf(uuid).replace("'", "''") + "'",null,null);
        if(cursor!=null)
        {
            if(cursor.getCount()>0) {
                ret = toSchedules(cursor);
            }
            cursor.close();
        }

        if(ret!=null && ret.size()>0)
        {
            return ret.get(0);
        }
        return null;
    }

    /**
     * Returns every alarm row for a schedule _id. The result is empty when there are none or the
     * query returns a null cursor. toAlarms closes the cursor.
     */
    public List<ScheduleAlarm> getAlarmsByScheduleId(Context context,long scheduleId)
    {
        List<ScheduleAlarm> scheduleAlarms = new ArrayList<ScheduleAlarm>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        Cursor cursor = contentResolver.query(alarmUri, null, "schedule_id = " + scheduleId, null, null);

        scheduleAlarms = toAlarms(cursor);
        return scheduleAlarms;
    }

    /**
     * Returns every alarm row whose schedule_uuid matches, quoting the uuid as a string literal.
     * The list is empty when nothing matches.
     */
    public List<ScheduleAlarm> getAlarmsByScheduleUuid(Context context,String uuid)
    {
        List<ScheduleAlarm> scheduleAlarms = new ArrayList<ScheduleAlarm>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        Cursor cursor = contentResolver.query(alarmUri,null,"schedule_uuid = '" + String.valueOf(uuid).replace("'", "''") + "'",null,null);

        scheduleAlarms = toAlarms(cursor);
        return scheduleAlarms;
    }

    /**
     * Returns every schedule that has a non-empty sync state. That includes rows marked "n" by
     * addSchedule and rows marked "d" by deleteById. A null cursor gives an empty list.
     */
    public List<Schedule> getPendingSync()
    {
        List<Schedule> locals = new ArrayList<Schedule>();
        if (null == resolver) {
            resolver = mContext.getContentResolver();
        }

        Cursor c = resolver.query(countdownUri, null, "sync_state != '' AND sync_state NOT NULL",
                null, null);
        if (c != null) {
            locals.addAll(toSchedules(c));
            c.close();
        }

        return locals;
    }



    /**
     * Returns every stored schedule that is not marked "d" and has a non-negative access_type.
     * These are raw rows: repeating schedules are not expanded into occurrences.
     */
    public List<Schedule> getVisibleSchedules()
    {
        List<Schedule> ret = new ArrayList<Schedule>();
        if(resolver==null) {
            resolver = mContext.getContentResolver();
        }

        String selection = "( sync_state ISNULL OR sync_state != 'd' ) AND (access_type >= 0)";
        Cursor cursor = resolver.query(countdownUri, null, selection, null,
                null);

        ret.addAll(toSchedules(cursor));

        return  ret;
    }

    /**
     * Returns the occurrences of one day. It selects one-off rows that overlap the day and
     * repeating rows that start before the day ends, then lets DailyOccurrenceExpander produce the
     * concrete occurrences inside the window.
     */
    public List<Schedule> getSchedulesOnDay(Date date)
    {
        Calendar from = Calendar.getInstance();
        from.setTime(date);

        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        // The window starts one second before midnight. For an input of 14:30, from becomes
        // 23:59:59 on the previous day and dayAfter becomes 23:59:59 on the input's day.
        // Milliseconds are not cleared, so both bounds keep the input's millisecond value.
        from.add(Calendar.SECOND, -1);

        Calendar fromDate = (Calendar) from.clone();
        Calendar dayAfter = (Calendar) from.clone();
        dayAfter.add(Calendar.DATE, 1);
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }

        List<Schedule> ret = new ArrayList<Schedule>();

        StringBuilder selectionB = new StringBuilder();

        selectionB.append("( sync_state ISNULL OR sync_state != 'd' ) AND ");
        selectionB.append( "(access_type >= 0) AND ");
        selectionB.append( "(");
        // Duration is in seconds, hence the *1000. A row starting at 09:00 with duration 3600 ends
        // at 10:00 and is kept when that end is after from. The strict comparisons with the
        // shifted bounds decide rows that touch the edges.
        selectionB.append( "( repeat_type = 0 AND start_time < " + dayAfter.getTimeInMillis() + " AND (start_time + duration*1000) > " + fromDate.getTimeInMillis() + " ) OR ");
        // Repeating rows are only filtered by start; the expander decides whether they have an
        // occurrence on this day.
        selectionB.append("(repeat_type != 0 AND start_time < " + dayAfter.getTimeInMillis() + ")");
        selectionB.append( ")");
        String selection = selectionB.toString();
        Cursor cursor = resolver.query(countdownUri, null, selection, null, null);
        ret.addAll(toSchedules(cursor));

        DailyOccurrenceExpander dailyOccurrenceExpander = new DailyOccurrenceExpander();
        // The expander works on the rows from toSchedules. Its output, not the raw rows, is
        // returned.
        List<Schedule> result = dailyOccurrenceExpander.expandBetween(ret, fromDate.getTime(), dayAfter.getTime());


        return result;
    }

    /**
     * Returns occurrences between the day of startDate and the end of endDate's day. If today
     * falls inside that window, it also returns unfinished schedules that start tomorrow or later.
     * Rows whose time repeat type is 3 get an extra copy moved to today's date, appended after
     * expansion.
     */
    public List<Schedule> getSchedulesInRange(Date startDate , Date endDate )
    {
        final Calendar from = Calendar.getInstance();
        from.setTimeInMillis(startDate.getTime());
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.add(Calendar.SECOND, -1);
        final Calendar to = Calendar.getInstance();
        to.setTimeInMillis(endDate.getTime());
        // Moving forward a day, clearing the time and stepping back one second puts to at 23:59:59
        // on endDate's own day. An endDate of 08:00 gives 23:59:59 that same day.
        to.add(Calendar.DATE, 1);

        to.set(Calendar.HOUR_OF_DAY, 0);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);
        to.add(Calendar.SECOND, -1);

        final Calendar fromDate = (Calendar) from.clone();
        final Calendar toDate = (Calendar) to.clone();

        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }

        // Today's midnight, with milliseconds cleared. It is compared with from and to below.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND,0);

        // Midnight at the start of tomorrow. It is the lower bound for the extra "unfinished
        // future" clause.
        Calendar todayFutureStart = Calendar.getInstance();
        todayFutureStart.set(Calendar.HOUR_OF_DAY, 0);
        todayFutureStart.set(Calendar.MINUTE, 0);
        todayFutureStart.set(Calendar.SECOND, 0);
        todayFutureStart.set(Calendar.MILLISECOND,0);
        todayFutureStart.add(Calendar.DATE, 1);

        List<Schedule> firstCountdownData = new ArrayList<Schedule>();
        String selection;
        // True when today's midnight is after from and not after to, meaning the range covers
        // today.
        if(today.getTime().getTime()<=to.getTime().getTime() && today.getTime().getTime()> from.getTime().getTime()) {
            // 包含今天时，同时查出今天之后未完成的日程

            StringBuilder selectionB = new StringBuilder();

            selectionB.append("( sync_state ISNULL OR sync_state != 'd' ) AND ");
            selectionB.append("(access_type >= 0) AND ");
            selectionB.append("(");
            selectionB.append("( repeat_type = 0 AND start_time < " + toDate.getTimeInMillis() + " AND (start_time + duration*1000) > " + fromDate.getTimeInMillis() + " ) OR ");
            selectionB.append("(repeat_type != 0 AND start_time < " + toDate .getTimeInMillis() + ") OR ");
            // This clause has no repeat_type condition, so it adds any row not marked completed
            // that starts from tomorrow onward, even past the end of the range.
            selectionB.append("(start_time >= " + todayFutureStart.getTimeInMillis() + " AND check_completed = 0 )");
            selectionB.append(")");
            selection = selectionB.toString();

        }
        else
        {
            StringBuilder selectionB = new StringBuilder();

            selectionB.append("( sync_state ISNULL OR sync_state != 'd' ) AND ");
            selectionB.append( "(access_type >= 0) AND ");
            selectionB.append( "(");
            selectionB.append("( repeat_type = 0 AND start_time < " + toDate.getTimeInMillis() + " AND (start_time + duration*1000) > " + fromDate.getTimeInMillis() + " ) OR ");
            selectionB.append("(repeat_type != 0 AND start_time < " + toDate.getTimeInMillis() + ")");
            selectionB.append(")");
            selection = selectionB.toString();
        }

        Cursor cursor = resolver.query(countdownUri, null, selection, null, null);
        firstCountdownData.addAll(toSchedules(cursor));
        Calendar now = Calendar.getInstance();

        // 时段循环的日程，按今天的日期补一条
        List<Schedule> extraData = new ArrayList<>();

        // The loop scans the raw rows before expansion. Rows that are null, or whose time repeat
        // type is not 3, are skipped.
        for(int i=0;i<firstCountdownData.size();i++)
        {
            Schedule countdown = firstCountdownData.get(i);
            if(countdown==null || countdown.getTimeRepeatType() != 3)
            {
                continue;
            }

            // The copy keeps every field of the row. It records the stored start as its original
            // start and then gets a new start time.
            Schedule origin = (Schedule) countdown.clone();
            origin.setOriginalStartTime(countdown.getStartTime());
            Calendar ca = Calendar.getInstance();
            ca.setTime(countdown.getStartTime());
            // Only year, month and day are replaced with today's, so the time of day is kept. A
            // row starting at 07:45 on an old day yields a copy at 07:45 today.
            ca.set(Calendar.YEAR,now.get(Calendar.YEAR));
            ca.set(Calendar.MONTH,now.get(Calendar.MONTH));
            ca.set(Calendar.DATE,now.get(Calendar.DATE));

            origin.setStartTime(ca.getTime());

            extraData.add(origin);
        }

        DailyOccurrenceExpander dailyOccurrenceExpander = new DailyOccurrenceExpander();
        // The raw rows, including those that produced a copy above, are expanded within from and
        // to.
        List<Schedule> schedules = dailyOccurrenceExpander.expandBetween(firstCountdownData, fromDate.getTime(), toDate.getTime());

        if(extraData.size()>0) {
            // The today copies are added after expansion, so they are not expanded or checked
            // against the range. They appear even when today is outside it.
            schedules.addAll(extraData);
        }
        return schedules;
    }

    /**
     * Returns stored rows, not expanded occurrences, using the unaligned startDate and endDate and
     * the reduced scheduleColumns projection. One-off rows must overlap the range, with the end
     * bound inclusive. Repeating rows need a start no later than endDate. When today's midnight
     * lies strictly between the bounds, unfinished one-off rows starting after that midnight are
     * added too, and these can include later today.
     */
    public List<Schedule> getTimedSchedulesInRange(Date startDate , Date endDate ) {

        List<Schedule> countdownInfoList = new ArrayList<Schedule>();
        if (resolver == null) {
            resolver = mContext.getContentResolver();
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND,0);

        String selection;

        if( (today.getTime().getTime()< endDate.getTime()) && (today.getTime().getTime()> startDate.getTime()) ) {
            // 包含今天时，同时查出今天之后未完成的不重复日程
            selection = "( sync_state ISNULL OR sync_state != 'd' ) AND (access_type >= 0) AND (( repeat_type = 0 AND "
                    + "start_time < " + endDate.getTime() + " AND (start_time + duration*1000) >= " + startDate.getTime()
                    + " ) OR (repeat_type != 0 AND start_time <= " + endDate.getTime() + ")"
                    + " OR (start_time > " + today.getTimeInMillis() +" AND check_completed = 0 AND repeat_type = 0))";
        }
        else{
            selection = "( sync_state ISNULL OR sync_state != 'd' ) AND (access_type >= 0) AND (( repeat_type = 0 AND "
                    + "start_time < " + endDate.getTime() + " AND (start_time + duration*1000) >= " + startDate.getTime()
                    + " ) OR (repeat_type != 0 AND start_time <= " + endDate.getTime() + "))";
        }

        Cursor cursor = resolver.query(countdownUri, scheduleColumns, selection, null,
                null);

        countdownInfoList.addAll(toSchedules(cursor));

        return countdownInfoList;
    }

    /**
     * Deletes the schedule with this id. It is looked up first so its uuid is known for the alarm
     * delete; if it is not found, nothing happens. With an account, the row is kept and marked "d"
     * with a new modified time. The "d" filters then hide it and getPendingSync still returns it.
     * Without an account, the row is deleted outright.
     */
    public void deleteById(long id)
    {
        if(resolver==null)
            resolver = mContext.getContentResolver();

        Schedule schedule = findById(id);
        if(schedule==null)
            return ;

        int result = -1;
        if(new CalendarPreferences(mContext).isHasAccount())
        {
            // 标记为删除状态
            schedule.setModified(Calendar.getInstance().getTimeInMillis());
            ContentValues values = new ContentValues();
            values.put("sync_state", "d");
            values.put("modified", schedule.getModified());

            result = resolver.update(countdownUri, values, "_id = " + id,null);
        }
        else // 没有账号时直接删除
        {
            result = resolver.delete(countdownUri, "_id = " + id, null);
        }


        // Alarms are removed and the update broadcast sent only when the update or delete changed
        // at least one row.
        if(result > 0) {

            // delete sub alarms
            Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
            // Matched by uuid: schedule and countdown rows share schedule_alarm and their ids overlap.
            resolver.delete(alarmUri, "schedule_uuid = ?", new String[]{String.valueOf(schedule.getUuid())});

            Intent intent = new Intent("com.rallevel.calendar.action.schedule.update");
            // This broadcast is limited to the app's own package. It is sent once, with no
            // separate copy for the widget receiver.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Deletes every alarm row whose schedule_uuid matches, with quotes doubled for the SQL
     * literal. A null uuid becomes the text "null".
     */
    public void deleteAlarmsByScheduleUuid(Context context,String uuid)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri alarmUri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
        contentResolver.delete(alarmUri,"schedule_uuid = '" + String.valueOf(uuid).replace("'", "''") + "'" , null);

    }

    /**
     * Runs on the calling thread. First the AlarmScheduler sets alarms for this schedule, then the
     * static refreshAlarms is called with the context. Use rescheduleAlarmsAsync to keep this off
     * the caller's thread.
     */
    public void rescheduleAlarms(Schedule schedule, Context context) {
        AlarmScheduler as = new AlarmScheduler();
        as.setAlarms(context, schedule);

        AlarmScheduler.refreshAlarms(context); //启动
    }

    /**
     * Updates the row by _id and, only when at least one row changed, broadcasts the update twice.
     * The second copy is addressed to the widget receiver, as in addSchedule.
     */
    public void updateAndNotify(Schedule schedule) {
        int result = updateById(schedule);
        if(result > 0) {
            Intent intent = new Intent("com.rallevel.calendar.action.schedule.update");
            mContext.sendBroadcast(intent);

            intent.setComponent(new ComponentName(mContext,
                    "com.rallevel.calendar.receiver.WidgetReceiver"));
            mContext.sendBroadcast(intent);
        }
    }
}
