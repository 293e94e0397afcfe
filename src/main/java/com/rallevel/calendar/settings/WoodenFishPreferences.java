package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WoodenFishPreferences {
	private SharedPreferences prefs;

	public WoodenFishPreferences(Context paramContext) {
		// Mode 4 is Context.MODE_MULTI_PROCESS. The "theme_type" here is independent of the one in
		// "calendarPre".
		prefs = paramContext.getSharedPreferences("woodenfish_preferences", 4);
	}

	public String getContent() {
		// The default text is used only when nothing is stored; a stored empty string is returned
		// as is.
		return prefs.getString("content", "功德+1");
	}

	public int getThemeType() {
		return prefs.getInt("theme_type", 0);
	}

	public int getVoiceType() {
		// The key is stored as "voide_type", and getter and setter must both use that spelling.
		return prefs.getInt("voide_type", 0);
	}

	public String getWoodenFishData() {
		return prefs.getString("wooden_fish_data", "");
	}

	public boolean isVibrate() {
		return prefs.getBoolean("vibrate", true);
	}

	public void setContent(String paramString) {
		prefs.edit().putString("content", paramString).commit();
	}

	public void setThemeType(int paramInt) {
		prefs.edit().putInt("theme_type", paramInt).commit();
	}

	public void setVibrate(boolean paramBoolean) {
		prefs.edit().putBoolean("vibrate", paramBoolean).commit();
	}

	public void setVoiceType(int paramInt) {
		prefs.edit().putInt("voide_type", paramInt).commit();
	}

	public void setWoodenFishData(String paramString) {
		prefs.edit().putString("wooden_fish_data", paramString).commit();
	}
}
