/*
 * A card that groups a list of ReminderItem entries. Each entry holds a label, a summary, a time
 * and a launch intent.
 */
package com.rallevel.calendar.cards;

import android.content.Intent;

import java.util.Date;
import java.util.List;

public class ReminderInfo extends BaseInfo{
	
	public static class ReminderItem {
		String label;
		String summary;
		/**
		 * The Date object is kept by reference, so changing the Date passed to setTime also
		 * changes the stored time.
		 */
		Date time;
		Intent intent;

		public Date getTime() {
			return time;
		}

		public String getSummary() {
			return summary;
		}

		public Intent getIntent() {
			return intent;
		}

		public String getLabel() {
			return label;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	/**
	 * null until setItems is called; the list is stored and returned without being copied.
	 */
	List<ReminderItem> items;

	public List<ReminderItem> getItems() {
		return items;
	}

	public void setItems(List<ReminderItem> items) {
		this.items = items;
	}
}
