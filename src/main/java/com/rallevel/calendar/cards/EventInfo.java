package com.rallevel.calendar.cards;

import java.util.List;

/**
 * An event card that holds start and end times, a label, a tag, a location, a list of reminders, a
 * kind, a count and an all-day flag, which starts false. Its subtitle accessors use a separate
 * subtitle2 field.
 */
public class EventInfo extends BaseInfo {
	long startTime;
	long endTime;
	String label;
	String tag;
	String location;
	/**
	 * setSubtitle and the overriding getSubtitle both use this field, so the inherited
	 * BaseInfo.subtitle field is never written through them.
	 */
	String subtitle2;
	/**
	 * The list is stored by reference, so changes made by the caller after setReminders are
	 * visible here.
	 */
	List<BaseInfo> reminders;
	/**
	 * kind has no setter, so it stays 0 unless package code assigns it directly.
	 */
	int kind;
	int count;
	boolean allDay = false;

	public void setSubtitle(String subtitle) {
		this.subtitle2 = subtitle;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setReminders(List<BaseInfo> reminders) {
		this.reminders = reminders;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getSubtitle() {
		return subtitle2;
	}

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}

	public String getTag() {
		return tag;
	}

	public List<BaseInfo> getReminders() {
		return reminders;
	}

	public int getKind() {
		return kind;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getLocation() {
		return location;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	/**
	 * Stores nothing, so selection state is not kept in this object.
	 */
	public void setSelected(boolean b) {

	}

	/**
	 * Stores nothing, so expansion state is not kept in this object.
	 */
	public void setExpanded(boolean b) {

	}

}
