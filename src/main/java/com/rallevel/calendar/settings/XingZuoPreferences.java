/*
 * Keeps two xingzuo data strings, a position and a news id in "xing_zuo_preferences", all written
 * with commit.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class XingZuoPreferences {
	private SharedPreferences prefs;

	public XingZuoPreferences(Context context) {
		prefs = context.getSharedPreferences("xing_zuo_preferences", Context.MODE_PRIVATE);
	}

	public String getLocalOtherXingzuoData() {
		// An empty string means nothing has been stored. Otherwise the saved text comes back
		// exactly as setLocalOtherXingzuoData stored it.
		return prefs.getString("local_other_xingzuo_data", "");
	}

	public String getLocalXingzuoData() {
		return prefs.getString("local_xingzuo_data", "");
	}

	public int getPosition() {
		// Returns -1 when no position has been stored, so 0 is a real saved position.
		return prefs.getInt("position", -1);
	}

	public String getNewsId() {
		// Returns an empty string until setNewsId stores an id.
		return prefs.getString("news_id", "");
	}

	public void setLocalOtherXingzuoData(String localOtherXingzuoData) {
		prefs.edit().putString("local_other_xingzuo_data", localOtherXingzuoData)
				.commit();
	}

	public void setLocalXingzuoData(String localXingzuoData) {
		prefs.edit().putString("local_xingzuo_data", localXingzuoData).commit();
	}

	public void setPosition(int position) {
		prefs.edit().putInt("position", position).commit();
	}

	public void setNewsId(String id) {
		prefs.edit().putString("news_id", id).commit();
	}
}
