/*
 * Builds, shows or removes the single ongoing weather notification from the stored current city.
 * The title holds the city, temperature and conditions; the text holds today's low-to-high range
 * from the forecast list, and a tap opens WeatherActivity for that city. Each call rebuilds the
 * whole notification under the same id, so a repeat call replaces the one shown.
 */
package com.rallevel.calendar.weather.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.NotifyPreferences;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ongoing notification with the current city's weather (settings switch "notify_weather").
 * Shown while the switch is on and a city with current conditions is stored, cancelled otherwise.
 */
public class WeatherNotifier {

    public static void notifyWeather(Context context) {
        // Without a notification manager nothing is shown or cancelled.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        WeatherData city = WeatherStore.getCurrentCity(context);
        // Any missing piece, whether the switch is off, no city is stored or there are no current
        // conditions, removes an earlier notification instead of leaving old weather on screen.
        if (!new NotifyPreferences(context).isNotifyWeather() || city == null || city.getCurrentConditions() == null) {
            manager.cancel(R.id.notify_weather_id);
            return;
        }
        CurrentConditions current = city.getCurrentConditions();
        String title = city.getCityName() + "  " + current.getTemp() + context.getString(R.string.weather_c_du) + "  " + current.getWeather();
        String text = "";
        // Forecast dates are compared as "yyyy-MM-dd" strings, so when no forecast day matches
        // today the text stays empty.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        for (ForecastCondition day : city.getForecastConditions()) {
            if (today.equals(day.getDate())) {
                // For example, a night of 3 and a day of 12 give "3 ~ 12" followed by the degree
                // string.
                text = day.getTempNight() + " ~ " + day.getTempDay() + context.getString(R.string.weather_c_du);
                break;
            }
        }
        int icon = R.drawable.weather_notify_icon;
        // The icon code must be a decimal number; an empty or non-numeric code keeps the default
        // notification icon.
        if (!StringUtils.isEmpty(current.getIcon())) {
            try {
                icon = WeatherIconMapper.getNotifyIcon(Integer.parseInt(current.getIcon()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra("isFromNotify", true);
        intent.putExtra("cityid", city.getCityId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code equals the notification id and FLAG_UPDATE_CURRENT replaces the extras
        // of an existing pending intent, so a tap opens the city that was shown last.
        PendingIntent contentIntent = PendingIntent.getActivity(context, R.id.notify_weather_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification is only shown on a channel, so this channel is created
            // before the builder uses its id.
            manager.createNotificationChannel(new NotificationChannel("weather_channel_id", "日历_天气", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, "weather_channel_id")
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(R.id.notify_weather_id, notification);
    }

    /**
     * Called when the stored weather changed (WidgetReceiver): shows it again with the new data.
     */
    public static void updateNotification(Context context) {
        notifyWeather(context);
    }
}
