package com.rallevel.calendar.config;

/** One panel of the calendar tab that the user can show or hide; key is the panel code "1".."5". */
public class CalendarShowItem {

    private final String key;
    private final String title;
    public boolean show;

    public CalendarShowItem(String key, String title, boolean show) {
        this.key = key;
        this.title = title;
        this.show = show;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
