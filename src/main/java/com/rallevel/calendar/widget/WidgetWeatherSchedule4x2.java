/*
 * Draws a 4x2 home-screen widget with a clock, the Gregorian and lunar date with a two-hour period
 * name, the current city's weather and upcoming schedule items, and binds each area to an activity
 * or to a refresh broadcast. Every draw goes through refreshAllWidgets, which calls buildViews for
 * each instance. buildViews loads preferences, location data and the stored city; refreshViews
 * then fills the views and bindClickIntents attaches clicks. A refresh broadcast sets a flag so
 * the next draw shows a spinner and starts a location lookup or weather download, whose callbacks
 * redraw every instance.
 */
package com.rallevel.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rallevel.calendar.CountBackwardsList;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.config.CityWeatherSyncTask;
import com.rallevel.calendar.huangli.HuangLiDetail;
import com.rallevel.calendar.schedule.ScheduleList;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AlarmClockFinder;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.entities.LocationHelper;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.util.AqiUtils;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Android normally creates a new receiver object for each broadcast, so the instance fields below
 * hold state for one delivery and for the asynchronous callbacks it starts, not across broadcasts.
 */
public class WidgetWeatherSchedule4x2 extends AppWidgetProvider {

    private static WidgetEventLoader scheduleLoader;
    /**
     * Set by onUpdate and buildViews before any drawing, because updateWeather passes it to
     * AqiUtils instead of its own context argument.
     */
    private Context context;
    /**
     * Schedule times always use 24-hour HH:mm here, whatever the system 12/24 setting is.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Derived from theme in applyBackground, so it must be computed before updateWeather,
     * updateTimeAndDate and updateSchedule apply it to text.
     */
    int textColor;

    private WidgetPreferences settings;
    /**
     * Current city from WeatherStore; bindClickIntents uses null to choose between the weather
     * screen and the add-city screen.
     */
    private WeatherData weather = null;
    /**
     * Raised only by the refresh broadcast and consumed by the first refreshViews call that sees
     * it.
     */
    private boolean refreshRequested = false;
    /**
     * Stored background index: 0, 3 and 4 select background images, 0 and 1 select white text and
     * icons, 3 and 4 select the dark refresh spinner.
     */
    private int theme = 0;
    /**
     * Desk clock package; an empty value makes the time click fall back to
     * AlarmClock.ACTION_SHOW_ALARMS.
     */
    private String targetPackage = "";

    /**
     * Must be created in buildViews before refreshViews, because updateWeather reads the located
     * city name from it for checked cities.
     */
    LocationPrefs locationHelper;

