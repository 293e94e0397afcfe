package com.rallevel.calendar.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

/**
 * Finds the clock app's alarm screen, for the clock widget's time tap when the desk clock package
 * has no launch intent.
 */
public class AlarmClockFinder {

    public static ComponentName findAlarmClockComponent(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        if (info != null && info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
    }
}
