/*
 * Builds and posts a notification announcing today's festival or solar term, or clears it when
 * today has none. buildHolidayNotification asks HolidayUtils for a "flag,name" description of
 * today, loads that festival's stored JSON description for a one-line summary, fills a custom
 * RemoteViews layout and attaches a tap intent whose target and extras depend on the name and
 * flag. showHolidayNotification posts the result under the same numeric ID that
 * cancelHolidayNotification removes. The static holidayName and dateFlag are shared by every call
 * and keep their last values between calls.
 */
package com.rallevel.calendar.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.cards.ReminderInfo;
import com.rallevel.calendar.config.HolidayInfo;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;

public class HolidayNotification {


    public static String holidayName = "";// 节日名称
    /**
     * First part of today's description; the string "false" makes the tap intent carry a Gregorian
     * date, and any other value a lunar date.
     */
    public static String dateFlag = "false";
    private static String tickerText = "";

    public static void cancelHolidayNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Same ID as the notify call in showHolidayNotification, so this removes exactly that
            // notification.
            notificationManager.cancel(4843231);
        }

    }

    /**
     * 生成节气节日的通知，今天不是节日节气时取消通知并返回 null
     */
    public static Notification buildHolidayNotification(Context context) {
        // Logs an analytics event on every build, including days that end with no notification.
        StatService.onEvent(context, "通知栏弹节日节气", "通知栏弹节日节气");

        Calendar calendar = Calendar.getInstance();
        ReminderInfo.ReminderItem info = new ReminderInfo.ReminderItem();
        HolidayUtils holidayUtils = new HolidayUtils();
        // 判断是否是节气节日
        String result = holidayUtils.getDateDescriptionWithFlag(context, calendar);
        if (!StringUtils.isEmpty(result) && result.contains(",")) {
            String[] resultArray = result.split(",");
            // For "false,X" this sets dateFlag to "false" and holidayName to "X"; with fewer than
            // two parts the values from an earlier call stay in place.
            if (resultArray.length > 1) {
                dateFlag = resultArray[0];
                holidayName = resultArray[1];
            }

            String htmlContent = null;
            HolidayInfo holidayInfo = null;
            // The festival is looked up by name; with no match the summary stays unset and only
            // the title line is shown.
            Holiday holiday = holidayUtils.queryFestival(context, holidayName);
            if (holiday != null) {
                htmlContent = holiday.getDescription();
                if (!StringUtils.isEmpty(htmlContent)) {
                    // The description is JSON for HolidayInfo; malformed JSON makes fromJson
                    // throw, and nothing in this method catches it.
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                            .disableHtmlEscaping().create();
                    Type jsonType = new TypeToken<HolidayInfo>() {
                    }.getType();
                    holidayInfo = gson.fromJson(htmlContent, jsonType);
                }

                // 只取第一组的第一项
                if (holidayInfo != null && holidayInfo.getCards() != null
                        && holidayInfo.getCards().size() > 0
                        && holidayInfo.getCards().get(0).getDetail() != null
                        && holidayInfo.getCards().get(0).getDetail().size() > 0) {
                    info.setSummary(holidayInfo.getCards().get(0).getDetail().get(0));
                }
            }

            // Label and time are stored on the item, but only its summary is read later in this
            // method.
            info.setLabel(holidayName);
            info.setTime(calendar.getTime());
            /* 是否是节气 */
            boolean isSolarTerm = false;
            // Exact string match against the solar_term array; the outcome only feeds the
            // is_solar_term extra.
            String[] solarTermList = context.getResources().getStringArray(R.array.solar_term);
            for (int i = 0; i < solarTermList.length; i++) {
                if (solarTermList[i].equals(holidayName)) {
                    isSolarTerm = true;
                    break;
                }
            }

            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.holiday_notify_layout);
            mRemoteViews.setTextViewText(R.id.holiday_text, "今天是" + holidayName);

            // Without a summary the description view is hidden so the layout shows just the title.
            if (StringUtils.isEmpty(info.getSummary())) {
                mRemoteViews.setViewVisibility(R.id.des, View.GONE);
            } else {
                mRemoteViews.setViewVisibility(R.id.des, View.VISIBLE);
                mRemoteViews.setTextViewText(R.id.des, info.getSummary());
            }

            // 是否跳到节日详情页

            boolean isHoliday = true;
            // Descriptions naming one of the listed 伏 or 九 counting periods open StartActivity
            // instead of the festival detail page.
            if (StringUtils.isEmpty(result) ||
                    result.contains("初伏") ||
                    result.contains("中伏") ||
                    result.contains("末伏") ||
                    result.contains("一九") ||
                    result.contains("二九") ||
                    result.contains("三九") ||
                    result.contains("四九") ||
                    result.contains("五九") ||
                    result.contains("六九") ||
                    result.contains("七九") ||
                    result.contains("八九") ||
                    result.contains("九九")
                    ) {
                isHoliday = false;
            }

            Intent intent = new Intent();
            if (isHoliday) {
                intent.setClass(context, HolidayDetailActivity.class);

            } else {
                intent.setClass(context, StartActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("name", holidayName);
            intent.putExtra("is_from_notify", true);
            intent.putExtra("is_solar_term", isSolarTerm);

            // Calendar.MONTH is zero-based, so 8 March gives "3月8日"; any other dateFlag passes the
            // lunar date text instead.
            if (dateFlag.equals("false")) {
                intent.putExtra("date", (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
            } else {
                LunarDate lunarDate = new LunarDate(calendar);
                intent.putExtra("date", lunarDate.getLunarText());
            }

            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // setFlags replaces the flag added earlier, leaving exactly NEW_TASK plus
            // RESET_TASK_IF_NEEDED.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // With a fixed request code and FLAG_UPDATE_CURRENT, each build overwrites the extras
            // of the pending intent from an earlier build instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    R.id.notify_layout, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.notify_layout, pendingIntent);

            tickerText = context.getResources().getString(R.string.app_name1);

            //8.0以上需要特殊处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the notification needs an existing channel whose ID matches
                // the one passed to the builder below.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel("holi_channel_id", "日历_节日", importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "holi_channel_id");
            builder.setContent(mRemoteViews)
                    .setContentIntent(pendingIntent)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.notify_logo);
            Notification mNotification = builder.build();

            // Assignment, not OR: FLAG_AUTO_CANCEL becomes the only flag, so a tap dismisses the
            // notification.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;

            return mNotification;
        }
        // Reached when today has no usable description; removes any holiday notification left from
        // an earlier call.
        cancelHolidayNotification(context);
        return null;
    }

    /**
     * 显示节气节日的通知
     */
    public static void showHolidayNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A null result means the build already cancelled the notification, so nothing is posted.
        Notification mNotification = buildHolidayNotification(context);
        if (mNotification != null && notificationManager != null) {
            notificationManager.notify(4843231, mNotification);
        }
    }


}
