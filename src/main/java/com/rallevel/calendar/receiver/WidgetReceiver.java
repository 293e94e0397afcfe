/*
 * Listens for system and app broadcasts and redraws the home-screen and keyguard widgets that
 * depend on them. The action string selects one of four groups. Clock, boot, unlock and
 * connectivity changes refresh every widget type and the week notification. Weather changes
 * refresh the weather-related widgets and notifications unless the app channel is "xiaodu", and
 * schedule, birthday and first-day changes refresh the schedule-related widgets. A background
 * setup refreshes only the two 4x3 schedule widgets. Each refresh constructs the widget class and
 * calls its refresh-all method.
 */
package com.rallevel.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.rallevel.calendar.notify.WeekNotification;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.notify.WeatherNotifier;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.widget.WeatherScheduleWidget4x3;
import com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard;
import com.rallevel.calendar.widget.Widget1x1;
import com.rallevel.calendar.widget.Widget4x4;
import com.rallevel.calendar.widget.Widget4x4Keyguard;
import com.rallevel.calendar.widget.WidgetCountdown2x2;
import com.rallevel.calendar.widget.WidgetDaysMatter4x2;
import com.rallevel.calendar.widget.WidgetMemorial2x2;
import com.rallevel.calendar.widget.WidgetMonth4x2;
import com.rallevel.calendar.widget.WidgetWeatherSchedule4x2;

