/*
 * Wraps a private SharedPreferences file named income_pref that holds the income settings: monthly
 * pay, currency name, work and lunch-break times, whether the break applies, which income totals
 * to show, the working-schedule type and custom rest days. Each getter returns a fixed default
 * when its key has never been written. Each setter writes one key with apply, so the in-memory
 * value changes at once and the disk write happens in the background. Times are stored as seconds
 * since midnight.
 */
package com.rallevel.calendar.income;

import android.content.Context;
import android.content.SharedPreferences;

public class IncomePrefs {

    private SharedPreferences prefs;


    public IncomePrefs(Context context) {
        prefs = context.getSharedPreferences("income_pref", Context.MODE_PRIVATE);
    }


    /**
     * 获取月薪设置
     */
    public String getMonthlyPay() {
        return prefs.getString("monthly_pay", "");
    }

    /**
     * 设置月薪
     */
    public void setMonthlyPay(String monthlyPay) {
        // Stores the pay as text, exactly as given, without parsing it as a number.
        prefs.edit().putString("monthly_pay", monthlyPay).apply();
    }


    /**
     * 获取货币设置
     */
    public String getCurrencyName() {
        // Falls back to a fixed currency name when the user has never picked one.
        return prefs.getString("currency_name", "人民币");
    }

    /**
     * 设置货币设置
     */
    public void setCurrencyName(String currencyName) {
        prefs.edit().putString("currency_name", currencyName).apply();
    }


    /**
     * 获取上班时间
     */
    public int getWorkStartTime() {
        // Default 10 * 3600 = 36000, shown as 10:00.
        return prefs.getInt("work_start_time", 10 * 3600); //单位秒
    }

    /**
     * 设置上班时间
     */
    public void setWorkStartTime(int workStartTime) {
        prefs.edit().putInt("work_start_time", workStartTime).apply();
    }


    /**
     * 获取下班时间
     */
    public int getWorkEndTime() {
        // Default 18 * 3600 + 30 * 60 = 66600. Since 66600 / 3600 = 18 and (66600 % 3600) / 60 =
        // 30, it shows as 18:30.
        return prefs.getInt("work_end_time", 18 * 3600 + 30 * 60); //单位秒
    }

    /**
     * 设置下班时间
     */
    public void setWorkEndTime(int workEndTime) {
        prefs.edit().putInt("work_end_time", workEndTime).apply();
    }


    /**
     * 获取午休设置
     */
    public boolean isNooningEnabled() {
        // Defaults to true, so the lunch-break rows are visible the first time the settings screen
        // opens.
        return prefs.getBoolean("nooning_switch", true);
    }

    /**
     * 设置午休设置
     */
    public void setNooningSwitch(boolean nooningSwitch) {
        prefs.edit().putBoolean("nooning_switch", nooningSwitch).apply();
    }

    /**
     * 获取午休开始时间
     */
    public int getNooningStartTime() {
        // Default 43200, shown as 12:00.
        return prefs.getInt("nooning_start_time", 12 * 3600); //午休开始时间 单位秒
    }

    /**
     * 设置午休开始时间
     */
    public void setNooningStartTime(int nooningStartTime) {
        prefs.edit().putInt("nooning_start_time", nooningStartTime).apply();
    }


    /**
     * 获取午休结束时间
     */
    public int getNooningEndTime() {
        // Default 48600, shown as 13:30. With the other defaults the break lies inside the 10:00
        // to 18:30 working span.
        return prefs.getInt("nooning_end_time", 13 * 3600 + 30 * 60); //午休结束时间 单位秒
    }

    /**
     * 设置午休结束时间
     */
    public void setNooningEndTime(int nooningEndTime) {
        prefs.edit().putInt("nooning_end_time", nooningEndTime).apply();
    }


    /**
     * 是否有设置收入 数据
     */
    public boolean hasSettingData() {
        // Stays false until the settings screen saves successfully, which sets it to true.
        return prefs.getBoolean("has_setting_data", false);
    }

    /**
     * 是否有设置收入 数据
     */
    public void setHasSettingData(boolean hasSettingData) {
        prefs.edit().putBoolean("has_setting_data", hasSettingData).apply();
    }


    /**
     * 显示今日收入设置
     */
    public boolean isShowTodayIncome() {
        // Defaults to true; the month and year flags below follow the same pattern.
        return prefs.getBoolean("show_today_income", true);
    }

    /**
     * 显示今日收入设置
     */
    public void setShowTodayIncome(boolean showTodayIncome) {
        prefs.edit().putBoolean("show_today_income", showTodayIncome).apply();
    }

    /**
     * 显示本月收入设置
     */
    public boolean isShowMonthIncome() {
        return prefs.getBoolean("show_month_income", true);
    }

    /**
     * 显示本月收入设置
     */
    public void setShowMonthIncome(boolean showMonthIncome) {
        prefs.edit().putBoolean("show_month_income", showMonthIncome).apply();
    }


    /**
     * 显示本年收入设置
     */
    public boolean isShowYearIncome() {
        return prefs.getBoolean("show_year_income", true);
    }

    /**
     * 显示本年收入设置
     */
    public void setShowYearIncome(boolean showYearIncome) {
        prefs.edit().putBoolean("show_year_income", showYearIncome).apply();
    }


    /**
     * 设置工作制度类型
     */
    public void setWorkingType(int workingType) {
        prefs.edit().putInt("working_type", workingType).apply();
    }

    public int getWorkingType() {
        // Default 0. The value is passed with the custom rest-day string to
        // WorkdayUtils.describeRestRule to build the summary text.
        return prefs.getInt("working_type", 0);
    }


    /**
     * 获取自定义的休息日设置
     */
    public String getWorkingCustomDay() {
        // Empty by default. The stored string is passed unchanged to WorkdayUtils.describeRestRule
        // together with the working type.
        return prefs.getString("working_custom_day", "");
    }

    /**
     * 设置自定义的休息日设置
     */
    public void setWorkingCustomDay(String workingCustomDay) {
        prefs.edit().putString("working_custom_day", workingCustomDay).apply();
    }
}
