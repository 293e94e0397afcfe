/*
 * Stores account score, level and sign-in values in the private shared-preferences file named
 * account_references. Every setter opens its own editor and writes one key with apply, which
 * updates memory at once and writes to disk in the background. The getters read the same keys with
 * empty-string or zero defaults.
 */
package com.rallevel.calendar.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPreferences {
    private SharedPreferences prefs;

    public AccountPreferences(Context context) {
        prefs = context.getSharedPreferences("account_references", Context.MODE_PRIVATE);
    }

    public void clear() {
        // Removes every key, after which each getter returns its default, such as 0 from
        // getScoreUnitsPerYuan.
        prefs.edit().clear().apply();
    }

    public String getScoreShiftDesc() {
        return prefs.getString("scoreShiftDesc", "");
    }

    public String getScoreUnitName() {
        return prefs.getString("scoreUnitName", "");
    }

    public int getScoreUnitsPerYuan() {
        // Each key keeps one type across its getter and setter; reading this key after a String
        // was stored under it would throw ClassCastException.
        return prefs.getInt("scoreUnitsPerYuan", 0);
    }

    public String getTodayScore() {
        // Scores are kept as strings, so they come back exactly as written, for example "12.5"
        // stays "12.5"; a never-written key gives "".
        return prefs.getString("todayScore", "");
    }

    public String getTotalScore() {
        return prefs.getString("totalScore", "");
    }

    public String getWithdrawScore() {
        return prefs.getString("withdrawScore", "");
    }

    public void setLevel(int level) {
        prefs.edit().putInt("level", level).apply();
    }

    public void setLevelName(String levelName) {
        prefs.edit().putString("levelName", levelName).apply();
    }

    public void setScoreShiftDesc(String scoreShiftDesc) {
        prefs.edit().putString("scoreShiftDesc", scoreShiftDesc).apply();
    }

    public void setScoreUnitName(String scoreUnitName) {
        prefs.edit().putString("scoreUnitName", scoreUnitName).apply();
    }

    public void setScoreUnitsPerYuan(int scoreUnitsPerYuan) {
        prefs.edit().putInt("scoreUnitsPerYuan", scoreUnitsPerYuan).apply();
    }

    public void setShowSignRewardAD(boolean isShowSignRewardAD) {
        prefs.edit().putBoolean("showSignRewardAD", isShowSignRewardAD).apply();
    }

    public void setSignBoosted(boolean signBoosted) {
        prefs.edit().putBoolean("signBoosted", signBoosted).apply();
    }

    public void setSignBoost(int signBoost) {
        prefs.edit().putInt("signBoost", signBoost).apply();
    }

    public void setTodayScore(String todayScore) {
        prefs.edit().putString("todayScore", todayScore).apply();
    }

    public void setTodaySignBase(int todaySignBase) {
        prefs.edit().putInt("todaySignBase", todaySignBase).apply();
    }

    public void setTodaySignScore(int todaySignScore) {
        prefs.edit().putInt("todaySignScore", todaySignScore).apply();
    }

    public void setTotalScore(String totalScore) {
        prefs.edit().putString("totalScore", totalScore).apply();
    }

    public void setWithdrawScore(String withdrawScore) {
        prefs.edit().putString("withdrawScore", withdrawScore).apply();
    }
}
