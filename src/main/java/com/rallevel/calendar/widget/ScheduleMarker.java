/*
 * Delegates to ScheduleAlarmHelper.getMonthMarks, passing 0L, for a boolean array of marks; the
 * constructor keeps no state.
 */
package com.rallevel.calendar.widget;

import android.content.Context;

import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;

import java.util.Calendar;

public class ScheduleMarker {
    public ScheduleMarker(Context context) {
        context.getContentResolver();
    }

    public boolean[] getMarkedDays(Calendar calendar, Context context) {
        return ScheduleAlarmHelper.getMonthMarks(context, calendar, 0L);
    }
}
