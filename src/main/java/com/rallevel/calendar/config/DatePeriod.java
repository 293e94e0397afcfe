/*
 * Immutable value holding a count of years and a count of months, both fixed by the constructor
 * and only read back through the getters.
 */
package com.rallevel.calendar.config;

/** A span of whole years and months. */
public class DatePeriod {

    private final int years;
    private final int months;

    public DatePeriod(int years, int months) {
        this.years = years;
        this.months = months;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }
}
