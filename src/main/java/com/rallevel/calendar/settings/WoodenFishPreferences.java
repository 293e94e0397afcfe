/*
 * Saves wooden-fish settings in "woodenfish_preferences": the display content text, a theme
 * number, a voice type, a vibrate flag and a data string. Every value is written with commit.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WoodenFishPreferences {
	private SharedPreferences prefs;

	public WoodenFishPreferences(Context context) {
		// The "theme_type" here is independent of the one in "calendarPre".
		prefs = context.getSharedPreferences("woodenfish_preferences", Context.MODE_MULTI_PROCESS);
	}

	public String getContent() {
		// Returns the literal text 功德+1 when no content has been saved.
		return prefs.getString("content", "功德+1");
	}

	public int getThemeType() {
		return prefs.getInt("theme_type", 0);
	}

	public int getVoiceType() {
		// Reads the key "voide_type", the same string that setVoiceType writes, so the pair stays
		// consistent.
		return prefs.getInt("voide_type", 0);
	}

	public String getWoodenFishData() {
		// Returns an empty string when no data has been saved. The string is stored and returned
		// as-is, without parsing.
		return prefs.getString("wooden_fish_data", "");
	}

	public boolean isVibrate() {
		// Vibration is on by default.
		return prefs.getBoolean("vibrate", true);
	}

	public void setContent(String content) {
		prefs.edit().putString("content", content).commit();
	}

	public void setThemeType(int themeType) {
		prefs.edit().putInt("theme_type", themeType).commit();
	}

	public void setVibrate(boolean vibrate) {
		prefs.edit().putBoolean("vibrate", vibrate).commit();
	}

	public void setVoiceType(int voiceType) {
		prefs.edit().putInt("voide_type", voiceType).commit();
	}

	public void setWoodenFishData(String woodenFishData) {
		prefs.edit().putString("wooden_fish_data", woodenFishData).commit();
	}
}
