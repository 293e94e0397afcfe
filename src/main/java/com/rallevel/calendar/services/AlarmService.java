/*
 * Runs a foreground service whose notification is the week calendar notification, and refreshes
 * that notification whenever connectivity, time, date or time-zone broadcasts arrive. onCreate
 * registers the receiver and goes foreground before handing on to the base class, and onDestroy
 * unregisters it and cancels the notification id. When the week notification cannot be built, a
 * plain low-importance service notification takes its place. The nested service posts a
 * notification under the same id and, for most channel values, removes it again and stops after
 * 100 ms.
 */
package com.rallevel.calendar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm.MixedAlarmService;
import com.rallevel.calendar.notify.WeekNotification;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

/**
 * 后台提醒服务
 */
public class AlarmService extends MixedAlarmService {

    TimeChangeReceiver receiver = new TimeChangeReceiver();

    String channelId = "service_channel_id";
    String channelName = "日历_提醒服务";

    private void startForegroundNotification() {
        // The week notification is built once to test for null and again to post it; only the
        // second one is posted.
        if (WeekNotification.buildWeekNotification(this) != null) {
            startForeground(R.id.notify_week_calendar_id, WeekNotification.buildWeekNotification(this));
        } else {
            // Below API 18 an empty Notification is posted; from API 18 on, a channel-backed
            // notification with icon, ticker and text is built instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(R.id.notify_week_calendar_id, new Notification());
            } else {
                // From API 26 on, a notification must name an existing channel, so the channel is
                // created first; creating an existing channel again does not make a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder build = new NotificationCompat.Builder(this,
                        channelId);
                build.setSmallIcon(R.mipmap.main_icon);
                build.setTicker(getResources().getString(R.string.app_name1));
                build.setWhen(System.currentTimeMillis());
                build.setContentText("该通知为服务通知，您可以在通知设置隐藏该条通知");
                startForeground(R.id.notify_week_calendar_id, build.build());
            }
        }
    }

    @Override
    public void onCreate() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(receiver, intentFilter);
        startForegroundNotification();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Cancelling this id removes the notification posted with startForeground, since both use
        // the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.id.notify_week_calendar_id);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Briefly runs in the foreground and then stops itself.
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            // The channel id and name repeat the outer service's fields, so both services post
            // into the same channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("service_channel_id", "日历_提醒服务", NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder build = new NotificationCompat.Builder(this,
                    "service_channel_id");
            build.setSmallIcon(R.mipmap.main_icon);
            build.setTicker(getResources().getString(R.string.app_name1));
            build.setWhen(System.currentTimeMillis());
            build.setContentText("该通知为服务通知，您可以在通知设置隐藏该条通知");
            startForeground(R.id.notify_week_calendar_id, build.build());

            // For an empty channel or any value but one, the service leaves the foreground,
            // cancels the notification and stops itself 100 ms later; for that one value it stays
            // in the foreground. The Handler is made in onCreate on the main thread, so run()
            // executes there.
            String channel = AppUtils.getBaiduChannel(this);
            if (StringUtils.isEmpty(channel) || !channel.equals("xiaodu")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.id.notify_week_calendar_id);
                        stopSelf();
                    }
                }, 100);
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // onReceive runs on the main thread, so the refresh moves to a new thread; every
            // broadcast starts its own thread and nothing orders them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekNotification.showWeekNotification(context);
                }
            }).start();
        }
    }
}
