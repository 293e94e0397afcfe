/*
 * Carries a name, value and tag set once in the constructor; there are no setters, and none of the
 * three is checked for null.
 */
package com.rallevel.calendar.accounts.entities;

public class LabeledEntry {
    private String name;
    private String value;
    private String tag;

    public LabeledEntry(String name, String value, String tag) {
        this.name = name;
        this.value = value;
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
