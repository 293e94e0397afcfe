package com.rallevel.calendar.weather.entities;

/**
 * One page of the AQI or day-detail pager: the AQI value, or the day's date ("MM/dd") and week
 * text shown in the title strip.
 */
public class AqiItem {
    private String aqi;
    private String date;
    private String week;

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
