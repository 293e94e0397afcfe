/*
 * Builds and refreshes a home-screen widget that shows today's date, a weather summary for one
 * chosen city, and a schedule list with completed and uncompleted counts. Every broadcast goes
 * through onReceive, which updates the paging offset and the update and completed flags, then
 * calls refreshAll; that calls updateWidget, then buildViews, then populate, which assembles a
 * RemoteViews from the "widgetScheduleWeather4x3" preferences and pushes it. Below SDK 14 the
 * schedule is drawn as fixed rows paged five at a time; otherwise a collection adapter served by
 * MyRemoteViewsService fills a list. The static completed flag and static loader outlive a single
 * receiver instance, while instance fields start over, so lasting settings are kept in
 * preferences. A refresh tap swaps in an animation layout, and a message sent four seconds later
 * rebuilds the normal view.
 */
package com.rallevel.calendar.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.WidgetActivity;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.settings.WidgetStatisticsPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every callback builds fresh views and pushes them through AppWidgetManager, so none of the
 * drawing state below needs to survive between broadcasts except what is written to preferences.
 */
public class WeatherScheduleWidget4x3 extends AppWidgetProvider {
    // fields
    private int pageOffset = 0;
    /**
     * Number of five-row pages, the ceiling of the event count divided by five; it stays 1 when
     * there are no events.
     */
    private int pageCount = 1;
    /**
     * Events drawn as fixed rows on the old-SDK path; populate replaces it only when city ids are
     * stored.
     */
    private List<WidgetEventLoader.EventItem> schedules = new ArrayList<>();
    /**
     * Theme index read from preferences in populate (default 0 there), so this initial 1 is
     * overwritten before use; 0, 1 and 2 select backgrounds and empty-state styling, and other
     * values leave the layout's own image.
     */
    private int selectedPosition = 1;
    /**
     * Static, so the tab chosen by the completed or uncompleted broadcast persists into later
     * receiver instances in the same process; it decides which events filterEvents returns and
     * which tab label is highlighted.
     */
    private static boolean completed = false;
    /**
     * When false, populate skips applyBackground; the page buttons set it false and any other
     * broadcast sets it back to true.
     */
    private boolean runBackground = true;
    private ComponentName component;

    String gpsCityId = "";
    String selectedCityId = "";
    WeatherData currentCity = null;
    /**
     * True only while handling the refresh broadcast; populate clears it before doing its work.
     */
    boolean update = false;
    /**
     * Fixed per instance; below API 14 the widget takes the fixed-row layout and paging path,
     * otherwise the collection adapter path.
     */
    public boolean isSdkVersionLow = (ScheduleWidgetUtils.getSdkVersion() < 14) ? true : false;

    /**
     * Shared loader; updateEmptyState replaces it on every pass, so updateCounts reads the counts
     * left by that pass's filterEvents call.
     */
    private static WidgetEventLoader scheduleRepo;
    private int uncompletedCount = 0;
    private int completedCount = 0;
    private String cityIds;
    /**
     * Either 2 or 3, derived from the widget height in onAppWidgetOptionsChanged and reread from
     * preferences in buildViews.
     */
    private int cellRows = 3;

