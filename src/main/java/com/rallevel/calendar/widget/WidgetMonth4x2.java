/*
 * Draws a 4x2 home-screen widget that pairs a month calendar grid with the current city's weather,
 * and reacts to its own refresh and city broadcasts. Each render goes through buildViews: it reads
 * the stored city, refreshViews fills background, weather and calendar, and bindClickActions
 * attaches activity and broadcast intents. onReceive sets the refreshing flag from the broadcast
 * action and, for any action but the default-city one, redraws every instance through
 * refreshAllWidgets. A refresh render swaps in a spinner and starts loadWeather, whose callbacks
 * (directly or through WeatherHandler after a location lookup) redraw again. The fields themeStyle
 * and textColor carry state between render steps, so updateBackground has to run before the
 * weather and calendar steps that read them.
 */
package com.rallevel.calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.config.CityWeatherSyncTask;
import com.rallevel.calendar.receiver.WidgetReceiver;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.LocationHelper;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.util.AqiUtils;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetMonth4x2 extends AppWidgetProvider {

    /**
     * Date whose month the grid shows; it is taken when the instance is created and only recreated
     * if it becomes null.
     */
    Calendar calendar = Calendar.getInstance();

    private WeatherData weather = null;
    boolean cityChanged = false;
    /**
     * Set by onReceive for the refresh action and cleared by the first refreshViews call that sees
     * it, so it affects exactly one render.
     */
    private boolean refreshing = false;
    /**
     * Computed in updateBackground from themeStyle: black for styles 2 and 4, white for every
     * other style.
     */
    int textColor;
    WidgetPreferences themeHelper;

    WeatherHandler weatherHandler;
    /**
     * Background style read from WidgetPreferences. Besides the background image, it picks the
     * text color, the weekend color and the refresh icon tint.
     */
    private int themeStyle = 0;
    Context context;

    /**
     * 更新widget显示
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetId
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // 设置更新视图
        RemoteViews remoteView = buildViews(context);
        // Builds a fresh RemoteViews for every call, so nothing from an earlier render carries
        // over except instance fields.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Maps the style to a background: 0 gives the dark corner image, 3 and 4 the light one, and
     * any other value clears the image. Text color is decided separately, so style 3 gets a light
     * background with white text, while style 4 gets black text.
     */
    private void updateBackground(RemoteViews remoteView, Context context) {
        themeHelper = new WidgetPreferences(context);
        themeStyle = themeHelper.getWidgetDayMonth4x2Bg();

        if (themeStyle == 0) {
            remoteView.setImageViewResource(R.id.widget_img, R.drawable.widget_black_alpha_bg_corner);
        } else if (themeStyle != 3 && themeStyle != 4) {
            remoteView.setImageViewResource(R.id.widget_img, 0);
        } else {
            remoteView.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
        }
        // getTextColor reads the themeStyle assigned just above, which is why this line comes
        // after the preference read.
        textColor = getTextColor(context);
    }

    /**
     * Fills the weather section from the stored current city and switches between the weather
     * block and the add-weather prompt.
     */
    private void updateWeather(RemoteViews remoteViews, Context context) {
        remoteViews.setTextColor(R.id.add_weather, textColor);
        String currTemp = "";
        String weatherCondition = "";
        String date = "";
        String city;
        int iconId = 1;
        String loTemp = "";
        String hiTemp = "";
        String quality = "";
        int qualityColor = 0;

        // With no stored city, only the add-weather prompt is shown and the refresh control is
        // hidden, so no refresh can be triggered from this view.
        weather = WeatherStore.getCurrentCity(context);
        if (weather == null) {
            remoteViews.setViewVisibility(R.id.add_weather, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.weather_info_layout, View.GONE);
            remoteViews.setViewVisibility(R.id.refresh_layout, View.GONE);
            return;
        }
        remoteViews.setTextColor(R.id.curr_temp, textColor);
        remoteViews.setTextColor(R.id.temp_du, textColor);
        remoteViews.setTextColor(R.id.curr_condition, textColor);
        remoteViews.setTextColor(R.id.city, textColor);
        remoteViews.setTextColor(R.id.high_low_temp, textColor);
        // When the record has no city name, none of the visibility switches below run, so the
        // three sections keep the visibility of the freshly inflated layout.
        if (weather != null && !StringUtils.isEmpty(weather.getCityName())) {
            // 当前天气
            CurrentConditions cc = weather.getCurrentConditions();
            // 天气预测
            List<ForecastCondition> fcs = weather.getForecastConditions();
            if (cc != null) {
                currTemp = cc.getTemp();
                weatherCondition = cc.getWeather();
                remoteViews.setTextViewText(R.id.curr_temp, currTemp);
                remoteViews.setTextViewText(R.id.curr_condition, weatherCondition);
                String weatherIcon = cc.getIcon();
                if (!StringUtils.isEmpty(weatherIcon)) {
                    // The icon code is parsed as a decimal number; an empty code keeps the default
                    // 1 and any code above 45 also falls back to 1, e.g. "07" gives 7 and "50"
                    // gives 1.
                    iconId = Integer.parseInt(weatherIcon);
                }
                if (iconId > 45) {
                    iconId = 1;
                }
            }
            // Runs even when there are no current conditions, in which case icon 1 is shown.
            remoteViews.setInt(R.id.weather_icon, "setBackgroundResource", WeatherIconMapper.getWeatherIcon(iconId));
            // A checked record is the located city, so its name comes from LocationPrefs and the
            // location marker is shown; otherwise the stored city name is used and the marker is
            // hidden.
            if (weather.isChecked()) {
                LocationPrefs lp = new LocationPrefs(context);
                city = lp.getCityCn();
                remoteViews.setTextViewText(R.id.city, city);
                remoteViews.setViewVisibility(R.id.location_img, View.VISIBLE);
            } else {
                city = weather.getCityName();
                remoteViews.setTextViewText(R.id.city, city);
                remoteViews.setViewVisibility(R.id.location_img, View.GONE);
            }

            // An empty AQI value leaves the quality view untouched. A value of 0 clears the text
            // and sets color 0, which is fully transparent ARGB. Any other value gets its
            // description and color from AqiUtils.
            if (cc != null && !StringUtils.isEmpty(cc.getValue())) {
                int aqiValue = Integer.parseInt(cc.getValue());
                if (aqiValue == 0) {
                    quality = "";
                    qualityColor = 0;
                    remoteViews.setTextViewText(R.id.quality_text, quality);
                    remoteViews.setInt(R.id.quality_text, "setBackgroundColor", qualityColor);
                } else {
                    quality = AqiUtils.getAqiDescription(context, aqiValue);
                    remoteViews.setTextViewText(R.id.quality_text, quality);
                    qualityColor = Color.parseColor(AqiUtils.getAqiColor(aqiValue));
                    remoteViews.setInt(R.id.quality_text, "setBackgroundColor", qualityColor);
                }
            }

            // Only the forecast whose date is today writes the range, as "night ~ day℃", e.g. "18
            // ~ 26℃". Dates are expected as year-month-day with at least three dash-separated
            // parts; the month is shifted to Calendar's zero-based form. If no forecast matches
            // today, the view keeps its layout text.
            if (fcs != null) {
                for (int i = 0; i < fcs.size(); i++) {
                    ForecastCondition fc = fcs.get(i);

                    date = fc.getDate();
                    if (!StringUtils.isEmpty(date) && date.contains("-")) {
                        String fra[] = date.split("-");
                        if (fra.length > 2) {
                            Calendar futureCalendar = Calendar.getInstance();
                            futureCalendar.set(Calendar.YEAR, Integer.parseInt(fra[0]));
                            futureCalendar.set(Calendar.MONTH, Integer.parseInt(fra[1])-1);
                            futureCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fra[2]));
                            // This local shadows the field and holds the current moment, so
                            // "today" is the device's real date and not the displayed month.
                            Calendar calendar = Calendar.getInstance();
                            int diffday = DateUtils.daysBetween(calendar, futureCalendar);
                            if (diffday == 0) {
                                // 今天
                                loTemp = fc.getTempNight();
                                hiTemp = fc.getTempDay();
                                remoteViews.setTextViewText(R.id.high_low_temp, loTemp + " ~ " + hiTemp + "℃");
                            }
                        }
                    }
                }
            } else {
                remoteViews.setTextViewText(R.id.high_low_temp, "");
            }

            // The weather block and refresh control become visible only once a named city has been
            // drawn.
            remoteViews.setViewVisibility(R.id.weather_info_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.refresh_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.add_weather, View.GONE);
        }
    }

    /**
     * Reloads the current city before binding clicks so the weather intent carries the latest city
     * id. Content is drawn before clicks are bound, and the finished views are returned for the
     * caller to push.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        // 声明RemoteViews对象
        RemoteViews  remoteView = new RemoteViews(context.getPackageName(),
                R.layout.widget_day_month_4x2_layout);
        weather = WeatherStore.getCurrentCity(context);

        refreshViews(remoteView, context);
        bindClickActions(remoteView, context);

        return remoteView;

    }

    /**
     * Wraps the intent in an activity PendingIntent with request code 0 and FLAG_UPDATE_CURRENT,
     * so a later render replaces the extras (such as cityid) of a matching pending intent. Each
     * call also pushes the views built so far to every instance of this provider.
     */
    private void setActivityClick(Context context, Class<?> cls, Intent i, RemoteViews remoteViews, int rid) {
        ComponentName comp = new ComponentName(context, cls);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(rid, pi);
        mgr.updateAppWidget(comp, remoteViews);
    }

    /**
     * Makes an explicit broadcast back to this provider with the given action. The two actions
     * used differ, so they produce separate pending intents. Unlike setActivityClick, this does
     * not push an update itself.
     */
    private static void setBroadcastClick(Context context, Class<?> cls, String action, RemoteViews remoteViews, int rid) {
        Intent intentClick = new Intent();
        intentClick.setComponent(new ComponentName(context, cls));
        intentClick.setAction(action);
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, 0);
        remoteViews.setOnClickPendingIntent(rid, pendingIntentClick);
    }

    /**
     * Fills a 42-cell grid (6 rows of 7). The weekday of the 1st sets the leading blanks: Sunday's
     * value 1 is remapped to 8 so that, with Monday first, blanks = weekday - 2. For example, a
     * 1st on Wednesday (4) gives 2 blanks and a 1st on Sunday gives 6. With Sunday first, one more
     * blank is added, so a Wednesday 1st gives 3 and a Sunday 1st gives 7.
     */
    private void updateCalendar(RemoteViews remoteViews, Context context, Date date) {
        int[] dateview_ids = {R.id.solarDate0, R.id.solarDate1,
                R.id.solarDate2, R.id.solarDate3, R.id.solarDate4,
                R.id.solarDate5, R.id.solarDate6, R.id.solarDate7,
                R.id.solarDate8, R.id.solarDate9, R.id.solarDate10,
                R.id.solarDate11, R.id.solarDate12, R.id.solarDate13,
                R.id.solarDate14, R.id.solarDate15, R.id.solarDate16,
                R.id.solarDate17, R.id.solarDate18, R.id.solarDate19,
                R.id.solarDate20, R.id.solarDate21, R.id.solarDate22,
                R.id.solarDate23, R.id.solarDate24, R.id.solarDate25,
                R.id.solarDate26, R.id.solarDate27, R.id.solarDate28,
                R.id.solarDate29, R.id.solarDate30, R.id.solarDate31,
                R.id.solarDate32, R.id.solarDate33, R.id.solarDate34,
                R.id.solarDate35, R.id.solarDate36, R.id.solarDate37,
                R.id.solarDate38, R.id.solarDate39, R.id.solarDate40,
                R.id.solarDate41};

        int[] today_ids = {R.id.todayBg0, R.id.todayBg1,
                R.id.todayBg2, R.id.todayBg3, R.id.todayBg4,
                R.id.todayBg5, R.id.todayBg6, R.id.todayBg7,
                R.id.todayBg8, R.id.todayBg9, R.id.todayBg10,
                R.id.todayBg11, R.id.todayBg12, R.id.todayBg13,
                R.id.todayBg14, R.id.todayBg15, R.id.todayBg16,
                R.id.todayBg17, R.id.todayBg18, R.id.todayBg19,
                R.id.todayBg20, R.id.todayBg21, R.id.todayBg22,
                R.id.todayBg23, R.id.todayBg24, R.id.todayBg25,
                R.id.todayBg26, R.id.todayBg27, R.id.todayBg28,
                R.id.todayBg29, R.id.todayBg30, R.id.todayBg31,
                R.id.todayBg32, R.id.todayBg33, R.id.todayBg34,
                R.id.todayBg35, R.id.todayBg36, R.id.todayBg37,
                R.id.todayBg38, R.id.todayBg39, R.id.todayBg40,
                R.id.todayBg41};
        // Header cells for the seven weekday labels, left to right.
        final int[] week_ids = {R.id.one, R.id.two,R.id.three,R.id.four,R.id.five,R.id.six,R.id.seven};
        int count = 0;
        int prevLunarNum;
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // 月日
        String yearmonthString = TimeFormatter.formatTwoDigits(cal.get(Calendar.MONTH) + 1) + "月"
                + TimeFormatter.formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) + "日";
        // Shows the date as two-digit month and day, e.g. "03月07日", in the theme text color.
        remoteViews.setTextViewText(R.id.month_day_text, yearmonthString);
        remoteViews.setTextColor(R.id.month_day_text, textColor);

        // The grid is a separate layout nested into R.id.month at the end; refreshViews empties
        // that container first so repeated renders do not stack grids.
        RemoteViews monthRemoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_month_4x2_layout);

        // From here cal points at the 1st of the month, which the blank count and the day loop
        // depend on.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int currentDay;
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            currentDay = 8;
        } else {
            currentDay =  cal.get(Calendar.DAY_OF_WEEK);
        }

        // 是否以周日为第一天
        boolean isFirstDaySunday = false;
        SharedPreferences firstdaypre = context.getSharedPreferences(
                "first_day", Context.MODE_PRIVATE);
        // Stored value 1 means weeks start on Sunday; any other value, including a missing key
        // (default 0), means Monday.
        int firstDay = firstdaypre.getInt("first_day", 0);
        if (firstDay == 1) {
            isFirstDaySunday = true;
        }
        if (isFirstDaySunday) {
            currentDay += 1;
            monthRemoteViews.setTextViewText(R.id.one, "日");
            monthRemoteViews.setTextViewText(R.id.two, "一");
            monthRemoteViews.setTextViewText(R.id.three, "二");
            monthRemoteViews.setTextViewText(R.id.four, "三");
            monthRemoteViews.setTextViewText(R.id.five, "四");
            monthRemoteViews.setTextViewText(R.id.six, "五");
            monthRemoteViews.setTextViewText(R.id.seven, "六");
        } else {
            monthRemoteViews.setTextViewText(R.id.one, "一");
            monthRemoteViews.setTextViewText(R.id.two, "二");
            monthRemoteViews.setTextViewText(R.id.three, "三");
            monthRemoteViews.setTextViewText(R.id.four, "四");
            monthRemoteViews.setTextViewText(R.id.five, "五");
            monthRemoteViews.setTextViewText(R.id.six, "六");
            monthRemoteViews.setTextViewText(R.id.seven, "日");
        }

        // 主题
        final String color_gray = "#B3ffffff";
        String color;
        // Weekend color is 70% opaque black for the dark-text styles 2 and 4, and 70% opaque white
        // otherwise.
        if (themeStyle == 2 || themeStyle == 4) {
            color = "#B3000000";
        } else {
            color = color_gray;
        }

        // Weekend header columns are 0 and 6 (Sunday, Saturday) when weeks start on Sunday, and 5
        // and 6 (Saturday, Sunday) when they start on Monday.
        for (int i = 0; i < 7; i++) {
            // 如果第一天是周日
            if (isFirstDaySunday) {
                if (i == 0 || i == 6) {
                    monthRemoteViews.setTextColor(week_ids[i], Color.parseColor(color));
                } else {
                    monthRemoteViews.setTextColor(week_ids[i], textColor);
                }
            } else {
                if (i == 5 || i == 6) {
                    monthRemoteViews.setTextColor(week_ids[i], Color.parseColor(color));
                } else {
                    monthRemoteViews.setTextColor(week_ids[i], textColor);
                }
            }
        }

        // 空白
        int day_count = currentDay - 2;
        // count is the index of the next grid cell to fill; it advances past each blank.
        for (int i = 0; i < day_count; i++) {
            monthRemoteViews.setTextViewText(dateview_ids[count], "");
            count++;
        }

        // cal跳到本月最后一天
        int monthday = cal.getActualMaximum(Calendar.DATE);

        // Moves cal forward to the month's last day to build that day's lunar date, then moves
        // back to the 1st so the day loop starts from day 1.
        cal.add(Calendar.DATE, monthday - 1);
        LunarDate ldLast  = new LunarDate(cal);         //构造农历
        cal.add(Calendar.DATE, 1 - monthday);           //恢复

        int lnLastDay = ldLast.getDay();             //记录最后一天
        LunarDate ld = new LunarDate(cal);
        prevLunarNum = ld.getDay();
        ld.getMonthName();

        // Tracks the real weekday of each day (1 Sunday to 7 Saturday), wrapping 8 back to 1.
        // Weekend coloring of day cells therefore follows the date, not the column order.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        int loopLunarNum = 0;
        for (int i = 1; i <= monthday; i++) {
            if (day_of_week == 8) {
                day_of_week = 1;
            }
            Calendar toCalendar = Calendar.getInstance();
            // The cell matching today's year, month and day gets the highlight background and red
            // text. Every other cell explicitly resets its background to transparent and is
            // colored as weekend or weekday.
            if (cal.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == toCalendar.get(Calendar.MONTH) && i == toCalendar.get(Calendar.DAY_OF_MONTH)) {
                monthRemoteViews.setInt(today_ids[count], "setBackgroundResource", R.drawable.widget_month_today_bg);
                monthRemoteViews.setTextColor(dateview_ids[count], Color.parseColor("#ff3250"));
            } else {
                monthRemoteViews.setInt(today_ids[count], "setBackgroundResource", android.R.color.transparent);
                if (day_of_week == 1 || day_of_week == 7) {
                    monthRemoteViews.setTextColor(dateview_ids[count], Color.parseColor(color));
                } else {
                    monthRemoteViews.setTextColor(dateview_ids[count], textColor);
                }
            }

            // Writes the day number into the current cell, whatever its coloring.
            monthRemoteViews.setTextViewText(dateview_ids[count], i + "");
            cal.set(year, month, i);
            loopLunarNum++;
            if (loopLunarNum == monthday - lnLastDay) { //跳到下一月
                loopLunarNum = 1 - prevLunarNum;
            }
            if (prevLunarNum - 10 > lnLastDay) {        //跳到下一年
                cal.set(year, month, i);
                cal.add(Calendar.DATE, 1);

                LunarDate ldnew = new LunarDate(cal);
                prevLunarNum = ldnew.getDay();
                lnLastDay++;
                loopLunarNum = 0;
            }

            count++;
            day_of_week++;
        }

        //空白
        for (int i = count; i < 42; i++) {
            monthRemoteViews.setTextViewText(dateview_ids[i], "");
        }

        // 是否显示第一行日历
        if (day_count >= 7) {
            monthRemoteViews.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            monthRemoteViews.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }

        // 是否显示最后一行日历
        if (count < 36) {
            monthRemoteViews.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            monthRemoteViews.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }
        // Nests the finished grid into the outer layout.
        remoteViews.addView(R.id.month, monthRemoteViews);
    }

    /**
     * Must be called after themeStyle has been read; styles 2 and 4 get black text and all others
     * white.
     */
    private int getTextColor(Context context) {
        if (themeStyle == 2 || themeStyle == 4) {
            return context.getResources().getColor(R.color.black);
        }
        return context.getResources().getColor(R.color.white);
    }

    /**
     * Fetches weather for a city through CityWeatherSyncTask. A false result or a failure shows a
     * toast, and every outcome redraws all instances. By then refreshing is already false, so the
     * normal refresh icon replaces the spinner.
     */
    private void requestWeather(final Context context, String cityId, boolean isDefault) {

        new CityWeatherSyncTask(context, new CityWeatherSyncTask.Callback() {
            @Override
            public void onResult(Boolean result, WeatherData weatherData) {
                if (result) {
                    weather = weatherData;
                } else {
                    Toast.makeText(context,  context.getResources().getString(R.string.get_weather_data_fail), Toast.LENGTH_LONG).show();
                }
                refreshAllWidgets(context);
            }

            @Override
            public void onFailure() {
                refreshAllWidgets(context);
                Toast.makeText(context,  context.getResources().getString(R.string.get_weather_data_fail), Toast.LENGTH_LONG).show();
            }
        }).execute(cityId, isDefault);
    }

    /**
     * Binds taps: the current-weather area, icon and add-weather prompt open WeatherActivity, and
     * the month area opens MainTab. The refresh and city areas send the two broadcasts that
     * onReceive checks by the same action strings.
     */
    private void bindClickActions(RemoteViews remoteViews, Context context) {

        // 设置“当前天气”布局的点击事件(打开WeatherActivity)
        Intent weatherIntent = new Intent(context, WeatherActivity.class);
        weatherIntent.setAction("widget.weather");

        // 如果存在默认城市，那么传入当前城市id
        if (weather != null) {
            // Without a stored city, the extra is an empty string rather than absent.
            weatherIntent.putExtra("cityid", weather.getCityId());
        } else {
            weatherIntent.putExtra("cityid", "");
        }
        // This replaces the "widget.weather" action set above, so the intent is sent with
        // ACTION_MAIN.
        weatherIntent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is required because the activity starts from outside any activity context.
        weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 绑定打开天气Activity事件
        setActivityClick(context, WidgetMonth4x2.class, weatherIntent, remoteViews, R.id.curr_info_layout);
        // The three views share one intent, so they launch the same screen with the same city id.
        setActivityClick(context, WidgetMonth4x2.class, weatherIntent, remoteViews, R.id.weather_icon);
        setActivityClick(context, WidgetMonth4x2.class, weatherIntent, remoteViews, R.id.add_weather);

        // 设置“日历”布局的点击事件(打开MainTab Activity)
        Intent talendarIntent = new Intent(context, MainTab.class);
        talendarIntent.setAction("widget.main");
        // The calendar intent keeps its "widget.main" action and has no extras.
        talendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 绑定打开MainTab Activity事件
        setActivityClick(context, WidgetMonth4x2.class, talendarIntent, remoteViews, R.id.month_layout);

        // 绑定刷新广播事件
        setBroadcastClick(context, WidgetMonth4x2.class, "com.rallevel.calendar.widget.WidgetMonth4x2.refresh", remoteViews, R.id.refresh_layout);

        // 绑定更新默认城市广播事件
        setBroadcastClick(context, WidgetMonth4x2.class, "com.rallevel.calendar.widget.WidgetMonth4x2.update.default.city", remoteViews, R.id.city_layout);
    }


    /**
     * Replaces the refresh icon with the animated layout, tinted dark for styles 2 and 4, shows a
     * toast and starts loading. The spinner stays until a later redraw brings back the normal
     * icon.
     */
    private void showRefreshAnim(RemoteViews remoteViews, Context context) {

        RemoteViews rv = new RemoteViews( context.getPackageName(), R.layout.widget_month_refresh_anim_layout);
        // The container is emptied before adding so the spinner replaces the icon instead of
        // sitting beside it.
        remoteViews.removeAllViews(R.id.refresh_layout);

        if (themeStyle == 2 || themeStyle == 4) {
            rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh_black);
        } else {
            rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
        }
        remoteViews.addView(R.id.refresh_layout, rv);

        Toast.makeText(context, "正在更新天气数据", Toast.LENGTH_LONG).show();

        loadWeather(context);
    }

    /**
     * Renders in a fixed order: background first, because it sets the text color the other steps
     * read, then weather, then calendar, then the normal refresh icon.
     */
    private void refreshViews(RemoteViews remoteViews, Context context) {
        this.context = context;
        if (themeHelper == null) {
            themeHelper = new WidgetPreferences(context);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The refresh flag is used only once. This render draws the full layout, then shows the
        // spinner in place of the refresh icon and starts loading. When the load callback redraws,
        // the flag is already false, so the refresh icon comes back.
        if (refreshing) {
            refreshing = false;
            refreshViews(remoteViews, context);
            showRefreshAnim(remoteViews, context);
        } else if (!refreshing) {
            // The calendar step adds a nested grid, so the container must be emptied first.
            remoteViews.removeAllViews(R.id.month);
            updateBackground(remoteViews, context);
            updateWeather(remoteViews, context);
            updateCalendar(remoteViews, context, calendar.getTime());

            RemoteViews rv = new RemoteViews( context.getPackageName(), R.layout.widget_month_refresh_layout);
            remoteViews.removeAllViews(R.id.refresh_layout);

            if (themeStyle == 2 || themeStyle == 4) {
                rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh_black);
            } else {
                rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
            }
            remoteViews.addView(R.id.refresh_layout, rv);
        }
    }

    /**
     * Reloads the current city to choose a path. A located city starts a location lookup whose
     * result reaches WeatherHandler. A fixed city requests weather by id as non-default. With no
     * city stored, it redraws right away.
     */
    private void loadWeather(Context context) {
        weather = WeatherStore.getCurrentCity(context);
        if (weather != null) {
            if (weather.isChecked()) {
                weatherHandler = new WeatherHandler(context);
                LocationHelper lh = new LocationHelper(context, weatherHandler);
                lh.startLocation(context);
            } else {
                requestWeather(context, weather.getCityId(), false);
            }
        } else {
            refreshAllWidgets(context);
        }
    }
    /**
     * 当widget被第一个实例添加的时候会调用该方法
     *
     * @param context
     */
    @Override
    public void onEnabled(Context context) {

        // 启用WidgetReceiver
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, WidgetReceiver.class);
        // Enables WidgetReceiver when the first instance is added. DONT_KILL_APP keeps the app
        // process running when the component state changes.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        super.onEnabled(context);
    }

    /**
     * 接收到广播的时候会调用该方法
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Resets cityChanged on every broadcast, so only the default-city action suppresses the
        // redraw below.
        this.context = context;
        cityChanged = false;
        String action = intent.getAction();
        // Because refreshViews clears the flag on its first render, only the first instance in
        // refreshAllWidgets' loop shows the spinner and starts a load. The load's callback then
        // redraws every instance.
        if (action != null && action.equals("com.rallevel.calendar.widget.WidgetMonth4x2.refresh")) {
            // 需要刷新
            refreshing = true;
        } else if ("com.rallevel.calendar.widget.WidgetMonth4x2.update.default.city".equals(action)) {
            refreshing = false;
            cityChanged = true;
        } else {
            refreshing = false;
        }

        // The default-city action causes no redraw here; any other action, including the standard
        // widget broadcasts, redraws all instances before super dispatches them.
        if (!cityChanged) {
            refreshAllWidgets(context);
        }

        super.onReceive(context, intent);
    }

    /**
     * 更新widget的时候会调用该方法
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // 设置更新视图
        RemoteViews remoteView = buildViews(context);
        // One RemoteViews is applied to all the given ids; building it has already pushed views to
        // every instance through setActivityClick.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

        this.context = context;
        themeHelper = new WidgetPreferences(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * widget上的每一个实例被删除的时候会调用该方法
     *
     * @param context
     * @param appWidgetIds
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * 当widget上的最后一个实例被删除的时候会调用该方法
     *
     * @param context
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Returns true only when at least one instance exists and every update completes. It returns
     * false for a null context or manager, for no instances, or when an exception is caught and
     * logged.
     */
    public boolean refreshAllWidgets(Context context) {
        // 刷新所有的WidgetMonth4x2
        if (context == null) {
            return false;
        }

        boolean isSuccess = false;
        try {
            ComponentName thisWidget = new ComponentName(context, WidgetMonth4x2.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
                return false;
            }

            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
            int N = appWidgetIds.length;
            if (appWidgetIds == null) {
                return false;
            }
            // Each instance gets its own full render through updateWidget.
            for (int i = 0; i < N; i++) {
                updateWidget(context, manager, appWidgetIds[i]);
            }
            if (N > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.e("WidgetMonth4x2", "refreshAllWidgets failed", e);
        }
        return isSuccess;
    }

    /**
     * Receives location results from LocationHelper. It holds the context weakly and drops the
     * message once that context is gone.
     */
    public class WeatherHandler extends Handler {
        private WeakReference<Context> contextRef;

        public WeatherHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            String cityId = "";
            // Code 3 carries the id of a known city. Code 1 reports a newly located city: it is
            // stored as checked with the current time and name, and the previous located city is
            // removed by name if one is given. Any other code leaves the city id empty.
            if (msg.what == 3) {
                cityId = msg.getData().getString("cityid");
            } else if (msg.what == 1) {
                String cityname = msg.getData().getString("city");
                cityId = msg.getData().getString("cityid");
                String cityname2 = msg.getData().getString("oldCity");
                WeatherStore store = new WeatherStore(contextRef.get());
                WeatherData weatherData = new WeatherData();
                weatherData.setCityName(cityname);
                weatherData.setCityId(cityId);
                weatherData.setReservedA(System.currentTimeMillis());
                weatherData.setChecked(Boolean.TRUE);
                store.addCity(weatherData);

                if (!StringUtils.isEmpty(cityname2)) {
                    WeatherStore.removeCity(contextRef.get(), cityname2, true);
                }
            }

            // Always requests as the default city (isDefault true), whichever code arrived.
            requestWeather(contextRef.get(), cityId, true);
        }
    }
}
