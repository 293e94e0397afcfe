/*
 * On any broadcast it receives, gets the shared BirthdayAlarmManager, queues missed alarms first
 * and then schedules all alarms; the intent's action is not checked.
 */
package com.rallevel.calendar.birthday.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.utils.DebugLog;

/**
 *
 * 启动广播，重新扫描设备中的闹铃
 */
public class BootReceiver extends BroadcastReceiver {
    private BirthdayAlarmManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(">>>BootReceiver.onReceive");
        manager = BirthdayAlarmManager.getInstance(context);
        // Missed alarms are handled before the full schedule is rebuilt.
        manager.scheduleMissedAlarms();
        manager.scheduleAllAlarms();
    }

}
