/*
 * Hosts the app's five bottom-tab pages (calendar, the HuangLiDetail page, events, tools,
 * settings) and switches among them with hide/show fragment transactions whose tags come from
 * getFragmentTag. onCreate runs one-time data migrations, holiday loading, fragment setup,
 * per-channel tab visibility, the review-prompt counter, the update check and account sync, then
 * registers ActionReceiver. ActionReceiver routes app-wide broadcasts to the fragments,
 * notification helpers and sync calls. ActivityHandler receives location results and the delayed
 * review prompt, and hands weather work to requestWeather. The fragments array, currentTab, the
 * settings preferences and the weatherRefreshAllowed/homeKeyPressed pair are the state shared
 * across these paths; refreshWeather reads the pair on every window focus change.
 */
package com.rallevel.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.ToggleResultListener;
import com.rallevel.calendar.accounts.activity.LoginActivity;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.ConstellationLoader;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.config.ApiConfig;
import com.rallevel.calendar.config.AstroDateLoadTask;
import com.rallevel.calendar.config.UpdateChecker;
import com.rallevel.calendar.config.UpdateInfo;
import com.rallevel.calendar.fragment.CalendarFragment;
import com.rallevel.calendar.fragment.CalendarToolsFragment;
import com.rallevel.calendar.fragment.EventsFragment;
import com.rallevel.calendar.fragment.HolidayListFragment;
import com.rallevel.calendar.fragment.SettingFragment;
import com.rallevel.calendar.huangli.HuangLiDetail;
import com.rallevel.calendar.huangli.HuangliDetailActivity;
import com.rallevel.calendar.notify.HolidayNotification;
import com.rallevel.calendar.notify.WeekNotification;
import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.LifeInfoPreferences;
import com.rallevel.calendar.settings.NewsPreferences;
import com.rallevel.calendar.settings.UpdatePreferences;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.FeedbackUtils;
import com.rallevel.calendar.utils.FileDownloader;
import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.utils.OaidHelper;
import com.rallevel.calendar.utils.UriPermissionUtils;
import com.rallevel.calendar.utils.VisitorDialogs;
import com.rallevel.calendar.view.CommentDialog;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.entities.BaseApplication;
import com.rallevel.calendar.weather.entities.CheckCityTask;
import com.rallevel.calendar.weather.entities.CityDbInitializer;
import com.rallevel.calendar.weather.entities.LocationHelper;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.service.KeepAliveService;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.PushPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.notify.WeatherNotifier;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements CommentDialogListener so the review dialog created in ActivityHandler reports its two
 * buttons back through onPositiveClick and onNegativeClick.
 */
public class MainTab extends TaskAwareActivity implements CommentDialog.CommentDialogListener {

    /**
     * The five tab labels are bound by ButterKnife.bind in onCreate, after setContentView. Until
     * then they are null, which is why updateTabColors returns early when tabCalendarText is null.
     */
    @BindView(R.id.tab_calendar_text)
    TextView tabCalendarText;
    @BindView(R.id.tab_huangli_text)
    TextView tabHuangliText;
    @BindView(R.id.tab_alarm_text)
    TextView tabAlarmText;
    @BindView(R.id.tab_setting_text)
    TextView tabSettingText;
    @BindView(R.id.tab_tools_text)
    TextView tabToolsText;
    /**
     * Formats holiday map keys as year-month-day. initHolidays uses it for the October 1 marker
     * keys, so for year Y the key reads Y-10-01. It is also used to parse the stored holiday
     * update time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    // 当前底部导航栏索引
    int currentTab = 0;
    // 消息接收器
    ActionReceiver actionReceiver = new ActionReceiver();

    /**
     * 日历、黄历、闹钟、工具、设置
     */
    private Fragment[] fragments = new Fragment[5];
    /**
     * Begun lazily inside switchTab and reset to null after each commit, so every tab switch
     * builds and commits its own transaction.
     */
    private FragmentTransaction fragmentTransaction = null;

    /**
     * Two-step exit counter for onBackPressed. At 0 the next back press either closes the calendar
     * picker or shows the "press again" toast and moves to 1. At 1 or more the next back press
     * finishes the activity.
     */
    int backPressCount = 0;
    /**
     * Starts true. refreshWeather clears it after one refresh, and only a home or recent-apps
     * press, seen through homeKeyPressed, sets it back to true. Weather therefore refreshes once
     * per return to the app, not on every focus change.
     */
    boolean weatherRefreshAllowed = true;
    /**
     * Set by ActionReceiver when the system closes dialogs for the home key or the recent-apps
     * key. It is consumed and cleared by the next refreshWeather call.
     */
    boolean homeKeyPressed = false;

    /**
     * Same index order as fragments. switchTab calls setSelected on all five entries, so onCreate
     * must fill every slot before its first switchTab call.
     */
    View[] tabViews = new View[5];
    CalendarPreferences settings;
    /**
     * Passed, together with the picked Uri, to UriPermissionUtils.saveWritableUri when request
     * 8000 returns data.
     */
    String cropImagePath = "";
    /**
     * Kept alongside fragments[4] so onActivityResult and the theme-update handler can reach the
     * settings page directly. initFragments sets it in both the restored case and the newly
     * created case.
     */
    SettingFragment settingFragment;
    private FragmentManager fragmentManager;
    FrameLayout contentFrame;
    /**
     * Shared by all five tab click listeners. A click on any tab within 200 ms of the last
     * accepted click is ignored, even when it lands on a different tab.
     */
    long lastClickTime = 0;
    /**
     * Only onNewIntent sets it, from the "backups" extra, and only there is it consumed and
     * cleared before syncSchedules runs.
     */
    boolean backupsPending = false;
    /**
     * When false, the "update.show.tab" broadcast leaves tab 1 alone. This keeps the per-channel
     * hiding done in onCreate from being reversed by the user's tab-visibility setting.
     */
    boolean showHuangliTab = true;


    /**
     * Receives the delayed review-prompt message posted in onCreate. refreshWeather also hands it
     * to LocationHelper, and ActivityHandler treats codes 1, 2 and 3 as location results.
     */
    ActivityHandler handler = new ActivityHandler(this);

