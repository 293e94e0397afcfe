/*
 * Drives the alarm screen: turns intent extras into a list of reminders, shows the first one, and
 * removes it on snooze or dismissal, closing the screen once the list is empty. Showing a reminder
 * runs a synchronous chain: selectCurrentAlarm asks ScheduleLoader for the schedule,
 * onScheduleLoaded asks it for every alarm row of that schedule, and onListLoaded decides whether
 * this is the reminder nearest the start, formats the text and updates the view. Loading, and each
 * append that adds reminders, takes a wake lock and starts playback, both ended after a delay. The
 * keyguard state captured in setupWindow decides the theme, the wallpaper and whether unlocking is
 * possible.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.config.Reminder;
import com.rallevel.calendar.schedule.ReminderPlayer;
import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CalendarAlertPresenter implements AlertPresenter, ScheduleLoader.LoadCallback {
    /**
     * Pending reminders. Index 0 is always the one on screen, and entries are removed as they are
     * snoozed or dismissed.
     */
    List<Reminder> alarms;
    Reminder currentAlarm;
    KeyguardManager keyguardManager;
    KeyguardLock keyguardLock;
    boolean keyguardLocked = false;
    /**
     * True when the current reminder has the smallest lead time among its schedule's alarm rows.
     * It shows the snooze area, raises the minimum ring time and selects which clock icon call is
     * made.
     */
    boolean lastAlarm;
    /**
     * Item number shown in the ignore text when several reminders remain. It starts at 2 and grows
     * by one per dismissal.
     */
    int currentIndex;
    /**
     * Minutes added to the zeroed current minute when snoozing.
     */
    int snoozeMinutes;
    private Context context;
    private PowerManager powerManager=null;
    /**
     * Playback for the current ring; acquireWakeLock replaces it each time it runs.
     */
    ReminderPlayer alarmTimer;
    Schedule currentSchedule;
    private AlertView view;
    private WakeLock wakeLock=null;
    private ScheduleLoader scheduleLoader;

    /**
     * Creates the loader with this presenter as its callback, so load results come back to
     * onScheduleLoaded and onListLoaded.
     */
    public CalendarAlertPresenter(Context context,AlertView view) {
        currentAlarm = null;
        currentIndex = 2;
        snoozeMinutes = 10;
        Calendar.getInstance();
        this.lastAlarm = false;
        this.context = context;
        this.view = view;
        scheduleLoader = new ScheduleLoader(context, this);
    }

    /**
     * Shows alarms.get(0), closing the screen when the list is empty or holds null there. Enabled
     * reminders start the synchronous load chain that ends in onListLoaded; other reminders only
     * set lastAlarm from isSilent.
     */
    private void selectCurrentAlarm() {
        if (alarms == null || alarms.size() == 0) {
            view.close();
            return;
        }
        currentAlarm = alarms.get(0);
        if (currentAlarm == null) {
            view.close();
        } else {
            if (currentAlarm.isEnabled()) {
                scheduleLoader .loadSchedule(currentAlarm.getMessage());
            } else {
                if (currentAlarm.isSilent())
                    lastAlarm = false;
                else
                    lastAlarm = true;
            }
        }
    }

    /**
     * Precondition: the intent carries an Object[] under alarm_list, which callers check with
     * hasExtra. When is_schedule is true (the default), each element is a ScheduleAlarm converted
     * into an enabled Reminder whose message is the schedule uuid, whose time is the schedule
     * start and whose repeatDays is the lead minutes. Otherwise the elements are used as Reminders
     * directly.
     */
    private List<Reminder> parseAlarms(Intent Intent) {
        List<Reminder> list = new ArrayList<>();
        Object[] scheduleAlarms = (Object[]) Intent.getSerializableExtra("alarm_list");
        boolean bSchedule = Intent.getBooleanExtra("is_schedule", true);
        for (int i = 0; i < scheduleAlarms.length; i++) {
            if (bSchedule) {
                ScheduleAlarm scheduleAlarm = (ScheduleAlarm) scheduleAlarms[i];
                Reminder alarm = new Reminder();
                alarm.setIntervalMillis(scheduleAlarm.getIntervalMillis());
                alarm.setSnoozeMillis(scheduleAlarm.getSnoozeMillis());
                alarm.setDurationMillis(scheduleAlarm.getDurationMillis());
                alarm.setTime(scheduleAlarm.getScheduleTime());
                alarm.setEnabled(true);
                alarm.setRepeatDays(scheduleAlarm.getBeforeMinutes());
                alarm.setMessage(scheduleAlarm.getScheduleUuid());
                list.add(alarm);
            } else {
                Reminder alarm = (Reminder) scheduleAlarms[i];
                list.add(alarm);
            }
        }
        return list;
    }

    /**
     * Removes the shown reminder and then either closes the screen or moves to the next one.
     * censored suppresses the close and next events; snooze passes true and ignore passes false.
     * The next-item events are logged after selectCurrentAlarm, so they may read a lastAlarm
     * already recomputed for the newly shown reminder.
     */
    private void dismissCurrent(boolean censored) {
        if (alarms != null && alarms.contains(currentAlarm)) {
            alarms.remove(currentAlarm);
        }
        if (alarms == null || alarms.size() == 0) {
            view.logEvent("5'9_CalendarAlert", "关闭弹窗");
            if (!censored) {
                if (lastAlarm) {
                    view.logEvent("621_CalendarAlert", "最后一条关闭");
                } else {
                    view.logEvent("621_CalendarAlert", "非最后一条关闭");
                }
            }
            view.close();
        } else {
            currentIndex++;
            selectCurrentAlarm();
            if (!censored) {
                if (lastAlarm) {
                    view.logEvent("621_CalendarAlert", "最后一条下一条");
                } else {
                    view.logEvent("621_CalendarAlert", "非最后一条下一条");
                }
            }

        }
    }

    /**
     * In lock-screen mode, the system wallpaper becomes the window background behind the card.
     */
    private void applyWallpaper(Context context){
        Drawable drawable= WallpaperManager.getInstance(context).getDrawable();
        view.setWallpaper(drawable);
    }

    /**
     * Disabled reminders go first, ordered by ascending time. Enabled ones come after and all
     * compare equal, so they keep their order because Collections.sort is stable. For example,
     * [enabled A, disabled 9:00, disabled 8:00] sorts to [8:00, 9:00, A]. Null entries compare
     * equal to everything.
     */
    private void sortAlarms(List<Reminder> list) {
        if (list == null || list.size() == 1) {
            return;
        }
        Collections.sort(list, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder lhs, Reminder rhs) {
                if (lhs != null && rhs != null) {
                    if (lhs.isEnabled() && !rhs.isEnabled()) {
                        return 1;
                    }
                    if (!lhs.isEnabled() && rhs.isEnabled()) {
                        return -1;
                    }
                    if (!lhs.isEnabled() && !rhs.isEnabled()) {
                        long diff = lhs.getTime().getTime()
                                - rhs.getTime().getTime();
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        }
                    }
                }
                return 0;
            }
        });
    }

    /**
     * Wakes the screen and rings for a limited time. The lock is not reference counted, so a
     * single release frees it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock(final Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager != null ? powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag") : null;
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        alarmTimer = new ReminderPlayer();
        alarmTimer.startReminder(context);
        // Treated as milliseconds because it becomes the postDelayed delay. It is raised to at
        // least 10 s when lastAlarm is true and 5 s otherwise, so a value of 3000 rings for 5 s on
        // a non-last reminder.
        int playTime = alarmTimer.getDurationSeconds();//ms
        if (lastAlarm) {
            if (playTime < 10000) {
                playTime = 10000;
            }
        } else {
            if (playTime < 5000) {
                playTime = 5000;
            }
        }
        if (playTime == 0) {
            playTime = 5000;
        }
        Handler handler = new Handler();
        // The lock and player are captured so the delayed task ends only this ring. The field is
        // cleared only if addAlarms has not already swapped in a new lock.
        final WakeLock lock = wakeLock;
        final ReminderPlayer player = alarmTimer;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //放弃亮屏
                if (lock != null) {
                    lock.release();
                    if (wakeLock == lock) {
                        wakeLock = null;
                    }
                }
                if (player != null) {
                    player.stopAlarm();
                }
            }
        }, playTime);
    }



    /**
     * Refreshes the controls that depend on list state. Snooze visibility follows lastAlarm and
     * the wallpaper card follows keyguardLocked. With more than one reminder the ignore text names
     * currentIndex; otherwise it uses the i_see resource.
     */
    private void updateView() {

        view.showDialog(lastAlarm,keyguardLocked);
        if (alarms != null && alarms.size() > 1) {
            view.setIgnoreText("知道了,看第" + currentIndex + "条");
        } else {
            view.setIgnoreText(context.getResources().getString(R.string.i_see));
        }

        if(alarms!=null){
            view.showItemCount(alarms.size());
        }

        if (lastAlarm) {
            view.resetFirstClockIcon();
        } else {
            view.setFirstClockIcon();
        }
    }

    /**
     * Reschedules the shown reminder snoozeMinutes after the current minute, then dismisses it
     * without the close or next events.
     */
    @Override
    public void snooze() {
        // Seconds are zeroed, so at 9:41:27 the result is 9:46:00. The l suffix keeps the
        // arithmetic in long.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date newDate = new Date(calendar.getTimeInMillis() + snoozeMinutes * 60 * 1000l);
        // Read before dismissCurrent, which can replace currentAlarm.
        boolean isTodo = currentAlarm.isEnabled();
        // Runs onListLoaded synchronously, refreshing lastAlarm and the text before the reminder
        // is removed.
        scheduleLoader.loadScheduleList(currentAlarm.getMessage());
        // The snoozed reminder rings again at newDate, for the start it rang for.
        ScheduleAlarmHelper alarmHelper = new ScheduleAlarmHelper();
        List<ScheduleAlarm> snoozed = new ArrayList<>();
        // Only rows whose lead minutes equal this reminder's are moved. With rows of 5 and 30 lead
        // minutes and the 30 reminder shown, only the 30 row is snoozed.
        for (ScheduleAlarm row : alarmHelper.getAlarmsByUuid(context, currentAlarm.getMessage())) {
            if (row.getBeforeMinutes() == currentAlarm.getRepeatDays()) {
                row.setNextAlarm(newDate);
                row.setScheduleTime(currentAlarm.getTime());
                snoozed.add(row);
            }
        }
        alarmHelper.updateAlarms(context, snoozed);
        AlarmScheduler.refreshAlarms(context);
        dismissCurrent(true);
        view.showToast(context.getResources().getString(R.string.again_alert));
        if (lastAlarm) {
            view.logEvent("621_CalendarAlert", "最后一条稍后提醒");
        } else {
            view.logEvent("621_CalendarAlert", "非最后一条稍后提醒");
        }

        if (!isTodo) {
            view.logEvent("630_CalendarAlert", "待办点稍后提醒");
        }
    }



    /**
     * Replaces the list from the launch intent; with no alarm_list the list stays empty and
     * selectCurrentAlarm closes the screen. The wake lock is taken after selection so that
     * lastAlarm, set by the load chain, decides the minimum ring time.
     */
    @Override
    public void loadAlarms(Intent intent) {
        alarms = new ArrayList<>();
        Calendar.getInstance();
        if (intent != null && intent.hasExtra("alarm_list")) {
            alarms.addAll(parseAlarms(intent));
            sortAlarms(alarms);
        }
        selectCurrentAlarm();
        acquireWakeLock(context);
    }

    /**
     * A missing schedule drops the reminder without logging and moves to the next one. Otherwise
     * the alarm rows are fetched, and the flow continues in onListLoaded.
     */
    @Override
    public void onScheduleLoaded(Schedule schedule) {
        if (schedule == null) {
            dismissCurrent(true);
            return;
        }
        currentSchedule = schedule;
        scheduleLoader.loadScheduleList(currentAlarm.getMessage());
    }

    /**
     * Only acts when the keyguard was locked at setupWindow time. The lock is kept in keyguardLock
     * so that onDestroy can re-enable it.
     */
    @Override
    public void disableKeyguard() {
        if (!keyguardLocked) {//锁屏未锁
            return;
        }
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
        keyguardLock = keyguardManager != null ? keyguardManager.newKeyguardLock("") : null;
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();    //关键语句，点亮退出锁定界面
        }

    }

    /**
     * lastAlarm ends true only if no row has a smaller lead than the current reminder. With rows
     * of 5 and 30, a 5-minute reminder gives true and a 30-minute one gives false. An empty list
     * leaves it unchanged.
     */
    @Override
    public void onListLoaded(List<ScheduleAlarm> list) {
        int ignoreMinutes=0;
        ignoreMinutes = currentAlarm.getRepeatDays();
        for (ScheduleAlarm alarm : list) {
            if (ignoreMinutes > alarm.getBeforeMinutes()) {
                lastAlarm = false;
                break;
            } else {
                lastAlarm = true;
            }
        }
        String content=null;
        if (currentSchedule!=null && !StringUtils.isEmpty(currentSchedule.getTitle())) {
            content=currentSchedule.getTitle();
        } else {
            content = context.getResources().getString(R.string.no_content);
        }

        String time;
        String remindTime;


        // The formatter's two comma-separated parts become the time, prefixed with the time label,
        // and the phrase, with a start word appended. Title, time and phrase fill the view's note,
        // start date and summary slots in that order.
        String[] strs = AlertTimeFormatter.formatAlarmText(context, currentAlarm, currentSchedule).split(",");
        time=context.getResources().getString(R.string.time)+strs[0];
        remindTime =strs[1]+"开始";

        view.showScheduleInfo(content,time,remindTime);
        updateView();
    }

    /**
     * Must run before the activity's super.onCreate. It snapshots whether the keyguard is locked,
     * then sets the wallpaperAlert theme and wallpaper background if it is, or the alertDialog
     * theme if not.
     */
    @Override
    public void setupWindow() {

        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLocked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
        if (keyguardLocked) {// 判断是否在锁屏状态
            context.setTheme(R.style.wallpaperAlert);//透明
            applyWallpaper(context);
        } else {
            context.setTheme(R.style.alertDialog);
        }
    }

    /**
     * New reminders are sorted among themselves and appended after the existing ones, so the
     * reminder on screen stays at index 0 and is redrawn. The previous ring is ended and a fresh
     * wake lock and playback are started; the old delayed task only stops its own captured player.
     */
    @Override
    public void addAlarms(Intent intent) {
        if (intent != null && intent.hasExtra("alarm_list")) {
            List<Reminder> addAlarms = new ArrayList<>();
            addAlarms.addAll(parseAlarms(intent));
            if (addAlarms.size() > 0) {
                sortAlarms(addAlarms);
                alarms.addAll(addAlarms);
                Calendar.getInstance();
                //更新ui
                view.refreshAlarms();

                selectCurrentAlarm();
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }
                if (alarmTimer != null) {
                    alarmTimer.stopAlarm();
                }
                acquireWakeLock(context);
            }

        }

    }

    /**
     * Refreshes scheduled alarms, then dismisses the reminder with the close or next events
     * logged.
     */
    @Override
    public void ignoreAlarm() {

        AlarmScheduler.refreshAlarms(context);
        dismissCurrent(false);

    }

    /**
     * Teardown on activity destroy. A delayed stop posted by acquireWakeLock may still run later,
     * but it only touches its captured lock and player.
     */
    @Override
    public void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if(keyguardLock!=null){
            keyguardLock.reenableKeyguard();//作用是回复到关屏前的状态
        }
        if (alarmTimer != null) {
            alarmTimer.stopAlarm();
        }

    }
}
