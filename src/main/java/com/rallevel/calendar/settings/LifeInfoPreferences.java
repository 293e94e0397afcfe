package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class LifeInfoPreferences {
	private SharedPreferences prefs;

	public LifeInfoPreferences(Context paramContext) {
		// Mode 4 is Context.MODE_MULTI_PROCESS.
		prefs = paramContext.getSharedPreferences("life_info_preferences", 4);
	}

	public int getHolidayVersion() {
		return prefs.getInt("holiday_version", 0);
	}

	/**
	 * Writes any key into this same file. A flag named "holiday_version" would make
	 * getHolidayVersion throw ClassCastException.
	 */
	public void setFlag(String paramString, boolean paramBoolean) {
		prefs.edit().putBoolean(paramString, paramBoolean).commit();
	}

	public void setHolidayVersion(int paramInt) {
		prefs.edit().putInt("holiday_version", paramInt).commit();
	}
}
