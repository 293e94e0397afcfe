/*
 * A detail card that holds a title, summary, launch intent, URL, subheading, location and note.
 * Its subheading is a separate field from the subtitle inherited from BaseInfo.
 */
package com.rallevel.calendar.cards;

import android.content.Intent;

public class DetailInfo extends BaseInfo{
	String title;
	 
	String summary;
	
	Intent intent;
	
	String url;
	
	String subheading;
	
	String location;

	String note;

	public void setNote(String note) {
		this.note = note;
	}

	public void setSubheading(String subheading) {
		this.subheading = subheading;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUrl() {
		return url;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getSubheading() {
		return subheading;
	}

	public String getLocation() {
		return location;
	}
	/**
	 * Stores nothing, so the tag cannot be read back from this object.
	 */
	public void setTag(String s){
		
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
