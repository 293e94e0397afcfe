/*
 * Maps an integer air-quality index to one of seven localized label strings and to a hex colour
 * string. Both methods use the same upper-inclusive band edges (50, 100, 150, 200, 300). The
 * colour has no separate band above 500, so the last two labels share one colour.
 */
package com.rallevel.calendar.weather.util;

import android.content.Context;

import com.rallevel.calendar.R;

public class AqiUtils {

    public static String getAqiDescription(Context context, int aqi) {
        // Each band includes its upper edge, so 50 falls here and 51 in the next band. Zero and
        // negative values also land in this first band.
        if (aqi <= 50) {
            return context.getResources().getString(R.string.excellent_text);
        } else if (50 < aqi && aqi <= 100) {
            return context.getResources().getString(R.string.good_text);
        } else if (100 < aqi && aqi <= 150) {
            return context.getResources().getString(R.string.slightly_polluted);
        } else if (150 < aqi && aqi <= 200) {
            return context.getResources().getString(R.string.middle_level_pollution);
        } else if (200 < aqi && aqi <= 300) {
            return context.getResources().getString(R.string.heavy_pollution);
        } else if (300 < aqi && aqi <= 500) {
            return context.getResources().getString(R.string.severe_contamination);
        } else {
            // Reached only for values above 500.
            return context.getResources().getString(R.string.burst_table);
        }
    }

    public static  String getAqiColor(int aqi)
    {
        String color="#62001e";

        if (aqi <= 50) {
            color="#40c057";
        } else if (50 < aqi && aqi <= 100) {
            color="#fbd029";
        } else if (100 < aqi && aqi <= 150) {
            color="#fe8800";
        } else if (150 < aqi && aqi <= 200) {
            color="#f33232";
        } else if (200 < aqi && aqi <= 300) {
            color="#970454";
        } else {
            // Everything above 300 shares this colour, which is also the initial default.
            color="#62001e";
        }

        return  color;
    }
}
