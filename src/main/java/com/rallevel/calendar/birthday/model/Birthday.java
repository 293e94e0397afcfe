/*
 * Gson-mapped record of one birthday entry and its reminders; each field's JSON key comes from its
 * @SerializedName and may differ from the field name. equals compares ids, text fields, date parts
 * and reminder lists. hashCode draws only on fields that equals also compares, so equal objects
 * hash alike. clone returns a copy with its own list of cloned Reminder objects.
 */
package com.rallevel.calendar.birthday.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Birthday implements Cloneable {
    @SerializedName("id")
    private long id = 0L;
    @SerializedName("uuid")
    private String uuid = "";
    @SerializedName("name")
    private String name = "";
    /**
     * The JSON key differs from the field name here, as it does at "remindTag", "isIgnoreYear" and
     * "isMenorial". Renaming a field keeps the wire format, but editing an annotation changes it.
     */
    @SerializedName("isLunar")
    private String lunar = "S";
    /**
     * This list is public, is left out of equals and is not rebuilt by clone, so a clone shares it
     * with its source.
     */
    @SerializedName("alarmList")
    public List<Integer> alarmList = new ArrayList<>();
    @SerializedName("birthdayTime")
    private long birthdayTime;
    @SerializedName("remindTag")
    private List<Reminder> reminders = new ArrayList<>();
    @SerializedName("note")
    private String note = ""; // 内容，也叫 备注
    @SerializedName("createdTime")
    private long createdTime;
    @SerializedName("modifiedTime")
    private long modifiedTime;
    @SerializedName("syncState")
    private String syncState = "n";
    @SerializedName("isIgnoreYear")
    private int ignoreYear = 0;
    @SerializedName("leftDay")
    private int leftDay = 0;
    @SerializedName("ownerId")
    private long ownerId = 0L;
    @SerializedName("mobile")
    private String mobile = "";
    /**
     * Gson builds objects through the default constructor, so a key missing from the JSON keeps
     * its initial value here, such as sex 2, lunar "S" and syncState "n".
     */
    @SerializedName("sex")
    private int sex = 2;
    @SerializedName("year")
    private int year = 0;
    @SerializedName("month")
    private int month = 0;
    @SerializedName("day")
    private int day = 0;
    @SerializedName("isMenorial")
    private int memorial = 0;
    /**
     * devId and serverUpdateTime start at -1. Together with birthdayTime, createdTime and
     * modifiedTime, they play no part in equals.
     */
    @SerializedName("devID")
    public long devId = -1L;
    @SerializedName("serverUpdateTime")
    public long serverUpdateTime = -1L;


    public List<Integer> getAlarmList() {
        return alarmList;
    }

    public long getBirthdayTime() {
        return birthdayTime;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getDay() {
        return day;
    }

    public long getDevId() {
        return devId;
    }

    /**
     * Only an object of exactly the Birthday class can match. Comparing reminders sorts both
     * objects' lists in place, so calling equals can reorder the getReminders() list on either
     * side.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && obj.getClass().equals(Birthday.class)) {
                Birthday other = (Birthday) obj;
                return this.id == other.getId() &&
                        this.equalsNullable(this.uuid, other.getUuid()) &&
                        this.equalsNullable(this.name, other.getName()) &&
                        this.equalsNullable(this.lunar, other.getLunar()) &&
                        sameReminders(this.reminders, other.getReminders()) &&
                        this.equalsNullable(this.note, other.getNote()) &&
                        this.equalsNullable(this.syncState, other.getSyncState()) &&
                        this.ignoreYear == other.getIgnoreYear() &&
                        this.leftDay == other.getLeftDay() &&
                        this.ownerId == other.getOwnerId() &&
                        this.equalsNullable(this.mobile, other.getMobile()) &&
                        this.sex == other.getSex() &&
                        this.year == other.getYear() &&
                        this.month == other.getMonth() &&
                        this.day == other.getDay() &&
                        this.memorial == other.getMemorial();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds the 64-bit id to 32 bits by XOR of its halves, then mixes in uuid, name, year,
        // month and day with the multiplier 31; a null string counts as 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + year;
        result = 31 * result + month;
        result = 31 * result + day;
        return result;
    }

    /**
     * Returns true when both strings are null or when s1.equals(s2); one null and one non-null
     * gives false.
     */
    private boolean equalsNullable(String s1, String s2) {
        boolean bothNull = s1 == null && s2 == null;
        if (s1 != null && s1.equals(s2)) {
            bothNull = true;
        }

        return bothNull;
    }

    /**
     * Both lists must be non-null and sortable in place, and a size difference returns false
     * before any sorting. Sorting by beforeMinutes lets the same reminders in different orders
     * compare equal: [30,10] and [10,30] both become [10,30].
     */
    private static boolean sameReminders(List<Reminder> r1, List<Reminder> r2) {
        if (r1.size() != r2.size()) {
            return false;
        } else {
            Collections.sort(r1);
            Collections.sort(r2);

            for (int i = 0; i < r1.size(); ++i) {
                if (!r1.get(i).equals(r2.get(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public long getId() {
        return id;
    }

    public int getIgnoreYear() {
        return ignoreYear;
    }

    public String getLunar() {
        return lunar;
    }

    public int getMemorial() {
        return memorial;
    }

    public int getLeftDay() {
        return this.leftDay;
    }

    public String getMobile() {
        return mobile;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public int getSex() {
        return sex;
    }

    public String getSyncState() {
        return syncState;
    }

    public String getUuid() {
        return uuid;
    }

    public int getYear() {
        return year;
    }

    public void setAlarmList(List<Integer> alarmList) {
        this.alarmList = alarmList;
    }

    public void setBirthdayTime(long birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public Object clone() {
        try {
            // super.clone copies each field by value or reference. Only reminders is then swapped
            // for a fresh list of cloned entries, so editing the clone's reminders leaves the
            // source's untouched.
            Birthday clone = (Birthday) super.clone();
            clone.birthdayTime = this.birthdayTime;
            clone.createdTime = this.createdTime;
            clone.modifiedTime = this.modifiedTime;
            clone.reminders = new ArrayList<>();

            for (Reminder r : this.reminders) {
                Reminder r1 = (Reminder) r.clone();
                clone.reminders.add(r1);
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDevId(long devId) {
        this.devId = devId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIgnoreYear(int ignoreYear) {
        this.ignoreYear = ignoreYear;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public void setMemorial(int memorial) {
        this.memorial = memorial;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Stores the given list as is; equals later sorts it in place, so the list must be mutable.
     */
    public void setReminders(List<Reminder> reminders) {
        this.reminders = reminders;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSyncState(String syncState) {
        this.syncState = syncState;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
