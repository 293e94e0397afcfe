/*
 * Draws a home-screen month calendar widget with solar and lunar dates, festival names, rest/work
 * tags, schedule marks, task counts and one city's current weather, and keeps every instance of
 * this provider in sync. onReceive either moves the shown month, which is stored through
 * WidgetPreferences, or raises the refresh flag. updateAllWidgets then rebuilds each instance
 * through buildViews, which runs updateWidgetContent (background, rest/work tags, fillMonth)
 * before bindClickIntents. The methods share state through instance fields, so bindClickIntents
 * must follow fillMonth, which picks weatherData. A refresh click draws an animation while a
 * worker thread waits, reloads the weather and posts message 1, so the handler redraws every
 * instance.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.entities.WeatherUpdateAlarm;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The provider keeps per-call state in its fields; each entry point (onReceive, onUpdate,
 * buildViews) sets context again before drawing.
 */
public class Widget4x4 extends AppWidgetProvider {
    /**
     * Last context handed to an entry point; the handler and onDisabled use it because they get no
     * context parameter.
     */
    Context context;
    WidgetPreferences settings;// 偏好
    /**
     * Channel string from AppUtils; the exact value "xiaodu" hides the weather block, the refresh
     * toast and the weather reload.
     */
    String brand;

    /**
     * Display mode, read from widget4x3Share/tag in updateWidgetContent (default 1); mode 2 greys
     * the week header and gives marked days other than today a dark schedule mark.
     */
    private int viewMode = 1;

    /**
     * Set only by the refresh broadcast in onReceive, and cleared by updateWidgetContent before it
     * draws, so one click runs one refresh animation.
     */
    boolean isClickRefresh = false; // 天气刷新按钮

    /**
     * Any day inside the month being shown; onReceive reloads it from the stored default time and
     * shifts it by whole months.
     */
    Calendar calendar = Calendar.getInstance(); // 当前日期

    /**
     * City id of the default weather city, set in fillMonth; bindClickIntents passes it to the
     * weather screen in preference to wgdwweather.
     */
    String dwweather = "";
    /**
     * City id from LocationPrefs, used when no default city is set; an empty value or "0" means
     * none.
     */
    String wgdwweather = "";
    /**
     * City whose weather is drawn. While it is null, the weather tap opens the add-city screen,
     * and refreshWeatherData only saves the update time.
     */
    WeatherData weatherData = null;

