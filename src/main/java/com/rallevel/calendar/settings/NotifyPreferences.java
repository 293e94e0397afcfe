/*
 * Stores two notification toggles, weather and week calendar, in "notify_preference". Both default
 * to true and both are written with commit.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifyPreferences {
	/**
	 * Unlike the other preference classes, this field is public, so outside code can read or edit
	 * the same file directly.
	 */
	public SharedPreferences prefs;

	public NotifyPreferences(Context context) {
		this.prefs = context.getSharedPreferences("notify_preference", Context.MODE_PRIVATE);
	}

	public boolean isNotifyWeather() {
		return this.prefs.getBoolean("notify_weather", true);
	}

	public boolean isNotifyWeekCalendar() {
		return this.prefs.getBoolean("notify_week_calendar", true);
	}

	public void setNotifyWeather(boolean notifyWeather) {
		this.prefs.edit().putBoolean("notify_weather", notifyWeather).commit();
	}

	public void setNotifyWeekCalendar(boolean notifyWeekCalendar) {
		this.prefs.edit().putBoolean("notify_week_calendar", notifyWeekCalendar).commit();

	}
}