    /**
     * Set for the default-city broadcast so onReceive skips its own redraw and only forwards the
     * intent to the base class.
     */
    boolean defaultCityUpdated = false;
    WeatherHandler weatherHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both flags are reset on every broadcast, so a value left from an earlier delivery cannot
        // leak into this one.
        defaultCityUpdated = false;
        String action = intent.getAction();
        // The same action string is put on the refresh button by setBroadcastClick, which
        // addresses the broadcast back to this provider.
        if (action != null && action.equals("com.dudubird.weather.widget.WidgetWeatherSchedule4x2.refresh")) {
            refreshRequested = true;
        } else if (intent.getAction().equals("com.dudubird.weather.WidgetWeatherSchedule4x2.update.default.city")) {
            refreshRequested = false;
            defaultCityUpdated = true;
        } else {
            refreshRequested = false;
        }
        if (!defaultCityUpdated) {
            // Redraws before super.onReceive; for standard widget updates the base class then
            // dispatches onUpdate, which builds the views again for the given ids.
            refreshAllWidgets(context);
        }
        super.onReceive(context, intent);
    }

    private void applyBackground(RemoteViews views, Context context) {
        settings = new WidgetPreferences(context);
        theme = settings.getWidgetWeatherSchedule4x2Bg();
        // Themes other than 0, 3 and 4 clear the background image, leaving the widget without a
        // background drawable.
        if (theme == 0) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_alpha_bg_corner);
        } else if (theme == 3) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_bg_corner);
        } else if (theme == 4) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
        } else {
            views.setImageViewResource(R.id.widget_img, 0);
        }
        // getTextColor reads the theme just loaded above, so this line must stay after the
        // preference read.
        textColor = getTextColor(context);
        views.setInt(R.id.line, "setBackgroundColor", textColor);

        // Themes 0 and 1 draw white text, so they get the white icon set; every other theme gets
        // the dark set.
        if (theme == 0 || theme == 1) {
            views.setImageViewResource(R.id.note_icon, R.drawable.widgte_today_schedule_white_icon);
            views.setImageViewResource(R.id.all_schedule_icon, R.drawable.widget_all_schedule_white_icon);
            views.setImageViewResource(R.id.schedule_icon, R.drawable.widget_schedule_white_icon);
            views.setImageViewResource(R.id.birthday_icon, R.drawable.widget_birthday_white_icon);
            views.setImageViewResource(R.id.jlr_icon, R.drawable.widget_jlr_white_icon);
            views.setImageViewResource(R.id.dsr_icon, R.drawable.widget_dsr_white_icon);
        } else {
            views.setImageViewResource(R.id.note_icon, R.drawable.widgte_today_schedule_icon);
            views.setImageViewResource(R.id.all_schedule_icon, R.drawable.widget_all_schedule_icon);
            views.setImageViewResource(R.id.schedule_icon, R.drawable.widget_schedule_icon);
            views.setImageViewResource(R.id.birthday_icon, R.drawable.widget_birthday_icon);
            views.setImageViewResource(R.id.jlr_icon, R.drawable.widget_jlr_icon);
            views.setImageViewResource(R.id.dsr_icon, R.drawable.widget_dsr_icon);
        }

    }

    private void updateTimeAndDate(Context context, RemoteViews views) {

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        final String format = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String minNew = TimeFormatter.formatTwoDigits(minute);

        // On API 17 and above this method writes no time text, so the time view keeps whatever the
        // layout supplies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

        } else {
            if (DateFormat.is24HourFormat(context)) {

                views.setTextViewText(R.id.time, TimeFormatter.formatTwoDigits(hour) + ":" + minNew);
            } else {
                int hourTemp = calendar.get(Calendar.HOUR);
                // Calendar.HOUR returns 0 at noon and midnight, mapped to 12 so that 00:05 reads
                // 12:05.
                hourTemp = hourTemp == 0 ? 12 : hourTemp;
                views.setTextViewText(R.id.time, TimeFormatter.formatTwoDigits(hourTemp) + ":" + minNew);
            }
        }
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % 24;
        int index = 0;
        // Maps the hour to one of twelve two-hour periods: 23 and 0 give index 0, otherwise (h +
        // 1) / 2, so hour 1 or 2 gives 1, hour 3 gives 2 and hour 22 gives 11.
        if (h == 23 || h == 0) {
            index = 0;
        } else {
            index = ((h + 1) >> 1);
        }
        String hour_Str = HuangLiDetail.HOUR_NAMES[index];
        LunarDate mLunarDate = new LunarDate(calendar);
        String text = DateUtils.getDateText() + " " + DateUtils.getWeekText() + " " + mLunarDate.getLunarText() + "  " + hour_Str;
        views.setTextViewText(R.id.date_week_text, text);
        views.setTextColor(R.id.time, textColor);
        views.setTextColor(R.id.date_week_text, textColor);
    }

    private void updateSchedule(Context context, RemoteViews views) {
        // Events are loaded through the static loadEvents call, so the assigned loader object
        // takes no part in the result.
        scheduleLoader = new WidgetEventLoader();
        List<WidgetEventLoader.EventItem> lists = WidgetEventLoader.loadEvents(context, "1,2,3,4,", 3);
        String curday = "";
        String dateStr = "";
        String otherStr = "";
        if (null != lists && lists.size() > 0) {
            boolean today = false;
            boolean tomorrow = false;
            for (int i = 0; i < lists.size(); i++) {
                WidgetEventLoader.EventItem item = lists.get(i);
                Date date = item.date;
                // A difference of 0 days is labelled as today and 1 as tomorrow; the
                // today/tomorrow booleans make each label appear only before the first matching
                // item.
                int diffCur = DateUtils.daysBetweenDates(new Date(), date);
                if (diffCur == 0 && !today) {
                    today = true;
                    curday = "今天:";
                } else if (diffCur == 1 && !tomorrow) {
                    tomorrow = true;
                    curday = " 明天:";
                } else {
                    curday = "";
                }
                dateStr = "";
                if (item.allDay) {
                    dateStr = lists.get(i).text;
                } else {
                    // For example a timed item today at 09:00 named Meeting, an all-day item Gym
                    // today and a timed item tomorrow at 10:30 named Call give "今天:09:00-Meeting
                    // Gym  明天:10:30-Call ".
                    dateStr = timeFormat.format(date) + "-" + lists.get(i).text;
                }
                otherStr = otherStr + curday + dateStr + " ";
            }
            views.setTextViewText(R.id.schedule_text, otherStr);
        } else {
            // An empty or null event list shows the fixed text meaning no schedule.
            views.setTextViewText(R.id.schedule_text, "暂无日程");
        }
        views.setTextColor(R.id.schedule_text, textColor);
    }

    private void updateWeather(RemoteViews views, Context context) {
        views.setTextColor(R.id.city, textColor);
        // Read again from the store instead of reusing the field, so the weather block reflects
        // what WeatherStore holds at draw time.
        weather = WeatherStore.getCurrentCity(context);

        if (weather != null) {
            views.setViewVisibility(R.id.temp_aqi_wind_text, View.VISIBLE);
            views.setViewVisibility(R.id.curr_temp_condition, View.VISIBLE);
            views.setTextColor(R.id.curr_temp_condition, textColor);
            views.setTextColor(R.id.temp_aqi_wind_text, textColor);

            // With an empty city name only the visibility and colours above change; text, icon and
            // city label keep their previous values.
            if (weather != null && !StringUtils.isEmpty(weather.getCityName())) {
                // Icon code 1 is the default used when there are no current conditions or no icon
                // string.
                int code = 1;
                String temp = "";
                CurrentConditions currentConditions = weather.getCurrentConditions();
                List<ForecastCondition> elements = weather.getForecastConditions();
                if (currentConditions != null) {
                    String weatha = "" + currentConditions.getWeather();
                    temp = currentConditions.getTemp();
                    views.setTextViewText(R.id.curr_temp_condition, temp + "° " + weatha);
                    // today's forecast range, empty when no forecast matches today
                    temp = "";
                    // Scans the forecast for today's entry and stops at the first match; for
                    // example night 12 and day 20 give "12~20°", and no match leaves temp empty so
                    // the line starts with spaces.
                    for (ForecastCondition forecastCondition : elements) {
                        final String date1 = forecastCondition.getDate();
                        if (StringUtils.isEmpty(date1) || !date1.contains("-")) {
                            continue;
                        }
                        String[] str = date1.split("-");
                        // Dates with fewer than three dash-separated parts are skipped; the parts
                        // are read as year, month and day, and the month is converted to
                        // Calendar's 0-based index, so month 5 becomes 4.
                        if (str.length <= 2) {
                            continue;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, Integer.parseInt(str[0]));
                        calendar.set(Calendar.MONTH, Integer.parseInt(str[1]) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str[2]));
                        int daysBetween = DateUtils.daysBetween(Calendar.getInstance(), calendar);
                        if (daysBetween == 0) {
                            temp = forecastCondition.getTempNight() + "~" + forecastCondition.getTempDay() + "°";
                            break;
                        }
                    }
                    int aqi = Integer.parseInt(currentConditions.getValue());
                    // Line layout is the range, the AQI description with its number in brackets,
                    // then wind direction, wind power and the level suffix.
                    views.setTextViewText(R.id.temp_aqi_wind_text, temp + "  " + AqiUtils.getAqiDescription(this.context, aqi) + "[" + aqi + "]" + "   " + currentConditions.getWindDirect()
                            + currentConditions.getWindPower()
                            + context.getResources().getString(R.string.level));

                    if (!StringUtils.isEmpty(currentConditions.getIcon())) {
                        code = Integer.parseInt(currentConditions.getIcon());
                    }
                    // Codes above 45 are replaced with the default 1 before looking up the icon.
                    if (code > 45) {
                        code = 1;
                    }
                }
                if (theme == 4) {
                    views.setInt(R.id.weather_icon, "setBackgroundResource", WeatherIconMapper.getWeatherIcon(code));
                } else {
                    views.setInt(R.id.weather_icon, "setBackgroundResource", WeatherIconMapper.getWeatherIcon(code));
                }
                // A checked city is the located one, so its label prefers the Chinese name from
                // location prefs, then the plain located name, then the stored city name.
                if (weather.isChecked()) {
                    if (!StringUtils.isEmpty(locationHelper.getCityCn())) {
                        views.setTextViewText(R.id.city, locationHelper.getCityCn());
                    } else if (!StringUtils.isEmpty(locationHelper.getCity())) {
                        views.setTextViewText(R.id.city, locationHelper.getCity());
                    } else {
                        views.setTextViewText(R.id.city, weather.getCityName());
                    }
                } else {
                    views.setTextViewText(R.id.city, weather.getCityName());
                }

                if (weather.isChecked()) {
                    views.setViewVisibility(R.id.location_img, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.location_img, View.GONE);
                }
                // The pin image is set on every draw and only shown for the located city.
                views.setImageViewResource(R.id.location_img, R.drawable.widget_location_red_icon);
            }

        } else {//添加城市
            // With no stored city the widget shows the add-city prompt and hides both weather text
            // lines; the click then leads to WeatherAddCity.
            views.setTextViewText(R.id.city, "添加城市");
            views.setViewVisibility(R.id.temp_aqi_wind_text, View.GONE);
            views.setViewVisibility(R.id.curr_temp_condition, View.GONE);
            return;
        }
    }

    private RemoteViews buildViews(Context context) {
        this.context = context;
        locationHelper = new LocationPrefs(context);
        // Theme is read here as well as in applyBackground because the refresh spinner in
        // showRefreshing also depends on it.
        theme = new WidgetPreferences(context).getWidgetWeatherSchedule4x2Bg();
        targetPackage = AppUtils.getDeskClockPackage(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_schedule_clock_4x2_layout);
        // Fetched before bindClickIntents, which uses it to pick the weather click target and the
        // cityid extra.
        weather = WeatherStore.getCurrentCity(context);
        refreshViews(views, context);
        bindClickIntents(views, context);
        return views;
    }

    /**
     * Each call pushes the partly bound views to every instance of this provider; request code 0
     * with FLAG_UPDATE_CURRENT means intents that are equal by action, component and data share
     * one PendingIntent and the latest extras replace older ones.
     */
    private void setActivityClick(Context context, Class<?> cls, Intent intent, RemoteViews views, int id) {
        ComponentName mWeatherWidget = new ComponentName(context, cls);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        views.setOnClickPendingIntent(id, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.updateAppWidget(mWeatherWidget, views);
    }

    /**
     * The explicit component returns the broadcast to this provider's onReceive; request code 0
     * and the fixed action give one shared PendingIntent for all instances.
     */
    private static void setBroadcastClick(Context context, Class<?> cls, String action, RemoteViews views, int id) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, cls));
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(id, pendingIntent);
    }

    private int getTextColor(Context context) {
        int color = 0;
        // Themes 0 and 1 use white text; every other theme, including 2, uses black.
        if (theme == 0 || theme == 1) {
            color = context.getResources().getColor(R.color.white);
        } else {
            color = context.getResources().getColor(R.color.black);
        }
        return color;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        // buildViews also updates all instances through setActivityClick; this call then applies
        // the finished views to the ids the system passed.
        final RemoteViews updateViews = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
    }

    /**
     * force is false for a manual refresh of a chosen city and true after a location lookup from
     * WeatherHandler.
     */
    private void fetchWeather(final Context appContext, String cityId, final boolean force) {
        new CityWeatherSyncTask(appContext, new CityWeatherSyncTask.Callback() {
            @Override
            public void onFailure() {
                // Redraws before showing the failure toast so the spinner is replaced even when
                // the request fails.
                refreshAllWidgets(appContext);
                Toast.makeText(appContext, appContext.getResources().getString(R.string.get_weather_data_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResult(Boolean success, WeatherData weatherData) {
                if (success) {
                    // The redraw that follows rebuilds views through buildViews, which reads the
                    // city again from WeatherStore.
                    weather = weatherData;
                } else {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.get_weather_data_fail), Toast.LENGTH_LONG).show();
                }
                // Runs on success and on failure, and since the refresh flag is already consumed,
                // this redraw shows normal content in place of the spinner.
                refreshAllWidgets(appContext);
            }
        }).execute(cityId, force);
    }

    private void bindClickIntents(RemoteViews views, Context context) {
        Intent intent = new Intent();
        // Time clicks try three targets in order: the desk clock app's launch intent, a component
        // found by AlarmClockFinder when that app has no launch intent, or the standard
        // show-alarms action when no package is known.
        if (!StringUtils.isEmpty(targetPackage)) {
            //getLaunchIntentForPackage  可以获取到系统闹钟的功能。
            intent = context.getPackageManager().getLaunchIntentForPackage(targetPackage);
            if (null != intent) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                setActivityClick(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.time);
            } else {
                intent = new Intent();
                intent.setComponent(AlarmClockFinder.findAlarmClockComponent(context));
                setActivityClick(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.time);
            }
        } else {
            setActivityClick(context, WidgetWeatherSchedule4x2.class, new Intent(
                    AlarmClock.ACTION_SHOW_ALARMS), views, R.id.time);
        }
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, new Intent(context, MainTab.class), views, R.id.date_week_text);

        //进入天气
        if (weather != null) {
            intent = new Intent(context, WeatherActivity.class);
            intent.putExtra("widget_faxian", true);
        } else {
            intent = new Intent(context, WeatherAddCity.class);
        }
        intent.setAction("widget.weather");
        intent.putExtra("from_widget_in", true);
        // Only a stored city has an id to pass; the add-city screen gets no cityid extra.
        if (weather != null) {
            intent.putExtra("cityid", weather.getCityId());
        }
        setActivityClick(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.weather_info_layout);
        // The info block and the icon share the same intent, so both open the same screen.
        setActivityClick(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.weather_icon);

        //刷新天气
        setBroadcastClick(context, WidgetWeatherSchedule4x2.class, "com.dudubird.weather.widget.WidgetWeatherSchedule4x2.refresh", views, R.id.refresh_layout);
        // Each schedule button gets its own intent with a distinct action, and the birthday and
        // memorial intents differ in the isBirthday extra.
        intent = new Intent(context, ScheduleList.class);
        intent.putExtra("birthdayList", true);
        intent.setAction("android.intent.action.all.Schedule");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.schedule_text);
        intent = new Intent(context, ScheduleList.class);
        intent.putExtra("birthdayList", true);
        intent.setAction("android.intent.action.all.ScheduleList");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.all_schedule_bt);
        intent = new Intent(context, ScheduleList.class);
        intent.setAction("android.intent.action.ScheduleList");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.schedule_bt);
        intent = new Intent(context, BirthdayActivity.class);
        intent.putExtra("isBirthday", true);
        intent.setAction("android.intent.action.Birthday");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.birthday_bt);
        intent = new Intent(context, BirthdayActivity.class);
        intent.putExtra("isBirthday", false);
        intent.setAction("android.intent.action.Memorial");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.jlr_bt);
        intent = new Intent(context, CountBackwardsList.class);
        intent.setAction("android.intent.action.CountBackwards");
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetWeatherSchedule4x2.class, intent, views, R.id.dsr_bt);
    }

    private void showRefreshing(RemoteViews views, Context context) {
        final RemoteViews animView = new RemoteViews(context.getPackageName(), R.layout.widget_refresh_anim_layout);
        // Replaces the refresh area's children with the animated layout; the next normal draw
        // builds fresh views, which removes the spinner again.
        views.removeAllViews(R.id.refresh_layout);
        if (theme == 3 || theme == 4) {
            animView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh_black);
        } else {
            animView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
        }
        views.addView(R.id.refresh_layout, animView);
        Toast.makeText(context, "正在更新天气数据", Toast.LENGTH_LONG).show();
        // Starting the load here ties it to the first widget drawn after a refresh request, since
        // the flag is already false for the rest.
        loadWeatherData(context);
    }

    /**
     * The flag is consumed by the first widget drawn. When refreshAllWidgets walks several
     * instances, only the first shows the spinner and starts the load, and the rest draw normal
     * content. The refresh path draws the content first, and the redraw after the data arrives,
     * with the flag now false, fills in the new weather.
     */
    private void refreshViews(RemoteViews views, Context context) {
        if (refreshRequested) {
            refreshRequested = false;
            // The nested call sees the flag as false and draws full content, so the spinner is
            // added on top of up-to-date views.
            refreshViews(views, context);
            showRefreshing(views, context);
        } else {
            if (!refreshRequested) {
                applyBackground(views, context);
                updateWeather(views, context);
                updateTimeAndDate(context, views);
                updateSchedule(context, views);
            }
        }
    }

    private void loadWeatherData(Context context) {
        weather = WeatherStore.getCurrentCity(context);
        // With no stored city there is nothing to fetch, so the widgets are redrawn at once to
        // remove the spinner.
        if (weather != null) {
            // The located city needs a fresh position first; WeatherHandler receives the result
            // and then starts the download.
            if (weather.isChecked()) {
                weatherHandler = new WeatherHandler(context);
                LocationHelper locationHelper = new LocationHelper(context, weatherHandler);
                locationHelper.startLocation(context);
            } else {
                fetchWeather(context, weather.getCityId(), false);
            }
        } else {
            refreshAllWidgets(context);
        }
    }

    /**
     * Builds the full views again for every id, so refreshAllWidgets does the complete preference
     * and data loading once per instance.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        final RemoteViews updateViews = buildViews(context);
        if (appWidgetManager != null && updateViews != null) {
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        if (settings == null) {
            settings = new WidgetPreferences(context);
        }
        // Called when the last instance is removed, this resets the stored background to theme 1
        // for the next widget placed.
        settings.setWidgetWeatherSchedule4x2Bg(1);
    }

    @Override
    public void onEnabled(Context context) {
        Calendar.getInstance();
    }

    public boolean refreshAllWidgets(Context context) {
        boolean isUpdate = false;
        if (context == null) {
            return false;
        }
        try {
            ComponentName mWeatherWidget = new ComponentName(context, WidgetWeatherSchedule4x2.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
                return false;
            }
            // The loop draws each instance separately; returns true only when at least one
            // instance exists and every update finishes without an exception.
            int[] ids = manager.getAppWidgetIds(mWeatherWidget);
            if (ids == null) {
                return false;
            }
            int count = ids.length;
            for (int id : ids) {
                updateWidget(context, manager, id);
            }
            if (count > 0) {
                isUpdate = true;
            }
        } catch (Exception e) {
            // Any exception during the loop is logged and makes the method return false, even if
            // some instances were already updated.
            Log.e("WidgetWeatherSchedule4x2", "refreshAllWidgets failed", e);
        }
        return isUpdate;
    }

    public class WeatherHandler extends Handler {

        /**
         * Held weakly so a pending location message does not keep the context alive; a collected
         * context makes handleMessage return without fetching.
         */
        private WeakReference<Context> contextRef;

        public WeatherHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }

            String cityid = "";
            // Message 3 carries only a city id; message 1 also carries a newly located city, which
            // is stored as the checked city before the fetch.
            if (msg.what == 3) {
                cityid = msg.getData().getString("cityid");
            } else if (msg.what == 1) {
                String city = msg.getData().getString("city");
                cityid = msg.getData().getString("cityid");
                String oldCity = msg.getData().getString("oldCity");
                WeatherStore store = new WeatherStore(contextRef.get());
                WeatherData weatherData = new WeatherData();
                weatherData.setCityName(city);
                weatherData.setCityId(cityid);
                // The current time is stored in reservedA of the new location city entry.
                weatherData.setReservedA(System.currentTimeMillis());
                weatherData.setChecked(true);
                store.addCity(weatherData);
                // The previous located city, when named, is removed from the store after the new
                // one is added.
                if (!StringUtils.isEmpty(oldCity)) {
                    WeatherStore.removeCity(contextRef.get(), oldCity, true);
                }
            }
            // Messages other than 1 and 3 leave the id empty; every message reaching this point
            // forces a download.
            fetchWeather(contextRef.get(), cityid, true);
        }
    }

}
