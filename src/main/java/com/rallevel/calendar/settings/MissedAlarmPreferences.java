package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MissedAlarmPreferences {
	private SharedPreferences prefs;

	public MissedAlarmPreferences(Context context) {
		prefs = context.getSharedPreferences("missed_alarm", 4);
	}

	// Parses a comma-separated list of schedule ids
	public static List<Long> parseIds(String paramString) {
		List<Long> localArrayList = new ArrayList<Long>();
		if (StringUtils.isEmpty(paramString))
			return localArrayList;
		// Blank or non-numeric tokens throw NumberFormatException. "1,,2" fails on the empty
		// middle token, while split drops trailing empties, so "1,2," gives [1, 2].
		String[] arrayOfString = paramString.split(",");
		for (String idString : arrayOfString) {
			localArrayList.add(Long.valueOf(Long.parseLong(idString)));
		}
		return localArrayList;
	}

	// Joins schedule ids into a comma-separated string
	public static String joinIds(List<Long> paramList) {
		if (paramList == null || paramList.size() == 0)
			return "";
		StringBuilder localStringBuilder = new StringBuilder();
		boolean bool = false;
		// Order and duplicates are kept: [3, 7] gives "3,7", which parseIds reads back. A null
		// element is written as "null" and will not parse back.
		for (Long scheduleId : paramList) {
			if (bool)
				localStringBuilder.append(",");
			else
				bool = true;
			localStringBuilder.append(scheduleId);
		}
		return localStringBuilder.toString();
	}

	/**
	 * Removes every key in "missed_alarm", not only the schedule ids.
	 */
	public void clear() {
		prefs.edit().clear().commit();
	}

	public List<Long> getScheduleIds() {
		return parseIds(prefs.getString("schedule_id", ""));
	}

	public void setScheduleIds(List<Long> paramList) {
		prefs.edit().putString("schedule_id", joinIds(paramList)).commit();
	}
}
