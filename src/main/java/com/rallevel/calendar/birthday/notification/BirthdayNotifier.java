/*
 * Posts one summary notification with the number of upcoming birthdays. checkBirthdays starts an
 * RxJava pipeline that runs on the io scheduler and adds up two counts over the range from
 * DateUtils.getToday to getNextMonth: birthdays from BirthdayDao and schedules with a fixed title
 * from ScheduleRepository. The total is then delivered on the Android main thread to
 * showBirthdayNotification. A zero total ends the pipeline in an error whose handler does nothing,
 * so no notification is posted.
 */
package com.rallevel.calendar.birthday.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.dao.BirthdayDao;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayNotifier {
    // Counts birthdays and birthday schedules in the period off the main thread, then notifies on the main thread.
    private static void countBirthdayReminders(final Context context) {
         rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> emitter) {
                // Stops before any database work if the subscriber has already gone.
                if (emitter.isUnsubscribed()) {
                    return;
                }
                Calendar today = DateUtils.getToday();
               Calendar nextMonth =  DateUtils.getNextMonth();
                BirthdayDao birthdayDao=new BirthdayDao(context);
                List<Birthday> birthdays = birthdayDao.getBirthdaysBetween(today, nextMonth);
                List<Birthday> birthdayList = new ArrayList<>();
                for (Birthday birthday : birthdays) {
                    // Lunar birthdays only count if their solar date falls inside the period
                    if (birthday.getLunar().equalsIgnoreCase("L")) {
                        // alarmCal is today plus getAge days, and it has to fall before nextMonth
                        // for the birthday to count.
                        BirthdayAgeCalculator ac = new BirthdayAgeCalculator(context, today, birthday);
                        Calendar alarmCal = (Calendar) today.clone();
                        alarmCal.add(Calendar.DAY_OF_MONTH, ac.getAge());
                        if (alarmCal.before(nextMonth)) {
                            birthdayList.add(birthday);
                        }
                    } else {
                        birthdayList.add(birthday);
                    }
                }
                int birthdayNum = birthdayList.size();

                ScheduleRepository scheduleRepository = new ScheduleRepository(context);
                List<Schedule> scheduleList = new ArrayList<>();
                // Schedules are fetched over the same range as the birthdays, using the Date
                // values of the two Calendars.
                List<Schedule> schedules = scheduleRepository.getSchedulesInRange(today.getTime(), nextMonth.getTime());
                List<Schedule> birthScheduleList = new ArrayList<>();
                for (Schedule sd : schedules) {
                    String title = sd.getTitle();
                    if (!StringUtils.isEmpty(title)) {
                        // Only an exact title match counts. The two counts are simply added, with
                        // no check against the birthday rows.
                        if (title.equals("生日")) {
                            birthScheduleList.add(sd);
                        }
                    }
                }

                int allNum = birthdayNum + birthScheduleList.size();
                // A zero total never reaches emitter.onNext, so only non-zero counts are passed on.
                if (allNum == 0) {
                    emitter.onError(new Throwable("no data"));

                } else {
                    emitter.onNext(allNum);
                    emitter.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                showBirthdayNotification(context, integer);
            }
        }, new rx.functions.Action1<Throwable>() {
            // Errors, including the no-data case, are dropped without action.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }


    /**
     * Returns at once; the counting and the notification happen asynchronously.
     */
    public static void checkBirthdays(Context context) {
        countBirthdayReminders(context);
    }

    private static void showBirthdayNotification(Context context, int allBdCount) {
        Intent notificationIntent = new Intent(context, MainTab.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The same resource id serves as request code and as notification id, so each new post
        // replaces the previous notification and its pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, R.id.birth_push_notify_id, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.birthday_msg_push_notify_layout);
        String desc = "本月您有" + allBdCount + "位伙伴过生日，记得给TA祝福";
        contentView.setTextViewText(R.id.content, desc);

        // From API 26 a notification without a channel is not shown; this uses the birthday
        // reminder channel that AlarmReceiver also creates.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "birthday_alarm_channel_id", "生日提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "birthday_alarm_channel_id");

        Notification notification = builder.setContent(contentView)
                .setContentIntent(contentIntent)
                .setTicker(context.getResources().getString(R.string.app_name1))
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.main_icon)
                .build();
        // Assigning the field replaces any flags the builder set with auto-cancel alone, so a tap
        // removes the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(R.id.birth_push_notify_id, notification);
    }

}
