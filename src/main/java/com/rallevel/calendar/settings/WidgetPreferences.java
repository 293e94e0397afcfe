/*
 * Stores per-widget settings in "widget_pre": background choices for several widget sizes and, for
 * the 2x2 countdown and memorial widgets, a selected item id and a position. Getters return fixed
 * defaults when a key is unset. Setters write with apply, except setDefaultTime, which uses
 * commit.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPreferences {
	private SharedPreferences prefs;

	public WidgetPreferences(Context context) {
		prefs = context.getSharedPreferences("widget_pre", Context.MODE_PRIVATE);
	}

	public long getDefaultTime() {
		// Returns 0 when unset. The value is stored as a long; AlarmPrefs uses the same key name
		// for an int, but in a different file, so the two never collide.
		return prefs.getLong("default_time", 0);
	}

	public int getWidget4x4Bg() {
		// Background defaults differ by widget: -1 here and for the holiday 4x2 widget, and 1 for
		// the countdown, memorial, day-month and weather-schedule widgets.
		return prefs.getInt("widget_4x4_bg", -1);
	}

	public int getWidgetCountDown2x2Bg() {
		return prefs.getInt("widget_count_down_2x2_bg", 1);
	}

	public long getWidgetCountDown2x2Item() {
		// Returns -1 when no item id has been stored. The memorial item at
		// getWidgetMemorial2x2Item uses the same default.
		return prefs.getLong("widget_count_down_2x2_item", -1);
	}

	public int getWidgetCountDown2x2Pos() {
		// The countdown position defaults to 0, while the memorial position at
		// getWidgetMemorial2x2Pos defaults to -1, so a caller checking for "unset" must treat the
		// two differently.
		return prefs.getInt("widget_count_down_2x2_pos", 0);
	}

	public int getWidgetHoliday4x2Bg() {
		return prefs.getInt("widget_holiday_4x2_bg", -1);
	}

	public int getWidgetMemorial2x2Bg() {
		return prefs.getInt("widget_memorial_2x2_bg", 1);
	}

	public long getWidgetMemorial2x2Item() {
		return prefs.getLong("widget_memorial_2x2_item", -1);
	}

	public int getWidgetMemorial2x2Pos() {
		return prefs.getInt("widget_memorial_2x2_pos", -1);
	}

	public int getWidgetDayMonth4x2Bg() {
		return prefs.getInt("widget_day_month_4x2_bg", 1);
	}

	public int getWidgetWeatherSchedule4x2Bg() {
		return prefs.getInt("widget_weather_schedule_4x2_bg", 1);
	}

	public void setDefaultTime(long defaultTime) {
		// Because commit finishes the disk write before returning, a widget read from another
		// component right afterwards finds the value on disk.
		prefs.edit().putLong("default_time", defaultTime).commit();
	}

	public void setWidget4x4Bg(int widget4x4Bg) {
		prefs.edit().putInt("widget_4x4_bg", widget4x4Bg).apply();
	}

	public void setWidgetCountDown2x2Bg(int widgetCountDown2x2Bg) {
		prefs.edit().putInt("widget_count_down_2x2_bg", widgetCountDown2x2Bg).apply();
	}

	public void setWidgetCountDown2x2Item(long widgetCountDown2x2Item) {
		prefs.edit().putLong("widget_count_down_2x2_item", widgetCountDown2x2Item).apply();
	}

	public void setWidgetCountDown2x2Pos(int widgetCountDown2x2Pos) {
		prefs.edit().putInt("widget_count_down_2x2_pos", widgetCountDown2x2Pos).apply();
	}

	public void setWidgetDayMonth4x2Bg(int widgetDayMonth4x2Bg) {
		prefs.edit().putInt("widget_day_month_4x2_bg", widgetDayMonth4x2Bg).apply();
	}

	public void setWidgetHoliday4x2Bg(int widgetHoliday4x2Bg) {
		prefs.edit().putInt("widget_holiday_4x2_bg", widgetHoliday4x2Bg).apply();
	}

	public void setWidgetMemorial2x2Bg(int widgetMemorial2x2Bg) {
		prefs.edit().putInt("widget_memorial_2x2_bg", widgetMemorial2x2Bg).apply();
	}

	public void setWidgetMemorial2x2Item(long widgetMemorial2x2Item) {
		prefs.edit().putLong("widget_memorial_2x2_item", widgetMemorial2x2Item).apply();
	}

	public void setWidgetMemorial2x2Pos(int widgetMemorial2x2Pos) {
		prefs.edit().putInt("widget_memorial_2x2_pos", widgetMemorial2x2Pos).apply();
	}

	public void setWidgetWeatherSchedule4x2Bg(int widgetWeatherSchedule4x2Bg) {
		prefs.edit().putInt("widget_weather_schedule_4x2_bg", widgetWeatherSchedule4x2Bg).apply();
	}
}