    /**
	 * 用户选择的背景类型
	 */
    private int selectedBgType = 0;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the provider. The worker in startWeatherRefresh posts message 1 here to redraw every
     * instance after the weather reload.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateAllWidgets(context);
            }

            super.handleMessage(msg);
        }
    };

    /**
	 * 休/班标记集合（0无标记/2上班/1休息）
	 */
    int[] workrestTags = null;

    /**
	 * 配置widget背景
	 */
    private void setBgType(RemoteViews views, Context context) {
        // The stored choice is read on each draw, so a settings change shows on the next redraw. 3
        // clears the image (resource 0), 2 and 1 pick their drawables, and any other value gets
        // the default 4x2 background.
        settings = new WidgetPreferences(context);
        selectedBgType = settings.getWidget4x4Bg();
        if (selectedBgType == 3) {
            // 背景透明
            views.setImageViewResource(R.id.img, 0);
        } else if (selectedBgType == 2) {
            views.setImageViewResource(R.id.img, R.drawable.widget_4x4_bg);
        } else if (selectedBgType == 1) {
            // 白色背景
            views.setImageViewResource(R.id.img, R.drawable.widget_4x4_white_bg);
        } else {
            views.setImageViewResource(R.id.img, R.drawable.widget_bg_4x2);
        }
    }

    /**
	 * 构建视图
	 * 
	 * @return 远程视图
	 */
    private RemoteViews buildViews(Context context) {
        // The fields are refreshed first because updateWidgetContent and fillMonth read context
        // and brand.
        this.context = context;
        brand = AppUtils.getBaiduChannel(context);
        // The same fresh RemoteViews receives content first and click intents second;
        // bindClickIntents must run after updateWidgetContent because it reads weatherData,
        // dwweather and wgdwweather, which fillMonth sets.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_layout);

        updateWidgetContent(views, context);
        bindClickIntents(views, context);

        return views;
    }

    /**
	 * 填充月份日历
	 */
    private void fillMonth(RemoteViews views, Context context, Date date) {
        // -- 系统中 1 为星期日 2为星期一.
        int[] stext = { R.id.solarDate0, R.id.solarDate1, R.id.solarDate2, R.id.solarDate3, R.id.solarDate4,
                R.id.solarDate5, R.id.solarDate6, R.id.solarDate7, R.id.solarDate8, R.id.solarDate9, R.id.solarDate10,
                R.id.solarDate11, R.id.solarDate12, R.id.solarDate13, R.id.solarDate14, R.id.solarDate15,
                R.id.solarDate16, R.id.solarDate17, R.id.solarDate18, R.id.solarDate19, R.id.solarDate20,
                R.id.solarDate21, R.id.solarDate22, R.id.solarDate23, R.id.solarDate24, R.id.solarDate25,
                R.id.solarDate26, R.id.solarDate27, R.id.solarDate28, R.id.solarDate29, R.id.solarDate30,
                R.id.solarDate31, R.id.solarDate32, R.id.solarDate33, R.id.solarDate34, R.id.solarDate35,
                R.id.solarDate36, R.id.solarDate37, R.id.solarDate38, R.id.solarDate39, R.id.solarDate40,
                R.id.solarDate41 };
        int[] ntext = { R.id.lunarDate0, R.id.lunarDate1, R.id.lunarDate2, R.id.lunarDate3, R.id.lunarDate4,
                R.id.lunarDate5, R.id.lunarDate6, R.id.lunarDate7, R.id.lunarDate8, R.id.lunarDate9, R.id.lunarDate10,
                R.id.lunarDate11, R.id.lunarDate12, R.id.lunarDate13, R.id.lunarDate14, R.id.lunarDate15,
                R.id.lunarDate16, R.id.lunarDate17, R.id.lunarDate18, R.id.lunarDate19, R.id.lunarDate20,
                R.id.lunarDate21, R.id.lunarDate22, R.id.lunarDate23, R.id.lunarDate24, R.id.lunarDate25,
                R.id.lunarDate26, R.id.lunarDate27, R.id.lunarDate28, R.id.lunarDate29, R.id.lunarDate30,
                R.id.lunarDate31, R.id.lunarDate32, R.id.lunarDate33, R.id.lunarDate34, R.id.lunarDate35,
                R.id.lunarDate36, R.id.lunarDate37, R.id.lunarDate38, R.id.lunarDate39, R.id.lunarDate40,
                R.id.lunarDate41 };
        int[] sflag = { R.id.scheduleFlag0, R.id.scheduleFlag1, R.id.scheduleFlag2, R.id.scheduleFlag3,
                R.id.scheduleFlag4, R.id.scheduleFlag5, R.id.scheduleFlag6, R.id.scheduleFlag7, R.id.scheduleFlag8,
                R.id.scheduleFlag9, R.id.scheduleFlag10, R.id.scheduleFlag11, R.id.scheduleFlag12,
                R.id.scheduleFlag13, R.id.scheduleFlag14, R.id.scheduleFlag15, R.id.scheduleFlag16,
                R.id.scheduleFlag17, R.id.scheduleFlag18, R.id.scheduleFlag19, R.id.scheduleFlag20,
                R.id.scheduleFlag21, R.id.scheduleFlag22, R.id.scheduleFlag23, R.id.scheduleFlag24,
                R.id.scheduleFlag25, R.id.scheduleFlag26, R.id.scheduleFlag27, R.id.scheduleFlag28,
                R.id.scheduleFlag29, R.id.scheduleFlag30, R.id.scheduleFlag31, R.id.scheduleFlag32,
                R.id.scheduleFlag33, R.id.scheduleFlag34, R.id.scheduleFlag35, R.id.scheduleFlag36,
                R.id.scheduleFlag37, R.id.scheduleFlag38, R.id.scheduleFlag39, R.id.scheduleFlag40,
                R.id.scheduleFlag41 };
        int[] todaybg = { R.id.todayBg0, R.id.todayBg1, R.id.todayBg2, R.id.todayBg3, R.id.todayBg4, R.id.todayBg5,
                R.id.todayBg6, R.id.todayBg7, R.id.todayBg8, R.id.todayBg9, R.id.todayBg10, R.id.todayBg11,
                R.id.todayBg12, R.id.todayBg13, R.id.todayBg14, R.id.todayBg15, R.id.todayBg16, R.id.todayBg17,
                R.id.todayBg18, R.id.todayBg19, R.id.todayBg20, R.id.todayBg21, R.id.todayBg22, R.id.todayBg23,
                R.id.todayBg24, R.id.todayBg25, R.id.todayBg26, R.id.todayBg27, R.id.todayBg28, R.id.todayBg29,
                R.id.todayBg30, R.id.todayBg31, R.id.todayBg32, R.id.todayBg33, R.id.todayBg34, R.id.todayBg35,
                R.id.todayBg36, R.id.todayBg37, R.id.todayBg38, R.id.todayBg39, R.id.todayBg40, R.id.todayBg41 };
        int[] work = { R.id.holiday0, R.id.holiday1, R.id.holiday2, R.id.holiday3, R.id.holiday4, R.id.holiday5,
                R.id.holiday6, R.id.holiday7, R.id.holiday8, R.id.holiday9, R.id.holiday10, R.id.holiday11,
                R.id.holiday12, R.id.holiday13, R.id.holiday14, R.id.holiday15, R.id.holiday16, R.id.holiday17,
                R.id.holiday18, R.id.holiday19, R.id.holiday20, R.id.holiday21, R.id.holiday22, R.id.holiday23,
                R.id.holiday24, R.id.holiday25, R.id.holiday26, R.id.holiday27, R.id.holiday28, R.id.holiday29,
                R.id.holiday30, R.id.holiday31, R.id.holiday32, R.id.holiday33, R.id.holiday34, R.id.holiday35,
                R.id.holiday36, R.id.holiday37, R.id.holiday38, R.id.holiday39, R.id.holiday40, R.id.holiday41 };
        int[] week = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, };
        // The five id arrays run in parallel over the 42 cells (6 rows of 7) of the month grid. t
        // walks them from the first cell, so index t is the same cell in every array.
        int t = 0;
        Calendar selCal = Calendar.getInstance();
        selCal.setTime(date);

        // Built as a child layout and appended to R.id.month at the end; updateWidgetContent
        // clears R.id.month first, so children don't pile up.
        RemoteViews dates = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_month_layout);

        // 设置头顶标题
        dates.setTextViewText(R.id.title_center_button, selCal.get(Calendar.YEAR) + "-"
                + TimeFormatter.formatTwoDigits(selCal.get(Calendar.MONTH) + 1));

        // 设置待办和已完成
        WidgetEventLoader wgload = new WidgetEventLoader();
        // Loads the events whose pending and done counts are read on the next lines.
        wgload.filterEvents(context, "1,2,3", 0, false);

        dates.setTextViewText(R.id.todo_num, String.valueOf(wgload.getPendingCount() + ""));
        dates.setTextViewText(R.id.finish_num, String.valueOf(wgload.getDoneCount() + ""));

        // 设置天气
        if (StringUtils.isEmpty(brand) || !brand.equals("xiaodu")) {
            // The weather block is shown unless brand is exactly "xiaodu". With no stored city,
            // the temperature slot shows the add-city text and weatherData is left as it was.
            dates.setViewVisibility(R.id.weather_layout, View.VISIBLE);
            List<WeatherData> cds = WeatherStore.getAllCities(context);
            if (cds == null || cds.size() == 0) {
                dates.setTextViewText(R.id.temp, context.getResources().getString(R.string.add_city));
            } else {
                // The city is chosen in this order: the default city dwweather, then the location
                // city wgdwweather if it is not empty or "0", then the first stored city. A lookup
                // that returns null also falls back to the first stored city. The location icon is
                // shown only on the second path.
                WeatherPrefs prefs = new WeatherPrefs(context);
                dwweather = prefs.getDefaultWeather();
                LocationPrefs lprefs = new LocationPrefs(context);
                wgdwweather = lprefs.getCityId();
                if (!StringUtils.isEmpty(dwweather)) {
                    weatherData = WeatherStore.getCity(context, dwweather);
                    if (weatherData == null) {
                        if (cds != null && cds.size() > 0) {
                            weatherData = cds.get(0);
                        }
                    }
                    dates.setViewVisibility(R.id.location_img, View.GONE);
                } else {
                    if (!StringUtils.isEmpty(wgdwweather) && !wgdwweather.equals("0")) {
                        weatherData = WeatherStore.getCity(context, wgdwweather);
                        if (weatherData == null) {
                            if (cds != null && cds.size() > 0) {
                                weatherData = cds.get(0);
                            }
                        }
                        dates.setViewVisibility(R.id.location_img, View.VISIBLE);
                    } else {
                        if (cds != null && cds.size() > 0) {
                            weatherData = cds.get(0);
                        }
                        dates.setViewVisibility(R.id.location_img, View.GONE);
                    }
                }

                if (weatherData != null) {
                    if (!StringUtils.isEmpty(weatherData.getCityName())) {
                        // A checked city takes its label from LocationPrefs rather than its own
                        // name.
                        if (weatherData.isChecked()) {
                            dates.setTextViewText(R.id.city, lprefs.getCityCn());
                        } else {
                            dates.setTextViewText(R.id.city, weatherData.getCityName());
                        }
                        CurrentConditions currentConditions = weatherData.getCurrentConditions();
                        if (currentConditions != null) {
                            dates.setTextViewText(R.id.temp, currentConditions.getTemp()
                                    + context.getResources().getString(R.string.weather_c_du) + "  "
                                    + currentConditions.getWeather());
                            // Icon codes above 32 are drawn as code 1, so 40 becomes 1. A
                            // non-numeric icon string makes parseInt throw NumberFormatException.
                            int code = Integer.parseInt(currentConditions.getIcon());
                            if (code > 32) {
                                code = 1;
                            }
                            dates.setInt(R.id.weather_img, "setBackgroundResource", WeatherIconMapper.getWeatherIcon(code));
                        }
                    }
                }
            }
        } else {
            dates.setViewVisibility(R.id.weather_layout, View.GONE);
        }

        // 获取有日程的日期集合
        ScheduleMarker sm = new ScheduleMarker(context);
        // The flags are indexed by day of month starting at 1, matching i in the day loop below.
        boolean[] scheduleFlag = sm.getMarkedDays(selCal, context);

        selCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDay = selCal.get(Calendar.DAY_OF_WEEK);// 1是星期日，2是星期一。。。
        // Sunday is moved from 1 to 8, so Monday through Sunday become 2 through 8. After the
        // Sunday-first shift and the subtraction of 2 below, firstDay is the number of blank
        // leading cells.
        if (firstDay == 1) {
            firstDay = 8;
        }

        SharedPreferences sp3 = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
        // A value of 1 in the first_day preferences selects a Sunday-first week, which moves the
        // first day one cell right and relabels the header.
        int fd = sp3.getInt("first_day", 0);
        if (fd == 1) {
            firstDay = firstDay + 1;
            dates.setTextViewText(R.id.one, "日");
            dates.setTextViewText(R.id.two, "一");
            dates.setTextViewText(R.id.three, "二");
            dates.setTextViewText(R.id.four, "三");
            dates.setTextViewText(R.id.five, "四");
            dates.setTextViewText(R.id.six, "五");
            dates.setTextViewText(R.id.seven, "六");
        } else {
            dates.setTextViewText(R.id.one, "一");
            dates.setTextViewText(R.id.two, "二");
            dates.setTextViewText(R.id.three, "三");
            dates.setTextViewText(R.id.four, "四");
            dates.setTextViewText(R.id.five, "五");
            dates.setTextViewText(R.id.six, "六");
            dates.setTextViewText(R.id.seven, "日");
        }


        // 设置星期栏的字体颜色
        if (viewMode == 2) {
            for (int i = 0; i < week.length; i++) {
                dates.setTextColor(week[i], Color.parseColor("#c3c9ce"));
            }
        } else {
            for (int i = 0; i < week.length; i++) {
                dates.setTextColor(week[i], Color.parseColor("#ffffff"));
            }
        }


        // A month starting on Wednesday gives 4-2 = 2 blanks when the week starts on Monday, and
        // 4+1-2 = 3 when it starts on Sunday. A Sunday 1st in Sunday-first mode gives 8+1-2 = 7, a
        // whole blank first row that is hidden later.
        firstDay = firstDay - 1 - 1;

        // The leading cells are cleared of text and marks, and t carries on from here into the day
        // loop.
        for (t = 0; t < firstDay; t++) {

            dates.setTextViewText(stext[t], "");
            dates.setTextViewText(ntext[t], "");

            dates.setImageViewResource(sflag[t], android.R.color.transparent);
        }

        LunarCalendar lunar = new LunarCalendar(context);

        // selCal is moved to the month's last day to read its lunar day, then back to the 1st; the
        // code below relies on it being on the 1st.
        int daysofmonth = selCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        selCal.add(Calendar.DATE, daysofmonth - 1);
        LunarDate lastd = new LunarDate(selCal);
        selCal.add(Calendar.DATE, 1 - daysofmonth);

        int lastlunar = lastd.getDay();

        LunarDate ln = new LunarDate(selCal);
        int firstlunar = ln.getDay();
        // The lunar day shown for solar day i is tempday + cd. tempday is the lunar day of a base
        // solar day, and cd is the offset from it, reset whenever a new lunar month starts.
        int tempday = firstlunar;
        ln.getMonthName();
        int weekday = selCal.get(Calendar.DAY_OF_WEEK);
        int year = selCal.get(Calendar.YEAR);
        int month = selCal.get(Calendar.MONTH);
        int cd = 0;
        // Each pass fills cell t for solar day i and then advances t, so the cells after the
        // leading blanks hold days 1 to daysofmonth in order.
        for (int i = 1; i <= daysofmonth; i++) {
            if (weekday == 8) {
                weekday = 1;
            }

            // Today is read again on each pass; a cell is today only when selCal's year and month
            // and i all match it.
            Calendar today = Calendar.getInstance();
            // 设置日程标记
            if (scheduleFlag[i]) {
                // In mode 2, only today's cell uses widget_mark, and that cell also gets the today
                // background below; other marked days use the dark mark.
                if (viewMode == 2) {
                    if (selCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && selCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && i == today.get(Calendar.DATE)) {
                        dates.setImageViewResource(sflag[t], R.drawable.widget_mark);
                    } else {
                        dates.setImageViewResource(sflag[t], R.drawable.widget_black_mark);
                    }
                } else {
                    dates.setImageViewResource(sflag[t], R.drawable.widget_mark);
                }
            } else {
                dates.setImageViewResource(sflag[t], android.R.color.transparent);
            }

            // 设置休班信息
            if (workrestTags != null) {
                if (workrestTags[i] == 1) {
                    // 1休
                    dates.setTextViewText(work[t], "休");
                    dates.setTextColor(work[t], context.getResources().getColor(R.color.main_color));
                } else if (workrestTags[i] == 2) {
                    // 2班
                    dates.setTextViewText(work[t], "班");
                    dates.setTextColor(work[t], context.getResources().getColor(R.color.main_color));
                } else {
                    dates.setTextViewText(work[t], "");
                }
            }

            // 设置今天
            if (selCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && selCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && i == today.get(Calendar.DATE)) {
                // Both branches set white text, so here only the background tells today apart; the
                // special-day and festival colours below can still change the lunar line.
                dates.setInt(todaybg[t], "setBackgroundResource", R.drawable.widget_4x3_today_bg);
                dates.setTextColor(stext[t], Color.parseColor("#ffffff"));
                dates.setTextColor(ntext[t], Color.parseColor("#ffffff"));
            } else {
                dates.setInt(todaybg[t], "setBackgroundResource", android.R.color.transparent);
                dates.setTextColor(stext[t], Color.parseColor("#ffffff"));
                dates.setTextColor(ntext[t], Color.parseColor("#ffffff"));
            }

            // 设置阳历日期
            dates.setTextViewText(stext[t], i + "");

            // 设置农历日期
            int ccc = month + 1;
            // The month is passed 1-based. A name longer than one character is a special day: it
            // replaces the lunar day in main_color, or in white on today. On lunar day 1, the
            // month label from LunarDate.toString is set first and then overwritten by the special
            // name.
            String ntextString = lunar.getSpecialDayName(year, ccc, i);
            if (ntextString.length() > 1) {
                if (tempday + cd == 1) {
                    selCal.set(year, month, i);
                    ln = new LunarDate(selCal);
                    dates.setTextViewText(ntext[t], ln.toString());
                    ln.getMonthName();
                }

                dates.setTextViewText(ntext[t], lunar.getSpecialDayName(year, ccc, i));
                if (selCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && selCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && i == today.get(Calendar.DATE)) {
                    dates.setTextColor(ntext[t], Color.parseColor("#ffffff"));
                } else {
                    dates.setTextColor(ntext[t], context.getResources().getColor(R.color.main_color));
                }
            } else {
                // Otherwise the computed lunar day is shown, and on lunar day 1 it is replaced by
                // LunarDate.toString for that date.
                dates.setTextViewText(ntext[t], LunarDate.getDayName(tempday + cd));
                if (tempday + cd == 1) {
                    selCal.set(year, month, i);
                    ln = new LunarDate(selCal);
                    ln.getMonthName();
                    dates.setTextViewText(ntext[t], ln.toString());
                }
            }
            // selCal is pinned to day i, so the festival lookups and today checks use this cell's
            // date. A solar festival wins over a lunar one, and either replaces whatever lunar
            // text was set above.
            selCal.set(year, month, i);
            ln = new LunarDate(selCal);
            HolidayUtils holiday = new HolidayUtils();
            String hString = holiday.getLunarFestivalByDate(ln);
            String fString = holiday.getFestivalOnDate(selCal);
            if (!fString.equals("")) {
                dates.setTextViewText(ntext[t], fString);
                if (selCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && selCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && i == today.get(Calendar.DATE)) {
                    dates.setTextColor(ntext[t], Color.parseColor("#ffffff"));
                } else {
                    dates.setTextColor(ntext[t], context.getResources().getColor(R.color.main_color));
                }
            } else if (!hString.equals("")) {
                dates.setTextViewText(ntext[t], hString);
                if (selCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && selCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && i == today.get(Calendar.DATE)) {
                    dates.setTextColor(ntext[t], Color.parseColor("#ffffff"));
                } else {
                    dates.setTextColor(ntext[t], context.getResources().getColor(R.color.main_color));
                }
            }

            // Take a 31-day month whose last day is lunar 10: the lunar month turns on solar day
            // 22. After day 21, cd reaches 31-10 = 21 and becomes 1-tempday, so day 22 shows
            // tempday+1-tempday = 1.
            cd++;
            if (cd == daysofmonth - lastlunar) {
                cd = 1 - tempday;
            }
            // When the first lunar day is more than 10 above the last one, tempday is re-based on
            // the next solar day's lunar day, lastlunar goes up by one and cd restarts at 0. The
            // next day then shows that lunar day directly, and the reset above fires one day
            // earlier.
            if (tempday - 10 > lastlunar) {
                selCal.set(year, month, i);
                selCal.add(Calendar.DATE, 1);
                LunarDate tempLun = new LunarDate(selCal);
                tempday = tempLun.getDay();
                lastlunar++;
                cd = 0;
            }
            t++;
            weekday++;

        }

        // 已填充的格子数
        int filled = t;
        // The cells after the last day, up to index 41, are blanked, so they show no text or
        // schedule mark.
        for (; t < 42; t++) {
            dates.setTextViewText(stext[t], "");
            dates.setTextViewText(ntext[t], "");

            dates.setImageViewResource(sflag[t], android.R.color.transparent);
        }
        // The first row is hidden only when all seven of its cells are blank (firstDay of 7),
        // which only the Sunday-first shift can produce.
        if (firstDay >= 7) {
            dates.setViewVisibility(R.id.start_row_layout, View.GONE);

        } else {
            dates.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }
        // Index 35 starts the sixth row, so fewer than 36 filled cells means that row is empty and
        // is hidden. For example, a 30-day month starting on Monday, in Monday-first mode, fills
        // 30 cells.
        if (filled < 36) {
            dates.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            dates.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }

        views.addView(R.id.month, dates);

    }

    /**
	 * 加载用户休/班设置
	 * 
	 * @param cur_month 当前月份
	 */
    private void initWorkrestTag(Calendar cur_month) {
        // Sized beyond any month so that day-of-month indexes 1 to 31 are valid; index 0 and the
        // unused tail stay 0 (no tag). The loop works on a clone, so the shown calendar is not
        // moved.
        workrestTags = new int[52];
        HolidayUtils holiday = new HolidayUtils();
        Calendar tem_fist_day = (Calendar) cur_month.clone();
        tem_fist_day.set(Calendar.DAY_OF_MONTH, 1);
        // 获取休班情况
        for (int i = 1; i <= tem_fist_day.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            workrestTags[i] = holiday.getHolidayType(tem_fist_day);
            tem_fist_day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
	 * 绑定view点击事件
	 */
    private void bindClickIntents(RemoteViews views, Context context) {
        // Tapping the week row, month grid or title opens StartActivity with widget4x3_month set.
        // The add button opens AllEdit for a new schedule whose start is the time these views were
        // built.
        Intent month = new Intent(context, StartActivity.class);
        month.putExtra("widget4x3_month", true);
        month.setAction(Intent.ACTION_VIEW);
        month.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, Widget4x4.class, month, views, R.id.week_layout);
        ScheduleWidgetUtils.setActivityClickIntent(context, Widget4x4.class, month, views, R.id.month_layout);
        ScheduleWidgetUtils.setActivityClickIntent(context, Widget4x4.class, month, views, R.id.title_center_button);

        Intent i = new Intent(context, AllEdit.class);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        i.putExtra("starttime", currentTime);
        i.putExtra("type", "schedule");
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, Widget4x4.class, i, views, R.id.add_schedule);

        // If fillMonth found a city, the weather tap opens WeatherActivity with the default city
        // id, or with the location id when no default is set; otherwise it opens WeatherAddCity.
        Intent weather = null;
        if (weatherData != null) {
            weather = new Intent(context, WeatherActivity.class);
            weather.setAction(Intent.ACTION_VIEW);
            if (StringUtils.isEmpty(dwweather)) {
                weather.putExtra("cityid", wgdwweather);
            } else {
                weather.putExtra("cityid", dwweather);
            }
            weather.putExtra("isFromWidget", true);
        } else {
            weather = new Intent(context, WeatherAddCity.class);
            weather.setAction(Intent.ACTION_VIEW);
            weather.putExtra("isFromWidget", true);
        }
        weather.addCategory(Intent.CATEGORY_LAUNCHER);
        weather.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, Widget4x4.class, weather, views, R.id.weather_layout);

        // These three actions come back to this provider and are handled in onReceive: month back,
        // month forward and weather refresh.
        ScheduleWidgetUtils.setBroadcastClickIntent(context, Widget4x4.class, "com.rallevel.calendar.widget.last.month", views, R.id.left_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, Widget4x4.class, "com.rallevel.calendar.widget.next.month", views, R.id.right_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, Widget4x4.class, "com.rallevel.calendar.weather.widget.Widget4x4.refresh", views,
                R.id.refresh_layout);
    }

    /**
     * Replaces the refresh button with the animation layout in the views being built. A worker
     * thread then waits 4 seconds, reloads the weather for weatherData unless brand is "xiaodu",
     * and posts message 1. The handler then rebuilds every instance, which puts the static refresh
     * icon back.
     */
    private void startWeatherRefresh(RemoteViews views, final Context context) {
        RemoteViews upViews = new RemoteViews(context.getPackageName(), R.layout.widget_refresh_anim_layout);
        views.removeAllViews(R.id.refresh_layout);
        views.addView(R.id.refresh_layout, upViews);

        if (StringUtils.isEmpty(brand) || !brand.equals("xiaodu")) {
            Toast.makeText(context, "正在更新天气数据", Toast.LENGTH_LONG).show();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (Looper.myLooper() == null) {
                    Looper.prepare(); // 消息队列
                }

                try {
                    // The fixed wait comes before the reload, so the animation shows for at least
                    // 4 seconds plus the reload time.
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (StringUtils.isEmpty(brand) || !brand.equals("xiaodu")) {
                    refreshWeatherData(context);
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = views;
                updateHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
	 * 更新Widget视图信息
	 */
    private void updateWidgetContent(RemoteViews remoteViews, Context context) {
        this.context = context;
        android.content.SharedPreferences sp = context.getSharedPreferences("widget4x3Share",
                Context.MODE_PRIVATE);
        // The mode is read again from widget4x3Share on every draw.
        viewMode = sp.getInt("tag", 1);

        // A refresh click first draws the month as any pass does, which also picks the weather
        // city, then swaps in the refresh animation. The month is drawn again when the background
        // thread posts message 1 and the flag is already false.
        if (isClickRefresh) {
            isClickRefresh = false;
            updateWidgetContent(remoteViews, context);
            this.startWeatherRefresh(remoteViews, context);
        } else {
            if (isClickRefresh == false) {
                // These null guards cover a provider whose fields were not set by onReceive or
                // onUpdate; in that case the shown month is the current one.
                if (settings == null) {
                    settings = new WidgetPreferences(this.context);
                }
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                // Storing the shown month lets a later onReceive carry on from it.
                settings.setDefaultTime(calendar.getTimeInMillis());
                // 重新布局
                remoteViews.removeAllViews(R.id.month);
                // 添加背景视图
                setBgType(remoteViews, context);
                // 初始化休班标记
                initWorkrestTag(calendar);
                fillMonth(remoteViews, context, calendar.getTime());

                // Puts the static refresh icon back, replacing any animation child that
                // startWeatherRefresh added.
                RemoteViews norViews = new RemoteViews(context.getPackageName(), R.layout.widget_refresh_layout);
                remoteViews.removeAllViews(R.id.refresh_layout);
                norViews.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
                remoteViews.addView(R.id.refresh_layout, norViews);
            }
        }
    }

    /**
     * Saves the update time first, even when no city is set, then asks WeatherStore to update only
     * the shown city. If it gets a result, it broadcasts the update action once to any receiver
     * and once more addressed to WidgetReceiver. Any exception is printed and dropped, so the
     * handler still redraws afterwards.
     */
    private void refreshWeatherData(Context context) {
        WeatherUpdateAlarm.saveUpdateTime(context, System.currentTimeMillis());
        try {
            if (weatherData != null) {
                List<String> cityids = new ArrayList<String>();
                cityids.add(weatherData.getCityId());
                WeatherData nowCity = WeatherStore.updateWeather(context, cityids, System.currentTimeMillis());

                if (nowCity != null) {
                    Intent intent = new Intent("com.rallevel.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", nowCity.getCityId());
                    context.sendBroadcast(intent);
                    intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * 更新appwidgetID对应的视图信息
	 */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Each call builds a fresh RemoteViews, so every instance gets its own content and intents
        // for the same shown month.
        RemoteViews remoteViews = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

    }

    /**
     * Returns true only when at least one instance exists and all were redrawn without an
     * exception. An exception ends the loop, is swallowed, and leaves the result false.
     */
    public boolean updateAllWidgets(Context context) {
        boolean result = false;

        if (context == null) {
            return result;
        }

        try {
            // This matches this class only while the package name is com.rallevel.calendar, the
            // package this class is in.
            ComponentName componentName = new ComponentName(context, context.getPackageName() + ".widget.Widget4x4");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) {
                return result;
            }

            final int[] appIds = appWidgetManager.getAppWidgetIds(componentName);
            final int size = appIds.length;

            if (appIds == null) {
                return result;
            }

            for (int i = 0; i < size; i++) {
                int appWidgetId = appIds[i];

                updateWidget(context, appWidgetManager, appWidgetId);
            }
            result = size > 0;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    @Override
    public void onDisabled(Context context) {

        // When the last instance is removed, WidgetReceiver is set enabled, and the stored month
        // is reset to 0, which onReceive reads as the current month.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.receiver.WidgetReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if (settings == null) {
            settings = new WidgetPreferences(this.context);
        }
        settings.setDefaultTime(0);
    }

    @Override
    public void onEnabled(Context context) {
        // Records an event through StatService, then enables WidgetReceiver without killing the
        // app.
        StatService.onEvent(context, "添加月视图widget4x3", "添加月视图widget4x3");
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.receiver.WidgetReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The refresh action only raises the flag; the redraw below then takes the refresh branch
        // of updateWidgetContent. Every other action, including the standard update, reloads the
        // stored month.
        if (intent.getAction().equals("com.rallevel.calendar.weather.widget.Widget4x4.refresh")) {
            isClickRefresh = true;
        } else {
            isClickRefresh = false;
            // update或者切换界面
            settings = new WidgetPreferences(this.context);
            long l = settings.getDefaultTime();
            // A stored 0, whether never set or reset in onDisabled, means the current month.
            if (l == 0) {
                calendar = Calendar.getInstance();
            } else {
                calendar.setTimeInMillis(l);
            }

            // Calendar.add clamps the day, so Jan 31 plus one month gives the last day of
            // February; fillMonth uses only the year and month.
            if (intent.getAction().equals("com.rallevel.calendar.widget.next.month")) {
                // 点击下一个月
                calendar.add(Calendar.MONTH, 1);
            } else if (intent.getAction().equals("com.rallevel.calendar.widget.last.month")) {
                // 点击上一个月
                calendar.add(Calendar.MONTH, -1);
            }
            settings.setDefaultTime(calendar.getTimeInMillis());
        }

        // All instances are redrawn here for every action, and super.onReceive then dispatches
        // standard widget actions, such as update, to onUpdate.
        updateAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // One RemoteViews is built and applied to every id the system passes in.
        RemoteViews remoteViews = buildViews(context);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        this.context = context;
        settings = new WidgetPreferences(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
