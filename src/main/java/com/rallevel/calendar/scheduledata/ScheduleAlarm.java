/*
 * Holds one reminder row of a schedule: the schedule it belongs to, how many minutes before an
 * occurrence it rings, and the pending ring time with the occurrence start it serves. Every member
 * is a plain accessor except the three trailing getters, which return 0 whatever the object holds.
 */
package com.rallevel.calendar.scheduledata;

import java.io.Serializable;
import java.util.Date;

/**
 * One schedule_alarm row: a reminder some minutes before an occurrence of a schedule.
 */
public class ScheduleAlarm implements Serializable {
    /**
     * Public as well as exposed through getId and setId, so code can read or write it either way.
     */
    public long id;
    private Date created;
    private Date modified;
    private String syncState;
    private long scheduleId;
    private long userId;
    private long alarmId;
    private String scheduleUuid;
    /**
     * The lead time in minutes that nextAlarm and scheduleTime are read together with; the class
     * itself does no arithmetic on it.
     */
    private int beforeMinutes;
    /** When the reminder rings next; 0 when nothing is pending. */
    private Date nextAlarm;
    /** Start of the occurrence the next reminder is for. */
    private Date scheduleTime;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }
    public Date getModified() { return modified; }
    public void setModified(Date modified) { this.modified = modified; }
    public String getSyncState() { return syncState; }
    public void setSyncState(String syncState) { this.syncState = syncState; }
    public long getScheduleId() { return scheduleId; }
    public void setScheduleId(long scheduleId) { this.scheduleId = scheduleId; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getAlarmId() { return alarmId; }
    public void setAlarmId(long alarmId) { this.alarmId = alarmId; }
    public String getScheduleUuid() { return scheduleUuid; }
    public void setScheduleUuid(String scheduleUuid) { this.scheduleUuid = scheduleUuid; }
    public int getBeforeMinutes() { return beforeMinutes; }
    public void setBeforeMinutes(int beforeMinutes) { this.beforeMinutes = beforeMinutes; }
    public Date getNextAlarm() { return nextAlarm; }
    public void setNextAlarm(Date nextAlarm) { this.nextAlarm = nextAlarm; }
    public Date getScheduleTime() { return scheduleTime; }
    public void setScheduleTime(Date scheduleTime) { this.scheduleTime = scheduleTime; }

    // Not kept per row: the alert's Reminder ignores them.
    public long getIntervalMillis() { return 0; }
    /**
     * Like getIntervalMillis, this returns a constant 0 and does not depend on any field, so
     * setting fields never changes it.
     */
    public long getSnoozeMillis() { return 0; }
    public long getDurationMillis() { return 0; }
}
