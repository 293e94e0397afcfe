/*
 * Holds three string fields, key, value and extra, each with a plain getter and setter. All three
 * are null until set.
 */
package com.rallevel.calendar.weather.entities;

public class TextRecord {
    private String key;
    private String value;
    private String extra;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTextD(String textD) {
    }

    public void setTextG(String textG) {
    }

    public void setTextH(String textH) {
    }

    public void setCountI(int countI) {
    }

    public void setTextJ(String textJ) {
    }

    public void setTextK(String textK) {
    }

    public void setTextL(String textL) {
    }

    public void setTextM(String textM) {
    }
}
