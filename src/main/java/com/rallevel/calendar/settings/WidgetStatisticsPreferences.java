/*
 * Records a single boolean for the 4x3 schedule widget in "widgetStatistics". It is written with
 * commit under the key "widgetSchendule4x3", spelled exactly as shown.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetStatisticsPreferences {
	private SharedPreferences prefs;

	public WidgetStatisticsPreferences(Context context) {
		prefs = context.getSharedPreferences("widgetStatistics",Context.MODE_PRIVATE);
	}

	public void setWidgetSchedule4x3(boolean widgetSchedule4x3) {
		prefs.edit().putBoolean("widgetSchendule4x3", widgetSchedule4x3).commit();
	}
}
