package com.rallevel.calendar.birthday.model;

/**
 * One birthday read from an import file, before it becomes a Birthday.
 */
public class BirthdayEntry {
    public String name;
    /** As Birthday's sex; 2 when unknown. */
    public int sex;
    /** 0 when the year is ignored. */
    public int year;
    /** 0-based. */
    public int month;
    public int day;
    public boolean lunar;
    public boolean selected;
    /** Another entry has the same name. */
    public boolean duplicated;
}
