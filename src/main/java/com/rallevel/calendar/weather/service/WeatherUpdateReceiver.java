package com.rallevel.calendar.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.weather.entities.WeatherStore;

/**
 * Receives the 30-minute alarm of WeatherUpdateAlarm ("com.rallevel.weather.weather.update") and
 * refreshes every stored city off the main thread; refreshAll arms the next alarm.
 */
public class WeatherUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeatherStore.refreshAll(appContext);
                } finally {
                    result.finish();
                }
            }
        }).start();
    }
}
