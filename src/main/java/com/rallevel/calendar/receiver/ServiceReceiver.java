/*
 * Receives clock, date, timezone, schedule-update and boot broadcasts and sorts them into two
 * branches, both with empty bodies, so no broadcast changes anything.
 */
package com.rallevel.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison calls equals on the constant, so a null action simply matches nothing.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                "com.rallevel.calendar.action.schedule.update".equals(intent.getAction())
                ) {
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
        }
    }

}
