/*
 * Persists a list of schedule ids as one comma-separated string under "schedule_id", using joinIds
 * to write and parseIds to read. For example, [3, 17] is stored as "3,17" and read back as [3,
 * 17].
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MissedAlarmPreferences {
	private SharedPreferences prefs;

	public MissedAlarmPreferences(Context context) {
		prefs = context.getSharedPreferences("missed_alarm", Context.MODE_MULTI_PROCESS);
	}

	// Parses a comma-separated list of schedule ids
	public static List<Long> parseIds(String joined) {
		List<Long> ids = new ArrayList<Long>();
		// Input that StringUtils.isEmpty accepts yields an empty, mutable list instead of being
		// parsed.
		if (StringUtils.isEmpty(joined))
			return ids;
		String[] parts = joined.split(",");
		for (String idString : parts) {
			// Any part that is not a valid long, such as the empty middle segment in "3,,17",
			// makes Long.parseLong throw NumberFormatException.
			ids.add(Long.valueOf(Long.parseLong(idString)));
		}
		return ids;
	}

	// Joins schedule ids into a comma-separated string
	public static String joinIds(List<Long> ids) {
		// A null or empty list becomes "", which parseIds turns back into an empty list.
		if (ids == null || ids.size() == 0)
			return "";
		StringBuilder builder = new StringBuilder();
		boolean afterFirst = false;
		for (Long scheduleId : ids) {
			// A comma is written before every id except the first, so the result has no leading or
			// trailing separator.
			if (afterFirst)
				builder.append(",");
			else
				afterFirst = true;
			builder.append(scheduleId);
		}
		return builder.toString();
	}

	public void clear() {
		// Removes every key in the "missed_alarm" file, not only schedule_id.
		prefs.edit().clear().commit();
	}

	public List<Long> getScheduleIds() {
		return parseIds(prefs.getString("schedule_id", ""));
	}

	public void setScheduleIds(List<Long> ids) {
		prefs.edit().putString("schedule_id", joinIds(ids)).commit();
	}
}
