/*
 * Renders a home-screen widget with a weekend countdown, the next four festival or lunar days, and
 * a countdown to the next configured public holiday. Each render runs buildRemoteViews, then
 * refreshViews, which calls applyBackground (background and text color from the stored style),
 * loadCalendarDays (scans forward for festival days) and fillContent (writes all text and
 * visibility), and finally attaches a tap intent. The methods share state through instance fields:
 * themeStyle feeds getTextColor, textColor feeds fillContent, and calendarDays and holidayItems
 * are rebuilt on every render. onReceive re-renders every placed instance before passing the
 * broadcast on to the framework.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.ReminderInfo;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetDaysMatter4x2 extends AppWidgetProvider {

    /**
     * Preferences holder; applyBackground replaces it on every render and reads the chosen
     * background style from it.
     */
    WidgetPreferences settings ;
    Context context;
    /**
     * Source of the holiday year used by the countdown; refreshViews must create it before
     * fillContent reads it.
     */
    CalendarPreferences holidayConfig;
    /**
     * Parallel view-id arrays: index i of each holds the name, marker and date views of list slot
     * i, so all three need four entries for slots 0 to 3.
     */
    int[] holiNameIds = {R.id.holi_name1, R.id.holi_name2, R.id.holi_name3, R.id.holi_name4};
    int[] xiuTextIds = {R.id.xiu_text1, R.id.xiu_text2, R.id.xiu_text3, R.id.xiu_text4};
    int[] holiDateIds = {R.id.holi_date1, R.id.holi_date2, R.id.holi_date3, R.id.holi_date4};
    private int textColor;
    /**
     * Style index saved by the configure screen; getTextColor reads it, so applyBackground must
     * set it before the color is chosen.
     */
    private int themeStyle = 0;
    /**
     * Parses the month-day parts of a holiday range; the parsed dates carry no year, so each
     * caller sets the year afterwards.
     */
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");
    /**
     * Parses the holiday's id field, which holds a full year-month-day date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holidays parsed from the stored JSON for the configured year, in JSON order; fillContent
     * clears and refills it on each render.
     */
    List<Holiday> holidayItems = new ArrayList<>();
    /**
     * Upcoming festival and lunar days collected by loadCalendarDays; fillContent shows the first
     * four.
     */
    List<ReminderInfo.ReminderItem> calendarDays = new ArrayList<>();

    /**
     * 触发更新widget
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Builds a fresh view tree from the current settings each time, so the widget reflects the
        // latest stored style.
        RemoteViews views = buildRemoteViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }



    /**
     * Must run before fillContent, because every text view written there uses the textColor set at
     * the end of this method.
     */
    private void applyBackground(RemoteViews updateViews, Context context) {
        settings = new WidgetPreferences(context);
        themeStyle = settings.getWidgetHoliday4x2Bg();
        // Styles 0, 1 and 4 choose a background image; styles 2 and 3 fall to the last branch,
        // which sets resource 0 and leaves no image.
        if (themeStyle == 0) {
            updateViews.setImageViewResource(R.id.widget_img,
                    R.drawable.widget_black_alpha_bg_corner);
        } else if(themeStyle ==1 ){
            updateViews.setImageViewResource(R.id.widget_img,
                    R.drawable.widget_white_bg_corner);
        } else if (themeStyle == 4) {
            updateViews.setImageViewResource(R.id.widget_img,
                    R.drawable.widget_white_alpha_bg_corner);
        }else
            updateViews.setImageViewResource(R.id.widget_img,
                    0);

        textColor = getTextColor(context);
    }

    private RemoteViews buildRemoteViews(Context context) {
        this.context = context;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_days_matter_4x2_layout);
        // Content first, then the click intent, both on the same RemoteViews before it is pushed
        // to the manager.
        refreshViews(views, context);
        bindOpenAppIntent(views, context);

        return views;
    }
    /**
     * Turns a JSON array of holiday objects into Holiday entries, mapping name, range, exchange,
     * id (as the date) and days (converted to text). optString and optInt give empty text and 0
     * for missing fields, so incomplete entries are still added. An empty array leaves
     * holidayItems untouched, and malformed JSON is logged with the entries added before the
     * failure kept.
     */
    private void parseHolidayJson(String key, String holiJson){
        try {
            JSONArray jsonArray = new JSONArray(holiJson);
            if (jsonArray != null && jsonArray.length() > 0 && holidayItems != null) {
                // Replaces rather than appends, so repeated calls do not duplicate entries.
                holidayItems.clear();
                for(int i = 0, len = jsonArray.length(); i < len; i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    Holiday h = new Holiday();
                    h.setName(json.optString("name"));
                    h.setRange(json.optString("range"));
                    h.setExchange(json.optString("exchange"));
                    h.setDate(json.optString("id"));
                    h.setDays(String.valueOf(json.optInt("days")));
                    holidayItems.add(h);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks forward one day at a time from today, for at most 200 days, adding a reminder item for
     * each day that has a festival name or a flagged lunar text.
     */
    private void loadCalendarDays(Context context){
        calendarDays.clear();
        Calendar calendar = Calendar.getInstance();
        int count = 0;
        for(int i = 0; i < 100 * 2; i++){
            // Checked only at the start of each day, and one day can add two items, so the list
            // ends with five or six entries unless the 200-day limit comes first.
            if(count > 4){
                break;
            }
            // calCurrent is the same Calendar object as calendar, so the add at the end of the
            // loop moves both to the next day.
            Calendar calCurrent = calendar;
            String festival = new HolidayUtils().getFestivalOnDate(calCurrent);
            if(!StringUtils.isEmpty(festival)){
                ReminderInfo.ReminderItem reminderDay = CardDataBuilder.buildHolidayItem(context, calCurrent, festival);
                if(reminderDay != null){
                    calendarDays.add(reminderDay);
                    count++;
                }
            }

            // Checked independently of the festival, so a day with both yields two items with
            // different labels.
            String lunarString = new HolidayUtils().getLunarTextWithFlag(calCurrent);
            if(!StringUtils.isEmpty(lunarString)){
                ReminderInfo.ReminderItem reminderDay = CardDataBuilder.buildHolidayItem(context, calCurrent, lunarString);
                if(reminderDay != null){
                    calendarDays.add(reminderDay);
                    count++;
                }
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * White for style 0 (black translucent) and style 2 (transparent, white text); black for every
     * other style, matching the labels on the configure screen.
     */
    private int getTextColor(Context context) {
        int color = 0xffffffff;
        if(themeStyle == 0 || themeStyle == 2){
            color = context.getResources().getColor(R.color.white);
        }else{
            color = context.getResources().getColor(R.color.black);
        }
        return color;
    }

    /**
     * Fills three areas in order: the weekend countdown, the four-slot festival list from
     * calendarDays, and the public-holiday countdown from holidayItems. It relies on refreshViews
     * having set textColor, calendarDays and holidayConfig first.
     */
    private void fillContent(RemoteViews views, Context context){
        views.setTextColor(R.id.week_title, textColor);
        views.setTextColor(R.id.count_down_text, textColor);
        views.setTextColor(R.id.count_down_day, textColor);
        views.setTextColor(R.id.holiday_text, textColor);
        views.setTextColor(R.id.holiday_count_down, textColor);
        views.setTextColor(R.id.holiday_count_down_num, textColor);
        views.setTextColor(R.id.holiday_state, textColor);
        views.setTextColor(R.id.xiu_text, textColor);
        views.setTextColor(R.id.holi_num, textColor);
        views.setTextColor(R.id.holi_date, textColor);

        views.setTextColor(R.id.holi_name1, textColor);
        views.setTextColor(R.id.xiu_text1, textColor);
        views.setTextColor(R.id.holi_date1, textColor);

        views.setTextColor(R.id.holi_name2, textColor);
        views.setTextColor(R.id.xiu_text2, textColor);
        views.setTextColor(R.id.holi_date2, textColor);

        views.setTextColor(R.id.holi_name3, textColor);
        views.setTextColor(R.id.xiu_text3, textColor);
        views.setTextColor(R.id.holi_date3, textColor);

        views.setTextColor(R.id.holi_name4, textColor);
        views.setTextColor(R.id.xiu_text4, textColor);
        views.setTextColor(R.id.holi_date4, textColor);

        Calendar cal = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Saturday as 7, so those two values are the weekend.
        int week = cal.get(Calendar.DAY_OF_WEEK);
        if(week == 1 || week == 7){
            views.setTextViewText(R.id.week_title, "周末到了");
            views.setViewVisibility(R.id.count_down_text, View.GONE);
            views.setViewVisibility(R.id.count_down_day, View.GONE);
            views.setViewVisibility(R.id.week_icon, View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.count_down_text, View.VISIBLE);
            views.setViewVisibility(R.id.count_down_day, View.VISIBLE);
            views.setViewVisibility(R.id.week_icon, View.GONE);
            views.setTextViewText(R.id.week_title, "距离周末还有");
            // Days left until Saturday: on Monday (2) this shows 5, on Friday (6) it shows 1.
            views.setTextViewText(R.id.count_down_text, String.valueOf(7-week));
        }

        // Slots are written only when at least four items exist; with fewer, the slots keep
        // whatever the layout defines.
        if(calendarDays != null && calendarDays.size() > 3) {
            for(int i = 0; i < calendarDays.size(); i++){
                ReminderInfo.ReminderItem day = calendarDays.get(i);
                if( i < 4){
                    Calendar time = Calendar.getInstance();
                    time.setTime(day.getTime());
                    String dateStr = "";
                    String nameStr = "";

                    nameStr = day.getLabel();
                    dateStr = TimeFormatter.formatTwoDigits(time.get(Calendar.MONTH) + 1) + "月" + TimeFormatter.formatTwoDigits(time.get(Calendar.DATE)) + "日" ;

                    views.setTextViewText(holiNameIds[i], nameStr);
                    views.setTextViewText(holiDateIds[i], dateStr);

                    // Names containing any of these seven holiday words show the slot's marker
                    // view; all other names hide it.
                    if(nameStr.contains("元旦") || nameStr.contains("春节") || nameStr.contains("清明") || nameStr.contains("劳动") ||
                            nameStr.contains("端午") || nameStr.contains("中秋") || nameStr.contains("国庆") ){
                        views.setViewVisibility(xiuTextIds[i], View.VISIBLE);
                    }else{
                        views.setViewVisibility(xiuTextIds[i], View.GONE);
                    }
                }
            }
        }

        //倒计时
        int year = holidayConfig.getHolDescYear();

        // Loads the stored map of year-keyed holiday JSON; only the entry whose key equals the
        // configured year is parsed, and a year of 0 or an empty map leaves the list empty.
        Map<String, String> map = HolidayUtils.loadHolidayNames(context, "holiday_desc_key");
        // Cleared before parsing so a missing year entry shows no countdown rather than holidays
        // left from an earlier render.
        holidayItems.clear();
        if(year != 0 && map != null && map.size() > 0){
            Iterator temp = map.keySet().iterator();
            String key = null;
            while (temp.hasNext()) {
                key = (String)temp.next();
                if(key.equals(String.valueOf(year))){
                    String holiJson = map.get(key);
                    if(!StringUtils.isEmpty(holiJson)) {
                        parseHolidayJson(String.valueOf(year), holiJson);
                    }
                    break;
                }
            }
        }

        Calendar date = Calendar.getInstance();

        // Hidden by default and shown only when some holiday passes the check below, so with no
        // upcoming holiday the area stays hidden.
        views.setViewVisibility(R.id.holiday_bottom_layout, View.GONE);
        if(holidayItems != null && holidayItems.size() > 0){
            // Holidays are tested in list order and the first one whose end passes the check is
            // shown, so the JSON order decides which holiday wins.
            for(int i = 0; i < holidayItems.size(); i++){
                Holiday holiday = holidayItems.get(i);
                Calendar time = Calendar.getInstance();
                // A date or range that fails to parse skips only this holiday; the loop goes on to
                // the next one.
                try {
                    time.setTime(dateFormat.parse(holiday.getDate()));
                    // Day count from now to the holiday's id date; this is the number shown in the
                    // countdown.
                    int days = DateUtils.daysBetweenDates(date.getTime(), time.getTime());
                    String rang = holiday.getRange();
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    if(!StringUtils.isEmpty(rang)) {
                        // A two-part range gives separate start and end days; a single month-day
                        // makes both the same day.
                        if (rang.contains("-")) {
                            String[] rangs = rang.split("-");
                            Date rangStart = monthDayFormat.parse(rangs[0]);
                            startTime.setTime(rangStart);
                            // Both ends take the configured year because the month-day parse
                            // leaves none.
                            startTime.set(Calendar.YEAR, year);
                            Date end = monthDayFormat.parse(rangs[1]);
                            endTime.setTime(end);
                            endTime.set(Calendar.YEAR, year);
                            // A range crossing year end starts in the year before the configured one.
                            if (startTime.after(endTime)) {
                                startTime.add(Calendar.YEAR, -1);
                            }
                        } else {
                            Date rangStart = monthDayFormat.parse(rang);
                            startTime.setTime(rangStart);
                            startTime.set(Calendar.YEAR, year);
                            Date end = monthDayFormat.parse(rang);
                            endTime.setTime(end);
                            endTime.set(Calendar.YEAR, year);
                        }
                        int startDay = DateUtils.daysBetweenDates(date.getTime(), startTime.getTime());
                        int endDay = DateUtils.daysBetweenDates(date.getTime(), endTime.getTime());

                        // The holiday is chosen when endDay is not negative; startDay <= 0 then
                        // means it has already begun, so the running-state view replaces the
                        // countdown.
                        if(endDay >= 0) {
                            views.setViewVisibility(R.id.holiday_bottom_layout, View.VISIBLE);
                            views.setTextViewText(R.id.holiday_text, holiday.getName());
                            views.setTextViewText(R.id.holiday_count_down, String.valueOf(days));
                            views.setTextViewText(R.id.holi_num, "共" + holiday.getDays() + "天");
                            views.setTextViewText(R.id.holi_date, holiday.getRange());
                            if(startDay <= 0 && endDay >= 0){
                                views.setViewVisibility(R.id.holiday_count_down, View.GONE);
                                views.setViewVisibility(R.id.holiday_count_down_num, View.GONE);
                                views.setViewVisibility(R.id.holiday_state, View.VISIBLE);
                            }else{
                                views.setViewVisibility(R.id.holiday_state, View.GONE);
                                views.setViewVisibility(R.id.holiday_count_down, View.VISIBLE);
                                views.setViewVisibility(R.id.holiday_count_down_num, View.VISIBLE);
                            }
                            // Stops at the first match so only one holiday is shown.
                            break;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tapping the holiday area opens MainTab with the gotoHoliday extra set; NEW_TASK is required
     * because the launch starts outside an activity.
     */
    private void bindOpenAppIntent(RemoteViews views, Context context){
        Intent intent = new Intent(context, MainTab.class);
        intent.putExtra("gotoHoliday", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        ScheduleWidgetUtils.setActivityClickIntent(
                context, WidgetDaysMatter4x2.class, intent, views, R.id.holiday_layout);
    }



    /**
     * 刷新widget
     */
    private void refreshViews(RemoteViews updateViews, Context context) {
        // Sets up shared state in the order fillContent needs: preferences, holiday config,
        // background and text color, then the festival list, and only then the content.
        this.context =context;
        if(settings == null)
            settings = new WidgetPreferences(context);
        holidayConfig = new CalendarPreferences(this.context);
        // Clears child views added to the month container before the rest is filled.
        updateViews.removeAllViews(R.id.month);
        applyBackground(updateViews, context);
        loadCalendarDays(context);
        fillContent(updateViews, context);
    }



    /**
     * 刷新所有widget
     */
    public boolean refreshAllWidgets(Context context) {

        // Returns true only when at least one instance was found and updated; a null context, a
        // missing manager or any exception gives false.
        if (context == null)
            return false;
        try {
            // The provider is found by a class name built from the package name, so it depends on
            // this class staying at that path under the app package.
            ComponentName componentName = new ComponentName(context, context.getPackageName()+ ".widget.WidgetDaysMatter4x2");
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            if (appWidgetManager == null)
                return false;

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            int N = appWidgetIds.length;
            if (appWidgetIds == null)
                return false;
            for (int i = 0; i < N; i++) {
                // Each instance gets its own freshly built views.
                this.updateWidget(context, appWidgetManager, appWidgetIds[i]);
            }
            if (N > 0)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Called when the last instance is removed; resets the stored default time to 0.
     */
    @Override
    public void onDisabled(Context context) {
        if(settings == null)
            settings = new WidgetPreferences(this.context);
        settings.setDefaultTime(0L);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {

        // Enables the app's WidgetReceiver component when the first instance is placed;
        // DONT_KILL_APP keeps the running process alive during the change.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.receiver.WidgetReceiver"),PackageManager.COMPONENT_ENABLED_STATE_ENABLED , PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast this provider receives first re-renders all placed instances, then the
        // superclass dispatches it to onUpdate, onEnabled and the other callbacks.
        this.context =context;
        refreshAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews is built and applied to all given ids, since the content does not vary
        // by instance.
        RemoteViews remoteView = buildRemoteViews(context);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
        this.context = context;
        settings = new WidgetPreferences(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
