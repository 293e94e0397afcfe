/*
 * Builds a persistent notification laying out the current week as seven columns, each with the
 * weekday, the Gregorian day, a lunar, solar-term or festival label, a dot for days with schedules
 * and a rest or work-day badge, with today circled. buildWeekNotification first checks
 * NotifyPreferences and, when the week view is off, cancels the notification and returns null;
 * otherwise it rewinds to the configured first day of the week and walks seven days forward.
 * getDayDescription supplies each column's label. showWeekNotification and cancelWeekNotification
 * share the ID R.id.notify_week_calendar_id.
 */
package com.rallevel.calendar.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.settings.NotifyPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;
import java.util.Map;

public class WeekNotification {

    /**
     * Column i of the layout uses index i of each of these five arrays; each must hold exactly
     * seven IDs because the build loop reads indexes 0 to 6.
     */
    private static int holidayTextIds[] = {R.id.holiday_text1, R.id.holiday_text2, R.id.holiday_text3, R.id.holiday_text4, R.id.holiday_text5, R.id.holiday_text6, R.id.holiday_text7};
    private static int weekTextIds[] = {R.id.week_text1, R.id.week_text2, R.id.week_text3, R.id.week_text4, R.id.week_text5, R.id.week_text6, R.id.week_text7};
    private static int solarTextIds[] = {R.id.solar_text1, R.id.solar_text2, R.id.solar_text3, R.id.solar_text4, R.id.solar_text5, R.id.solar_text6, R.id.solar_text7};
    private static int lunarTextIds[] = {R.id.lunar_text1, R.id.lunar_text2, R.id.lunar_text3, R.id.lunar_text4, R.id.lunar_text5, R.id.lunar_text6, R.id.lunar_text7};
    private static int markIds[] = {R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4, R.id.mark5, R.id.mark6, R.id.mark7};

    /**
     * Created lazily from the first context passed in and reused for all later calls.
     */
    static NotifyPreferences weekHelper;

