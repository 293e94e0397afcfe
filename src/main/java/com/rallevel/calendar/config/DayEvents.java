/*
 * Pairs a calendar date with a mutable list of BaseInfo events that starts empty.
 */
package com.rallevel.calendar.config;

import com.rallevel.calendar.cards.BaseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayEvents {
    public Calendar date;
    public List<BaseInfo> events = new ArrayList<>();
}
