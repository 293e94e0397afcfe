/*
 * Shows birthday and memorial-day reminders in a window that can appear over the lock screen and
 * switch the display on. Each intent that reaches the activity, the launching one in onCreate and
 * later ones through onNewIntent, becomes an AlarmInfo appended to alarms. currentIndex selects
 * the one on screen, and the OK button steps through the list and finishes after the last. The
 * first instance also holds a wake lock and plays the reminder through ReminderPlayer; a delayed
 * task or onDestroy, whichever runs first, stops both. Closing the screen cancels notifications
 * through NotificationWrapper and clears the shared BaseApplication.isTestMode flag.
 */
package com.rallevel.calendar.birthday.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.birthday.notification.NotificationWrapper;
import com.rallevel.calendar.schedule.ReminderPlayer;
import com.rallevel.calendar.weather.entities.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends AppCompatActivity{

    TextView nameView;
    RelativeLayout backgroundLayout;
    TextView okButton;
    TextView desView;
    TextView desView1;
    TextView numView;
    KeyguardManager keyguardManager;
    /**
     * Number of alarms added so far; only addAlarm increments it, together with an alarms.add, so
     * it equals alarms.size().
     */
    int alarmCount = 0;
    List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        // These flags let the window show above the keyguard and turn the screen on; they are
        // added before super.onCreate and setContentView so they apply when the window first
        // appears.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True only when the keyguard service exists and reports restricted input mode; it chooses
        // the wallpaper theme and background instead of the dialog theme.
        keyguardLocked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
        if (keyguardLocked) {
            setTheme(R.style.wallpaperAlert);
            setWallpaperBackground(this);
        } else {
            setTheme(R.style.alertDialog);
        }
        setContentView(R.layout.birthday_alert_layout);

        // Must follow setContentView, because the views are looked up in the inflated layout, and
        // must precede showCurrentAlarm, which writes to them.
        initViews();

        handleIntent();
        // With one alarm added by handleIntent, this renders index 0.
        showCurrentAlarm();

        // Only the first alarm activity starts the wake lock and the sound
        if(!BaseApplication.isTestMode) {
            BaseApplication.isTestMode = true;
            startReminder(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWakeLock != null){
            mWakeLock.release();
            mWakeLock = null;
        }
        if(reminder != null)
            reminder.stopAlarm();
        // Clearing the flag lets the next AlarmActivity start the wake lock and sound again.
        BaseApplication.isTestMode = false;

        NotificationWrapper nw = new NotificationWrapper(this);
        nw.cancelNotifications();

    }

    ReminderPlayer reminder;

    private PowerManager pm;
    private PowerManager.WakeLock mWakeLock;
    @SuppressLint("InvalidWakeLockTag")
    private void startReminder(Context ctx){
        pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // A dim-screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as it is
        // acquired.
        mWakeLock = pm != null? pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "My Tag"):null;
        // Without reference counting a single release frees the lock, however many times it was
        // acquired.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();

        reminder = new ReminderPlayer();
        reminder.startReminder(ctx);

        // The value is raised to at least 5000 and passed to postDelayed, which counts
        // milliseconds, so the timeout is never shorter than 5 seconds; for example 30 becomes
        // 5000.
        int duration = reminder.getDurationSeconds();
        if(duration < 5000)
            duration = 5000;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable nulls the lock after releasing it, so onDestroy does not release it
                // a second time.
                if (mWakeLock != null) {
                    mWakeLock.release();
                    mWakeLock = null;
                }
                if(reminder != null)
                    reminder.stopAlarm();
            }
        }, duration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent. The screen stays on the current
        // alarm, but the button label is recomputed: with one alarm shown as the last, a second
        // arrival makes alarmCount 2 and the label switches to the next-item text.
        setIntent(intent);
        addAlarm(intent);
        showCurrentAlarm();
    }

    class AlarmInfo{
        String name;
        int leftDay;
        int age;
        boolean isBirthday;
    }

    /**
     * Index into alarms of the alarm on screen; advanced only by the OK button.
     */
    int currentIndex = 0;

    private void showCurrentAlarm() {
        // Guards against an index past the end of the list.
        if(currentIndex >= alarms.size())
            return;
        // The last alarm gets a closing label, every earlier one a next-item label; with 3 alarms,
        // indexes 0 and 1 show next and index 2 shows close.
        if(alarmCount == currentIndex + 1){
            okButton.setText("知道了");
        }else{
            okButton.setText("下一条");
        }
        AlarmInfo currentAlarmInfo = alarms.get(currentIndex);
        String titleStr;

        // leftDay 0 selects the today strings and any other value the later strings; a positive
        // age selects the formats that include it, and isBirthday picks birthday or memorial
        // wording.
        if (currentAlarmInfo.leftDay == 0) {
            if (currentAlarmInfo.age > 0) {
                if(currentAlarmInfo.isBirthday)
                    titleStr = String.format(getString(R.string.birthday_alarm_today_birth_with_name_and_age), currentAlarmInfo.name, currentAlarmInfo.age);
                else
                    titleStr = String.format(getString(R.string.memorial_alarm_today_memorial_with_name_and_age), "", currentAlarmInfo.age);
            } else {
                if(currentAlarmInfo.isBirthday)
                    titleStr = String.format(getString(R.string.birthday_alarm_today_birth_with_name), currentAlarmInfo.name);
                else
                    titleStr = String.format(getString(R.string.memorial_alarm_today_memorial_with_name), currentAlarmInfo.name);

            }
        } else {
            if (currentAlarmInfo.age > 0) {
                if(currentAlarmInfo.isBirthday)
                    titleStr = String.format(getString(R.string.birthday_alarm_3day_later_birth_with_name_and_age), currentAlarmInfo.name, currentAlarmInfo.age);
                else{
                    titleStr = String.format(getString(R.string.memorial_alarm_3day_later_memorial_with_name_and_age), "", currentAlarmInfo.age);
                }
            } else {
                if(currentAlarmInfo.isBirthday)
                    titleStr = String.format(getString(R.string.birthday_alarm_3day_later_birth_with_name), currentAlarmInfo.name);
                else
                    titleStr = String.format(getString(R.string.memorial_alarm_3day_later_memorial_with_name), currentAlarmInfo.name);
            }
        }

        String name = "";

        // The name view shows the person's name for a birthday and a fixed label for a memorial
        // day.
        if(currentAlarmInfo.isBirthday){
            name = currentAlarmInfo.name;
        }else{
            name = "纪念日";
        }

        int leftDay = currentAlarmInfo.leftDay;

        String totalContent = titleStr + "\n";

        if(currentAlarmInfo.isBirthday){
            backgroundLayout.setBackgroundResource(R.drawable.birthday_alarm_bg);
        }else{
            backgroundLayout.setBackgroundResource(R.drawable.memorial_alarm_bg);
        }

        nameView.setText(name);
        // For today the full title goes into numView and the description views are hidden;
        // otherwise numView shows the day count through formatTwoDigits and the descriptions are
        // shown.
        if(leftDay == 0) {
            numView.setText(titleStr);
            desView.setVisibility(View.GONE);
            desView1.setVisibility(View.GONE);
        } else {
            numView.setText(TimeFormatter.formatTwoDigits(leftDay) + "");
            desView.setVisibility(View.VISIBLE);
            desView1.setVisibility(View.VISIBLE);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        addAlarm(intent);
    }

    private void addAlarm(Intent intent) {
        AlarmInfo currentAlarmInfo = new AlarmInfo();
        long id = intent.getLongExtra("id", Long.MIN_VALUE);
        String name = intent.getStringExtra("name");

        currentAlarmInfo.name = name;
        // Missing extras default to Integer.MIN_VALUE, which fails the age > 0 test and counts as
        // not today; a missing isBirthday counts as a birthday.
        currentAlarmInfo.leftDay = intent.getIntExtra("leftDay", Integer.MIN_VALUE);
        currentAlarmInfo.age = intent.getIntExtra("age", Integer.MIN_VALUE);
        currentAlarmInfo.isBirthday = intent.getBooleanExtra("isBirthday", true);

        alarms.add(currentAlarmInfo);
        alarmCount ++;
    }

    boolean keyguardLocked = false;

    private void setWallpaperBackground(Context ctx) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);
        // The wallpaper becomes the window background so the alert blends with the lock screen.
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        getWindow().setBackgroundDrawable(wallpaperDrawable);
    }


    private void initViews() {
        nameView = (TextView) findViewById(R.id.name);
        backgroundLayout = (RelativeLayout) findViewById(R.id.birthday_alarm_layout);
        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(AlarmActivity.this, "生日提醒关闭", "生日提醒关闭");
                currentIndex ++;
                // After the last alarm the activity finishes; otherwise the next one is rendered.
                if(currentIndex >= alarmCount) {
                    finish();
                }else{
                    showCurrentAlarm();
                }
            }
        });
        desView = (TextView)findViewById(R.id.des);
        // Both description views start hidden; showCurrentAlarm toggles them per alarm.
        desView.setVisibility(View.GONE);
        desView1 = (TextView)findViewById(R.id.des1);
        desView1.setVisibility(View.GONE);
        numView = (TextView)findViewById(R.id.num);

    }

}