    public static void cancelWeekNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Same ID that showWeekNotification posts under.
        mNotificationManager.cancel(R.id.notify_week_calendar_id);
    }

    private static int getFirstDayOfWeek(Context context) {
        SharedPreferences pre = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
        // A missing preference reads as 0, giving Monday; any non-zero value selects Sunday.
        int firstDay = pre.getInt("first_day", 0);
        int calendarFirstDay;
        // 0 表示周一为一周的第一天
        if (firstDay == 0) {
            calendarFirstDay = Calendar.MONDAY;
        } else {
            calendarFirstDay = Calendar.SUNDAY;
        }
        return calendarFirstDay;
    }

    /**
     * Picks one short label for the date, later steps overriding earlier ones: the lunar day name
     * (or month name on the first lunar day), then a solar term or an entry from the solar-term or
     * festival maps, then a lunar festival, then a Gregorian festival; names of one character or
     * fewer count as absent.
     */
    public static String getDayDescription(Context context, Calendar calendar, LunarDate lunar) {
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int[] solarTerms = new int[2];

        // Each Gregorian month holds two solar terms at indexes month*2-2 and month*2-1; for March
        // these are 4 and 5, and the calls return their day numbers.
        solarTerms[0] = LunarCalendar.getSolarTermDay(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1) * 2 - 2);
        solarTerms[1] = LunarCalendar.getSolarTermDay(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1) * 2 - 1);

        Map<String, String> holidayDates = lunarCalendar.getSolarTermMap(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        Map<String, String> extraHolidayDates = lunarCalendar.getFestivalMap(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

        int lunarDay = lunar.getDay();
        int lunarMonth = lunar.getMonth();
        // Month length for the lunar festival lookup below; a leap month uses the year's
        // leap-month length.
        int lunarMonthDays = lunar.isLeapMonth() ? LunarDate.getLeapMonthDays(lunar.getYear()) : LunarDate.getMonthDays(lunar.getYear(), lunar.getMonth() + 1);

        String lunarText;
        // 农历初一显示月份，其余显示日期
        if (lunarDay == 1) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            lunar.setCalendar(calendar);
            // A leap month's name is prefixed with 闰.
            lunarText = lunar.isLeapMonth() ? "闰" + lunar.toString() : lunar.toString();

        } else {
            lunarText = LunarDate.getDayName(lunarDay);
        }

        // A solar-term day takes precedence over both maps; when its name is too short the lunar
        // text stays and the maps are not consulted.
        if (day == solarTerms[0] || day == solarTerms[1]) {
            String solarTermName = lunarCalendar.getSolarTermName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, day);
            if (solarTermName.length() > 1) {
                lunarText = solarTermName;
            }
        } else if (holidayDates.containsKey(DateUtils.dateFormat.format(calendar.getTime()))) {
            lunarText = holidayDates.get(DateUtils.dateFormat.format(calendar.getTime()));
        } else if (extraHolidayDates.containsKey(DateUtils.dateFormat.format(calendar.getTime()))) {
            lunarText = extraHolidayDates.get(DateUtils.dateFormat.format(calendar.getTime()));
        }

        HolidayUtils holidayUtils = new HolidayUtils();
        String tempText = holidayUtils.getLunarFestivalName(lunarMonth, lunarDay, lunarMonthDays);
        // A lunar festival overrides everything above; only on 1 January is it replaced by the
        // Gregorian festival name for that day.
        if (tempText.length() > 1) {
            lunarText = tempText;
            if ((calendar.get(Calendar.MONTH) + 1) == 1 && day == 1) {
                lunarText = holidayUtils.getFestivalName(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), day, dayOfWeek);
            }
        } else {
            // Without a lunar festival, a Gregorian festival name of two or more characters
            // replaces the label; the month is passed zero-based here.
            tempText = holidayUtils.getFestivalName(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), day, dayOfWeek);
            if (tempText.length() > 1) {
                lunarText = tempText;
            }

        }
        return lunarText;
    }

    /**
     * Returns null after cancelling when the week view is off; otherwise the notification is
     * returned without being posted.
     */
    public static Notification buildWeekNotification(Context context) {
        if (weekHelper == null) {
            weekHelper = new NotifyPreferences(context);
        }
        if (!weekHelper.isNotifyWeekCalendar()) {
            cancelWeekNotification(context);
            return null;
        }

        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notify_week_layout);
        Calendar calendar = Calendar.getInstance();
        LunarDate lunar = new LunarDate(calendar);

        int firstDay = getFirstDayOfWeek(context);
        Calendar tempCal = (Calendar) calendar.clone();
        // Steps back at most six days: on a Wednesday with a Monday start it moves back two days,
        // with a Sunday start three.
        while (tempCal.get(Calendar.DAY_OF_WEEK) != firstDay) {
            tempCal.add(Calendar.DATE, -1);
        }
        calendar = tempCal;

        // The marks are read by day of month in the loop below.
        boolean[] isScheduleInMonth = ScheduleAlarmHelper.getMarks(context, calendar, 7, 0L);
        HolidayUtils holidayUtils = new HolidayUtils();
        // A clone keeps calendar on the week's first day for the main loop.
        Calendar holidayCal = (Calendar) calendar.clone();
        int holidayType[] = new int[7];
        for (int i = 0; i < 7; i++) {
            holidayType[i] = holidayUtils.getHolidayType(holidayCal);
            holidayCal.add(Calendar.DATE, 1);
        }
        for (int i = 0; i < 7; i++) {

            // Recomputed per column because calendar advances each iteration; the LunarDate made
            // for today above is not used by the loop.
            lunar = new LunarDate(calendar);

            mRemoteViews.setTextViewText(weekTextIds[i], TimeFormatter.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
            mRemoteViews.setTextViewText(solarTextIds[i], String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            mRemoteViews.setTextViewText(lunarTextIds[i], getDayDescription(context, calendar, lunar));
            if (isScheduleInMonth[calendar.get(Calendar.DAY_OF_MONTH)]) {
                mRemoteViews.setImageViewResource(markIds[i], R.drawable.orange_point);
            } else {
                // Resource 0 clears any dot from the view.
                mRemoteViews.setImageViewResource(markIds[i], 0);
            }
            // Both branches set background and text colour, so every column's look is set
            // explicitly on each build.
            if (DateUtils.daysBetween(Calendar.getInstance(), calendar) == 0) {
                mRemoteViews.setInt(solarTextIds[i], "setBackgroundResource", R.drawable.today_circular_bg);
                mRemoteViews.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#ffffff"));
            } else {
                mRemoteViews.setInt(solarTextIds[i], "setBackgroundResource", 0);
                mRemoteViews.setInt(solarTextIds[i], "setTextColor", Color.parseColor("#060606"));
            }

            // 1 为休息日，2 为调休上班日
            if (holidayType[i] == 1) {
                mRemoteViews.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                mRemoteViews.setTextViewText(holidayTextIds[i], "休");
                mRemoteViews.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#25a337"));
            } else if (holidayType[i] == 2) {
                mRemoteViews.setViewVisibility(holidayTextIds[i], View.VISIBLE);
                mRemoteViews.setTextViewText(holidayTextIds[i], "班");
                mRemoteViews.setInt(holidayTextIds[i], "setTextColor", Color.parseColor("#ff3535"));
            } else {
                mRemoteViews.setViewVisibility(holidayTextIds[i], View.GONE);
            }


            // Moves calendar to the next column's date; after the loop it points one day past the
            // week.
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, MainTab.class);
        intent.putExtra("notify_week", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The notification ID doubles as request code, and FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                R.id.notify_week_calendar_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        //8.0以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Low-importance channel; its ID must match the one given to the builder below.
            NotificationChannel notificationChannel = new NotificationChannel("week_channel_id", "日历_周视图", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "week_channel_id");
        builder.setContent(mRemoteViews)
                .setContentIntent(contentIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT).setSmallIcon(R.drawable.notify_logo);

        String channel = AppUtils.getBaiduChannel(context);

        Notification mNotification = builder.build();
        // Assignment replaces the built flags with FLAG_NO_CLEAR so clear-all leaves the
        // notification, unless the channel equals the literal in this check; a null or empty
        // channel also gets FLAG_NO_CLEAR.
        if (StringUtils.isEmpty(channel) || !channel.equals("huawei")) {
            mNotification.flags = Notification.FLAG_NO_CLEAR;
        }
        return mNotification;
    }

    public static void showWeekNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = buildWeekNotification(context);
        // A null notification means the week view is off and was already cancelled.
        if (notification != null && mNotificationManager != null) {
            mNotificationManager.notify(R.id.notify_week_calendar_id,
                    notification);
        }
    }


}
