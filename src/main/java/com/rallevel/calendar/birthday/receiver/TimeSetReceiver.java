/*
 * On any broadcast it receives, asks the shared BirthdayAlarmManager to refresh its alarms; the
 * intent's action and extras are not read.
 */
package com.rallevel.calendar.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.birthday.BirthdayAlarmManager;

/**
 * 系统时间改变，刷一下闹铃
 *
 */
public class TimeSetReceiver extends BroadcastReceiver {
    private BirthdayAlarmManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is reassigned on every broadcast and is not read anywhere else.
        manager = BirthdayAlarmManager.getInstance(context);
        manager.refreshAlarms();
    }
}
