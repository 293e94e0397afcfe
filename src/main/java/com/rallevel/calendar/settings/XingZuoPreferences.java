package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class XingZuoPreferences {
	private SharedPreferences prefs;

	public XingZuoPreferences(Context paramContext) {
		// Mode 0 equals Context.MODE_PRIVATE.
		prefs = paramContext.getSharedPreferences("xing_zuo_preferences", 0);
	}

	/**
	 * Both data getters return "" rather than null when nothing is saved. Every setter here uses
	 * commit() and blocks until written.
	 */
	public String getLocalOtherXingzuoData() {
		return prefs.getString("local_other_xingzuo_data", "");
	}

	public String getLocalXingzuoData() {
		return prefs.getString("local_xingzuo_data", "");
	}

	/**
	 * -1 when no position is stored.
	 */
	public int getPosition() {
		return prefs.getInt("position", -1);
	}

	public String getNewsId() {
		return prefs.getString("news_id", "");
	}

	public void setLocalOtherXingzuoData(String paramString) {
		prefs.edit().putString("local_other_xingzuo_data", paramString)
				.commit();
	}

	public void setLocalXingzuoData(String paramString) {
		prefs.edit().putString("local_xingzuo_data", paramString).commit();
	}

	public void setPosition(int paramInt) {
		prefs.edit().putInt("position", paramInt).commit();
	}

	public void setNewsId(String id) {
		prefs.edit().putString("news_id", id).commit();
	}
}