    /**
     * Assigned in showReloginDialog. The dialog's own button listeners dismiss it through this
     * field, and onDestroy dismisses it if it is still showing.
     */
    CustomDialog logoutDialog;
    /**
     * Dispatches on msg.what. Code 3 checks a located city, code 2 reuses the stored city id, code
     * 1 adds the first located city, and code 13 shows the delayed review dialog. Nothing runs
     * once the weak reference has been cleared.
     */
    public class ActivityHandler extends Handler {
        private WeakReference<Activity> activityRef;
        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                /** 定位回调 */
                if (msg.what == 3) {
                    // Code 3 carries both the city name and its id in the message bundle. Both go
                    // to requestWeather, which checks the city and broadcasts a weather update on
                    // success.
                    String cityId = msg.getData().getString("cityid");
                    String cityName = msg.getData().getString("city");

                    MainTab.this.requestWeather(activityRef.get(), cityName, cityId);
                } else if (msg.what == 2) {
                    LocationPrefs manager = new LocationPrefs(activityRef.get());
                    // Code 2 ignores the bundle and reads the city id saved in LocationPrefs. An
                    // empty id or "0" means no city has been stored, so no request is made.
                    String cityId = manager.getCityId();
                    if (!StringUtils.isEmpty(cityId) && !cityId.equals("0")) {
                        MainTab.this.requestWeather(activityRef.get(), "", cityId);
                    }
                } else if (msg.what == 1) {// 初始定位-添加数据
                    String city = msg.getData().getString("city");
                    String cityId = msg.getData().getString("cityid");
                    String oldCity = msg.getData().getString("oldCity");
                    boolean isLocation = msg.getData().getBoolean("isLocation", false);
                    msg.getData().getBoolean("hasLocation", false);

                    // Code 1 stores the located city as a new WeatherData row. Its reserved
                    // timestamp is set to now and its checked flag to the isLocation extra, which
                    // defaults to false.
                    WeatherStore store = new WeatherStore(activityRef.get());
                    WeatherData weatherData = new WeatherData();
                    weatherData.setCityName(city);
                    weatherData.setCityId(cityId);
                    weatherData.setReservedA(System.currentTimeMillis());
                    weatherData.setChecked(isLocation);
                    store.addCity(weatherData);

                    // The weather request is issued after the new city is saved and before any old
                    // city is removed, so a city row exists throughout the swap.
                    MainTab.this.requestWeather(activityRef.get(), city, cityId);

                    // A non-empty oldCity extra means the location moved. The previous city is
                    // removed by name, with the boolean argument set to true.
                    if (!StringUtils.isEmpty(oldCity)) {
                        WeatherStore.removeCity(activityRef.get(), oldCity, true);
                    }

                } else if (msg.what == 13) {// 延时弹评论框
                    // Code 13 is posted with a 20-second delay by onCreate. The dialog shows only
                    // when the counter is already above 0 and the activity is not finishing. The
                    // show time and current version are saved first, so the next launch can
                    // measure the gap from this showing.
                    try {
                        if (commentPromptCount > 0) {
                            if (!isFinishing()) {
                                settings.setShowCommentDate(Calendar.getInstance().getTimeInMillis());
                                settings.setVersionCode(versionCode);
                                commentDialog = new CommentDialog(activityRef.get(), R.style.commentCustomDialog, MainTab.this);
                                commentDialog.show();
                            }
                        }
                        // The counter advances and is persisted whether or not the dialog was
                        // shown. For example, launch two of the prompt runs with the counter at 1:
                        // the dialog shows and the stored open count becomes 2. Any exception is
                        // printed and the message is dropped.
                        commentPromptCount = commentPromptCount + 1;
                        settings.setOpenCount(commentPromptCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPositiveClick() {
        if (settings == null) {
            settings = new CalendarPreferences(this);
        }
        if (settings.isNewUser()) {
            StatService.onEvent(this, "新用户弹框好评", "新用户弹框好评");
        } else {
            StatService.onEvent(this, "老用户弹框好评", "老用户弹框好评");
        }
        AppUtils.rateApp(this);
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {
        if (settings == null) {
            settings = new CalendarPreferences(this);
        }
        if (settings.isNewUser()) {
            StatService.onEvent(this, "新用户取消弹框好评", "新用户取消弹框好评");
        } else {
            StatService.onEvent(this, "老用户取消弹框好评", "老用户取消弹框好评");
        }
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 防止系统字体影响字体大小
     *
     * @return
     */
    @Override
    public Resources getResources() {
        Resources resource = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认，非设置即为系统默认字体大小
        resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        return resource;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (settingFragment != null && settingFragment.isAdded()) {
            settingFragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // pos indexes XingZuoActivity.zodiacKeys and defaults to 0 when the extra is
                    // missing. With RESULT_OK, data is dereferenced without a null check.
                    int pos = data.getIntExtra("pos", 0);
                    String type = XingZuoActivity.zodiacKeys[pos];
                    // 检查是否有该星座本地缓存
                    if (ConstellationLoader.load(this, type, 1) == null) {
                        boolean netSatisfy = NetworkUtils.isNetworkAvailable(this);
                        if (!netSatisfy) {
                            Toast.makeText(this, getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                            return;
                        }

                        AstroDateLoadTask task = new AstroDateLoadTask(this, true, new AstroDateLoadTask.Callback() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    sendBroadcast(new Intent("com.rallevel.calendar.xingzuo.data.update"));
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        task.execute(type, 1, "");
                    } else {
                        CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
                        if (calendarFragment.isAdded()) {
                            calendarFragment.showTertiaryInfo();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    AlarmPrefs alarmPrefs = new AlarmPrefs(this);
                    // The stored default is seconds since midnight. For example, 27000 gives 27000
                    // / 3600 = 7 hours and (27000 % 3600) / 60 = 30 minutes, and each part is then
                    // passed through TimeFormatter.formatTwoDigits.
                    int dateSecond = alarmPrefs.getDefaultTime();
                    int hour = dateSecond / 3600;
                    int min = (dateSecond % 3600) / 60;
                    StringBuilder time = new StringBuilder();
                    time.append(TimeFormatter.formatTwoDigits(hour)).append(":").append(TimeFormatter.formatTwoDigits(min));
                    // Index 4 holds the SettingFragment, so the formatted time is shown on the
                    // settings page, not on the events page.
                    SettingFragment alarmFragment = (SettingFragment) fragments[4];
                    if (alarmFragment.isAdded()) {
                        alarmFragment.setAlarmTime(time.toString());
                    }
                }
                break;
            case 8000:
                // A cancelled picker can return null data. In that case nothing is saved, and the
                // Uri is only recorded when the result carries one.
                if (data == null) {
                    break;
                }
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    UriPermissionUtils.saveWritableUri(this, cropImagePath, uri);
                }
                break;
        }
    }

    /**
     * The in-memory copy of the stored open count. onCreate loads it from settings and
     * ActivityHandler increments and saves it, so the two must stay in step through
     * settings.setOpenCount.
     */
    private int commentPromptCount;
    CommentDialog commentDialog;

    /**
     * One ActionReceiver handles every action below, and AppUtils.registerAppReceiver registers
     * it. onDestroy unregisters the same instance. An action added here needs a matching branch in
     * ActionReceiver.onReceive, or it is received and ignored.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rallevel.calendar.update.show.list");
        intentFilter.addAction("com.rallevel.calendar.action.cal.list.order");
        intentFilter.addAction("com.rallevel.calendar.weather.action.weather.update");
        intentFilter.addAction("com.rallevel.calendar.weather.action.delete.sequence");
        intentFilter.addAction("com.rallevel.calendar.xingzuo.data.update");
        intentFilter.addAction("com.rallevel.calendar.xingzuo.update");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.rallevel.calendar.has.measure");
        intentFilter.addAction("com.rallevel.calendar.action.schedule.update");
        intentFilter.addAction("com.rallevel.calendar.action.birthday.update");
        intentFilter.addAction("com.rallevel.calendar.goto.huangli");
        intentFilter.addAction("com.rallevel.calendar.action.firstday.change");
        intentFilter.addAction("com.rallevel.calendar.action.notify.show.weather");
        intentFilter.addAction("com.rallevel.calendar.action.SETUP_WEEK_NOTIFICATION");
        intentFilter.addAction("com.rallevel.calendar.recover.update");
        intentFilter.addAction("com.rallevel.calendar.action.holiday.update");
        intentFilter.addAction("com.rallevel.calendar.action.get.holiday.data");
        intentFilter.addAction("com.rallevel.calendar.devid.success");
        intentFilter.addAction("doudou.action.account.info.success");
        intentFilter.addAction("com.rallevel.calendar.update.show.tab");
        intentFilter.addAction("com.rallevel.calendar.start.synstate");
        intentFilter.addAction("com.rallevel.calendar.theme.update");
        // 注册消息接收器
        AppUtils.registerAppReceiver(this, actionReceiver, intentFilter);
    }

    /**
     * The installed version code, set in onCreate. ActivityHandler writes it to settings when the
     * review dialog shows, and the next onCreate compares against that saved value.
     */
    int versionCode;

    /**
     * Reads fragments[0] and fragments[1] on every broadcast and casts them without a null check.
     * This depends on initFragments having run, which onCreate does before registerReceivers.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
            HuangLiDetail huangliFragment = (HuangLiDetail) fragments[1];
            // A list or order change redraws the calendar page fully. A weather change or deletion
            // redraws only its secondary area and also refreshes the weather shown in the
            // notification bar.
            if (action.equals("com.rallevel.calendar.update.show.list") || action.equals("com.rallevel.calendar.action.cal.list.order")) {
                if (calendarFragment.isAdded()) {
                    calendarFragment.showInfoFully();
                }
            } else if (action.equals("com.rallevel.calendar.weather.action.weather.update") || action.equals("com.rallevel.calendar.weather.action.delete.sequence")) {
                if (calendarFragment.isAdded()) {
                    calendarFragment.showSecondaryInfo();
                }
                //各种方式都可以通知天气及时更新通知栏里的天气
                WeatherNotifier.notifyWeather(MainTab.this);
            } else if (action.equals("com.rallevel.calendar.xingzuo.data.update") || intent.getAction().equals("com.rallevel.calendar.xingzuo.update")) {
                if (calendarFragment.isAdded()) {
                    calendarFragment.showTertiaryInfo();
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 监听系统Home键
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    boolean homeReason = reason.equals("homekey");
                    boolean appsReason = reason.equals("recentapps");
                    if (homeReason | appsReason) {
                        // 已经按下，刷新后会定位当前
                        homeKeyPressed = true;
                    }
                }
            } else if (action.equals("com.rallevel.calendar.has.measure")) {

            } else if (action.equals("com.rallevel.calendar.action.schedule.update") || action.equals("com.rallevel.calendar.action.birthday.update")) {
                // A schedule or birthday change hides the calendar page's info area and rebuilds
                // the weekly notification, so that notification reflects the new data.
                if (calendarFragment.isAdded()) {
                    calendarFragment.hideInfo();
                }
                //到周提醒
                WeekNotification.showWeekNotification(MainTab.this);
            } else if (action.equals("com.rallevel.calendar.goto.huangli")) {
                // 如果隐藏黄历时直接跳转到详情界面
                if (settings.isShowHuangliTab()) {
                    // 跳转到黄历详细界面
                    switchTab(1);

                    if (huangliFragment.isAdded()) {
                        huangliFragment.setDateFromIntent(intent);
                    }
                } else {
                    // 直接跳转到详细界面
                    Intent intentD = new Intent(MainTab.this, HuangliDetailActivity.class);
                    MainTab.this.startActivity(intentD);
                }
            } else if (action.equals("com.rallevel.calendar.action.firstday.change")) {
                if (calendarFragment.isAdded()) {
                    // Changing the first day of the week reloads the calendar grid and rebuilds
                    // the weekly notification, because both depend on that setting.
                    calendarFragment.reloadFirstDay();
                }
                //周首日改变,要刷新到周提醒
                WeekNotification.showWeekNotification(MainTab.this);
            } else if (action.equals("com.rallevel.calendar.action.notify.show.weather")) {
                WeatherNotifier.notifyWeather(MainTab.this);
            } else if (action.equals("com.rallevel.calendar.action.SETUP_WEEK_NOTIFICATION")) {
                WeekNotification.showWeekNotification(MainTab.this);
            } else if (action.equals("com.rallevel.calendar.recover.update")) {
                // After a restore, the app launches StartActivity and then calls System.exit(0).
                // This ends the whole process, so all in-memory state, including this activity, is
                // discarded.
                Intent intent1 = new Intent(MainTab.this, StartActivity.class);
                MainTab.this.startActivity(intent1);
                System.exit(0);
            } else if (action.equals("com.rallevel.calendar.action.holiday.update")) {
                if (calendarFragment.isAdded()) {
                    calendarFragment.refreshSpecialDays();
                }
            } else if (action.equals("com.rallevel.calendar.action.get.holiday.data")) {
                // isNowYear defaults to true and selects this year or next year. fetchHolidays
                // refreshes the holiday map, and the holiday list is fetched for the matching
                // year: in year Y, isNowYear false gives Y + 1.
                boolean isNowYear = intent.getBooleanExtra("isNowYear", true);
                HolidayUtils holidayUtils = new HolidayUtils();
                holidayUtils.fetchHolidays(isNowYear, MainTab.this);
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                if (!isNowYear) {
                    year = year + 1;
                }
                HolidayListFragment.fetchHolidays(MainTab.this, year, false);
            } else if (action.equals("com.rallevel.calendar.devid.success")) {
                // Once a device id arrives, pending changes are pulled (syncAccount, throttled to
                // one run per two seconds) and then local changes are pushed (syncUserData).
                syncAccount();
                syncUserData();
            } else if (action.equals("doudou.action.account.info.success")) {
                // After account info loads, the account flag is saved, a missing device id is
                // requested when online, and the sync switch is fetched. The switch state is
                // always broadcast. When it is on, data is pulled, and it is pushed now or after
                // the device id is obtained.
                settings.setHasAccount(true);
                if (NetworkUtils.isNetworkAvailable(MainTab.this)
                        && AccountRepository.isLoggedIn(MainTab.this)) {
                    if (settings.getDeviceId() < 0) {
                        new SyncManager(MainTab.this).fetchDeviceId();
                    }
                }
                new SyncManager(MainTab.this).fetchSynSwitch(new ToggleResultListener() {
                    @Override
                    public void onToggle(boolean isSwitch) {
                        // UI 通知
                        Intent eventIntent = new Intent("com.rallevel.calendar.update.synstate");
                        eventIntent.putExtra("isSwitch", isSwitch);
                        sendBroadcast(eventIntent);
                        if (isSwitch) {
                            syncAccount();
                            if (settings.getDeviceId() >= 0) {
                                syncUserData();
                            } else {
                                syncWhenLoggedIn();
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            } else if (intent.getAction().equals("com.rallevel.calendar.start.synstate")) {
                // Pushes immediately when a device id exists, otherwise goes through
                // syncWhenLoggedIn, which requests the id first. The throttled pull runs last in
                // both cases.
                if (settings.getDeviceId() >= 0) {
                    syncUserData();
                } else {
                    syncWhenLoggedIn();
                }
                syncAccount();
            } else if (action.equals("com.rallevel.calendar.update.show.tab")) {
                // Re-applies the tab-visibility settings without restarting the activity. Tab 1 is
                // gated by showHuangliTab, and tab 4 and tab 0 are never hidden here.
                if (showHuangliTab && tabViews[1] != null) {
                    if (settings.isShowHuangliTab()) {
                        tabViews[1].setVisibility(View.VISIBLE);
                    } else {
                        tabViews[1].setVisibility(View.GONE);
                    }
                }
                if (tabViews[2] != null) {
                    if (settings.isShowAlareTab()) {
                        tabViews[2].setVisibility(View.VISIBLE);
                    } else {
                        tabViews[2].setVisibility(View.GONE);
                    }
                }
                if (tabViews[3] != null) {
                    if (settings.isShowToolsTab()) {
                        tabViews[3].setVisibility(View.VISIBLE);
                    } else {
                        tabViews[3].setVisibility(View.GONE);
                    }
                }
            } else if (action.equals("com.rallevel.calendar.theme.update")) {
                // Theme type 0 passes true as the last argument of setStatusBarColorOnly and any
                // other type passes false. Then the tab colours, the calendar skin, the
                // HuangLiDetail list and the settings switches are repainted for the new theme.
                if (settings.getThemeType() == 0) {
                    AppUtils.setStatusBarColorOnly(MainTab.this, 0, true);
                } else {

                    AppUtils.setStatusBarColorOnly(MainTab.this, 0, false);
                }
                updateTabColors(currentTab);
                if (calendarFragment != null && calendarFragment.isAdded()) {
                    calendarFragment.refreshTheme();// 刷新日历皮肤
                }
                if (huangliFragment != null && huangliFragment.isAdded()) {
                    huangliFragment.notifyAdapterChanged();// 刷新黄历 RecyclerView 数据
                }
                if (settingFragment != null && settingFragment.isAdded()) {
                    settingFragment.refreshSwitches();
                }
            }
        }
    }

    /**
     * Fragments restored by the FragmentManager after recreation are found by their
     * "android:switcher:" tag and reused. Only missing slots get a new instance, which keeps two
     * copies of a page from being attached to the content frame.
     */
    private void initFragments() {
        // 初始化Fragment
        for (int i = 0; i < 5; i++) {
            String tag = getFragmentTag(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragments[i] = fragment;
                if (i == 4) {
                    settingFragment = (SettingFragment) fragment;
                }
            } else {
                switch (i) {
                    case 0:
                        fragments[0] = new CalendarFragment();
                        break;
                    case 1:
                        fragments[1] = new HuangLiDetail();
                        break;
                    case 2:
                        fragments[2] = new EventsFragment();
                        break;
                    case 3:
                        fragments[3] = new CalendarToolsFragment();
                        break;
                    case 4:
                        settingFragment = new SettingFragment();
                        fragments[4] = settingFragment;
                        break;
                }
            }
        }
    }


    /**
     * Read in refreshWeather and onBackPressed to set the first-location flag, so the next start
     * locates immediately. Both uses check it for null first.
     */
    WeatherPrefs locationPrefs;
    /**
     * Despite its name, this is only the throttle timestamp for syncAccount. refreshWeather does
     * not read it.
     */
    long lastWeatherRequestTime = 0;


    /**
     * 登录后同步帐户数据，两秒内不重复拉取
     */
    public void syncAccount() {
        // The throttle check comes after the account flag is saved. For example, calls at 1000,
        // 2500 and 3100 ms: the first pulls, the second returns because 1500 < 2000, and the third
        // pulls because 2100 ≥ 2000. Each accepted call pulls records, birthdays and countdowns.
        if (NetworkUtils.isNetworkAvailable(this) && AccountRepository.isLoggedIn(this)) {
            settings.setHasAccount(true);
            long now = System.currentTimeMillis();
            if (now - lastWeatherRequestTime < 2000) {
                return;
            }
            lastWeatherRequestTime = now;
            SyncManager scheduleTask = new SyncManager(this);
            scheduleTask.pullRecords(false);
            // 生日同步
            scheduleTask.pullBirthdays(false);
            // 倒数日同步
            scheduleTask.pullCountdowns(false);
        }
    }

    /**
     * 只有在登录后才同步所有数据到服务器
     */
    public void syncUserData() {
        // Unlike syncAccount this has no throttle, so each call uploads records, birthdays and
        // countdowns again when online and logged in.
        if (NetworkUtils.isNetworkAvailable(this) && AccountRepository.isLoggedIn(this)) {
            settings.setHasAccount(true);
            SyncManager scheduleTask = new SyncManager(this);
            // 同步日程记录
            scheduleTask.uploadRecords();
            // 生日
            scheduleTask.uploadBirthdays();
            // 纪念日
            scheduleTask.uploadCountdowns();
        }
    }

    /**
     * Holiday data is keyed by date strings. The entry for October 1 serves as the marker that a
     * year's data is present. This year's data is fetched when its marker is missing, and next
     * year's only from October to December when its marker is missing.
     */
    private void initHolidays() {
        HolidayUtils holidayUtils = new HolidayUtils();
        Map<String, Holiday> holidays = holidayUtils.loadHolidays();
        if (holidays == null) {
            holidays = new HashMap<>();
        }
        Calendar calendar2 = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 gives the calendar month. October reads 10 here,
        // while set(..., 9, 1) below means October because it takes the zero-based value.
        int month = calendar2.get(Calendar.MONTH) + 1;

        // 下一年的10月1日
        Calendar loadCalendar1 = Calendar.getInstance();
        loadCalendar1.add(Calendar.YEAR, 1);
        loadCalendar1.set(loadCalendar1.get(Calendar.YEAR), 9, 1);
        String nextKey = dateFormat.format(loadCalendar1.getTime());


        // 今年的10月1日
        Calendar loadCalendar2 = Calendar.getInstance();
        loadCalendar2.set(loadCalendar2.get(Calendar.YEAR), 9, 1);
        String currentKey = dateFormat.format(loadCalendar2.getTime());

        // 更新日期
        Calendar updateCalendar = Calendar.getInstance();
        if (!StringUtils.isEmpty(settings.getHoliUpdateTime())) {
            try {
                updateCalendar.setTime(dateFormat.parse(settings.getHoliUpdateTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!holidays.containsKey(currentKey)) {
            // 读取本年数据
            holidayUtils.fetchHolidays(true, this);
        }

        // Next year's marker is only checked in the last three months of the year. Earlier in the
        // year a missing next-year entry does not trigger a fetch.
        if (month == 10 || month == 11 || month == 12) {
            if (!holidays.containsKey(nextKey)) {
                //读取明年的数据
                holidayUtils.fetchHolidays(false, this);
            }
        }
        //是否有更新法定节假日数据
        fetchHolidayInfo();

        // 加载假期信息
        HolidayListFragment.loadHolidayData(this);
    }

    /**
     * 版本迁移日程数据
     */
    private void migrateData() {
        // Each of the three migrations is a one-shot gated by its own flag, and each flag is
        // cleared before the work starts. If a pass fails partway, the next launch does not repeat
        // it.
        if (settings.isSaveAlarm()) {
            settings.setSaveAlarm(false);
            ScheduleAlarmHelper alarmHelper = new ScheduleAlarmHelper();
            ScheduleRepository scheduleRepository = new ScheduleRepository(this);
            AlarmHelper alarmHelper2 = new AlarmHelper();
            List<Schedule> schedules = scheduleRepository.getVisibleSchedules();
            for (int i = 0; i < schedules.size(); i++) {

                Schedule schedule = schedules.get(i);

                // 日程和闹钟同时修改
                schedule.setSyncState("u");
                List<ScheduleAlarm> alarms = null;
                // 同步云端数据有时需要通过UUID关联获取
                if (!StringUtils.isEmpty(schedule.getUuid())) {
                    alarms = alarmHelper.getAlarmsByUuid(this, schedule.getUuid());
                }
                if (alarms == null || alarms.size() == 0) {
                    alarms = alarmHelper.getAlarmsForSchedule(this, schedule.getId());
                }
                if (alarms != null && alarms.size() > 0) {
                    // The found alarms are copied into the schedule's extension as reminders, and
                    // each alarm is given the schedule's UUID so later UUID lookups find them.
                    schedule.getExtension().setAlarms(alarmHelper2.toReminders(alarms));
                    // 闹钟标记为更新
                    for (int j = 0; j < alarms.size(); j++) {
                        ScheduleAlarm alarm = alarms.get(j);
                        alarm.setScheduleUuid(schedule.getUuid());
                        alarmHelper.updateAlarm(this, alarm);
                    }
                }
                scheduleRepository.updateById(schedule);
            }
        }
        // 倒数日
        if (settings.isSaveCountdownAlarm()) {
            settings.setSaveCountdownAlarm(false);
            ScheduleDao scheduleDao = new ScheduleDao(this);
            AlarmHelper alarmHelper = new AlarmHelper();
            List<Schedule> schedules = scheduleDao.getVisibleSchedules();
            for (int i = 0; i < schedules.size(); i++) {
                Schedule schedule = schedules.get(i);
                schedule.setSyncState("u");
                List<ScheduleAlarm> alarms = null;
                if (!StringUtils.isEmpty(schedule.getUuid())) {
                    alarms = scheduleDao.getAlarmsByScheduleUuid(this, schedule.getUuid());
                }
                if (alarms == null || alarms.size() == 0) {
                    alarms = scheduleDao.getAlarmsByScheduleId(this, schedule.getId());
                }
                if (alarms != null && alarms.size() > 0) {
                    schedule.getExtension().setAlarms(alarmHelper.toReminders(alarms));
                    for (int j = 0; j < alarms.size(); j++) {
                        ScheduleAlarm alarm = alarms.get(j);
                        alarm.setScheduleUuid(schedule.getUuid());
                        scheduleDao.updateAlarm(this, alarm);
                    }
                }
                scheduleDao.updateById(schedule);
            }
        }
        // For birthdays, the migration and a full rebuild of birthday alarms are both delegated to
        // BirthdayAlarmManager.
        if (settings.isUpdateBirthAlarm()) {
            settings.setUpdateBirthAlarm(false);
            BirthdayAlarmManager birthAlarmManager = BirthdayAlarmManager.getInstance(this);
            birthAlarmManager.migrateBirthdays();
            birthAlarmManager.rebuildAllAlarms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new CalendarPreferences(this);
        if (settings.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        }

        setContentView(R.layout.main_tab_layout);
        ButterKnife.bind(this);
        // The previously stored version is read before it is overwritten with the installed one,
        // so the < 9 check below sees the version of the last launch.
        int currentVersion = settings.getCurrentVersion();
        int version = AppUtils.getVersionCode(this);
        settings.setCurrentVersion(version);

        locationPrefs = new WeatherPrefs(this);
        StatService.enableAppList(this, locationPrefs.isAllowAppList());
        // 定位服务必须要在隐私协议之后
        LocationClient.setAgreePrivacy(true);
        // 检查城市数据库是否存在
        CityDbInitializer.initCityDatabase(this);
        // When the last-run version is below 9, both cached zodiac strings are cleared, so zodiac
        // data is loaded again.
        if (currentVersion < 9) {
            XingZuoPreferences xingZuoPreferences = new XingZuoPreferences(this);
            xingZuoPreferences.setLocalOtherXingzuoData("");
            xingZuoPreferences.setLocalXingzuoData("");
        }
        // 迁移日程数据
        migrateData();

        // The distribution channel comes from manifest meta-data. One channel value turns off the
        // HuangLiDetail and zodiac content, and the same value is checked again for tabs, review
        // prompts, updates, back handling and weather.
        String channel = AppUtils.getMetaDataString(this, "BaiduMobAd_CHANNEL");
        if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
            settings.setShowHuangli(false);
            settings.setShowXingzuo(false);
        }

        // 判断是否节假日版本更新
        LifeInfoPreferences temp = new LifeInfoPreferences(this);
        // Raises the stored holiday data version to 4 when it is lower, and leaves higher values
        // unchanged.
        if (temp.getHolidayVersion() < 4) {
            temp.setHolidayVersion(4);
        }

        fragmentManager = getSupportFragmentManager();
        contentFrame = findViewById(R.id.content);

        // 初始化Fragment
        initHolidays();
        initFragments();

        // 设置点击事件
        tabViews[0] = findViewById(R.id.goto_one_layuot);
        // Each tab listener uses the shared 200 ms debounce. Tab 0 always switches, while tabs 1
        // to 4 show the visitor dialog instead of switching when visitor mode is on.
        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long doubleClick = System.currentTimeMillis();
                if ((doubleClick - lastClickTime) > 200) {
                    lastClickTime = System.currentTimeMillis();
                    switchTab(0);
                }
            }
        });

        tabViews[1] = findViewById(R.id.goto_two_layuot);
        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long doubleClick = System.currentTimeMillis();
                if ((doubleClick - lastClickTime) > 200) {
                    lastClickTime = System.currentTimeMillis();
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(MainTab.this);
                    } else {
                        switchTab(1);
                    }
                }
            }
        });

        tabViews[2] = findViewById(R.id.goto_three);
        tabViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long doubleClick = System.currentTimeMillis();
                if ((doubleClick - lastClickTime) > 200) {
                    lastClickTime = System.currentTimeMillis();
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(MainTab.this);
                    } else {
                        switchTab(2);
                    }
                }
            }
        });

