/*
 * Dispatches broadcasts to AlarmScheduler by action: alarm triggers, the period action and
 * unlocking fire due alarms, boot re-initializes, and a clock change asks every callback to
 * reschedule. Screen off and user present start the MixedAlarmKeepAlive activity, the latter with
 * action finish. Unknown actions only log their extras.
 */
package com.rallevel.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MixedAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("The mixed alarm receiver is: " + intent.getAction() + " " + intent.getStringExtra("alarm_type"));
        // Paired with releaseWakeLock at the end; every branch runs synchronously in between, so
        // the device stays awake until the alarms have run.
        AlarmScheduler.acquireWakeLock(context);

        if ("dudu_mixed_alarm_action".equals(intent.getAction()))
		{
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
			// The alarm_type extra set by setSystemAlarms becomes the counter key, recording which
			// registered trigger delivered.
			alarmScheduler.fireAlarms(intent.getStringExtra("alarm_type"));
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			new AlarmScheduler(context).init();
		}
		else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
		{
			new AlarmScheduler(context).rescheduleAll();
		}
		else if ("dudu_mixed_period_alarm_action".equals(intent.getAction()))
		{
			new AlarmScheduler(context).fireAlarms("key_period_alarm");
		}
		else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
		{
			new AlarmScheduler(context).fireAlarms("key_user_present_alarm");
			Intent it = new Intent(context, MixedAlarmKeepAlive.class);
			it.setAction("finish");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
			context.startActivity(it);
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			Intent it = new Intent(context, MixedAlarmKeepAlive.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
		else
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.keySet() != null)
			{
				for (String key : bundle.keySet())
				{
					System.out.println("The mixed alarm key is: " + key + " "
							+ bundle.get(key));
				}
			}
		}
        AlarmScheduler.releaseWakeLock();
		}
}
