/*
 * Plain mutable holiday record with one getter and setter per field and no logic of its own; an
 * instance is filled field by field and read back the same way, and every field stays null, 0 or
 * false until it is set.
 */
package com.rallevel.calendar.alarm2;

/**
 * 节日/节假日。Gson 把它存进 SharedPreferences "holidayData"，字段名不要改。
 */
public class Holiday {
    /** 名称 */
    private String name;
    /** 日期 yyyy-MM-dd（法定假日为放假的第一天，即服务器的 id） */
    private String date;
    /** 1 休，2 班 */
    private int status;
    private boolean lunar;
    /** 节日介绍（节日库中的 HolidayInfo JSON） */
    private String description;
    private long timestamp;
    /** 放假时间，如"10月1日-10月7日" */
    private String range;
    /** 调休安排 */
    private String exchange;
    /** 放假天数 */
    private String days;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The yyyy-MM-dd text is zero-padded, so a plain string comparison of two dates orders them by
     * day.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns 0 for an instance never given a status, which is neither the rest code 1 nor the
     * work code 2.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