public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action must be non-null, because equals is called on it in every check below.
        String action=intent.getAction();

        // The four action groups in this method share no action, so at most one block runs per
        // broadcast. This group covers clock, date, timezone, boot, unlock, connectivity and
        // explicit widget-update broadcasts, and it refreshes every widget type.
        if(action.equals(Intent.ACTION_TIMEZONE_CHANGED)||action.equals(Intent.ACTION_TIME_CHANGED)||action.equals(Intent.ACTION_DATE_CHANGED)
                ||action.equals(Intent.ACTION_BOOT_COMPLETED)||action.equals(Intent.ACTION_USER_PRESENT)||action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                ||action.equals("com.rallevel.calendar.weather.action.widget.update")){
            // Each refresh has its own try that swallows NoClassDefFoundError, so a widget class
            // that cannot be loaded is skipped and the later widgets are still refreshed. Other
            // errors are not caught and end onReceive.
            try {
                WidgetWeatherSchedule4x2 weatherWidget4x2=new WidgetWeatherSchedule4x2();
                weatherWidget4x2.refreshAllWidgets(context);
            }catch (NoClassDefFoundError e){}

            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget4x3=new WeatherScheduleWidget4x3();
                weatherScheduleWidget4x3.refreshAll(context);
            } catch (NoClassDefFoundError e){}


            try {
                Widget4x4 widget4x4=new Widget4x4();
                widget4x4.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                Widget1x1 widget1x1=new Widget1x1();
                // refreshAllWidgets is called through the class here, not on the instance just
                // created.
                Widget1x1.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetDaysMatter4x2 widgetDaysMatter4x2=new WidgetDaysMatter4x2();
                widgetDaysMatter4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetMonth4x2 widgetMonth4x2=new WidgetMonth4x2();
                widgetMonth4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetCountdown2x2 widgetCountdown2x2=new WidgetCountdown2x2();
                widgetCountdown2x2.refreshAll(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetMemorial2x2 widgetMemorial2x2=new WidgetMemorial2x2();
                widgetMemorial2x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WeatherScheduleWidget4x3Keyguard weatherScheduleWidget4x3Keyguard=new WeatherScheduleWidget4x3Keyguard();
                weatherScheduleWidget4x3Keyguard.refreshAllScheduleWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                Widget4x4Keyguard widget4x4Keyguard=new Widget4x4Keyguard();
                widget4x4Keyguard.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                WidgetWeatherSchedule4x2 widgetWeatherSchedule4x2=new WidgetWeatherSchedule4x2();
                widgetWeatherSchedule4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            // The week notification is built on a new thread, so onReceive returns without waiting
            // for it. The runnable captures the context, which is why the parameter is final.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekNotification.showWeekNotification(context);
                }
            }).start();

        }

        // The channel is looked up for every broadcast, whichever block then runs.
        String app_channel = AppUtils.getBaiduChannel(context);

        // Weather broadcasts refresh widgets only when the channel is empty or differs from
        // "xiaodu". For example, weather.update with channel "xiaodu" does nothing here, while any
        // other channel runs the block. Widget1x1 and the countdown and memorial widgets are not
        // refreshed in this block.
        if((StringUtils.isEmpty(app_channel) ||!app_channel.equals("xiaodu"))&&(action.equals("com.rallevel.calendar.weather.action.weather.update")
                ||action.equals("com.rallevel.calendar.weather.action.delete.sequence")
                ||action.equals("com.rallevel.calendar.weather.action.all.weather.update"))){
            try {
                WidgetWeatherSchedule4x2 weatherWidget4x2=new WidgetWeatherSchedule4x2();
                weatherWidget4x2.refreshAllWidgets(context);
            }catch (NoClassDefFoundError e){}

            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget4x3=new WeatherScheduleWidget4x3();
                weatherScheduleWidget4x3.refreshAll(context);
            } catch (NoClassDefFoundError e){}


            try {
                Widget4x4 widget4x4=new Widget4x4();
                widget4x4.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                WidgetDaysMatter4x2 widgetDaysMatter4x2=new WidgetDaysMatter4x2();
                widgetDaysMatter4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetMonth4x2 widgetMonth4x2=new WidgetMonth4x2();
                widgetMonth4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            // This call has no try, so a NoClassDefFoundError or any other error from it skips the
            // keyguard and 4x2 refreshes and the week notification that follow.
            WeatherNotifier.updateNotification(context);

            try {
                Widget4x4Keyguard widget4x4Keyguard=new Widget4x4Keyguard();
                widget4x4Keyguard.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                WeatherScheduleWidget4x3Keyguard weatherScheduleWidget4x3Keyguard=new WeatherScheduleWidget4x3Keyguard();
                weatherScheduleWidget4x3Keyguard.refreshAllScheduleWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                Widget4x4Keyguard widget4x4Keyguard=new Widget4x4Keyguard();
                widget4x4Keyguard.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}
            try {
                WidgetWeatherSchedule4x2 widgetWeatherSchedule4x2=new WidgetWeatherSchedule4x2();
                widgetWeatherSchedule4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}
            // Same background week-notification update as for clock and boot broadcasts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeekNotification.showWeekNotification(context);
                }
            }).start();
        }

        // Schedule, birthday and first-day-of-week changes. Widget1x1 and WidgetDaysMatter4x2
        // are not refreshed here.
        if(action.equals("com.rallevel.calendar.action.schedule.update") || action.equals("com.rallevel.calendar.action.birthday.update")
                ||action.equals("com.rallevel.calendar.action.firstday.change")) {

            // Unlike the first two groups, this one starts no week-notification thread.
            try {
                Widget4x4 widget4x4=new Widget4x4();
                widget4x4.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}

            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget4x3=new WeatherScheduleWidget4x3();
                weatherScheduleWidget4x3.refreshAll(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetMonth4x2 widgetMonth4x2=new WidgetMonth4x2();
                widgetMonth4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetCountdown2x2 widgetCountdown2x2=new WidgetCountdown2x2();
                widgetCountdown2x2.refreshAll(context);
            } catch (NoClassDefFoundError e){}


            try {
                WidgetMemorial2x2 widgetMemorial2x2=new WidgetMemorial2x2();
                widgetMemorial2x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                WeatherScheduleWidget4x3Keyguard weatherScheduleWidget4x3Keyguard=new WeatherScheduleWidget4x3Keyguard();
                weatherScheduleWidget4x3Keyguard.refreshAllScheduleWidgets(context);
            } catch (NoClassDefFoundError e){}


            try {
                Widget4x4Keyguard widget4x4Keyguard=new Widget4x4Keyguard();
                widget4x4Keyguard.updateAllWidgets(context);
            } catch (NoClassDefFoundError e){}
            try {
                WidgetWeatherSchedule4x2 widgetWeatherSchedule4x2=new WidgetWeatherSchedule4x2();
                widgetWeatherSchedule4x2.refreshAllWidgets(context);
            } catch (NoClassDefFoundError e){}
        }


        // A widget background change redraws only the 4x3 schedule widget and its keyguard
        // variant.
        if(action.equals("com.rallevel.calendar.action.setup.widget.bg")){
            try {
                WeatherScheduleWidget4x3 weatherScheduleWidget4x3=new WeatherScheduleWidget4x3();
                weatherScheduleWidget4x3.refreshAll(context);
            } catch (NoClassDefFoundError e){}

            try {
                WeatherScheduleWidget4x3Keyguard weatherScheduleWidget4x3Keyguard=new WeatherScheduleWidget4x3Keyguard();
                weatherScheduleWidget4x3Keyguard.refreshAllScheduleWidgets(context);
            } catch (NoClassDefFoundError e){}
        }

    }


}
