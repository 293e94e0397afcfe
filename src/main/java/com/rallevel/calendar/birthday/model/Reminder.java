/*
 * Gson-mapped reminder tied to a birthday and ordered by how many minutes before the event it
 * fires. It carries two separate id fields. equals and hashCode use the same four fields and leave
 * out uuid and nextAlarm.
 */
package com.rallevel.calendar.birthday.model;

import com.google.gson.annotations.SerializedName;

public class Reminder implements Cloneable, Comparable<Object> {
    /**
     * JSON "id" lands in this field, which getId and setId use. JSON "alarmId" lands in alarmId2,
     * which getAlarmId and setAlarmId use.
     */
    @SerializedName("id")
    private long alarmId;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("birthdayId")
    private long birthdayId;
    @SerializedName("alarmId")
    private long alarmId2;
    @SerializedName("beforeMinutes")
    private long beforeMinutes;
    @SerializedName("nextAlarm")
    private long nextAlarm; // 下次开始提醒的时间


    public long getAlarmId() {
        return alarmId2;
    }

    public long getBeforeMinutes() {
        return beforeMinutes;
    }

    public long getBirthdayId() {
        return birthdayId;
    }

    /**
     * Returns null only if super.clone throws, which Cloneable rules out for this class.
     */
    public Object clone() {
        Reminder reminder = null;

        try {
            reminder = (Reminder) super.clone();
            reminder.nextAlarm = this.nextAlarm;
            return reminder;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return reminder;
    }

    /**
     * Sorts ascending by beforeMinutes: 10 compared with 30 gives -20. A non-Reminder argument
     * throws ClassCastException.
     */
    public int compareTo(Object obj) {
        Reminder reminder = (Reminder) obj;
        return (int) (this.beforeMinutes - reminder.beforeMinutes);
    }

    public long getId() {
        return alarmId;
    }

    public long getNextAlarm() {
        return nextAlarm;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && obj.getClass().equals(Reminder.class)) {
                Reminder other = (Reminder) obj;
                return other.alarmId == this.alarmId
                        && other.birthdayId == this.birthdayId
                        && other.alarmId2 == this.alarmId2
                        && other.beforeMinutes == this.beforeMinutes;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Uses the same four fields as equals, each long folded to 32 bits by XOR of its halves.
     */
    public int hashCode() {
        int result = (int) (alarmId ^ (alarmId >>> 32));
        result = 31 * result + (int) (birthdayId ^ (birthdayId >>> 32));
        result = 31 * result + (int) (alarmId2 ^ (alarmId2 >>> 32));
        result = 31 * result + (int) (beforeMinutes ^ (beforeMinutes >>> 32));
        return result;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAlarmId(long alarmId) {
        alarmId2 = alarmId;
    }

    public void setBeforeMinutes(long beforeMinutes) {
        // The value is narrowed to int before being stored, so only values within int range are
        // kept unchanged.
        this.beforeMinutes = (int) beforeMinutes;
    }

    public void setBirthdayId(long birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setId(long alarmId) {
        this.alarmId = alarmId;
    }

    public void setNextAlarm(long nextAlarm) {
        this.nextAlarm = nextAlarm;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
