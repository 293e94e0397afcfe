/*
 * Caches app update details in "update_preference": the apk url, description, version string,
 * rate, times, count and last update time. Each value is read with an empty-string or zero default
 * and written with apply.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences{
	private SharedPreferences prefs;

	public UpdatePreferences(Context context) {
		this.prefs = context.getSharedPreferences("update_preference", Context.MODE_PRIVATE);
	}

	public int getAppUpdateCount() {
		// The zero defaults for count and time mean a fresh install reads as no updates counted
		// and no timestamp stored.
		return this.prefs.getInt("appUpdateCount", 0);
	}

	public long getAppUpdateTime() {
		return this.prefs.getLong("appUpdateTime", 0);
	}

	public String getApkUrl () {
		return this.prefs.getString("apkUrl","");
	}

	public String getUpdateDesc () {
		// This key is lower-case "updatedesc", while apkUrl and appUpdateCount use camel case. The
		// getter and setter must use identical spellings.
		return this.prefs.getString("updatedesc","");
	}

	public int getUpdateRate() {
		return this.prefs.getInt("updaterate", 0);
	}

	public int getUpdateTimes() {
		return this.prefs.getInt("updatetimes", 0);
	}

	public String getVersion () {
		return this.prefs.getString("version","");
	}

	public void setApkUrl(String apkUrl){
		this.prefs.edit().putString("apkUrl", apkUrl).apply();
	}

	public void setAppUpdateCount(int count){
		this.prefs.edit().putInt("appUpdateCount", count).apply();
	}

	public void setAppUpdateTime(long time){
		this.prefs.edit().putLong("appUpdateTime", time).apply();
	}

	public void setUpdateDesc(String desc){
		this.prefs.edit().putString("updatedesc", desc).apply();
	}

	public void setUpdateRate(int rate){
		this.prefs.edit().putInt("updaterate", rate).apply();
	}

	public void setUpdateTimes(int times){
		this.prefs.edit().putInt("updatetimes", times).apply();
	}

	public void setVersion(String version){
		this.prefs.edit().putString("version", version).apply();
	}
}
