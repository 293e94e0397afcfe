/*
 * Holds the app's general calendar settings in the private "calendarPre" file: display toggles,
 * tab visibility, theme numbers, the last pull id and time for schedules, birthdays and
 * countdowns, holiday-data etag and last-modified strings, and one-off flags. Each getter reads
 * one key with a fixed default, and each setter writes one key. The SharedPreferences handle is
 * the only state. Some setters use commit and others use apply, but both update the in-memory map
 * at once, so a read right after either setter already sees the new value.
 */
package com.rallevel.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPreferences {
	/**
	 * Assigned once in the constructor, and every method reads or writes through this handle.
	 */
	private SharedPreferences prefs = null;
	public CalendarPreferences(Context context) {
		prefs = context.getSharedPreferences("calendarPre", Context.MODE_PRIVATE);
	}

	public void setNewUser(boolean newUser) {
		// apply returns before the disk write finishes, so a value set just before the process
		// dies may not persist.
		prefs.edit().putBoolean("new_user", newUser).apply();
	}

	public long getSchedulePullLastSyncId() {
		// Returns -1 until setSchedulePullLastSyncId stores an id, so callers can tell "never
		// stored" from any stored non-negative id.
		return prefs.getLong("schedule_pull_lastSyncId", -1);
	}

	public void setShowHuangli(boolean isShow){
		prefs.edit().putBoolean("show_huangli", isShow).apply();
	}


	public boolean isNewUser() {
		// Defaults to true, so a fresh install counts as a new user until setNewUser(false) is
		// called.
		return prefs.getBoolean("new_user", true);
	}

	public void setOaid(String oaid){
		prefs.edit().putString("oaid", oaid).apply();
	}

	public long getShowCommentDate(){
		// Returns 0 when unset, and otherwise returns the long that was last passed to
		// setShowCommentDate.
		return prefs.getLong("show_comment_date",0);
	}

	public boolean isShowHuangli() {
		// Most display toggles in this class default to true, so a feature shows until it is
		// switched off.
		return prefs.getBoolean("show_huangli", true);
	}


	public void setOpenCount(int num){
		prefs.edit().putInt("openCount", num).apply();
	}

	public void setShowJieri(boolean isShow){
		prefs.edit().putBoolean("show_jieri", isShow).apply();
	}

	public void setPermissionShow(boolean isShow){
		// commit writes synchronously and returns whether the write succeeded, but that result is
		// dropped here.
		prefs.edit().putBoolean("permission_show", isShow).commit();
	}

	public void setShowNotifyTime(long time){
		prefs.edit().putLong("show_notify_time",time).apply();
	}

	public void setRedThemeVersion(int version){
		prefs.edit().putInt("red_theme_version", version).apply();
	}

	public boolean isShowJieri() {
		return prefs.getBoolean("show_jieri", true);
	}

	public void setSaveAlarm(boolean isSave){
		prefs.edit().putBoolean("save_alarm", isSave).commit();
	}

	public boolean isPermissionShow(){
		return prefs.getBoolean("permission_show", true);
	}

	public void setSaveCountdownAlarm(boolean isSave){
		prefs.edit().putBoolean("save_countdown_alarm", isSave).commit();
	}

	public long getShowNotifyTime(){
		// Returns 0 when unset, the same default as the other stored time values in this class.
		return prefs.getLong("show_notify_time",0);
	}

	public void setScheduleColor(String color){
		prefs.edit().putString("schedule_color", color).apply();
	}

	public void setSchedulePullLastOneSyncTime(long time){
		prefs.edit().putLong("schedule_pull_lastOneSyncTime", time).apply();
	}

	public boolean isShowSchedule() {
		return prefs.getBoolean("show_schedule", true);
	}

	public void setShowSchedule(boolean isShow){
		prefs.edit().putBoolean("show_schedule", isShow).apply();
	}

	public void setSchedulePullLastSyncId(long lastId){
		prefs.edit().putLong("schedule_pull_lastSyncId", lastId).apply();
	}

	public void setShowAgreement(boolean isShow){
		prefs.edit().putBoolean("show_agreement", isShow).commit();
	}

	public boolean isSaveAlarm(){
		return prefs.getBoolean("save_alarm", true);
	}

	public void setShowAlareTab(boolean isShow){
		// The key is spelled "show_ALARE_tab" with capitals, and isShowAlareTab reads the exact
		// same string because preference keys are case-sensitive.
		prefs.edit().putBoolean("show_ALARE_tab", isShow).commit();
	}

	public boolean isSaveCountdownAlarm(){
		return prefs.getBoolean("save_countdown_alarm", true);
	}

	public void setShowCommentDate(long time){
		prefs.edit().putLong("show_comment_date", time).apply();
	}

	public boolean isShowAgreement(){
		return prefs.getBoolean("show_agreement", true);
	}

	public void setShowHuangliTab(boolean isShow){
		prefs.edit().putBoolean("show_huangli_tab", isShow).commit();
	}

	public boolean isShowAlareTab(){
		return prefs.getBoolean("show_ALARE_tab", true);
	}

	public void setShowToolsTab(boolean isShow){
		prefs.edit().putBoolean("show_tools_tab", isShow).commit();
	}

	public boolean isShowHuangliTab(){
		return prefs.getBoolean("show_huangli_tab", true);
	}

	public boolean isShowToolsTab(){
		return prefs.getBoolean("show_tools_tab", true);
	}

	public boolean isShowWeather() {
		return prefs.getBoolean("show_weather", true);
	}

	public void setShowWeather(boolean isShow){
		prefs.edit().putBoolean("show_weather", isShow).apply();
	}

	public void setUpdateBirthAlarm(boolean isUpdate){
		prefs.edit().putBoolean("update_birth_alarm", isUpdate).commit();
	}

	public boolean isUpdateBirthAlarm(){
		return prefs.getBoolean("update_birth_alarm", true);
	}

	public void setVersionCode(int vc){
		prefs.edit().putInt("versionCode", vc).commit();
	}

	public int getVersionCode(){
		// Returns 0 until setVersionCode stores a value.
		return prefs.getInt("versionCode", 0);
	}

	public void setVisitorMode(boolean isVisitor){
		prefs.edit().putBoolean("visitor_mode", isVisitor).commit();
	}

	public boolean isVisitorMode(){
		// Defaults to false, unlike most boolean flags in this class.
		return prefs.getBoolean("visitor_mode", false);
	}

	public boolean isAccountRegisterDialog(){
		return prefs.getBoolean("account_register_dialog", true);
	}

	public void setAccountRegisterDialog(boolean isDialog){
		prefs.edit().putBoolean("account_register_dialog", isDialog).commit();
	}

	public boolean isXingzuoShow(){
		return prefs.getBoolean("show_xingzuo", true);
	}

	public void setShowXingzuo(boolean b){
		prefs.edit().putBoolean("show_xingzuo", b).apply();
	}

	public boolean isFullMonthView(){
		// Also defaults to false, so the full month view stays off until setFullMonthView(true) is
		// called.
		return prefs.getBoolean("full_month_view", false);
	}

	public void setFullMonthView(boolean isFull){
		prefs.edit().putBoolean("full_month_view", isFull).commit();
	}

	/** Calendar id given to a new schedule that has none; -1 = none set. */
	public long getDefaultCalendarId(){
		return prefs.getLong("default_calendar_id", -1);
	}

	public boolean isAgeOnClick(){
		// The two click flags here and at isIncomeOnClick both start false and are written with
		// commit.
		return prefs.getBoolean("age_onClick", false);
	}

	public void setAgeOnClick(boolean isClick){
		prefs.edit().putBoolean("age_onClick", isClick).commit();
	}

	public boolean isIncomeOnClick(){
		return prefs.getBoolean("income_onClick", false);
	}

	public void setIncomeOnClick(boolean isClick){
		prefs.edit().putBoolean("income_onClick", isClick).commit();
	}

	public long getBirthdayPullLastOneSyncTime(){
		// Birthday and countdown pulls use the same pattern as schedules: the last time defaults
		// to 0 and the last id defaults to -1.
		return prefs.getLong("birthday_pull_lastOneSyncTime", 0);
	}

	public boolean isHasAccount() {
		return prefs.getBoolean("has_account", false);
	}

	public void setHasAccount(boolean hasAccount) {
		prefs.edit().putBoolean("has_account", hasAccount).commit();
	}

	public void setBirthdayPullLastOneSyncTime(long time){
		prefs.edit().putLong("birthday_pull_lastOneSyncTime", time).apply();
	}

	public long getBirthdayPullLastSyncId(){
		return prefs.getLong("birthday_pull_lastSyncId", -1);
	}

	public void setBirthdayPullLastSyncId(long id){
		prefs.edit().putLong("birthday_pull_lastSyncId", id).apply();
	}

	public int getBlackThemeVersion(){
		return prefs.getInt("black_theme_version", 0);
	}

	public void setBlackThemeVersion(int version){
		prefs.edit().putInt("black_theme_version", version).apply();
	}

	public int getThemeType(){
		// Returns 0 when unset. This key lives in "calendarPre" and is separate from the
		// theme_type key in the wooden-fish file.
		return prefs.getInt("theme_type", 0);
	}

	public void setThemeType(int type){
		prefs.edit().putInt("theme_type", type).apply();
	}

	public String getCalListItemOrder(){
		// When unset, the default is a comma-separated list of five numbers. setCalListItemOrder
		// stores any string unchanged and does not check its format.
		return prefs.getString("cal_list_item_order", "2,3,4,5,1");
	}

	public void setCalListItemOrder(String order){
		prefs.edit().putString("cal_list_item_order", order).apply();
	}

	public long getCountdownPullLastOneSyncTime(){
		return prefs.getLong("countdown_pull_lastOneSyncTime", 0);
	}

	public void setCountdownPullLastOneSyncTime(long time){
		prefs.edit().putLong("countdown_pull_lastOneSyncTime", time).apply();
	}

	public long getCountdownPullLastSyncId(){
		return prefs.getLong("countdown_pull_lastSyncId", -1);
	}

	public void setCountdownPullLastSyncId(long id){
		prefs.edit().putLong("countdown_pull_lastSyncId", id).apply();
	}

	public long getCountdownToTopId(){
		// Returns -1 when no countdown id has been stored.
		return prefs.getLong("countdown_to_top_id", -1);
	}

	public void setCountdownToTopId(long id){
		prefs.edit().putLong("countdown_to_top_id", id).apply();
	}

	public int getCurrentVersion(){
		return prefs.getInt("current_version", 0);
	}

	public void setCurrentVersion(int version){
		prefs.edit().putInt("current_version", version).apply();
	}

	public long getDeviceId(){
		// Returns -1 when no device id has been stored.
		return prefs.getLong("device_id", -1);
	}

	public void setDeviceId(long deviceId){
		prefs.edit().putLong("device_id", deviceId).apply();
	}

	public boolean isFirstHuangliTab(){
		return prefs.getBoolean("first_huangli_tab", true);
	}

	public void setFirstHuangliTab(boolean isFirst){
		prefs.edit().putBoolean("first_huangli_tab", isFirst).apply();
	}

	public long getFirstOpenAppTime(){
		return prefs.getLong("first_open_app_time", 0);
	}

	public void setFirstOpenAppTime(long time){
		prefs.edit().putLong("first_open_app_time", time).apply();
	}

	public boolean isFirstShowXingzuo(){
		return prefs.getBoolean("first_show_xingzuo", true);
	}

	public void setFirstShowXingzuo(boolean isFirst){
		prefs.edit().putBoolean("first_show_xingzuo", isFirst).apply();
	}

	public boolean isFirstInCalendar(){
		// The key "isFirthInCalendar" must match the key that setFirstInCalendar writes, or the
		// flag would always read its default of true.
		return prefs.getBoolean("isFirthInCalendar", true);
	}

	public void setFirstInCalendar(boolean isFirst){
		prefs.edit().putBoolean("isFirthInCalendar", isFirst).commit();
	}

	public String getHolDescEtag(){
		// The holiday and holiday-description etag and last-modified values are opaque strings,
		// and an empty string means none is stored.
		return prefs.getString("hol_desc_etag", "");
	}

	public void setHolDescEtag(String etag){
		prefs.edit().putString("hol_desc_etag", etag).apply();
	}

	public String getHolDescLastModified(){
		return prefs.getString("hol_desc_last_modified", "");
	}

	public void setHolDescLastModified(String lastModified){
		prefs.edit().putString("hol_desc_last_modified", lastModified).apply();
	}

	public int getHolDescYear(){
		return prefs.getInt("hol_desc_year", 0);
	}

	public void setHolDescYear(int year){
		// Unlike the neighbouring string setters, the year is written with commit.
		prefs.edit().putInt("hol_desc_year", year).commit();
	}

	public String getHolEtag(){
		return prefs.getString("hol_etag", "");
	}

	public void setHolEtag(String etag){
		prefs.edit().putString("hol_etag", etag).apply();
	}

	public String getHolLastModified(){
		return prefs.getString("hol_last_modified", "");
	}

	public void setHolLastModified(String lastModified){
		prefs.edit().putString("hol_last_modified", lastModified).apply();
	}

	public String getHoliUpdateTime(){
		// Returns an empty string when the key is absent.
		return prefs.getString("holi_update_time", "");
	}

	public boolean isHasBirthList() {
		return prefs.getBoolean("has_birth_list", false);
	}

	public void setHasBirthList(boolean hasBirthList) {
		prefs.edit().putBoolean("has_birth_list", hasBirthList).apply();
	}

	public boolean isComment() {
		return prefs.getBoolean("comment", false);
	}

	public void setComment(boolean comment) {
		prefs.edit().putBoolean("comment", comment).apply();
	}

	public String getOaid() {
		return prefs.getString("oaid", "");
	}

	public int getOpenCount() {
		return prefs.getInt("openCount",0);
	}

	public int getRedThemeVersion() {
		return prefs.getInt("red_theme_version", 0);
	}

	public String getScheduleColor() {
		// The default colour is a "#rrggbb" hex string. setScheduleColor accepts any string
		// without validating it.
		return prefs.getString("schedule_color", "#719cff");
	}

	public long getSchedulePullLastOneSyncTime(){
		return prefs.getLong("schedule_pull_lastOneSyncTime", 0);
	}

	public boolean isLocationPermissionShow(){
		return prefs.getBoolean("location_permission_show", true);
	}

	public void setLocationPermissionShow(boolean value){
		// Written with commit, like the other permission and dialog flags in this class.
		prefs.edit().putBoolean("location_permission_show", value).commit();
	}
}
