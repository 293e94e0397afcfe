/*
 * Gson and Serializable model of horoscope data for one sign: its name, a date, five forecast
 * sections and a news list. The today, tomorrow, week, month and year sections come from keys with
 * a Data suffix. They share the ZodiacDetail layout of ratings, texts and lucky values, with an
 * empty subclass per period to type each field. date has no annotation, so Gson reads it from the
 * JSON key "date". Setters store the given reference without copying or checks.
 */
package com.rallevel.calendar.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZodiacData implements Serializable {

    /**
     * Fixed version id so serialized objects stay loadable across compatible class changes.
     */
    private static final long serialVersionUID = -2806662543470273559L;
    @SerializedName("name")
    String name;
    String date;
    /**
     * Sections stay null when their key is absent, since none has a default; callers of getToday
     * and the other section getters must handle null.
     */
    @SerializedName("todayData")
    TodayData today;
    @SerializedName("tomorrowData")
    TomorrowData tomorrow;
    @SerializedName("weekData")
    WeekData week;
    @SerializedName("monthData")
    MonthData month;
    @SerializedName("yearData")
    YearData year;
    /**
     * Starts as an empty list, so getNewsItems returns a list when the key is missing;
     * setNewsItems can still replace it with null.
     */
    @SerializedName("newsItems")
    List<NewsItem> newsItems = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public MonthData getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public List<NewsItem> getNewsItems() { return newsItems; }

    public TodayData getToday() {
        return today;
    }

    public TomorrowData getTomorrow() {
        return tomorrow;
    }

    public WeekData getWeek() {
        return week;
    }

    public YearData getYear() {
        return year;
    }


    /**
     * date is a plain string; no format is enforced.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setMonth(MonthData month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        // Stores the caller's list itself, so later changes to that list show through
        // getNewsItems.
        this.newsItems = newsItems;
    }

    public void setToday(TodayData today) {
        this.today = today;
    }

    public void setTomorrow(TomorrowData tomorrow) {
        this.tomorrow = tomorrow;
    }

    public void setWeek(WeekData week) {
        this.week = week;
    }
    public void setYear(YearData year) {
        this.year = year;
    }

    /**
     * Shared shape of every forecast period; all values are strings that start empty, so missing
     * keys read back as "" rather than null.
     */
    public static class ZodiacDetail {
        /**
         * Ratings are kept as the strings delivered, with no numeric parsing or range check.
         */
        @SerializedName("all_star")
        private String allStar = "";
        @SerializedName("love_star")
        private String loveStar = "";
        @SerializedName("work_star")
        private String workStar = "";
        @SerializedName("money_star")
        private String moneyStar = "";
        @SerializedName("all_text")
        private String allText = "";
        @SerializedName("love_text")
        private String loveText = "";
        @SerializedName("work_text")
        private String workText = "";
        @SerializedName("money_text")
        private String moneyText = "";
        @SerializedName("health_text")
        private String healthText = "";
        @SerializedName("health_star")
        private String healthStar = "";
        @SerializedName("lucky_color")
        private String luckyColor = "";
        @SerializedName("lucky_number")
        private String luckyNumber = "";
        @SerializedName("match_xz")
        private String matchSign = "";

        /**
         * Getters return the stored strings as is; only an explicit null from the JSON or a setter
         * makes them null.
         */
        public String getAllStar() { return allStar; }
        public String getAllText() { return allText; }
        public String getHealthStar() { return healthStar; }
        public String getHealthText() { return  healthText; }
        public String getLoveStar() { return loveStar; }
        public String getLoveText() { return loveText; }
        public String getLuckyColor() { return luckyColor; }
        public String getLuckyNumber() { return luckyNumber; }
        public String getMatchSign() { return matchSign; }
        public String getMoneyStar() { return moneyStar; }
        public String getMoneyText() { return moneyText; }
        public String getWorkStar() { return workStar; }
        public String getWorkText() { return workText; }

        public void setAllStar(String allStar) { this.allStar = allStar; }
        public void setAllText(String allText) { this.allText = allText; }
        public void setHealthStar(String healthStar) { this.healthStar = healthStar; }
        public void setHealthText(String healthText) { this.healthText = healthText; }
        public void setLoveStar(String loveStar) { this.loveStar = loveStar; }
        public void setLoveText(String loveText) { this.loveText = loveText; }
        public void setLuckyColor(String luckyColor) { this.luckyColor = luckyColor; }
        public void setLuckyNumber(String luckyNumber) { this.luckyNumber = luckyNumber; }
        public void setMatchSign(String matchSign) { this.matchSign = matchSign; }
        public void setMoneyStar(String moneyStar) { this.moneyStar = moneyStar; }
        public void setMoneyText(String moneyText) { this.moneyText = moneyText; }
        public void setWorkStar(String workStar) { this.workStar = workStar; }
        public void setWorkText(String workText) { this.workText = workText; }

        // These setters accept a value but store nothing
        public void setYearText(String yearText) { }
        public void setDateText(String dateText) { }
        public void setMatchText(String matchText) { }
    }

    /**
     * Adds no fields, so it parses exactly the ZodiacDetail keys; the other period subclasses
     * below are the same.
     */
    public static class TodayData extends ZodiacDetail {
    }

    public static class WeekData extends ZodiacDetail {
    }

    public static class MonthData extends ZodiacDetail {
    }

    public static class YearData extends ZodiacDetail {
    }

    public static class TomorrowData extends ZodiacDetail {
    }
}