    /**
     * Set by onReceive, onUpdate and buildViews so the handler's delayed refreshAll has a context
     * to work with.
     */
    Context context;
    String channel = "";

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this receiver; showRefreshAnim's worker sends it a message so the rebuild runs back on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // What 1 is the only code sent, by showRefreshAnim after its delay.
            if (msg.what == 1) {
                refreshAll(context);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Binds the list to MyRemoteViewsService with this widget's id as an extra, shows the note
     * view when the adapter has no items, and sets a click template aimed at WidgetActivity that
     * each row's fill-in intent completes; request code 1 with FLAG_UPDATE_CURRENT makes every
     * rebuild reuse and update the same PendingIntent.
     */
    @SuppressLint("NewApi")
    private void setupScheduleList(RemoteViews widget, Context context, int id) {
        Intent serviceIntent = new Intent(context, MyRemoteViewsService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        widget.setRemoteAdapter(R.id.schedule_list, serviceIntent);
        // Each rebuild scrolls the list back to the top.
        widget.setScrollPosition(R.id.schedule_list, 0);
        widget.setEmptyView(R.id.schedule_list, R.id.note);
        Intent intent = new Intent(context, WidgetActivity.class);
        intent.setAction("widget.schedule_id");
        PendingIntent templatePendingIntent = PendingIntent.getActivity(context, 1, intent,
               PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(R.id.schedule_list, templatePendingIntent);
    }

    /**
     * 天气预告
     */
    private void updateWeather(RemoteViews widget, Context context) {
        // Picks one city and fills the weather block. Priority: the default weather id from
        // WeatherPrefs, then the location cache's city id (empty or "0" counts as none), and the
        // first stored city whenever a lookup returns null; the location icon is shown only when
        // the location cache's city is used.
        widget.setViewVisibility(R.id.weather_layout, View.VISIBLE);
        context.getResources().getString(R.string.weather_no_data);
        List<WeatherData> weathers = WeatherStore.getAllCities(context);
        // With no stored cities only the add-city prompt is written and currentCity is not
        // assigned, so bindClickIntents later routes weather taps to WeatherAddCity while it is
        // still null.
        if (weathers == null || weathers.size() == 0) {
            widget.setTextViewText(R.id.temp, context.getResources().getString(R.string.add_city));
            return;
        }
        WeatherPrefs weatherPrefs = new WeatherPrefs(context);
        gpsCityId = weatherPrefs.getDefaultWeather();
        LocationPrefs placeCache = new LocationPrefs(context);
        selectedCityId = placeCache.getCityId();
        if (StringUtils.isEmpty(gpsCityId)) {
            if (StringUtils.isEmpty(selectedCityId) || selectedCityId.equals("0")) {
                if (weathers != null && weathers.size() > 0) {
                    currentCity = weathers.get(0);
                }
                widget.setViewVisibility(R.id.location_img, View.GONE);
            } else {
                currentCity = WeatherStore.getCity(context, selectedCityId);
                if (currentCity == null && weathers != null && weathers.size() > 0) {
                    currentCity = weathers.get(0);
                }
                widget.setViewVisibility(R.id.location_img, View.VISIBLE);
            }
        } else {
            currentCity = WeatherStore.getCity(context, gpsCityId);
            if (currentCity == null && weathers != null && weathers.size() > 0) {
                currentCity = weathers.get(0);
            }
            widget.setViewVisibility(R.id.location_img, View.GONE);
        }
        if (currentCity != null && !StringUtils.isEmpty(currentCity.getCityName())) {
            // A checked city takes its display name from the location cache instead of the stored
            // city name.
            if (currentCity.isChecked()) {
                widget.setTextViewText(R.id.city, placeCache.getCityCn());
            } else {
                widget.setTextViewText(R.id.city, currentCity.getCityName());
            }
            CurrentConditions currentConditii = currentCity.getCurrentConditions();
            if (currentConditii != null) {
                widget.setViewVisibility(R.id.current_temperature,View.VISIBLE);
                widget.setViewVisibility(R.id.condition_temperature,View.VISIBLE);
                // Condition text, four spaces, then the temperature followed by the degree-unit
                // string resource.
                widget.setTextViewText(R.id.current_temperature, currentConditii.getWeather() + "    "+currentConditii.getTemp()+ context.getResources().getString(R.string.weather_c_du));
                // A non-numeric icon string throws NumberFormatException out of this method; codes
                // above 32 are mapped to 1 before the lookup, so 35 shows the same icon as 1.
                int iconCode = Integer.parseInt(currentConditii.getIcon());
                if (iconCode > 32) {
                    iconCode = 1;
                }
                int imgindex = WeatherIconMapper.getWeatherIcon(iconCode);
                // The mapped resource is applied as the view background through a reflected
                // setter, not as an image source.
                widget.setInt(R.id.weather_img, "setBackgroundResource", imgindex);
                widget.setViewVisibility(R.id.weather_img, View.VISIBLE);
            }

            List<ForecastCondition> forecastConditions = currentCity.getForecastConditions();
            if (forecastConditions != null && forecastConditions.size() > 0) {
                // Scans forecasts for today's entry and returns after the first match. Entries
                // that are null, have empty dates, have no dash or split into fewer than three
                // parts are skipped; if none matches, condition_temperature keeps its layout text.
                for (int j = 0; j < forecastConditions.size(); j++) {
                    ForecastCondition item = forecastConditions.get(j);
                    if (item != null) {
                        String resultTime = item.getDate();
                        if (StringUtils.isEmpty(resultTime)) {
                            continue;
                        }
                        if (resultTime.contains("-")) {
                            String[] split = resultTime.split("-");
                            if (split.length > 2) {
                                Calendar forecastDay = Calendar.getInstance();
                                forecastDay.set(Calendar.YEAR, Integer.parseInt(split[0]));
                                // Calendar months are zero-based, so a month part of 3 is stored
                                // as 2.
                                forecastDay.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
                                forecastDay.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]));
                                int days = com.rallevel.calendar.weather.util.DateUtils.daysBetween(Calendar.getInstance(), forecastDay);
                                // Only a result of 0 from daysBetween counts as today's entry.
                                if (days == 0) {
                                    // Shows the night value first, then the day value, each
                                    // followed by the degree sign.
                                    widget.setTextViewText(R.id.condition_temperature,
                                            item.getTempNight() + "℃ ~ "
                                                    + item.getTempDay() + "℃");
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records that this widget type is in use, reads the channel and the stored row count, and
     * picks a layout: below API 14 always the fixed-row layout, otherwise cellRows 2 gives the
     * four-by-two layout and any other value the big one. populate must run before
     * bindClickIntents because the weather tap target depends on the currentCity that
     * updateWeather sets.
     */
    private RemoteViews buildViews(Context context, int widgetId) {
        WidgetStatisticsPreferences preference = new WidgetStatisticsPreferences(context);
        preference.setWidgetSchedule4x3(true);
        channel = AppUtils.getBaiduChannel(context);
        this.context = context;
        // The row count is kept in preferences, as each broadcast reaches a fresh receiver.
        cellRows = context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE).getInt("cellRows", 3);
        RemoteViews view;
        if (isSdkVersionLow) {
            view = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_layout);
        } else if (cellRows == 2) {
            view = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_4x2_layout);
        } else {
            view = new RemoteViews(context.getPackageName(), R.layout.widget_4x3_weather_schedule_layout_big);
        }
        populate(view, context, widgetId);
        bindClickIntents(view, context);
        return view;
    }

    /**
     * Creates the shared loader on first use and filters events for the given city ids with the
     * current completed flag, so results follow whichever tab was last chosen.
     */
    public static List<WidgetEventLoader.EventItem> loadSchedules(Context context, String cityIds) {
        if (scheduleRepo == null) {
            scheduleRepo = new WidgetEventLoader();
        }
        return scheduleRepo.filterEvents(context, cityIds, 2, completed);
    }

    /**
     * 背景
     */
    private void applyBackground(RemoteViews view) {
        // Three themes times two tab states give six backgrounds; afterwards the active tab's
        // label gets the accent color and the other tab white.
        if (selectedPosition == 0) {
            if (completed) {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_completed_bg);
            } else {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_uncompleted_bg);
            }
        } else if  (selectedPosition == 1) {
            if (completed) {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_completed_bg);
            } else {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_uncompleted_bg);
            }
        } else if  (selectedPosition == 2) {
            if (completed) {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_completed_bg);
            } else {
                view.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_uncompleted_bg);
            }
        }

