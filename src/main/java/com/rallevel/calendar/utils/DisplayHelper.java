/*
 * The first getInstance call reads the display metrics once from the application context's
 * resources, and later calls return that same instance whatever context they pass. dpToPx does not
 * use the instance: it reads the metrics of the context given on each call.
 */
package com.rallevel.calendar.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the default display.
 */
public class DisplayHelper {
    private static DisplayHelper instance;
    private final DisplayMetrics metrics;

    private DisplayHelper(Context context) {
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized DisplayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayHelper(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public float getDensity() {
        return metrics.density;
    }

    /**
     * dp to pixels, rounded; e.g. 110dp at density 3 gives 330.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
