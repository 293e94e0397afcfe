/*
 * Acts as Gson's deserializer for Schedule. It hands the JSON to a private Gson instance that
 * turns each Date value from a number of epoch milliseconds into a Date.
 */
package com.rallevel.calendar.scheduledata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads a Schedule from its sync JSON, with dates as epoch ms.
 */
public class ScheduleJsonAdapter implements JsonDeserializer<Schedule> {
    /**
     * Has no adapter for Schedule, so fromJson below cannot call back into this deserializer; a
     * non-numeric date makes getAsLong throw.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, t, c) -> new Date(json.getAsLong()))
            .create();

    @Override
    public Schedule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Schedule.class);
    }
}
