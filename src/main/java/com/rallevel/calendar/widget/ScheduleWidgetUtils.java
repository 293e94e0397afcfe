/*
 * Fills the schedule area of a home-screen widget's RemoteViews, five events per page, and
 * provides helpers for labels, click intents and subtitles. fillScheduleViews computes the page
 * count from the event list and clamps the requested page. It then writes each visible row (date
 * label from formatDateLabel, time plus text, done-state colour) and blanks the rest. Page count
 * and joined event ids live in static fields shared by every caller, so each fill with events
 * overwrites what the last one left. buildSubtitle joins festival and special-day names from
 * HolidayUtils and LunarCalendar.
 */
package com.rallevel.calendar.widget;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleWidgetUtils {
    /**
     * Number of five-event pages from the last fill with a non-empty list; an empty list leaves it
     * unchanged, so the page clamp then uses the previous count.
     */
    private static int pageCount = 1;
    /**
     * Ids of the rows on the current page, each followed by a comma, e.g. "3,7,"; reset at the
     * start of each paged fill.
     */
    private static String scheduleIds = "";

    /**
     * Label for a "yyyy-M-dd" date. Types 1, 6 and 5 get fixed labels whatever the date. Otherwise
     * the label is today, tomorrow or the day after, else "MM/dd". If date does not split into
     * three parts, the date stays at the current time.
     */
    public static final String formatDateLabel(String date, WidgetEventLoader.EventItem event) {
        String[] split = date.split("-");
        Calendar calendar = Calendar.getInstance();
        if (split.length == 3) {
            // Month in the string is 1-based and Calendar's is 0-based, hence -1; a non-numeric
            // part throws NumberFormatException.
            calendar.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]), 0, 0, 0);
        }
        Calendar today = Calendar.getInstance();
        // today is put at local midnight.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        // Dividing by the milliseconds in a day gives day numbers; their difference below is the
        // offset from today, e.g. an event two days ahead yields 2.
        long time = calendar.getTime().getTime() / 86400000;
        long time2 = today.getTime().getTime() / 86400000;
        // The type checks come after the day math but take priority over it, so a type 1 event due
        // today still gets its fixed label, not the today label.
        if (event.type == 1) {
            return "生日";
        }
        if (event.type == 6) {
            return "纪念日";
        }
        if (event.type == 5) {
            return "倒数日";
        }
        long days = time - time2;
        if (days == 0) {
            return "今天";
        }
        if (days == 1) {
            return "明天";
        }
        if (days == 2) {
            return "后天";
        }
        // MONTH is zero-based, hence +1.
        return TimeFormatter.formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "/" + TimeFormatter.formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Works on the shared pageCount: with 12 events, 12 % 5 = 2, so pageCount = 12 / 5 + 1 = 3. A
     * requested page at or past the last is clamped to the last, and with one page it is forced to
     * 0. Rows are only filled when cityIds is non-empty and list is not null.
     */
    @SuppressLint({"SimpleDateFormat"})
    public static void fillScheduleViews(RemoteViews remoteViews, Context context, Calendar calendar, List<WidgetEventLoader.EventItem> list, String cityIds, int page) {
        int[] rowIds = {R.id.schedule_1, R.id.schedule_2, R.id.schedule_3, R.id.schedule_4, R.id.schedule_5};
        int[] dateIds = {R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5};
        int[] timeIds = {R.id.time1, R.id.time2, R.id.time3, R.id.time4, R.id.time5};
        int[] textIds = {R.id.schedule_text1, R.id.schedule_text2, R.id.schedule_text3, R.id.schedule_text4, R.id.schedule_text5};
        int[] lineIds = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5};
        if (!StringUtils.isEmpty(cityIds) && list != null) {
            remoteViews.setViewVisibility(R.id.schedule_layout, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
            if (list.size() > 0) {
                pageCount = list.size() % 5 == 0 ? list.size() / 5 : (list.size() / 5) + 1;
            }
            if (pageCount == 1) {
                page = 0;
            } else {
                page = page >= pageCount - 1 ? pageCount - 1 : page;
            }
            // Rows on this page: 5 for a full page, else the remainder; with 12 events, pages 0
            // and 1 get 5 and page 2 gets 12 % 5 = 2. An empty list gives 0, so only the blanking
            // loop runs.
            int size = list.size() > 0 ? (page != pageCount - 1 || list.size() % 5 == 0) ? 5 : list.size() % 5 : 0;
            scheduleIds = "";
            // The row inside the page is index - 5 * page, which stays within 0..4 for the five id
            // arrays.
            for (int index = 5 * page; index < (5 * page) + size; index++) {
                WidgetEventLoader.EventItem event = list.get(index);
                int row = index - (5 * page);
                remoteViews.setViewVisibility(rowIds[row], View.VISIBLE);
                remoteViews.setViewVisibility(R.id.bottom_text, View.VISIBLE);
                Date date = list.get(index).date;
                // This pattern matches the split on '-' in formatDateLabel, which reads year,
                // month and day back from it.
                String format = new SimpleDateFormat("yyyy-M-dd").format(date);
                // All-day events get no time, so their text starts with a single space; others are
                // prefixed with HH:mm from the Date's local hours and minutes. The separate time
                // view is hidden below because the time lives in the text.
                String time = list.get(index).allDay ? "" : TimeFormatter.formatTwoDigits(date.getHours()) + ":" + TimeFormatter.formatTwoDigits(date.getMinutes());
                remoteViews.setTextViewText(dateIds[row], formatDateLabel(format, event));
                remoteViews.setViewVisibility(timeIds[row], View.GONE);
                remoteViews.setTextViewText(textIds[row], time + " " + list.get(index).text);
                remoteViews.setInt(lineIds[row], "setBackgroundResource", R.drawable.widget_line);
                scheduleIds += list.get(index).eventId + ",";
                if (list.get(index).done) {
                    // Done events are drawn in white with alpha 0x75, the others in opaque white.
                    remoteViews.setTextColor(textIds[row], Color.parseColor("#75ffffff"));
                } else {
                    remoteViews.setTextColor(textIds[row], Color.parseColor("#ffffff"));
                }
                // The footer shows the 1-based page over pageCount, e.g. "3/3" on the last of
                // three pages; it is rewritten with the same value on every row.
                if (list.size() != 0) {
                    remoteViews.setTextViewText(R.id.bottom_text, (page + 1) + "/" + pageCount);
                    remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
                } else {
                    remoteViews.setTextViewText(R.id.bottom_text, "");
                    remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
                    remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
                }
                remoteViews.setImageViewResource(R.id.left_bt, R.drawable.widget_left_bt);
                remoteViews.setImageViewResource(R.id.right_bt, R.drawable.widget_right_bt);
            }
            // Unused rows are INVISIBLE rather than GONE, so the remaining rows keep their
            // positions. Their separator background is cleared.
            for (int index = (page * 5) + size; index < (page * 5) + 5; index++) {
                int row = index - (5 * page);
                remoteViews.setViewVisibility(rowIds[row], View.INVISIBLE);
                remoteViews.setInt(lineIds[row], "setBackgroundResource", 0);
                // With an empty list this loop covers all five rows and takes the else branch,
                // clearing the footer and hiding both arrows.
                if (list.size() != 0) {
                    remoteViews.setTextViewText(R.id.bottom_text, (page + 1) + "/" + pageCount);
                    remoteViews.setViewVisibility(R.id.left_bt, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.right_bt, View.VISIBLE);
                } else {
                    remoteViews.setTextViewText(R.id.bottom_text, "");
                    remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
                    remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
                }
            }
            return;
        }
        // Reached when cityIds is empty or list is null: the schedule block and its paging
        // controls are hidden, while the row views are left as they were.
        remoteViews.setTextViewText(R.id.bottom_text, "");
        remoteViews.setViewVisibility(R.id.left_bt, View.GONE);
        remoteViews.setViewVisibility(R.id.right_bt, View.GONE);
        remoteViews.setViewVisibility(R.id.schedule_layout, View.GONE);
    }

    /**
     * On API 26 and later the PendingIntent carries launch options that target display 0. After
     * attaching it, the method pushes remoteViews to every widget instance of the provider cls, so
     * the views passed in replace what those instances showed.
     */
    public static void setActivityClickIntent(Context context, Class<?> cls, Intent intent, RemoteViews remoteViews, int viewId) {
        Bundle bundle;
        if (Build.VERSION.SDK_INT >= 26) {
            bundle = ActivityOptions.makeBasic().setLaunchDisplayId(0).toBundle();
        } else {
            bundle = null;
        }
        ComponentName componentName = new ComponentName(context, cls);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (bundle != null) {
            // The view id is the request code, so views whose intents
            // differ only in extras get PendingIntents of their own.
            remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, viewId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, bundle));
        } else {
            remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, viewId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    public static void setBroadcastClickIntent(Context context, Class<?> cls, String action, RemoteViews remoteViews, int viewId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, cls));
        intent.setAction(action);
        // The request code is 0 for every broadcast, so PendingIntents stay apart only by action
        // and component; two views given the same action and class share one PendingIntent.
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * A solar festival takes priority over a lunar one, and the formatted lunar date is appended.
     * The leading space is stripped. With neither festival nor lunar text, it falls back to
     * lunarDate.getLunarText().
     */
    public static String buildSubtitle(Context context, Calendar calendar, LunarDate lunarDate) {
        HolidayUtils holidayUtils = new HolidayUtils();
        String festivalOfDate = holidayUtils.getLunarFestivalByDate(lunarDate);
        String festivalOnDate = holidayUtils.getFestivalOnDate(calendar);
        String subtitle = "";
        // A festival "F" plus a special day "S" builds " F S", which is returned as "F S".
        if (!festivalOnDate.equals("")) {
            subtitle = " " + festivalOnDate;
        } else if (!festivalOfDate.equals("")) {
            subtitle = " " + festivalOfDate;
        }
        String formatLunarDate = new LunarCalendar(context).getSpecialDayName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (!formatLunarDate.equals("")) {
            subtitle = subtitle + " " + formatLunarDate;
        }
        if (subtitle.length() <= 0) {
            return lunarDate.getLunarText();
        }
        return subtitle.substring(1);
    }

    public static int getSdkVersion() {
        try {
            // Build.VERSION.SDK is the API level as a string; a value that does not parse gives 0.
            return Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException unused) {
            return 0;
        }
    }

    public static String getWeekdayName(Calendar calendar) {
        // DAY_OF_WEEK is passed as is, 1 for Sunday through 7 for Saturday.
        return TimeFormatter.weekdayName(calendar.get(Calendar.DAY_OF_WEEK));
    }
}
