/*
 * Keeps a show-news flag and a viewpager position in "news_preferences". Only the flag has a
 * setter, and clear wipes the whole file.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsPreferences {
	private SharedPreferences prefs;

	public NewsPreferences(Context context) {
		prefs = context.getSharedPreferences("news_preferences", 4);
	}

	public void clear() {
		prefs.edit().clear().commit();
	}

	public boolean isShowNews() {
		// Returns false until setShowNews(true) is called.
		return prefs.getBoolean("show_news", false);
	}

	public int getViewpagerPos() {
		return prefs.getInt("viewpager_pos", 0);
	}

	public void setShowNews(boolean flag) {
		prefs.edit().putBoolean("show_news", flag).commit();
	}
}
