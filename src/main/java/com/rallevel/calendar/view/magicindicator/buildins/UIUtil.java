package com.rallevel.calendar.view.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    /**
     * dp to pixels for this context, rounded. For example 2dp at density 3 gives 6.
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
