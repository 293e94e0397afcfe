/*
 * Keeps the default alarm time and the chosen alert ringtone's name and path in the private
 * "alarm" preferences file, and writes each value with commit, which finishes the disk write
 * before returning.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevel.calendar.R;

public class AlarmPrefs {
	private SharedPreferences prefs;
	/**
	 * The context is kept so that getAlertRingName can load the default ringtone name from string
	 * resources each time it is read.
	 */
	private Context context;

	public AlarmPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
	}

	public int getDefaultTime() {
		// Returns 32400 until setDefaultTime stores a value.
		return prefs.getInt("default_time", 32400);
	}
	public String getAlertRingName() {
		String str = prefs.getString("alert_ring_name", context.getString(R.string.alarm_default_ring));
		// A stored empty name is treated the same as a missing key, so both fall back to the
		// resource default.
		if (str.equals(""))
			str = context.getString(R.string.alarm_default_ring);
		return str;
	}

	public String getAlertRingPath() {
		return prefs.getString("alert_ring_path", "");
	}

	public void setDefaultTime(int defaultTime) {
		prefs.edit().putInt("default_time", defaultTime).commit();
	}

	public void setAlertRingName(String alertRingName) {
		prefs.edit().putString("alert_ring_name", alertRingName).commit();
	}

	public void setAlertRingPath(String alertRingPath) {
		prefs.edit().putString("alert_ring_path", alertRingPath).commit();
	}
}