        if (completed) {
            view.setTextColor(R.id.uncompleted_text, Color.parseColor("#ffffff"));
            view.setTextColor(R.id.completed_text, Color.parseColor("#f89142"));
        } else {
            view.setTextColor(R.id.uncompleted_text, Color.parseColor("#f89142"));
            view.setTextColor(R.id.completed_text, Color.parseColor("#ffffff"));
        }
    }

    /**
     * 已完成 未完成数量
     */
    private void updateCounts(RemoteViews view) {
        // Depends on updateEmptyState having run filterEvents earlier in the same pass. Counts
        // above 99 become "99+", so 120 shows "99+" and 42 shows "42"; the labels read completed
        // (n) and uncompleted (n).
        completedCount = scheduleRepo.getDoneCount();
        uncompletedCount = scheduleRepo.getPendingCount();
        String completeden = "";
        if (completedCount > 99) {
            completeden = "99+";
        } else {
            completeden = completedCount + "";
        }
        String uncompleteden = "";
        if (uncompletedCount > 99) {
            uncompleteden = "99+";
        } else {
            uncompleteden = uncompletedCount + "";
        }
        view.setTextViewText(R.id.completed_text, "已完成(" + completeden + ")");
        view.setTextViewText(R.id.uncompleted_text, "未完成(" + uncompleteden + ")");
    }

    /**
     * 无日历提示信息
     */
    private void updateEmptyState(RemoteViews view, Context context) {
        // Replaces the shared loader and filters with the stored city ids and the completed flag;
        // a null or empty result shows the no-schedule panel instead of the schedule layout.
        scheduleRepo = new WidgetEventLoader();
        List<WidgetEventLoader.EventItem> calendarsView = scheduleRepo.filterEvents(context, cityIds, 2, completed);
        if (calendarsView == null || calendarsView.size() <= 0) {
            view.setViewVisibility(R.id.no_schedule_layout, View.VISIBLE);
            view.setViewVisibility(R.id.schedule_layout, View.GONE);

            // Theme 2 gets the blue icon with grey text; themes 0, 1 and any other value get the
            // white icon with white text.
            if (selectedPosition == 2) {
                view.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_blue_icon);
                view.setTextColor(R.id.no_schedule_text, Color.parseColor("#a2aab0"));
            } else if (selectedPosition == 1) {
                view.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
                view.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
            } else {
                view.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
                view.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
            }

        } else {
            view.setViewVisibility(R.id.no_schedule_layout, View.GONE);
            view.setViewVisibility(R.id.schedule_layout, View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    private void bindClickIntents(RemoteViews view, Context context) {
        Intent setupIntent = new Intent();
        // Targets the setup activity by explicit component; Intent equality includes the action,
        // so the time-stamped action keeps this intent distinct from earlier builds.
        setupIntent.setComponent(new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.WidgetWeatherScheduleSetup"));
        setupIntent.setAction(String.valueOf(System.currentTimeMillis()));
        setupIntent.putExtra("scheduleWidget4x3_setup", true);
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, setupIntent, view, R.id.right_setup_bt);

        // One intent object serves all five rows, and only its action changes per row; extras are
        // ignored by Intent equality, so the differing actions keep the five row intents apart.
        Intent intent = new Intent(context, MainTab.class);
        intent.putExtra("scheduleWidget4x3_schedule", true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // first schedule
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, intent, view, R.id.schedule_1);
        // second
        intent.setAction("widget.schedule_2");
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, intent, view, R.id.schedule_2);
        // third
        intent.setAction("widget.schedule_3");
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, intent, view, R.id.schedule_3);
        // forth
        intent.setAction("widget.schedule_4");
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, intent, view, R.id.schedule_4);
        // fifth
        intent.setAction("widget.schedule_5");
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, intent, view, R.id.schedule_5);

        Intent addSchedule = new Intent(context, WidgetActivity.class);
        addSchedule.setAction(Intent.ACTION_VIEW);
        addSchedule.putExtra("widget4x3_add_schedule", true);
        addSchedule.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, addSchedule, view, R.id.right_add_schedule_bt);

        // Uses the currentCity left by updateWeather earlier in this pass; while it is null (no
        // stored city, or the weather block skipped) the tap opens the add-city screen instead of
        // the weather screen.
        Intent justelaw = null;
        if (currentCity != null) {
            justelaw = new Intent(context, WeatherActivity.class);
            justelaw.putExtra("widget_faxian", true);
        } else {
            justelaw = new Intent(context, WeatherAddCity.class);
        }
        justelaw.putExtra("scheduleWidget4x3_weather", true);
        justelaw.setAction(Intent.ACTION_VIEW);

        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, justelaw, view, R.id.weather_layout);

        Intent date = new Intent(context, MainTab.class);
        date.putExtra("scheduleWidget4x3_date", true);
        date.setAction(Intent.ACTION_VIEW);
        date.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, WeatherScheduleWidget4x3.class, date, view, R.id.time_information_layout);

        // These five buttons broadcast back to this provider, and onReceive handles the page-up,
        // page-down, refresh, completed and uncompleted actions.
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class,
                "com.rallevel.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY", view, R.id.left_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class,
                "com.rallevel.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY", view, R.id.right_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class,
                "com.rallevel.calendar.widget.WeatherScheduleWidget4x3.refresh", view, R.id.refresh_layout);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class,
                "com.rallevel.calendar.widget.WeatherScheduleWidget4x3.completed", view, R.id.completed_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WeatherScheduleWidget4x3.class,
                "com.rallevel.calendar.widget.WeatherScheduleWidget4x3.uncompleted", view, R.id.uncompleted_bt);
    }

    /**
     * Puts the animation layout into the refresh container of the view that is about to be pushed,
     * then a worker thread waits four seconds and sends message 1; the handler's refreshAll then
     * rebuilds with update already false, which restores the static refresh layout.
     */
    private void showRefreshAnim(final RemoteViews view, Context context) {
        final RemoteViews rev = new RemoteViews(context.getPackageName(),R.layout.widget4x3_refresh_anim_layout);
        view.removeAllViews(R.id.refresh_layout);
        rev.setImageViewResource(R.id.new_refresh,R.drawable.widget_refresh);
        view.addView(R.id.refresh_layout, rev);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a looper if it lacks one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // 线程睡眠
                try {
                    Thread.sleep(4 * 1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, and the message is still sent.
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = view;
                handler.sendMessage(msg);
            }
        }).start();
    }


    private void setStaticIcons(RemoteViews view) {
        view.setImageViewResource(R.id.refresh, R.drawable.widget_refresh);
        view.setImageViewResource(R.id.right_setup_bt, R.drawable.widget_setup);
        view.setImageViewResource(R.id.right_add_schedule_bt, R.drawable.widget_add_schedule);
    }

    /**
     * Rereads the theme index and city ids from preferences on every pass; with update set it
     * clears the flag, runs one normal pass recursively and then overlays the refresh animation.
     */
    private void populate(RemoteViews view, Context context, int widgetId) {
        SharedPreferences schedulePreference = (SharedPreferences) context.getSharedPreferences(
                 "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
        selectedPosition = schedulePreference.getInt("selectedPosition", 0);
        cityIds = schedulePreference.getString("cids", "");
        if (update) {
            update = false;
            // This pass fills the full view as any pass does, then swaps in the refresh animation.
            // Because update was just reset, the refreshAll fired four seconds later rebuilds the
            // full view and puts back the static refresh layout.
            populate(view, context, widgetId);
            showRefreshAnim(view, context);
        } else {
            updateEmptyState(view, context);
            Calendar now = Calendar.getInstance();
            LunarDate lunarNow = new LunarDate(now);
            // The month index gets 1 added before padding, so a Calendar month of 2 with day 5
            // shows two-digit fields 03 and 05 joined by a dash.
            view.setTextViewText(R.id.day_text, TimeFormatter.formatTwoDigits(now.get(Calendar.MONTH) + 1) + "-" + TimeFormatter.formatTwoDigits(now.get(Calendar.DAY_OF_MONTH)));
             view.setTextViewText(R.id.week_and_lunarday, ScheduleWidgetUtils.getWeekdayName(now));
            view.setTextViewText(R.id.solarday_festival, ScheduleWidgetUtils.buildSubtitle(context, now, lunarNow));
            // Old-SDK path: with city ids stored, the page count is the ceiling of events over
            // five, so 12 events give 12 / 5 + 1 = 3 pages and 10 give 2; with no ids the
            // schedules list and page count keep their current values.
            if (isSdkVersionLow) {
                if (!StringUtils.isEmpty(cityIds)) {
                    schedules = WidgetEventLoader.loadEvents(context, cityIds, 2);
                    if (schedules != null && schedules.size() > 0) {
                        int size = schedules.size();
                        pageCount = schedules.size() % 5 == 0 ? (size / 5) : (size / 5 + 1);
                    }
                }
                ScheduleWidgetUtils.fillScheduleViews(view, context, now, schedules, cityIds, pageOffset);
            } else {
                setupScheduleList(view, context, widgetId);
            }
            // On the old-SDK path onReceive writes this value; on newer SDKs only onEnabled writes
            // it, as true.
            runBackground = schedulePreference.getBoolean("runBackground", true);
            if (runBackground) {
                applyBackground(view);
            }
            // For one specific channel value the weather block is hidden and updateWeather is
            // skipped, which leaves currentCity unassigned for this pass.
            if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
                view.setViewVisibility(R.id.weather_layout, View.GONE);
            } else {
                updateWeather(view, context);
            }
            setStaticIcons(view);
            updateCounts(view);
            // Puts back the static refresh layout, replacing any animation layout from an earlier
            // pass.
            RemoteViews rev = new RemoteViews(context.getPackageName(),R.layout.widget4x3_refresh_layout);
            view.removeAllViews(R.id.refresh_layout);
            rev.setImageViewResource(R.id.new_refresh,R.drawable.widget_refresh);
            view.addView(R.id.refresh_layout, rev);
        }
    }

    /**
     * Below API 14 the views go to the given id; otherwise they are pushed to every instance
     * through the component name and only this id's list adapter is told to reload. With two
     * placed instances, refreshAll calls this twice and each call pushes to both.
     */
    @SuppressLint("NewApi")
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, final int widgetId) {
        if (isSdkVersionLow) {
            appWidgetManager.updateAppWidget(widgetId, buildViews(context, widgetId));
        } else {
            component = new ComponentName(context, WeatherScheduleWidget4x3.class);
            RemoteViews remoteViews = buildViews(context, widgetId);
            appWidgetManager.updateAppWidget(component, remoteViews);
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.schedule_list);
        }
    }

    /**
     * Rebuilds every placed instance of this widget.
     *
     * @return true if at least one instance was updated
     */
    public boolean refreshAll(Context context) {
        // Returns true only when at least one instance exists and every update finishes; any
        // exception is swallowed and yields false, even if some instances were already updated.
        if (context == null) return false;

        try {
            ComponentName mDayWidgetComponent = new ComponentName(context,
                    context.getPackageName() + ".widget.WeatherScheduleWidget4x3");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null) return false;

            int[] appWidgetIds;
            appWidgetIds = appWidgetManager.getAppWidgetIds(mDayWidgetComponent);
            if (appWidgetIds == null) {
                return false;
            }

            int length = appWidgetIds.length;
            for (int i = 0; i < length; i++) {
                updateWidget(context, appWidgetManager, appWidgetIds[i]);
            }
            if (length > 0) {

                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * A minimum height from 110 up to 179 dp selects two rows; anything else selects three, so 150
     * gives 2 and both 100 and 200 give 3. The value is committed synchronously before refreshAll
     * so that buildViews reads it.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        if (110 <= minHeight && minHeight < 180) {
            cellRows = 2;
        } else
            cellRows = 3;
        context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE).edit().putInt("cellRows", cellRows).commit();
        refreshAll(context);
    }

    /**
     * Nothing is removed when single instances are deleted; preferences are cleared only in
     * onDisabled.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {}

    /**
     * Runs when the last instance is removed and wipes the whole preference file, so the next
     * onEnabled finds no city ids and writes its defaults again.
     */
    @Override
    public void onDisabled(Context context) {
        SharedPreferences schedulePreference = (SharedPreferences) context.getSharedPreferences(
                "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
        schedulePreference.edit().clear().commit();
    }

    /**
     * Writes defaults only when no city ids are stored, keeping an existing configuration. It then
     * enables the WidgetReceiver component without stopping the app process.
     */
    @Override
    public void onEnabled(Context context) {
        SharedPreferences schedulePreference = (SharedPreferences) context.getSharedPreferences(
                "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
        String cids = schedulePreference.getString("cids", "");
        if (StringUtils.isEmpty(cids)) {
            SharedPreferences.Editor editor = schedulePreference.edit();
            editor.putInt("selectedPosition", 0);
            editor.putBoolean("runBackground", true);
            editor.putBoolean("isFrist", true);
            editor.putString("cids", "1,2,22,");
            editor.commit();
        }
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName("com.rallevel.calendar",
                "com.rallevel.calendar.receiver.WidgetReceiver"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    /**
     * On the old-SDK path this first updates the page offset and background flag and saves them to
     * preferences, then sets the refresh and completed flags from the action and rebuilds every
     * instance.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        if (isSdkVersionLow) {
            SharedPreferences schedulePreference = context.getSharedPreferences(
                    "widgetScheduleWeather4x3", Context.MODE_PRIVATE);
            pageOffset = schedulePreference.getInt("pageoffset", 0);
            if (intent.getAction().equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY")) {
                // Stays within 0..pageCount-1. pageCount is first computed from the stored city
                // ids, or stays 1 if there are none.
                String cids = schedulePreference.getString("cids", "");
                if (!StringUtils.isEmpty(cids)) {
                    List<WidgetEventLoader.EventItem> items = WidgetEventLoader.loadEvents(context, cids, 2);
                    if (items != null && items.size() > 0) {
                        // Ceiling division: 12 events give (12 + 4) / 5 = 3 pages, so the offset
                        // can go from 0 up to 2 at most.
                        pageCount = (items.size() + 4) / 5;
                    }
                }
                if (pageOffset < pageCount - 1) {
                    pageOffset++;
                    runBackground = false;
                }
            } else if (intent.getAction().equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY")) {
                if (pageOffset > 0) {
                    pageOffset--;
                    runBackground = false;
                }
            } else {
                // Any other action, including system update broadcasts, returns to the first page
                // and turns the background back on.
                pageOffset = 0;
                runBackground = true;
            }
            SharedPreferences.Editor editor = schedulePreference.edit();
            editor.putInt("pageoffset", pageOffset);
            editor.putBoolean("runBackground", runBackground);
            editor.commit();
        }
        // Only the refresh action sets update; every other broadcast clears it.
        if (intent.getAction().equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.refresh")) {
            update = true;
        } else {
            update = false;
        }
        // The completed and uncompleted actions set the static filter, and all other actions leave
        // it unchanged.
        if (intent.getAction().equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.completed")) {
            completed = true;
        }
        if (intent.getAction().equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.uncompleted")) {
            completed = false;
        }
        // The rebuild happens for every action before super.onReceive dispatches the standard
        // widget callbacks, so an update broadcast also reaches onUpdate and causes a second
        // rebuild.
        refreshAll(context);
        super.onReceive(context, intent);
    }

    /**
     * Builds one set of views from the first id's data, so at least one id is expected; below API
     * 14 it goes to all given ids, otherwise to every instance through the component, with only
     * the first id's list told to reload.
     */
    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        if (isSdkVersionLow) {
            appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, appWidgetIds[0]));
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            component = new ComponentName(context, WeatherScheduleWidget4x3.class);
            RemoteViews remoteViews = buildViews(context, appWidgetIds[0]);
            appWidgetManager.updateAppWidget(component, remoteViews);
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds[0], R.id.schedule_list);
        }
    }
}