        tabViews[3] = findViewById(R.id.tab_tools_layout);
        tabViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long doubleClick = System.currentTimeMillis();
                if ((doubleClick - lastClickTime) > 200) {
                    lastClickTime = System.currentTimeMillis();
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(MainTab.this);
                    } else {
                        switchTab(3);
                    }
                }
            }
        });

        tabViews[4] = findViewById(R.id.goto_four_layout);
        tabViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long doubleClick = System.currentTimeMillis();
                if ((doubleClick - lastClickTime) > 200) {
                    lastClickTime = System.currentTimeMillis();
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(MainTab.this);
                    } else {
                        switchTab(4);
                    }
                }
            }
        });


        Intent gointent = getIntent();
        // Launching from the weekly notification forces tab 0. Otherwise currentTab is used, which
        // is 0 for a freshly created activity.
        if (gointent.hasExtra("notify_week")) {
            switchTab(0);
        } else {
            switchTab(currentTab);
        }
        // 恢复备份后重新同步日程
        if (gointent.getBooleanExtra("backups", false)) {
            syncSchedules();
        }

        // 注册刷新接收器
        registerReceivers();

        if (settings == null || settings.isFirstInCalendar()) {
            settings.setFirstInCalendar(false);
            showGuideDialog();
        }

        // 有网络时检查更新并同步数据
        if (NetworkUtils.isNetworkAvailable(this)) {
            boolean showToast = false;
            UpdateChecker updateChecker = new UpdateChecker(this, showToast, new UpdateChecker.Callback() {
                @Override
                public void onUpdateAvailable(UpdateInfo updateInfo) {
                    checkForUpdate();
                }

                @Override
                public void onNoUpdate() {

                }
            });
            updateChecker.execute();

            syncWhenLoggedIn();
            // 登录后才同步数据
            syncAccount();
            FeedbackUtils.fetchFeedbackConfig(this);
        }

        // 记录是否首天打开还是次天打开
        long firstTime = settings.getShowNotifyTime();
        // The holiday notification shows on the very first launch, and afterwards at most once per
        // calendar day. A stored time of 0 means it has never been shown, and later launches
        // require daysBetween > 0.
        if (firstTime == 0) {
            HolidayNotification.showHolidayNotification(this);
            settings.setShowNotifyTime(System.currentTimeMillis());
        } else {
            Calendar now = Calendar.getInstance();
            Calendar old = Calendar.getInstance();
            old.setTimeInMillis(firstTime);
            if (DateUtils.daysBetween(old, now) > 0) {
                HolidayNotification.showHolidayNotification(this);
                settings.setShowNotifyTime(System.currentTimeMillis());
            }
        }

        // 首次打开日历显示一次，后期就根据用户设置
        showHuangliTab = true;
        // For this channel value, the first launch records the first-open time and hides tab 1.
        // Later launches keep it hidden for the first days. For example, after a first open on day
        // D, day D + 2 gives daysBetween 2, which is not above 2, so the tab stays hidden. From
        // day D + 3 the user's setting decides.
        if (!StringUtils.isEmpty(channel) && channel.equals("samsung")) {
            if (firstTime == 0) {
                settings.setFirstOpenAppTime(System.currentTimeMillis());
                if (channel.equals("samsung")) {
                    tabViews[1].setVisibility(View.GONE);
                    settings.setShowHuangli(false);
                    showHuangliTab = false;
                }
            } else {
                // 首次打开两天后，按设置里的配置显示
                if (settings.getFirstOpenAppTime() != 0) {
                    Calendar first = Calendar.getInstance();
                    first.setTimeInMillis(settings.getFirstOpenAppTime());
                    Calendar second = Calendar.getInstance();
                    if (DateUtils.daysBetween(first, second) > 2) {
                        if (channel.equals("samsung")) {
                            // 判断是否首次获取UI显示开关
                            if (settings.isFirstHuangliTab()) {
                                // 首次需要把开关打开的
                                settings.setFirstHuangliTab(false);
                                settings.setShowHuangli(true);
                            }
                            // 根据配置文件显示UI
                            if (settings.isShowHuangliTab()) {
                                tabViews[1].setVisibility(View.VISIBLE);
                                showHuangliTab = true;
                            } else {
                                showHuangliTab = false;
                                tabViews[1].setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (channel.equals("samsung")) {
                            showHuangliTab = false;
                            tabViews[1].setVisibility(View.GONE);
                            settings.setShowHuangli(false);
                        }
                    }
                }
            }
        } else if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
            // 小度不显示黄历
            showHuangliTab = false;
            tabViews[1].setVisibility(View.GONE);
            settings.setShowHuangli(false);
            settings.setShowHuangliTab(false);
        } else {
            // 正常渠道
            // 根据UI设置显示标签
            if (settings.isShowHuangliTab()) {
                tabViews[1].setVisibility(View.VISIBLE);
            } else {
                tabViews[1].setVisibility(View.GONE);
            }
            if (settings.isShowAlareTab()) {
                tabViews[2].setVisibility(View.VISIBLE);
            } else {
                tabViews[2].setVisibility(View.GONE);
            }
            settings.setFirstShowXingzuo(true);
        }

        if (settings.isShowToolsTab()) {
            tabViews[3].setVisibility(View.VISIBLE);
        } else {
            tabViews[3].setVisibility(View.GONE);
        }


        /***
         * 评论
         *版本更新
         */
        int versionPromptCode = settings.getVersionCode();
        versionCode = AppUtils.getVersionCode(this);
        if (versionPromptCode != 0) {
            //跨越两个版本
            if (versionCode > versionPromptCode && versionCode - versionPromptCode > 1) {
                if (!settings.isComment()) {//没有评论过
                    settings.setOpenCount(0);
                    settings.setShowCommentDate(0);
                    settings.setNewUser(false);
                }
            }
        }

        //小度不展示
        if (!StringUtils.isEmpty(channel) && !channel.equals("xiaodu")) {//不是小度
            commentPromptCount = settings.getOpenCount();
            if (commentPromptCount < 3) {//打开次数
                if (!settings.isComment()) {//没有评论过
                    long lastShownDate = settings.getShowCommentDate();
                    if (commentPromptCount == 0) {//第一次打开
                        commentPromptCount = commentPromptCount + 1;
                        settings.setOpenCount(commentPromptCount);
                        settings.setVersionCode(versionCode);
                    } else if (commentPromptCount == 1) {//第二次打开,弹框
                        handler.sendEmptyMessageDelayed(13, 20000L);//二十秒后弹框
                    } else if (commentPromptCount == 2) {//第三次打开
                        if (lastShownDate != 0) {//已弹过框
                            Calendar commentCalendar = Calendar.getInstance();
                            commentCalendar.setTimeInMillis(lastShownDate);
                            Calendar nowCalendar = Calendar.getInstance();
                            if (DateUtils.daysBetween(commentCalendar, nowCalendar) > 0) {//与上一次弹框日期大于一天
                                handler.sendEmptyMessageDelayed(13, 20000L);//二十秒后弹框
                            }
                        }
                    }
                }
            }
        }

        // 准备证书并获取oaid
        checkAppVersion();
        // 设置oaid
        if (!StringUtils.isEmpty(settings.getOaid())) {
            StatService.setOaid(this, settings.getOaid());
        }

        // 通知小部件刷新
        Intent widgetIntent = new Intent("com.rallevel.calendar.weather.action.widget.update");
        widgetIntent.setPackage(getPackageName());
        sendBroadcast(widgetIntent);

        Intent intent = getIntent();
        // An install URL passed in the launching intent is handed to AppUtils.installApk. An empty
        // value is ignored.
        if (intent.hasExtra("installApkUrl")) {
            String url = getIntent().getStringExtra("installApkUrl");
            if (!StringUtils.isEmpty(url)) {
                AppUtils.installApk(this, url);
            }
        }

    }

    /**
     * Builds "android:switcher:" plus the index, for example "android:switcher:3" for tab 3.
     * initFragments and switchTab must use the same tag for lookup and add, or restored fragments
     * would not be found.
     */
    public String getFragmentTag(long fragmentId) {
        return "android:switcher:" + fragmentId;
    }

    /**
     * Downloads on a new thread into the parent of the files directory, the same path and file
     * name checkAppVersion looks for. Any failure is printed and ignored.
     */
    private void downloadCertificate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = getApplicationContext();
                    File appStorageDir = context.getFilesDir();
                    // 下载文件
                    FileDownloader.downloadFile(
                            MainTab.this,
                            "https://files.example/refStc/oaid/app/com.rallevel.calendar.cert.pem",
                            appStorageDir.getParent() + "/", "com.rallevel.calendar.cert.pem"
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 准备oaid证书并获取oaid
     */
    private void checkAppVersion() {

        // An existing certificate file is kept, and only a missing one is copied from assets. A
        // copy failure is printed and the identifier request below still runs.
        try {
            Context context = getApplicationContext();
            File appStorageDir = context.getFilesDir();
            File targetFile = new File(appStorageDir.getParent() + "/com.rallevel.calendar.cert.pem");
            if (!targetFile.exists()) {
                FileUtils.copyAssetToFile(
                        this,
                        appStorageDir.getParent() + "/",
                        "com.rallevel.calendar.cert.pem"
                );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 1.创建帮助类实例，传入回调
        OaidHelper helper = new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onOaidReceived(String oaid) {
                if (!StringUtils.isEmpty(oaid)) {
                    settings.setOaid(oaid);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 1008616) {
                    downloadCertificate();
                }
            }
        });

        // 2. 获取设备标识
        helper.initDeviceIds(MainTab.this);

    }

    /**
     * 显示使用教程
     */
    private void showGuideDialog() {
        // Shown once on first launch. A tap on the image or outside the dialog closes it.
        final CustomDialog dialog = new CustomDialog(this, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.guide_dialog_layout, null);
        ImageView img = view.findViewById(R.id.img);
        // 说明图加点击关闭
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 按间隔天数和次数决定是否提示版本更新
     */
    private void checkForUpdate() {

        // The server-provided limits are read from stored preferences: updateTimes caps how many
        // prompts are shown, and updateRate is the minimum gap in days between prompts.
        UpdatePreferences preferences = new UpdatePreferences(this);
        int updateRate = preferences.getUpdateRate();
        int updateTimes = preferences.getUpdateTimes();
        String updateDesc = preferences.getUpdateDesc();
        long lastTime = preferences.getAppUpdateTime();
        int numberOfTimes = preferences.getAppUpdateCount();

        String apkUrl = preferences.getApkUrl();
        String highVersion = preferences.getVersion();

        if (updateTimes <= numberOfTimes) {
        } else {
            // 判断是否超出最小间隔天数
            long now = System.currentTimeMillis();
            long interval = now - lastTime;
            // For example, rate 3 needs 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms since the last
            // prompt. With times 2 and count 1, a due prompt raises the count to 2, and later
            // calls stop at the updateTimes check.
            if (interval >= updateRate * 24 * 60 * 60 * 1000L) {
                numberOfTimes = numberOfTimes + 1;
                preferences.setAppUpdateCount(numberOfTimes);
                preferences.setAppUpdateTime(System.currentTimeMillis());
                String channel = AppUtils.getBaiduChannel(this);
                // The special channel opens the separate UpdateDialog activity with the download
                // URL, the new version and the change log. Other channels get the in-app dialog
                // with the description only.
                if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
                    Intent intent = new Intent(this, UpdateDialog.class);
                    intent.putExtra("apkUrl", apkUrl);
                    intent.putExtra("highVersion", highVersion);
                    intent.putExtra("updateLog", updateDesc);
                    startActivity(intent);
                } else {
                    showUpdateDialog(this, updateDesc);
                }
            }
        }
    }

    /**
     * 显示 应用升级提醒
     */
    private void showUpdateDialog(Context context, String content) {
        // The confirm button calls AppUtils.rateApp, the same call used by the review dialog, and
        // logs a confirm event. The close icon only dismisses and logs a cancel event.
        final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        TextView dialogMsg = view.findViewById(R.id.dialog_msg);
        dialogMsg.setText(content);
        Button updateBt = view.findViewById(R.id.update_bt);
        updateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.rateApp(context);
                StatService.onEvent(context, "版本更新确定", "版本更新确定");
                dialog.dismiss();
            }
        });
        ImageView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                StatService.onEvent(context, "版本更新取消", "版本更新取消");
            }
        });
        dialog.show();
    }

    /**
     * 更新城市列表
     */
    private void updateCityList() {
        // 同步是否需要
        if (WeatherStore.isUpdateDue(this) && NetworkUtils.isNetworkAvailable(this)) {
            // 临时添加
            String cityId = new WeatherPrefs(this).getDefaultWeather();

            // 开启线程更新城市列表
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A stored default weather id means only that one city is updated. Without
                    // one, the city at index 0 is refreshed. Either way the work runs on a new
                    // thread, and only when the store reports an update is due and the device is
                    // online.
                    if (StringUtils.isEmpty(cityId)) {
                        // 更新城市信息
                        WeatherStore.refreshCityAt(MainTab.this, 0);
                    } else {
                        // 更新临时城市
                        List<String> updateCities = new ArrayList<>();
                        updateCities.add(cityId);
                        // 更新城市信息
                        WeatherStore.updateWeather(MainTab.this, updateCities, System.currentTimeMillis());
                    }
                }
            }).start();
        }
    }

    private void requestWeather(Context context, String city, String cityId) {
        // Checks the city in the background. On a true result the same intent is sent twice: first
        // as a plain broadcast, which ActionReceiver picks up, then with an explicit component so
        // the widget receiver also gets it. A false result or an error sends nothing.
        CheckCityTask task = new CheckCityTask(context, false, new CheckCityTask.CheckCallback() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent("com.rallevel.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", cityId);
                    context.sendBroadcast(intent);
                    intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onError() {
                // 请求失败
            }
        });
        task.checkCity(city, "", cityId);
    }

    /**
     * Called on every window focus change, whether gained or lost. For example, a home press sets
     * homeKeyPressed; the focus loss that follows finds refresh disallowed, then re-allows it and
     * clears the flag; the focus gain on return refreshes the weather and starts location. The
     * special channel never locates.
     */
    private void refreshWeather() {

        String channel = AppUtils.getBaiduChannel(this);
        // 小度设备不定位
        if (StringUtils.isEmpty(channel) || !channel.equals("xiaodu")) {
            // 刷新城市数据
            if (weatherRefreshAllowed && NetworkUtils.isNetworkAvailable(this)) {
                // 用完之后，设置不允许刷新
                weatherRefreshAllowed = false;
                // 刷新天气
                updateCityList();
                // 开始定位，定位回调里面会填入数据库
                LocationHelper locationHelper = new LocationHelper(this, handler);
                locationHelper.startLocation(this);
            }
        }

        // 按下Home键后
        if (homeKeyPressed) {
            // 用完之后，允许刷新
            weatherRefreshAllowed = true;
            // 按下Home键后，重置标识符
            homeKeyPressed = false;
            // 并且当下一次启动后就立刻定位
            if (locationPrefs != null) {
                locationPrefs.setFirstLocation(true);
            }
        }
    }

    private void fetchHolidayInfo() {

        // Runs on its own thread with 3-second connect, read and write timeouts, and posts the
        // encrypted parameters as a form. Every failure, including parse errors, is printed and
        // dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(3L, TimeUnit.SECONDS);
                    builder.readTimeout(3L, TimeUnit.SECONDS);
                    builder.writeTimeout(3L, TimeUnit.SECONDS);
                    OkHttpClient client = builder.build();

                    String params = buildRequestParams(MainTab.this);

                    RequestBody requestBody = RequestBody.create(ApiConfig.FORM_MEDIA_TYPE, params);
                    Request.Builder builder2 = new Request.Builder();
                    builder2.url(ApiConfig.getDoWhatUrl());
                    builder2.post(requestBody);

                    Request request = builder2.build();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The body is read only on success, and a failed response is closed. An
                        // empty body ends the check.
                        String result = response.body().string();
                        if (StringUtils.isEmpty(result)) {
                            return;
                        }

                        JSONObject obj = new JSONObject(result);
                        if (obj.has("extra")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            HolidayUtils holidayUtils = new HolidayUtils();
                            Map<String, Holiday> holidays = holidayUtils.loadHolidays();
                            if (holidays == null) {
                                holidays = new HashMap<>();
                            }
                            JSONObject extraObj = obj.optJSONObject("extra");
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            // The response's "extra" object may hold "calendar" + year and
                            // "calendar" + (year + 1), each a date string. For year Y those keys
                            // are "calendarY" and "calendar(Y+1)".
                            String now = "calendar" + year;
                            String next = "calendar" + (year + 1);
                            // 今年
                            if (extraObj.has(now)) {
                                String calendar1 = extraObj.getString(now);
                                if (!StringUtils.isEmpty(calendar1)) {
                                    Date date1 = sdf.parse(calendar1);
                                    Calendar calendar2 = Calendar.getInstance();
                                    calendar2.set(calendar2.get(Calendar.YEAR), 9, 1);
                                    String temp = sdf.format(calendar2.getTime());

                                    // The server date is compared with the timestamp of the
                                    // Holiday stored under this year's October 1 key. A missing
                                    // entry, a zero timestamp or an older timestamp sends
                                    // get.holiday.data with isNowYear true, and ActionReceiver
                                    // then performs the fetch.
                                    if (holidays.containsKey(temp)) {
                                        Holiday holiday = holidays.get(temp);
                                        if (holiday != null) {
                                            long update = holiday.getTimestamp();
                                            // 没有更新过或者本地数据比网络数据小
                                            if (update == 0 || (update < date1.getTime())) {
                                                Intent intent = new Intent("com.rallevel.calendar.action.get.holiday.data");
                                                intent.putExtra("isNowYear", true);
                                                sendBroadcast(intent);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent("com.rallevel.calendar.action.get.holiday.data");
                                        intent.putExtra("isNowYear", true);
                                        sendBroadcast(intent);
                                    }
                                }
                            }

                            // 明年
                            if (extraObj.has(next)) {
                                String calendarNext = extraObj.getString(next);
                                if (!StringUtils.isEmpty(calendarNext)) {
                                    Date date1 = sdf.parse(calendarNext);

                                    // Adding one year before setting October 1 gives next year's
                                    // marker key. The comparison and broadcast are the same as
                                    // above, but with isNowYear false.
                                    Calendar calendar2 = Calendar.getInstance();
                                    calendar2.add(Calendar.YEAR, 1);
                                    calendar2.set(calendar2.get(Calendar.YEAR), 9, 1);
                                    String temp = sdf.format(calendar2.getTime());

                                    if (holidays.containsKey(temp)) {
                                        Holiday holiday = holidays.get(temp);
                                        if (holiday != null) {
                                            long update = holiday.getTimestamp();
                                            // 没有更新过或者本地数据比网络数据小
                                            if (update == 0 || (update < date1.getTime())) {
                                                Intent intent = new Intent("com.rallevel.calendar.action.get.holiday.data");
                                                intent.putExtra("isNowYear", false);
                                                sendBroadcast(intent);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent("com.rallevel.calendar.action.get.holiday.data");
                                        intent.putExtra("isNowYear", false);
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    } else {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds "aidx=43_&source=<channel>&currentversion=<code>&apiv=100" from the channel and
     * installed version code, encrypts it whole with AppUtils.encryptWithRsa, and returns "data="
     * plus the result as the form body.
     */
    protected String buildRequestParams(Context context) {

        // 渠道信息
        String channel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
        int currentVersion = AppUtils.getVersionCode(context);
        StringBuilder builder = new StringBuilder();
        builder.append("aidx=").append("43_").append("&")
                .append("source=").append(channel).append("&")
                .append("currentversion=").append(currentVersion).append("&")
                .append("apiv=").append("100");

        // 待加密内容
        String data = builder.toString();
        String encryptedData = AppUtils.encryptWithRsa(data);
        // 请求参数
        builder = new StringBuilder();
        builder.append("data=").append(encryptedData);
        return builder.toString();
    }

    public void updateTabColors(int currentTab) {


        // Before ButterKnife binding the labels are null, so a theme broadcast arriving early
        // changes nothing.
        if (tabCalendarText == null) {
            return;
        }

        // All five labels are first reset to the skin's normal tab colour, falling back to the
        // resource colour. Then only the selected one is set to the main colour, and an index
        // outside 0 to 4 leaves every label in the normal colour.
        tabCalendarText.setTextColor(SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));
        tabHuangliText.setTextColor(SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));
        tabAlarmText.setTextColor(SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));
        tabToolsText.setTextColor(SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));
        tabSettingText.setTextColor(SkinManager.getInstance().getSkinColor("tab_text_color", R.color.tab_text_color));

        // 设置当前选中项的颜色
        if (currentTab == 0) {
            tabCalendarText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        } else if (currentTab == 1) {
            tabHuangliText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        } else if (currentTab == 2) {
            tabAlarmText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        } else if (currentTab == 3) {
            tabToolsText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        } else if (currentTab == 4) {
            tabSettingText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        }
    }

    private void switchTab(int location) {

        //更新底部按钮的选中效果
        for (int i = 0; i < tabViews.length; i++) {
            // Every slot of tabViews is dereferenced, so a null entry would throw here. All five
            // are assigned in onCreate before the first call.
            tabViews[i].setSelected(false);
        }

        tabViews[location].setSelected(true);
        // 1.更新底部导航栏颜色
        updateTabColors(location);
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        // The current page's onPause is called directly, because hiding a fragment does not change
        // its lifecycle state.
        if (fragments[currentTab].isResumed()) {
            fragments[currentTab].onPause();
        }

        // A fragment found by tag is already attached and only gets a direct onResume. Otherwise
        // the array's instance is added under its tag, unless it is already added.
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(location));

        if (fragment != null) {
            fragment.onResume();
        } else {
            fragment = fragments[location];
            if (fragment != null && !fragment.isAdded()) {
                fragmentTransaction.add(contentFrame.getId(), fragment, getFragmentTag(location));
            }
        }

        if (fragment != null) {
            // All five pages are hidden, then only the target is shown. commitAllowingStateLoss
            // lets the switch happen after state is saved, for example from a broadcast.
            // executePendingTransactions applies it at once, so the next lookup by tag sees it,
            // and the transaction is cleared for the next call.
            for (int i = 0; i < fragments.length; i++) {
                fragmentTransaction.hide(fragments[i]);
            }
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            fragmentTransaction = null;
            currentTab = location;
        }
    }

    @Override
    public void onBackPressed() {
        // 主导航页面按两次才会返回桌面
        String channel = AppUtils.getBaiduChannel(this);
        // On the special channel the counter is forced to 1, so a single back press exits.
        if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
            backPressCount = 1;
        }
        // At count 0 with the news view enabled, back only closes the calendar page's picker and
        // the count stays 0. Otherwise a toast is shown and the count moves to 1.
        if (backPressCount == 0) {
            NewsPreferences newsPreferences = new NewsPreferences(this);
            if (newsPreferences.isShowNews()) {
                CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
                if (calendarFragment.isAdded()) {
                    calendarFragment.hidePicker();
                }
            } else {
                backPressCount = backPressCount + 1;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        } else if (backPressCount >= 1) {
            // 按了两次后重置标识符
            // 并且当下一次启动后就立刻定位
            if (locationPrefs != null) {
                locationPrefs.setFirstLocation(true);
            }
            backPressCount = 0;
            PushPrefs pushSettings = new PushPrefs(this);
            pushSettings.clear();
            NewsPreferences newsPreferences = new NewsPreferences(this);
            newsPreferences.clear();
            KeepAliveService.stopKeepAlive();
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, and dismisses a relogin dialog that is
        // still showing before the window goes away.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls return the new intent, not the launch intent.
        // The pending flag changes only when the new intent carries "backups", and it is cleared
        // before syncSchedules runs.
        setIntent(intent);

        Intent gointent = getIntent();
        if (gointent.hasExtra("notify_week")) {
            switchTab(0);
        }
        if (getIntent().hasExtra("backups")) {
            backupsPending = getIntent().getBooleanExtra("backups", false);
        }
        if (backupsPending) {
            backupsPending = false;
            syncSchedules();
        }
    }

    private void syncSchedules() {
        // Repeats the first schedule migration pass: each visible schedule and its alarms are
        // marked "u", alarms are found by UUID with the schedule id as fallback, and they are
        // linked back to the schedule's UUID.
        ScheduleAlarmHelper alarmHelper = new ScheduleAlarmHelper();
        ScheduleRepository scheduleRepository = new ScheduleRepository(this);
        AlarmHelper alarmHelper2 = new AlarmHelper();
        List<Schedule> schedules = scheduleRepository.getVisibleSchedules();
        for (int i = 0; i < schedules.size(); i++) {
            Schedule schedule = schedules.get(i);

            // 日程和闹钟同时修改
            schedule.setSyncState("u");
            List<ScheduleAlarm> alarms = null;
            // 同步云端数据有时需要通过UUID关联获取
            if (!StringUtils.isEmpty(schedule.getUuid())) {
                alarms = alarmHelper.getAlarmsByUuid(this, schedule.getUuid());
            }
            if (alarms == null || alarms.size() == 0) {
                alarms = alarmHelper.getAlarmsForSchedule(this, schedule.getId());
            }
            if (alarms != null && alarms.size() > 0) {
                schedule.getExtension().setAlarms(alarmHelper2.toReminders(alarms));
                // 闹钟标记为更新
                for (int j = 0; j < alarms.size(); j++) {
                    ScheduleAlarm alarm = alarms.get(j);
                    alarm.setScheduleUuid(schedule.getUuid());
                    alarmHelper.updateAlarm(this, alarm);
                }
            }
            scheduleRepository.updateById(schedule);
        }

        // 同步生日
        BirthdayAlarmManager alarmManager = BirthdayAlarmManager.getInstance(this);
        // Each birthday with alarms is marked "u" and then passed to alarmManager.removeBirthday.
        // A null list skips this step.
        List<Birthday> birthdays = alarmManager.getAllBirthdaysWithAlarms();
        if (birthdays != null) {
            for (int i = 0; i < birthdays.size(); i++) {
                Birthday birthday = birthdays.get(i);
                birthday.setSyncState("u");
                alarmManager.removeBirthday(birthday);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics service can time this page.
        StatService.onPageEnd(this, "日历主页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "日历主页面");

        // A static logout flag set outside this class is consumed once here, so the relogin dialog
        // shows at most once per setting of the flag.
        if (BaseApplication.loggedOut) {
            BaseApplication.loggedOut = false;
            showReloginDialog(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics browse mode follows visitor mode. The null check covers a start before
        // settings is loaded.
        if (settings != null && settings.isVisitorMode()) {
            StatService.browseMode(true);// 启用浏览模式
        } else {
            StatService.browseMode(false);// 禁用浏览模式
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 刷新天气
        refreshWeather();
    }

    /***
     * 显示重新登录
     */
    public void showReloginDialog(Context context) {
        // Does nothing when no account is logged in. Otherwise the dialog is built only after the
        // account load finishes.
        AccountRepository accountRepository = new AccountRepository(this);
        if (!AccountRepository.isLoggedIn(context)) {
            return;
        }
        accountRepository.loadAccount(new AccountActionListener() {
            @Override
            public void onFinish() {
                CustomDialog.AlertDialogBuilder _builder = new CustomDialog.AlertDialogBuilder(context);
                _builder.setTitle("提示");
                _builder.setMessage(getResources().getString(R.string.relogin));
                // The dialog cannot be cancelled, so the user must choose a button. Both buttons
                // log out and broadcast the logout action, and only the positive one also opens
                // LoginActivity.
                _builder.setCancelable(false);
                _builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        logoutDialog.dismiss();
                        accountRepository.logout();
                        sendBroadcast(new Intent("doudou.action.account.logout"));
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                    }
                });
                _builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        logoutDialog.dismiss();
                        accountRepository.logout();
                        sendBroadcast(new Intent("doudou.action.account.logout"));
                    }
                });
                // The field is assigned before show, because both button listeners dismiss the
                // dialog through logoutDialog, not through their dlg argument.
                logoutDialog = _builder.create();
                logoutDialog.show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onAccountReady(Account account) {
            }
        });
    }

    public void syncWhenLoggedIn() {
        // When online and logged in, a missing device id (below 0) is requested first and no
        // upload happens now. The devid.success branch of ActionReceiver later runs syncAccount
        // and syncUserData. With an id present, local data is uploaded at once.
        if (NetworkUtils.isNetworkAvailable(this) && AccountRepository.isLoggedIn(this)) {
            if (settings.getDeviceId() < 0) {
                new SyncManager(this).fetchDeviceId();
            } else {
                syncUserData();
            }
        }
    }
}
