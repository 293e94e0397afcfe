/*
 * Keeps alarm statistics in shared preferences: a count of registered alarms, per-source firing
 * counters and the latest registered time, each write also setting data_changed to true.
 */
package com.rallevel.calendar.alarm;

import android.content.Context;
import android.content.SharedPreferences;

public class AlarmStrategyPrefs
{
	SharedPreferences prefs;

	public AlarmStrategyPrefs(Context context)
	{
		// MODE_MULTI_PROCESS makes other processes reload the file, and commit writes
		// synchronously, so values are stored when each call returns.
		prefs = context.getSharedPreferences("mixed_alarm_strategy_pref",
				Context.MODE_MULTI_PROCESS);
	}

	public void addSetAlarmCount(int add)
	{
		// Read then write; a negative add lowers the count, as cancelAlarm does.
		prefs.edit()
				.putInt("set_alarm",
						prefs.getInt("set_alarm", 0) + add)
				.commit();
		setDataChanged(true);
	}

	public void incrementCounter(String key)
	{
		prefs.edit()
				.putInt(key, prefs.getInt(key, 0) + 1)
				.commit();
		setDataChanged(true);
	}

	public long getLastAlarmTime()
	{
		return prefs.getLong("last_alarm_time", 0L);
	}

	public void setDataChanged(boolean changed)
	{
		prefs.edit().putBoolean("data_changed", changed).commit();
	}

	public void setLastAlarmTime(long time)
	{
		prefs.edit().putLong("last_alarm_time", time).commit();
		setDataChanged(true);
	}
}
