package com.rallevel.calendar.weather.entities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ActivityLocator {

    /**
     * The activity a view belongs to, found by unwrapping its context (views inflated with a
     * themed context hold a ContextWrapper). Null when the view lives outside an activity.
     */
    public static Activity fromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
