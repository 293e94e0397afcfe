/*
 * Encodes a rule as JSON and decodes it back, using a Gson whose Date fields travel as epoch
 * milliseconds; apply writes a decoded rule's fields onto a Schedule.
 */
package com.rallevel.calendar.scheduledata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.util.Date;

/**
 * The "repeat" intent extra: a RepeatRule as JSON, dates as epoch ms.
 */
public class RepeatCodec {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, t, c) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> new Date(json.getAsLong()))
            .create();

    public static String encode(RepeatRule rule) {
        // Gson serializes by runtime class, so copying into a plain RepeatRule makes it write only
        // the rule fields even when rule is a Schedule.
        RepeatRule r = new RepeatRule();
        copy(rule, r);
        // rawRule is not part of copy, so encode sets it here, while apply leaves the schedule's
        // own rawRule untouched.
        r.setRawRule(rule.getRawRule());
        return GSON.toJson(r);
    }

    public static RepeatRule decode(String s) {
        // Null or empty input yields a default rule with repeatType 0 and null dates.
        if (s == null || s.length() == 0) {
            return new RepeatRule();
        }
        return GSON.fromJson(s, RepeatRule.class);
    }

    /** Copies type, interval, count, end, weekdays, monthDay, month, start and duration. */
    public static void apply(Schedule schedule, RepeatRule rule) {
        copy(rule, schedule);
    }

    private static void copy(RepeatRule from, RepeatRule to) {
        to.setRepeatType(from.getRepeatType());
        to.setInterval(from.getInterval());
        to.setCount(from.getCount());
        // Date objects are shared between the two rules, not cloned.
        to.setEndTime(from.getEndTime());
        to.setWeekdays(from.getWeekdays());
        to.setMonthDay(from.getMonthDay());
        to.setMonth(from.getMonth());
        to.setStartTime(from.getStartTime());
        to.setDuration(from.getDuration());
    }
}
