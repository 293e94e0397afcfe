/*
 * Stores a holiday version number and arbitrary boolean flags under caller-chosen keys in
 * "life_info_preferences", opened with MODE_MULTI_PROCESS and written with commit.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class LifeInfoPreferences {
	private SharedPreferences prefs;

	public LifeInfoPreferences(Context context) {
		prefs = context.getSharedPreferences("life_info_preferences", Context.MODE_MULTI_PROCESS);
	}

	public int getHolidayVersion() {
		// Returns 0 until setHolidayVersion stores a value.
		return prefs.getInt("holiday_version", 0);
	}

	public void setFlag(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void setHolidayVersion(int holidayVersion) {
		prefs.edit().putInt("holiday_version", holidayVersion).commit();
	}
}
