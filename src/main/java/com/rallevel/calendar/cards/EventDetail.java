/*
 * A detailed event record made of many text fields, a priority, lunar, solar, date and time text,
 * a launch intent, an age, a count of days left and two flags. The accessors only store and return
 * values, with no validation. Until they are set, the int fields are 0, the booleans are false and
 * the object fields are null.
 */
package com.rallevel.calendar.cards;

import android.content.Intent;

public class EventDetail extends BaseInfo {
	/**
	 * Separate from BaseInfo.name, so getTitle and getName can return different values.
	 */
	String title;

	String summary;

	String subject;

	/**
	 * No range is enforced; an unset priority reads as 0.
	 */
	int priority;

	String lunarText;

	String solarText;

	String dateText;

	String url;

	String category;

	String owner;

	String imageUrl;

	String extra;

	String notes;

	String hint;

	String location;

	/**
	 * The same Intent object is kept and returned, so a change made through either reference is
	 * seen by both.
	 */
	Intent intent;

	/**
	 * Plain stored number; nothing here derives it or checks that it is not negative.
	 */
	int age;

	/**
	 * Read through getLeftDays and written through setLeftDays, with no check on its value.
	 */
	int leftDays;

	String timeText;

	/**
	 * active and enabled are independent flags; setting one never changes the other.
	 */
	boolean active;

	boolean enabled;

	public String getSolarText() {
		return solarText;
	}

	public String getLunarText() {
		return lunarText;
	}

	public String getTimeText() {
		return timeText;
	}

	public int getAge() {
		return age;
	}

	public String getDateText() {
		return dateText;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getLocation() {
		return location;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setSolarText(String solarText) {
		this.solarText = solarText;
	}

	public void setLunarText(String lunarText) {
		this.lunarText = lunarText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getSubject() {
		return subject;
	}

	public int getPriority() {
		return priority;
	}

	public String getUrl() {
		return url;
	}

	public String getCategory() {
		return category;
	}

	public String getOwner() {
		return owner;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLeftDays() {
		return leftDays;
	}

	public String getExtra() {
		return extra;
	}

	public String getNotes() {
		return notes;
	}

	public String getHint() {
		return hint;
	}

	public void setLeftDays(int leftDays) {
		this.leftDays = leftDays;
	}

}
