package com.rallevel.calendar.scheduledata;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed "extension" column of a schedule or countdown: the fields that have no column of
 * their own (reminder minutes, colour, category, kind, flags, completed and excluded dates).
 */
public class Extension implements Cloneable {
    /** Reminder offsets in minutes before the start. */
    private List<Integer> alarms = new ArrayList<>();
    /** "#rrggbb". */
    private String color;
    private String category;
    /** 91/92 linked to the schedule parentUuid, 95 without a complete button, 15 countdown. */
    private int type;
    private String parentUuid;
    /** 0/2/3; 3 shows as a countdown. */
    private int displayMode;
    /** 3: a time slot repeated every day. */
    private int timeRepeatType;
    private int priority;
    private boolean marked;
    private boolean abandoned;
    private boolean pending;
    private boolean alarmEnabled;
    private boolean showInList;
    /** Minutes the stored time zone differs from the device's. */
    private int timeOffset;
    /** Start days (ms) of occurrences marked complete one by one. */
    private List<Long> completedDates = new ArrayList<>();
    /** Start days (ms) of occurrences deleted one by one. */
    private List<Long> excludedDates = new ArrayList<>();

    public List<Integer> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<Integer> alarms) {
        this.alarms = alarms;
    }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getType() { return type; }
    public String getParentUuid() { return parentUuid; }
    public int getDisplayMode() { return displayMode; }
    public int getTimeRepeatType() { return timeRepeatType; }
    public int getPriority() { return priority; }
    public boolean isMarked() { return marked; }
    public void setMarked(boolean marked) { this.marked = marked; }
    public boolean isAbandoned() { return abandoned; }
    public void setAbandoned(boolean abandoned) { this.abandoned = abandoned; }
    public boolean isPending() { return pending; }
    public void setAlarmEnabled(boolean alarmEnabled) { this.alarmEnabled = alarmEnabled; }
    public void setShowInList(boolean showInList) { this.showInList = showInList; }
    public void setTimeOffset(int timeOffset) { this.timeOffset = timeOffset; }

    public List<Long> getCompletedDates() {
        if (completedDates == null) {
            completedDates = new ArrayList<>();
        }
        return completedDates;
    }

    public List<Long> getExcludedDates() {
        if (excludedDates == null) {
            excludedDates = new ArrayList<>();
        }
        return excludedDates;
    }

    public Extension copy() {
        try {
            Extension e = (Extension) super.clone();
            e.alarms = alarms == null ? null : new ArrayList<>(alarms);
            e.completedDates = new ArrayList<>(getCompletedDates());
            e.excludedDates = new ArrayList<>(getExcludedDates());
            return e;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
