package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetStatisticsPreferences {
	private SharedPreferences prefs;

	public WidgetStatisticsPreferences(Context paramContext) {
		prefs = paramContext.getSharedPreferences("widgetStatistics",Context.MODE_PRIVATE);
	}

	/**
	 * Write-only in this class. The key is stored as "widgetSchendule4x3" with exactly this
	 * spelling.
	 */
	public void setWidgetSchedule4x3(boolean paramBoolean) {
		prefs.edit().putBoolean("widgetSchendule4x3", paramBoolean).commit();
	}
}
