/*
 * Two gender constants, each constructed with a display label string.
 */
package com.rallevel.calendar.config;

public enum Gender {

    MALE("男性"),
    FEMALE("女性");

    private Gender(String value){}
}
