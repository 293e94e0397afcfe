/*
 * Holds one day's almanac values as plain strings, with a getter and setter for each field and no
 * other logic. Every field stays null until its setter is called. Because the class implements
 * Serializable, a record can be written and read with Java object serialization as long as all
 * fields are strings.
 */
package com.rallevel.calendar.huangli.data;

import java.io.Serializable;

/**
 * No constructor arguments: callers create an empty record and fill in only the fields they have.
 */
public class AlmanacRecord implements Serializable {
    /**
     * Setters store values exactly as given, with no trimming, formatting or validation, so
     * callers decide the text format of each field.
     */
    private String lunarDate;// 农历日期
    private String yearGanZhi;// 年干支
    private String monthGanZhi;// 月干支
    private String dayGanZhi;// 日干支
    private String zodiac;// 生肖
    private String constellation;// 星座
    private String weekDay;// 星期
    private String solarTerm;// 节气
    private String wuXing;// 五行
    private String pengZu;// 彭祖
    private String jiShen;// 吉神
    private String chongSha;// 冲煞
    private String festival;//节日
    /**
     * shiChen is stored and returned like the other fields; no conversion is done here.
     */
    private String shiChen;

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }
    public void setChongSha(String chongSha) {
        this.chongSha = chongSha;
    }

    public String getFestival() {
        return festival;
    }
    public String getMonthGanZhi() {
        return monthGanZhi;
    }
    public String getPengZu() {
        return pengZu;
    }
    public String getSolarTerm() {
        return solarTerm;
    }
    public String getJiShen() {
        return jiShen;
    }
    public String getWeekDay() {
        return weekDay;
    }
    public String getYearGanZhi() {
        return yearGanZhi;
    }
    public String getDayGanZhi() {
        return dayGanZhi;
    }
    public String getConstellation() {
        return constellation;
    }
    public String getShiChen() {
        return shiChen;
    }
    public String getZodiac() {
        return zodiac;
    }
    public String getWuXing() {
        return wuXing;
    }

    public String getLunarDate() {
        return lunarDate;
    }
    public String getChongSha() {
        return chongSha;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    public void setMonthGanZhi(String monthGanZhi) {
        this.monthGanZhi = monthGanZhi;
    }
    public void setPengZu(String pengZu) {
        this.pengZu = pengZu;
    }
    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }
    public void setJiShen(String jiShen) {
        this.jiShen = jiShen;
    }
    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }
    public void setYearGanZhi(String yearGanZhi) {
        this.yearGanZhi = yearGanZhi;
    }
    public void setDayGanZhi(String dayGanZhi) {
        this.dayGanZhi = dayGanZhi;
    }
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }
    public void setShiChen(String shiChen) {
        this.shiChen = shiChen;
    }
    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }
    public void setWuXing(String wuXing) {
        this.wuXing = wuXing;
    }
}
