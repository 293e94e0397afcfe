package com.rallevel.calendar.weather.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * value in the given TypedValue unit (1 dp, 2 sp, ...) converted to pixels.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
