/*
 * Remembers, for each caller-supplied key in "guide_preference", whether a guide is still enabled.
 * Any key reads true until disableGuide writes false for it, and there is no way here to set it
 * back to true.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePreferences {
	private SharedPreferences prefs;

	public GuidePreferences(Context context) {
		prefs = context.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
	}

	public boolean isGuideEnabled(String key) {
		return prefs.getBoolean(key, true);
	}

	public void disableGuide(String key) {
		prefs.edit().putBoolean(key, false).commit();
	}
}
