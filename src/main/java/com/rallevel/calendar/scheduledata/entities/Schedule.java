/*
 * Models one row of the schedule or countdown table and adds the repeat-rule fields it inherits.
 * Columns with no field of their own sit in an Extension. getExtension recreates that Extension
 * when it is null, so the delegating accessors never see null. Completed and excluded occurrences
 * are stored as lists of local-midnight millisecond keys made by dayOf, so every time within a day
 * maps to the same key. Transient display fields are left out of default Gson sync JSON, but
 * parcels include them through PARCEL_GSON. Equality is object identity.
 */
package com.rallevel.calendar.scheduledata.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.rallevel.calendar.scheduledata.Extension;
import com.rallevel.calendar.scheduledata.RepeatRule;

import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A schedule (table schedule) or a countdown (table countdown): both tables have the same columns.
 * Fields without a column live in {@link Extension}. Serialised by Gson for sync, so the field
 * names are the sync format's keys.
 */
public class Schedule extends RepeatRule implements Parcelable {
    private long id;
    private String uuid;
    private String title;
    private String description;
    private String location;
    private String url;
    private boolean allDay;
    private boolean completed;
    private boolean repeatFinished;
    private boolean needCheckedRepeat;
    private String repeatWeekno;
    private String repeatYearday;
    private String timeZone;
    /** Below 0 hides the row. */
    private int accessType;
    private boolean statusBusy;
    private int ownerId;
    private long created;
    private long modified;
    /** '' synced, "n" new, "u" updated, "d" deleted. */
    private String syncState;
    /**
     * Gson builds objects with the no-arg constructor, so this default survives when the JSON has
     * no extension key; only an explicit JSON null clears it.
     */
    private Extension extension = new Extension();
    private String serverUuid;
    private long calendarId;
    private int countdown;
    private boolean countBackwards;
    /** "S" solar, "L" lunar. */
    private String calendarType;
    /**
     * Keeps -1 when a deserialized JSON object has no devId key, because the initializer runs
     * before Gson fills the fields.
     */
    private long devId = -1;
    private long serverUpdateTime;

    /**
     * Default Gson skips transient fields, so done and saved never reach the sync JSON.
     */
    private transient boolean done;
    private transient boolean saved;
    /** A copy for a middle day of an occurrence spanning several days. */
    private transient boolean continued;
    /** Countdown: the day counted to. */
    private transient Date targetDate;
    /** Missed-reminder list: when the reminder rang. */
    private transient Date alarmTime;

