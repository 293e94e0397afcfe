/*
 * Records when weather data was last refreshed, under the "lasttime" key of the "weather_update"
 * preferences. scheduleUpdateAlarm uses that time to schedule a broadcast to WeatherUpdateReceiver
 * one refresh interval later. saveUpdateTime must run after each refresh so that isUpdateDue,
 * isNeverUpdated and scheduleUpdateAlarm see the new time.
 */
package com.rallevel.calendar.weather.entities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.rallevel.calendar.weather.service.WeatherUpdateReceiver;

public class WeatherUpdateAlarm {

    /**
     * 30 minutes is 1,800,000 ms. The field is public and not final, so a change at run time
     * affects every method here.
     */
    public static long REFRESH_INTERVAL = 30 * 60 * 1000L;
    /**
     * 是否需要更新天气数据
     */
    public static boolean isUpdateDue(Context context) {
        SharedPreferences sp = context.getSharedPreferences("weather_update", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("lasttime", 0);
        long delay = System.currentTimeMillis() - lastTime;
        // The test is strictly greater, so exactly 30 minutes after the last update is not yet
        // due. With no stored time, lastTime is 0 and the result is true.
        return delay > REFRESH_INTERVAL;
    }


    /**
     * 取消闹钟
     */
    public static void cancelUpdateAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the same action, receiver class and request code 0 as scheduleUpdateAlarm, so this
        // PendingIntent matches the scheduled alarm and cancels it.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                new Intent("com.rallevel.weather.weather.update").setClass(context, WeatherUpdateReceiver.class), 0);
        am.cancel(pending);
    }

    /**
     * 是否从来没有更新过数据
     */
    public static boolean isNeverUpdated(Context context) {
        SharedPreferences sp = context.getSharedPreferences("weather_update", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("lasttime", 0);
        return lastTime == 0;
    }

    public static void saveUpdateTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("weather_update",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so the time is on disk before this method returns.
        editor.putLong("lasttime", time).commit();
    }

    /**
     * 设置定时器
     */
    public static void scheduleUpdateAlarm(Context context) {
        SharedPreferences sp = context.getSharedPreferences("weather_update", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("lasttime", 0);
        // With no stored time, nextTime is 1,800,000 ms after the epoch. That moment is in the
        // past, so AlarmManager fires the alarm at once.
        long nextTime = lastTime + REFRESH_INTERVAL;
        cancelUpdateAlarm(context);//清除旧的闹钟
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0,
                new Intent("com.rallevel.weather.weather.update").setClass(context, WeatherUpdateReceiver.class), 0);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pending);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, nextTime, pending);// 这里闹钟应该是到下一个时间点执行
            }
        } catch (Exception e) {
            try {
                am.set(AlarmManager.RTC_WAKEUP, nextTime, pending);
            } catch (Exception e2) {
                // 舍弃
            }
        }
    }


}
