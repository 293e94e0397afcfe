/*
 * Turns alarm broadcasts into birthday and memorial-day reminders. For three recognised actions it
 * reads birthdayId, alarmId and alarmTime from the extras and loads the birthday and its reminder
 * through BirthdayAlarmManager. When the alarm is no more than a minute late and alarms are
 * enabled in BirthdayPreferences, it posts a heads-up notification and also opens AlarmActivity.
 * It then advances that reminder's next alarm and reschedules all alarms. onReceive stores the
 * context, manager and birthdayId in fields, and showNotification reads them, so it must only be
 * called after onReceive has set them.
 */
package com.rallevel.calendar.birthday.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.activity.AlarmActivity;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.birthday.preference.BirthdayPreferences;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.utils.DebugLog;

import java.io.File;
import java.util.Calendar;

/**
 * 闹铃接收广播 显示生日提醒
 *
 */
public class AlarmReceiver extends BroadcastReceiver {

    private Context context;
    private BirthdayAlarmManager manager;
    /**
     * Used both as the notification id and as the PendingIntent request code.
     */
    private long birthdayId;
    private long alarmId;
    /**
     * Tapping the notification, or its full-screen action, opens EditBirthdayActivity when bday is
     * true and EditMemorialActivity otherwise, passing the record id; the lunar argument is not
     * read here.
     */
    private synchronized void showNotification(String name, int age, int leftDay, boolean lunar, String dateText, boolean bday) {
        DebugLog.log(">>>AlarmReceiver.showNotification");
        DebugLog.log(">>>AlarmReceiver.showNotification - name:" + name);
        DebugLog.log(">>>AlarmReceiver.showNotification - birthdayId:" + birthdayId);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent();
        if (bday)
            i.setClass(context, EditBirthdayActivity.class);
        else
            i.setClass(context, EditMemorialActivity.class);
        i.putExtra("id", birthdayId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the id cast to int, so each birthday gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of one that already exists. The cast keeps only
        // the low 32 bits of the id.
        PendingIntent pi = PendingIntent.getActivity(context, (int) birthdayId, i,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        int resId;
        // The title is the name followed by one of four strings. A leftDay of 0 picks the "is now"
        // string and any other value picks "is coming". For example, a memorial with leftDay 3
        // gets memorial_is_coming.
        if (bday) {
            if (leftDay == 0)
                resId = R.string.birthday_is_now;
            else
                resId = R.string.birthday_is_coming;
        } else {
            if (leftDay == 0)
                resId = R.string.memorial_is_now;
            else
                resId = R.string.memorial_is_coming;
        }

        String ticker_text = context.getResources().getString(R.string.app_name1);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("birthday_alarm_channel_id", "生日提醒", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        // Vibration pattern: wait 0 ms, vibrate for 100 ms, then pause for 1000 ms.
        long[] vibrator = {0, 100, 1000};
        AlarmPrefs prefs = new AlarmPrefs(context);
        String custom_alert_path = prefs.getAlertRingPath();
        Uri alarmRingUri = Uri.fromFile(new File(custom_alert_path));
        if (alarmRingUri == null || alarmRingUri.toString().equals("file:///"))
            alarmRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "birthday_alarm_channel_id");
        builder.setContentText(dateText)
                .setContentTitle(name + context.getString(resId))
                .setTicker(ticker_text)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(false)
                .setVibrate(vibrator)
                .setFullScreenIntent(pi, true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_main_icon))
                .setSmallIcon(R.drawable.notify_logo)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        Notification notification = builder.build();
        // Assigning flags directly replaces every flag the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = vibrator;
        // Because the notification id is the birthday id, a newer alarm for the same birthday
        // replaces the one already shown.
        nm.notify((int) birthdayId, notification);
        // AlarmActivity is also started directly with the same values. NEW_TASK is required
        // because the start comes from a receiver context and not from an activity.
        Intent dialog = new Intent(context, AlarmActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dialog.putExtra("id", birthdayId);
        dialog.putExtra("name", name);
        dialog.putExtra("leftDay", leftDay);
        dialog.putExtra("age", age);
        dialog.putExtra("isBirthday", bday);
        context.startActivity(dialog);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        manager = BirthdayAlarmManager.getInstance(context);
        String action = intent.getAction();
        // Any other action is ignored completely, including the reschedule at the end.
        if (action.equals("com.rallevel.calendar.action.birthday.nextalarm")
                || action.equals("birthdayalarm")
                || action.equals("com.rallevel.calendar.action.birthday.missedalarm")) {
            long currentTime = System.currentTimeMillis();
            boolean tooLate = false;
            Bundle b = intent.getExtras();
            if (b != null) {
                birthdayId = b.getLong("birthdayId");
                alarmId = b.getLong("alarmId");
                // An alarmTime more than 60,000 ms (one minute) in the past marks the alarm as
                // late. For example, an alarm set for 10:00:00 and received at 10:01:30 shows
                // nothing, but its next alarm is still set. A missing alarmTime reads as 0 and so
                // always counts as late.
                if (b.getLong("alarmTime") < (currentTime - 60000))
                    tooLate = true;
                // Bundle.getLong returns 0 for missing keys, so a zero id is treated as absent and
                // nothing is loaded.
                if (birthdayId != 0L && alarmId != 0L) {
                    Birthday birthday = manager.getBirthday(birthdayId);
                    Reminder alarm = manager.getAlarm(alarmId);
                    if (birthday != null && alarm != null) {
                        BirthdayPreferences prefs = new BirthdayPreferences(context);
                        if (!tooLate) {
                            if (prefs.isAlarmEnabled()) {
                                String name = birthday.getName();
                                // A lunar value of "L", in either case, marks a lunar date.
                                boolean lunar = birthday.getLunar().equalsIgnoreCase("L") ? true : false;
                                Calendar today = Calendar.getInstance();
                                BirthdayAgeCalculator calculator = new BirthdayAgeCalculator(context, today, birthday);
                                // The value from getAge is used as the day count leftDay. When it
                                // is 0 the age comes from BirthdayUtils.getAge; otherwise it comes
                                // from getLunarAge. Both calls receive the lunar flag.
                                int leftDay = calculator.getAge();
                                int age;
                                if (leftDay == 0)
                                    age = BirthdayUtils.getAge(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunar);
                                else
                                    age = BirthdayUtils.getLunarAge(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunar);
                                String dateText = BirthdayUtils.getBirthdayDateText(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunar);
                                // A getMemorial() value of 0 selects the birthday wording and the
                                // birthday edit screen.
                                showNotification(name, age, leftDay, lunar, dateText, birthday.getMemorial() == 0);
                            }
                        }
                        // This runs even when the alarm was late or alarms are disabled, so the
                        // reminder still moves on to its next occurrence.
                        manager.setNextAlarm(birthday, alarm);
                    }
                }
            }
            // This runs for every accepted action, even when the extras are missing or the records
            // fail to load.
            manager.scheduleAllAlarms();
        }
    }
}