    public Schedule() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public boolean isRepeatFinished() { return repeatFinished; }
    public void setRepeatFinished(boolean repeatFinished) { this.repeatFinished = repeatFinished; }
    public boolean isNeedCheckedRepeat() { return needCheckedRepeat; }
    public void setNeedCheckedRepeat(boolean needCheckedRepeat) { this.needCheckedRepeat = needCheckedRepeat; }
    public String getRepeatWeekno() { return repeatWeekno; }
    public void setRepeatWeekno(String repeatWeekno) { this.repeatWeekno = repeatWeekno; }
    public String getRepeatYearday() { return repeatYearday; }
    public void setRepeatYearday(String repeatYearday) { this.repeatYearday = repeatYearday; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public int getAccessType() { return accessType; }
    public void setAccessType(int accessType) { this.accessType = accessType; }
    public boolean isStatusBusy() { return statusBusy; }
    public void setStatusBusy(boolean statusBusy) { this.statusBusy = statusBusy; }
    public int getOwnerId() { return ownerId; }
    public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
    public long getModified() { return modified; }
    public void setModified(long modified) { this.modified = modified; }
    public String getSyncState() { return syncState; }
    public void setSyncState(String syncState) { this.syncState = syncState; }
    /**
     * Lazily rebuilt because setExtension or JSON can leave it null; every delegating accessor
     * below goes through here.
     */
    public Extension getExtension() {
        if (extension == null) {
            extension = new Extension();
        }
        return extension;
    }
    public void setExtension(Extension extension) { this.extension = extension; }
    public String getServerUuid() { return serverUuid; }
    public void setServerUuid(String serverUuid) { this.serverUuid = serverUuid; }
    public long getCalendarId() { return calendarId; }
    public void setCalendarId(long calendarId) { this.calendarId = calendarId; }
    public int getCountdown() { return countdown; }
    public void setCountdown(int countdown) { this.countdown = countdown; }
    public boolean isCountBackwards() { return countBackwards; }
    public void setCountBackwards(boolean countBackwards) { this.countBackwards = countBackwards; }
    public String getCalendarType() { return calendarType; }
    public void setCalendarType(String calendarType) { this.calendarType = calendarType; }
    public long getDevId() { return devId; }
    public void setDevId(long devId) { this.devId = devId; }
    public long getServerUpdateTime() { return serverUpdateTime; }

    /**
     * The delegates read and write the Extension instance, so changes are stored in the extension
     * and not in a column field of this class.
     */
    public int getType() { return getExtension().getType(); }
    public String getParentUuid() { return getExtension().getParentUuid(); }
    public String getColor() { return getExtension().getColor(); }
    public void setColor(String color) { getExtension().setColor(color); }
    public String getCategory() { return getExtension().getCategory(); }
    public void setCategory(String category) { getExtension().setCategory(category); }
    public int getDisplayMode() { return getExtension().getDisplayMode(); }
    public int getTimeRepeatType() { return getExtension().getTimeRepeatType(); }
    public int getPriority() { return getExtension().getPriority(); }
    public boolean isMarked() { return getExtension().isMarked(); }
    public void setMarked(boolean marked) { getExtension().setMarked(marked); }
    public boolean isAbandoned() { return getExtension().isAbandoned(); }
    public void clearAbandoned() { getExtension().setAbandoned(false); }
    public boolean isPending() { return getExtension().isPending(); }
    public void setAlarmEnabled(boolean enabled) { getExtension().setAlarmEnabled(enabled); }
    public void setShowInList(boolean show) { getExtension().setShowInList(show); }
    public void setTimeOffset(int offset) { getExtension().setTimeOffset(offset); }

    /** When the earliest reminder of the start rings (ms), 0 without reminders. */
    public long getReminderTime() {
        // A null list, an empty list or a missing start all return 0 rather than throwing.
        List<Integer> alarms = getExtension().getAlarms();
        if (alarms == null || alarms.isEmpty() || startTime == null) {
            return 0;
        }
        // The largest minutes-before value gives the earliest ring, e.g. start 10:00 with alarms
        // [5, 30] gives 9:30. The int is multiplied by 60000L, so the product is computed as a
        // long.
        return startTime.getTime() - java.util.Collections.max(alarms) * 60000L;
    }

    /**
     * Uses the default time zone at call time, so 08:00 and 23:59 on one day both give that day's
     * local midnight.
     */
    private static long dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whether the occurrence on that day was marked complete on its own. */
    public boolean isCompletedOn(Date date) { return getExtension().getCompletedDates().contains(dayOf(date)); }
    /**
     * The contains check keeps each day key at most once in the list.
     */
    public void addCompletedDate(Date date) {
        if (!isCompletedOn(date)) {
            getExtension().getCompletedDates().add(dayOf(date));
        }
    }
    /**
     * The long key is boxed to Long, so List.remove(Object) removes by value, not by index.
     */
    public void removeCompletedDate(Date date) { getExtension().getCompletedDates().remove(dayOf(date)); }
    public void clearCompletedDates() { getExtension().getCompletedDates().clear(); }
    public List<Long> getCompletedDates() { return getExtension().getCompletedDates(); }
    /** Whether the occurrence on that day was deleted on its own. */
    public boolean isExcluded(Date date) { return getExtension().getExcludedDates().contains(dayOf(date)); }
    /**
     * Like addCompletedDate, this adds a day key only when it is not already present.
     */
    public void addExcludedDate(Date date) {
        if (!isExcluded(date)) {
            getExtension().getExcludedDates().add(dayOf(date));
        }
    }

    /** 3 when the time is already past `now`, else 1. */
    public int getTimeState(Date time, Date now) {
        // A null time counts as not past and gives 1.
        return time != null && time.before(now) ? 3 : 1;
    }

    public boolean isDone() { return done; }
    public void setDone(boolean done) { this.done = done; }
    public void setSaved(boolean saved) { this.saved = saved; }
    public void setContinued(boolean continued) { this.continued = continued; }
    public Date getTargetDate() { return targetDate; }
    public void setTargetDate(Date targetDate) { this.targetDate = targetDate; }
    /** When the reminder rang; the start when not known. */
    public Date getAlarmTime() { return alarmTime != null ? alarmTime : getStartTime(); }
    public void setAlarmTime(Date alarmTime) { this.alarmTime = alarmTime; }

    @Override
    public Object clone() {
        // Replaces the extension reference taken from super.clone with extension.copy(), and a
        // null extension stays null.
        Schedule s = (Schedule) super.clone();
        s.extension = extension == null ? null : extension.copy();
        return s;
    }

    /** Two schedule objects are the same only when they are one object. */
    @Override
    public boolean equals(Object o) {
        // Two rows with the same id are unequal, so lists and sets match only the same instance.
        return this == o;
    }

    @Override
    public int hashCode() {
        // Kept consistent with identity equals, so hash-based collections also group by instance.
        return System.identityHashCode(this);
    }

    /** Parcels carry every field, the transient display fields included. */
    private static final Gson PARCEL_GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, t, c) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> new Date(json.getAsLong()))
            .create();

    /**
     * Returns 0 because the parcel holds only a string, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object, transient fields included and dates as epoch milliseconds, as
        // one JSON string. createFromParcel reads that single string back.
        dest.writeString(PARCEL_GSON.toJson(this));
    }

    /**
     * Uses the same PARCEL_GSON as writeToParcel, so any field written to a parcel is restored
     * under the same name.
     */
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return PARCEL_GSON.fromJson(source.readString(), Schedule.class);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
