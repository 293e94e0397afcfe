/*
 * Keeps a one-shot Timer in a running service as another path to fire alarms: each set action with
 * a positive time replaces the timer, and when it expires the task fires due alarms under the
 * shared wake lock. Destroying the service cancels the timer.
 */
package com.rallevel.calendar.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MixedAlarmService extends Service
{
	Timer timer;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && "dudu_mixed_set_alarm_action".equals(intent.getAction()))
		{
			long time = intent.getLongExtra("extra_time", 0);
			// A missing or zero time leaves any existing timer in place.
			if (time > 0)
			{
				if (timer != null)
				{
					// Cancelling first ensures only the latest time is pending.
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask()
				{

					@Override
					public void run()
					{
                        // Runs on the Timer thread, not the main thread.
                        AlarmScheduler.acquireWakeLock(MixedAlarmService.this);
						System.out
								.println("The mixed alarm service alarm arrived: " + new Date().toLocaleString());
						new AlarmScheduler(MixedAlarmService.this).fireAlarms("key_service_alarm");
                        AlarmScheduler.releaseWakeLock();
					}
				}, new Date(time));
			}
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
}
