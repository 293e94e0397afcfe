/*
 * Read-only, serializable record of one shichen's fortune. It has getters only, so its fields are
 * filled by something other than its own methods. ShichenAdapter reads every field to build one
 * list row.
 */
package com.rallevel.calendar.huangli.data;

import java.io.Serializable;

public class HourlyFortune implements Serializable {
    private String name;
    private String chong;// 冲
    private String sha;//  煞
    private String caiShen;//  财神
    private String fuShen;//  福神
    private String hour;//  时辰
    private String jiXiong;//  吉凶
    private String xiShen;//  喜神
    private String yangGui;//  阳贵
    private String yi;// 宜
    private String ji;// 忌

    public String getCaiShen() {
        return caiShen;
    }

    /**
     * ShichenAdapter calls replace on this value, so it must be non-null for a row to bind.
     */
    public String getChong() {
        return chong;
    }

    public String getName() {
        return name;
    }

    public String getFuShen() {
        return fuShen;
    }

    public String getJi() {
        return ji;
    }

    public String getJiXiong() {
        return jiXiong;
    }

    public String getSha() {
        return sha;
    }

    /**
     * ShichenAdapter uses the first character of this value and also shows the whole value.
     */
    public String getHour() {
        return hour;
    }

    public String getXiShen() {
        return xiShen;
    }

    public String getYangGui() {
        return yangGui;
    }

    public String getYi() {
        return yi;
    }
}
