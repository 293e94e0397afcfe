/*
 * Builds the settings screen: it inflates one layout once, binds views with ButterKnife, and wires
 * each row to a preference store, a dialog, a broadcast or another activity. Fields such as
 * mondayFirst, weekNotifyOn, weatherEnabled and syncEnabled mirror stored settings. Each switch
 * icon is painted from its field with SkinManager drawables, so a toggle flips the field, writes
 * the store, repaints and often broadcasts an action. Account data flows from AccountRepository
 * into the header through updateProfile, and SettingReceiver repeats those refreshes when account,
 * sync or alarm-time broadcasts arrive. The update check runs on a worker thread and reports back
 * through messageHandler codes.
 */
package com.rallevel.calendar.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.AboutActivity;
import com.rallevel.calendar.BackupsActivity;
import com.rallevel.calendar.CalShowSetting;
import com.rallevel.calendar.FeedBackActivity;
import com.rallevel.calendar.HelpActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleAlertSetup;
import com.rallevel.calendar.SetupAlarmRingsActivity;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.WebViewActivity;
import com.rallevel.calendar.accounts.activity.LoginActivity;
import com.rallevel.calendar.accounts.activity.MemberInfoActivity;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.account.crypto.CircleCropTransform;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.ToggleResultListener;
import com.rallevel.calendar.adapter.SpreadAdapter;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.PriorityItem;
import com.rallevel.calendar.config.UrlConfig;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.LifeInfoPreferences;
import com.rallevel.calendar.settings.NotifyPreferences;
import com.rallevel.calendar.services.DownLoadManagerService;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The view is built once and kept in rootView, so every setup method runs on the first
 * onCreateView only, unless SettingReceiver calls one again.
 */
public class SettingFragment extends Fragment {

    /**
     * ButterKnife.bind in onCreateView fills these fields, so they stay null until the first view
     * is inflated.
     */
    @BindView(R.id.user_name)
    TextView nickName;
    @BindView(R.id.sys_switch)
    ImageView syncSwitchIcon;
    @BindView(R.id.head_portrait)
    ImageView headPortrait;
    @BindView(R.id.theme_type_text)
    TextView themeTypeText;
    @BindView(R.id.about_layout)
    RelativeLayout aboutLayout;
    /**
     * setupFeedback looks up the same id into a local variable of the same name; this bound field
     * is the one initViews shows or hides by channel.
     */
    @BindView(R.id.feedback_layout)
    RelativeLayout feedbackLayout;
    @BindView(R.id.comment_line)
    FrameLayout commentLine;
    @BindView(R.id.weather_layout)
    RelativeLayout weatherLayout;
    @BindView(R.id.weather_line)
    FrameLayout weatherLine;
    /**
     * Assigned in setupWeekFirstDay and read by updateWeekFirstDayView, which therefore must not
     * run before setupWeekFirstDay.
     */
    private LinearLayout switcherLayout;
    private TextView alarmTimeText;
    private TextView weekDescText, leftText, rightText;
    private View rootView;
    private Intent downloadServiceIntent;
    /**
     * Assigned in setupAlarmSettings; the weather switch listener writes through it, which works
     * because initViews calls setupAlarmSettings before any click can happen.
     */
    private LifeInfoPreferences preferences;
    private ImageView weatherSwitchIcon;

    ImageView weekSwitchIcon;
    /**
     * Replaced by the stored NotifyPreferences value in setupWeekNotify; refreshSwitches repaints
     * from it without reading the store again.
     */
    boolean weekNotifyOn = true;
    RecyclerView recommRecycler;
    SpreadAdapter recommAdapter;
    /**
     * The same list object is handed to SpreadAdapter; its size when setupAlarmSettings runs
     * decides whether the recommendation row is visible.
     */
    List<PriorityItem> recommendApps = new ArrayList<>();
    private LinearLayout recommAppLayout;
    NotifyPreferences weatherSettings;
    CalendarPreferences appSettings;
    /**
     * Gates whether onHiddenChanged starts DownLoadManagerService when the fragment is shown.
     */
    boolean downloadEnabled = false;
    SettingReceiver actionReceiver = new SettingReceiver();
    /**
     * Set after registration in onCreateView and cleared in onDestroy, so unregisterReceiver runs
     * at most once per registration; unregistering an unknown receiver throws
     * IllegalArgumentException.
     */
    boolean receiverRegistered = false;
    boolean syncEnabled = true;//同步开关
    /**
     * True from the tap that sends a sync toggle until the listener reports back; while set,
     * further taps only show a toast.
     */
    boolean syncInProgress = false;
    AccountRepository accountManager;
    Account account;
    /**
     * Sends the cloud-sync on/off request when the sync switch is tapped.
     */
    SyncManager cloudSyncManager;
    // 是否显示星期一为一周的第一天，否则是星期天
    boolean mondayFirst = true;
    /**
     * Mirrors NotifyPreferences.isNotifyWeather after initWeatherSwitch runs; the weather listener
     * and refreshSwitches both read it.
     */
    boolean weatherEnabled = true;
    // 45: 检查更新失败, 50: 没有更新, 55: 有新版本
    private Handler messageHandler = new Handler(new Handler.Callback() {

        // The Handler is built in a field initializer without a Looper argument, so it runs on the
        // looper of the thread that creates the fragment; checkUpdate's worker thread posts its
        // result codes here so the toasts are shown on that thread. Returning true marks every
        // message as handled.
        @Override
        public boolean handleMessage(Message msg) {

            try {
                // After the fragment detaches getContext() is null; returning early keeps the
                // getResources call below from throwing.
                if (getContext() == null) {
                    return true;
                }
                switch (msg.what) {
                    case 45:
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(R.string.update_failed),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 50:
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(R.string.no_update),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 55:
                        // A new version does not show a toast; it opens the rating page through
                        // AppUtils.rateApp with the hosting activity.
                        AppUtils.rateApp(getActivity());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    // 更新同步开关状态
    private void updateSyncSwitch() {
        // The sync state is taken from the account only when the account exists and getQqOpenId is
        // non-empty; otherwise it is forced off. Example: no current account, or an empty open id,
        // leads to syncEnabled false and the closed icon.
        if (account != null && !StringUtils.isEmpty(account.getQqOpenId())) {
            syncEnabled = account.getExtension().isSyncEnabled();
        } else {
            syncEnabled = false;
        }
        if (syncEnabled) {
            syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
    }

    // 当前主题显示
    private void updateThemeText() {
        // Theme codes are 1 for dark and 2 for red; 0 and any other value show the default label.
        // showThemeDialog writes these same codes.
        if (appSettings.getThemeType() == 1) {
            themeTypeText.setText("深色主题");
        } else if (appSettings.getThemeType() == 2) {
            themeTypeText.setText("红色主题");
        } else {
            themeTypeText.setText("默认主题");
        }
    }

    // 设置版本号
    private void updateVersionText() {
        TextView textView = rootView.findViewById(R.id.version_text);
        // Prefixes the version name with "V", so a version name of 3.2.1 shows as V3.2.1.
        textView.setText("V" + AppUtils.getVersionName(getActivity()));
    }

    private void saveFirstDay(int firstDay) {
        // Stored in its own preference file, both file and key named "first_day": 0 means Monday
        // first and 1 means Sunday first. commit() writes synchronously, so a getFirstDay call
        // right after sees the new value.
        SharedPreferences setting = getContext().getSharedPreferences("first_day", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("first_day", firstDay);
        editor.commit();
    }

    private void updateProfile() {
        // Reloads the current account from the repository on every call and overwrites the field;
        // the account is dereferenced without a null check, so getCurrentAccount must return an
        // account here.
        this.account = accountManager.getCurrentAccount();
        if (!StringUtils.isEmpty(account.getIconUrl())) {
            //若人物头像为url
            if (account.getIconUrl().contains("http")) {
                com.bumptech.glide.Glide.with(this)
                        .load(account.getIconUrl())
                        .transform(new CircleCropTransform(getActivity()))
                        .placeholder(headPortrait.getDrawable())
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .into(headPortrait);
            } else {
                try {
                    // A value without "http" is treated as the name of a public static field in
                    // R.drawable and read by reflection; for a static field getInt ignores its
                    // argument. An unknown name throws NoSuchFieldException and falls back to the
                    // default avatar.
                    Class c = R.drawable.class;
                    Field field = c.getField(account.getIconUrl());
                    headPortrait.setImageResource(field.getInt(field));
                } catch (Exception e) {
                    headPortrait.setImageResource(R.drawable.account_head_portrait5);
                }
            }
        } else {
            headPortrait.setImageResource(R.drawable.account_head_portrait5);
        }
        // Name fallback order: nickname, then getQqName, then the login-or-register prompt when
        // both are empty.
        if (!StringUtils.isEmpty(this.account.getNickname())) {
            nickName.setText(this.account.getNickname());
        } else {
            String qqName = account.getQqName();
            if (TextUtils.isEmpty(qqName)) {
                nickName.setText(getString(R.string.login_or_reg));
            } else {
                nickName.setText(qqName);
            }
        }
    }

    private void updateWeekFirstDayView() {
        // Both the text and the left or right switch background come from mondayFirst alone, with
        // drawables fetched from the current skin.
        if (mondayFirst) {
            weekDescText.setText("已设置周一为周首日");
            switcherLayout.setBackground(SkinManager.getInstance().getSkinDrawable("button_switch_left", R.drawable.button_switch_left));
        } else {
            weekDescText.setText("已设置周日为周首日");
            switcherLayout.setBackground(SkinManager.getInstance().getSkinDrawable("button_switch_right", R.drawable.button_switch_right));
        }
    }

    // 初始化天气开关
    private void initWeatherSwitch() {
        // The weather row is made visible here, but initViews applies its channel rule afterwards
        // and may hide it again.
        RelativeLayout weatherToTomo = rootView.findViewById(R.id.weather_layout);
        weatherToTomo.setVisibility(View.VISIBLE);
        // Kept final so the click listener below can write the new state back to the same store.
        final NotifyPreferences notifyPreferences = new NotifyPreferences(getContext());
        weatherSwitchIcon = rootView.findViewById(R.id.weather_switch);
        weatherEnabled = notifyPreferences.isNotifyWeather();
        if (weatherEnabled) {
            weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        weatherSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the field, repaints, saves the state twice (the "WEATHER" flag in
                // the LifeInfoPreferences field and the weather setting in NotifyPreferences),
                // then broadcasts so listening components can update the weather display.
                weatherEnabled = !weatherEnabled;
                if (weatherEnabled) {
                    weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                    preferences.setFlag("WEATHER", true);
                } else {
                    weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                    preferences.setFlag("WEATHER", false);
                }
                notifyPreferences.setNotifyWeather(weatherEnabled);
                getActivity().sendBroadcast(new Intent("com.rallevel.calendar.action.notify.show.weather"));
            }
        });
    }

    private void showLoginDialog() {
        // Login prompt: cancel only closes the dialog; the login button opens LoginActivity and
        // then closes it. Tapping outside also cancels.
        final CustomDialog dialog = new CustomDialog(getContext(), R.style.customAlertDialog);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.account_register_dialog_layout, null);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) content.findViewById(R.id.text);
        // The string resource is parsed with Html.fromHtml, so its markup is rendered as formatted
        // text.
        textView.setText(Html.fromHtml(getResources().getString(R.string.account_reg_dialog_text)));
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.login_reg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // Started through the hosting activity, so the result for request code 112 goes to
                // the activity's onActivityResult rather than directly to this fragment.
                getActivity().startActivityForResult(i, 112);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showThemeDialog() {
        final CustomDialog dialog = new CustomDialog(getContext(), R.style.customAlertDialog);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.theme_dialog_layout, null);
        RelativeLayout defaultThemeLayout = content.findViewById(R.id.default_theme);
        RelativeLayout redThemeLayout = content.findViewById(R.id.ted_theme);
        RelativeLayout blackThemeLayout = content.findViewById(R.id.black_theme);
        ImageView defaultThemeImg = content.findViewById(R.id.default_theme_img_sel);
        ImageView redThemeImg = content.findViewById(R.id.ted_theme_img_sel);
        ImageView blackThemeImg = content.findViewById(R.id.black_theme_img_sel);
        TextView defaultThemeText = content.findViewById(R.id.default_theme_text);
        TextView redThemeText = content.findViewById(R.id.red_theme_text);
        TextView blackThemeText = content.findViewById(R.id.black_theme_text);
        // All three markers and labels are reset to the plain look first, so after the switch
        // below exactly one row is highlighted for types 0, 1 and 2, and none for any other value.
        defaultThemeImg.setBackground(null);
        redThemeImg.setBackground(null);
        blackThemeImg.setBackground(null);
        defaultThemeText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
        redThemeText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
        blackThemeText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
        // 初始化按钮状态
        int themeType = appSettings.getThemeType();
        if (themeType == 0) {
            defaultThemeText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            defaultThemeImg.setBackground(SkinManager.getInstance().getSkinDrawable("main_circle_corner", R.drawable.main_circle_corner));
        } else if (themeType == 2) {  //红色主题
            redThemeText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            redThemeImg.setBackground(SkinManager.getInstance().getSkinDrawable("main_circle_corner", R.drawable.main_circle_corner));
        } else if (themeType == 1) {  //深色主题
            blackThemeText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            blackThemeImg.setBackground(SkinManager.getInstance().getSkinDrawable("main_circle_corner", R.drawable.main_circle_corner));
        }
        // 默认主题
        defaultThemeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default theme needs no skin file: resetSkin switches back to the built-in
                // resources.
                dialog.dismiss();
                appSettings.setThemeType(0);
                updateThemeText();
                SkinManager.getInstance().resetSkin();
            }
        });
        // 红色主题
        redThemeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置主题
                appSettings.setThemeType(2);
                updateThemeText();
                dialog.dismiss();
                File skinFile = SkinManager.getInstance().getRedSkinFile(getContext());
                if (skinFile != null && skinFile.exists()) {
                    SkinManager.getInstance().loadSkin(skinFile.getPath());
                }

            }
        });
        // 深色主题
        blackThemeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置主题
                appSettings.setThemeType(1);
                updateThemeText();
                dialog.dismiss();
                File skinFile = SkinManager.getInstance().getBlackSkinFile(getContext());
                if (skinFile != null && skinFile.exists()) {
                    SkinManager.getInstance().loadSkin(skinFile.getPath());
                }
            }
        });
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void refreshAccountData() {
        // When logged in and online, loading goes through a new local repository (shadowing the
        // field) with callbacks that take no action, so this branch does not touch the views; only
        // the other branch calls updateProfile, which reads the locally stored account at once.
        if (AccountRepository.isLoggedIn(getActivity()) && NetworkUtils.isNetworkAvailable(getContext())) {
            AccountRepository accountManager = new AccountRepository(getActivity());
            accountManager.loadAccount(new AccountActionListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onAccountReady(Account account) {

                }

                @Override
                public void onFinish() {

                }

            });
        } else {
            updateProfile();//重新加载数据
        }
    }

    /**
     * Returns 0 when nothing has been saved, so a fresh install starts Monday-first.
     */
    private int getFirstDay() {
        SharedPreferences setting = getContext().getSharedPreferences("first_day", Context.MODE_PRIVATE);
        return setting.getInt("first_day", 0);
    }

    private void loadAccount() {
        // Creates the repository that updateProfile and the sync toggle later use; initViews calls
        // this before updateSyncSwitch, which reads the account loaded here.
        this.accountManager = new AccountRepository(getActivity());
        this.account = accountManager.getCurrentAccount();
        updateProfile();
    }

    // 全天提醒时间
    private void setupAlarmSettings() {
        // Besides initViews, SettingReceiver calls this method again on the alarm-time broadcast;
        // each run re-reads the default time, assigns the preferences field again, attaches new
        // listeners and builds a new recommendation adapter.
        preferences = new LifeInfoPreferences(getContext());
        LinearLayout alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarm_layout);

        View icon = alarmLayout.findViewById(R.id.more_item_top_icon);
        icon.setVisibility(View.GONE);
        TextView alldayText = alarmLayout.findViewById(R.id.more_item_top_text);
        alldayText.setText("全天提醒时间");

        View bottomIcon = alarmLayout.findViewById(R.id.more_item_bottom_icon);
        bottomIcon.setVisibility(View.GONE);
        TextView bottomText = alarmLayout.findViewById(R.id.more_item_bottom_text);
        bottomText.setText("提醒铃声");

        alarmTimeText = alarmLayout.findViewById(R.id.more_item_right_first_text);
        alarmTimeText.setVisibility(View.VISIBLE);
        // This local AlarmPrefs shadows the preferences field only inside this method.
        AlarmPrefs preferences = new AlarmPrefs(getContext());
        // The default time is a count of seconds: 30600 gives 30600 / 3600 = 8 hours and (30600 %
        // 3600) / 60 = 1800 / 60 = 30 minutes; each part goes through
        // TimeFormatter.formatTwoDigits and the two are joined with ":".
        int hour = preferences.getDefaultTime();
        alarmTimeText.setText(TimeFormatter.formatTwoDigits(hour / 3600) + ":" +
                TimeFormatter.formatTwoDigits((hour % 3600) / 60));

        alarmLayout.findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ScheduleAlertSetup.class);
                // Request code 2 goes through the hosting activity; this row's time text is
                // rebuilt when SettingReceiver gets the allDay.alarmTime broadcast or when
                // setAlarmTime is called.
                getActivity().startActivityForResult(i, 2);
                StatService.onEvent(getContext(), "全天日程提醒时间点", "全天日程提醒时间点");
            }
        });

        alarmLayout.findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "设置提醒铃声", "设置提醒铃声");
                // The ringtone page is opened only when external storage reports the state
                // "mounted"; otherwise an OK-only notice is shown and the click ends there.
                if (!Environment.getExternalStorageState().equals("mounted")) {
                    CustomDialog.AlertDialogBuilder b = new CustomDialog.AlertDialogBuilder(getContext());
                    b.setMessage(R.string.qingcharusdkawanchengtixingshezhicaozuo);
                    b.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    b.create().show();
                    return;
                }
                //跳转到设置提醒铃声页面
                Intent intent = new Intent(getActivity(), SetupAlarmRingsActivity.class);
                startActivity(intent);
            }
        });

        // 帮助
        View divider3 = alarmLayout.findViewById(R.id.line_third);
        // The third and fourth rows have their icons and divider hidden; the help row gets a
        // listener but is itself set GONE, and the fourth row's text is blanked.
        divider3.setVisibility(View.GONE);
        View iconThird = alarmLayout.findViewById(R.id.third_item_icon);
        iconThird.setVisibility(View.GONE);
        TextView helpText = (TextView) rootView.findViewById(R.id.third_item_text);
        helpText.setText(getContext().getResources().getString(R.string.help_text));
        RelativeLayout helpLayout = (RelativeLayout) rootView.findViewById(R.id.third_layout);
        helpLayout.setVisibility(View.GONE);
        helpLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HelpActivity.class);
                startActivity(i);
                StatService.onEvent(getContext(), "帮助须知", "帮助须知");
            }
        });
        View divider4 = alarmLayout.findViewById(R.id.line_four);
        divider4.setVisibility(View.GONE);
        View iconFour = alarmLayout.findViewById(R.id.four_item_icon);
        iconFour.setVisibility(View.GONE);
        TextView shareText = (TextView) rootView.findViewById(R.id.four_item_text);
        shareText.setText("");
        RelativeLayout updateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "检查更新", "检查更新");
                // The tap is logged as an event before the network check inside checkUpdate runs.
                checkUpdate();
            }
        });
        recommAppLayout = (LinearLayout) rootView.findViewById(R.id.recomm_app_layout);
        recommAdapter = new SpreadAdapter(getActivity(), recommendApps);
        recommRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Five columns per row; setHasFixedSize tells RecyclerView that adapter changes do not
        // alter its own size.
        recommRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recommRecycler.setHasFixedSize(true);
        recommRecycler.setAdapter(recommAdapter);

        // The list starts empty, and its size is checked only here, so items added later do not
        // show the row unless this method runs again.
        if (recommendApps != null && recommendApps.size() > 0) {
            recommAppLayout.setVisibility(View.VISIBLE);
        } else {
            recommAppLayout.setVisibility(View.GONE);
        }
    }

    // 备份
    private void setupBackups() {
        // Opens BackupsActivity; restoring from a backup is handled separately in setupRecover.
        RelativeLayout backupLayout = (RelativeLayout) rootView.findViewById(R.id.backups_layout);
        backupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击跳转到备份界面
                Intent i = new Intent(getContext(), BackupsActivity.class);
                getActivity().startActivity(i);
            }
        });
    }

    // 评价
    private void setupComment() {
        RelativeLayout commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        // For the "xiaodu" channel the rating row and its divider are hidden; the isEmpty check
        // comes first, so a null channel never reaches equals.
        String channel = AppUtils.getBaiduChannel(getContext());
        if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {//xiaodu渠道
            commentLayout.setVisibility(View.GONE);
            commentLine.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentLine.setVisibility(View.VISIBLE);
        }

        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.rateApp(getContext());
            }
        });
    }

    // 反馈
    private void setupFeedback() {
        // This local variable shadows the bound field of the same name; only the listener is
        // attached here, and initViews sets visibility through the field.
        RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(i);
            }
        });
    }

    // 修改一周第一天设置
    private void setupWeekFirstDay() {
        RelativeLayout viewGroup = (RelativeLayout) rootView.findViewById(R.id.week_first_day_layout);
        // The left and right labels are hidden, so the switch state is shown only by the
        // background drawable chosen in updateWeekFirstDayView.
        TextView label = viewGroup.findViewById(R.id.label);
        label.setText(R.string.calendar_week_first_day);
        switcherLayout = (LinearLayout) viewGroup.findViewById(R.id.switcher);
        leftText = (TextView) switcherLayout.findViewById(R.id.text_left);
        rightText = (TextView) switcherLayout.findViewById(R.id.text_right);
        weekDescText = (TextView) viewGroup.findViewById(R.id.week_desc);
        leftText.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        // A stored 0 means Monday first; any other value means Sunday first.
        if (getFirstDay() == 0) {
            mondayFirst = true;
        } else {
            mondayFirst = false;
        }
        updateWeekFirstDayView();
        switcherLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is flipped and the stored value is rewritten as 1 minus itself: stored
                // 0 becomes 1 (Sunday first) and 1 becomes 0. Both stay in step while the stored
                // value is 0 or 1. The change is then repainted and broadcast with setPackage, so
                // only receivers in this app's package get it.
                mondayFirst = !mondayFirst;
                int first = 1 - getFirstDay();
                saveFirstDay(first);
                updateWeekFirstDayView();
                getContext().sendBroadcast(new Intent("com.rallevel.calendar.action.firstday.change").setPackage(getContext().getPackageName()));
            }
        });
    }

    // 开启/关闭一周日程提醒
    private void setupWeekNotify() {
        // The weekly calendar notice flag lives in the same NotifyPreferences store as the weather
        // setting.
        weekNotifyOn = weatherSettings.isNotifyWeekCalendar();
        weekSwitchIcon = (ImageView) rootView.findViewById(R.id.week_switch);
        if (weekNotifyOn) {
            weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        weekSwitchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                weekNotifyOn = !weekNotifyOn;
                weatherSettings.setNotifyWeekCalendar(weekNotifyOn);
                if (weekNotifyOn) {
                    weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                } else {
                    weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                }
                // The broadcast goes out after the new flag is saved, so any receiver that reads
                // the store sees the new value.
                getActivity().sendBroadcast(new Intent("com.rallevel.calendar.action.SETUP_WEEK_NOTIFICATION"));
            }
        });
    }

    // 隐私协议
    private void setupPrivacy() {
        RelativeLayout privacyButton = (RelativeLayout) rootView.findViewById(R.id.privacy_layout);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query "source=<BaiduMobAd_CHANNEL meta-data>&aidx=43_" is appended directly
                // to UrlConfig's privacy address, so that base address must already end with its
                // own separator.
                String url = UrlConfig.getPrivacyUrl() + "source=" + AppUtils.getMetaDataString(getActivity(), "BaiduMobAd_CHANNEL") + "&aidx=43_";
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", url);
                getActivity().startActivity(i);
            }
        });

        RelativeLayout agreementButton = (RelativeLayout) rootView.findViewById(R.id.agreement_layout);
        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page address is fixed; both rows pass their page to
                // WebViewActivity through the "url" extra.
                String url = "https://www.vendor.example/ddn/userAgreement.html";
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", url);
                getActivity().startActivity(i);
            }
        });

    }

    // 恢复数据
    private void setupRecover() {
        RelativeLayout recoverButton = (RelativeLayout) rootView.findViewById(R.id.recover_layout);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring overwrites the live databases, so it runs only after the user confirms
                // in this dialog.
                final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getContext());
                builder.setTitle("");
                builder.setMessage("恢复数据将覆盖现有数据，请确认在恢复数据之前数据都已经备份好了！");
                builder.setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Backups are read from a fixed folder under the external storage root,
                        // one file per database.
                        String fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
                        //恢复主数据库
                        File backDB = new File(fileUrl + "/日历数据备份与恢复/ddnDatabase");
                        File importFile = getContext().getDatabasePath("ddnDatabase");// 要删除的路径
                        //判断备份数据库是否存在，复制好后才替换原始的主数据库
                        if (backDB.exists() && !FileUtils.replaceWithCopy(backDB, importFile)) {
                            Toast.makeText(getContext(), "恢复失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //恢复生日数据库
                        File birthbackDB = new File(fileUrl + "/日历数据备份与恢复/birthdaydb");
                        File birthimportFile = getContext().getDatabasePath("birthdaydb");// 要删除的路径
                        //判断备份数据库是否存在，复制好后才替换原始的生日数据库
                        if (birthbackDB.exists() && !FileUtils.replaceWithCopy(birthbackDB, birthimportFile)) {
                            Toast.makeText(getContext(), "恢复失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        CustomDialog.AlertDialogBuilder submitbuilder = new CustomDialog.AlertDialogBuilder(getContext());
                        submitbuilder.setTitle("恢复完成");
                        submitbuilder.setMessage("恢复完成后需退出应用重新启动应用。");
                        submitbuilder.setPositiveButton("重启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //重启应用
                                Intent intent = new Intent(getContext(), StartActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                // StartActivity is started in a new task, then the current process
                                // is killed, so the next run opens the databases again from the
                                // replaced files instead of reusing connections opened before the
                                // copy.
                                Process.killProcess(Process.myPid());
                            }
                        });
                        submitbuilder.create().show();
                    }

                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                builder.create().show();
            }
        });
    }

    private void initViews() {
        // Order matters: the stores and sync manager are created first, loadAccount runs before
        // updateSyncSwitch (which reads the account), and the channel rule at the end runs after
        // initWeatherSwitch so its visibility choice wins.
        appSettings = new CalendarPreferences(getContext());
        weatherSettings = new NotifyPreferences(getContext());
        cloudSyncManager = new SyncManager<>(getContext());
        loadAccount();
        updateThemeText();
        setupAlarmSettings();
        setupWeekFirstDay();
        setupWeekNotify();
        initWeatherSwitch();
        setupComment();
        updateVersionText();
        setupFeedback();
        setupPrivacy();
        setupBackups();
        setupRecover();
        setupShowSetting();
        updateSyncSwitch();
        String channel = AppUtils.getBaiduChannel(getContext());
        // For the "xiaodu" channel, About is shown and feedback and weather are hidden; every
        // other channel, including a null or empty one, gets the reverse.
        if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {//xiaodu渠道
            //关于
            aboutLayout.setVisibility(View.VISIBLE);
            //意见反馈
            feedbackLayout.setVisibility(View.GONE);
            //天气
            weatherLayout.setVisibility(View.GONE);
            weatherLine.setVisibility(View.GONE);
        } else {
            aboutLayout.setVisibility(View.GONE);
            feedbackLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.VISIBLE);
            weatherLine.setVisibility(View.VISIBLE);
        }
    }

    // 日历显示设置
    private void setupShowSetting() {
        // Opens CalShowSetting; the row and its divider follow the same "xiaodu" channel rule used
        // elsewhere.
        RelativeLayout showLayout = rootView.findViewById(R.id.show_layout);
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CalShowSetting.class);
                getActivity().startActivity(i);
            }
        });

        FrameLayout line_show = (FrameLayout) rootView.findViewById(R.id.show_line);
        String channel = AppUtils.getBaiduChannel(getActivity());
        if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
            showLayout.setVisibility(View.GONE);
            line_show.setVisibility(View.GONE);
        } else {
            showLayout.setVisibility(View.VISIBLE);
            line_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置全天提醒时间
     *
     * @param text
     */
    public void setAlarmTime(String text) {
        // Does nothing before setupAlarmSettings has created alarmTimeText, or when the text is
        // null or empty, so an empty value never blanks the displayed time.
        if (alarmTimeText != null && !StringUtils.isEmpty(text)) {
            alarmTimeText.setText(text);
        }
    }

    public void refreshSwitches() {
        // Returns early until the views exist. Otherwise it repaints all four switches from the
        // fields without reading the stores, fetching each drawable again from SkinManager so it
        // matches the current skin. weatherSwitchIcon and syncSwitchIcon are set in the same
        // initViews pass as weekSwitchIcon.
        if (rootView == null || weekSwitchIcon == null) {
            return;
        }
        //更新一周第一天视图
        updateWeekFirstDayView();
        // 更新一周提醒
        if (weekNotifyOn) {
            weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            weekSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        // 更新天气
        if (weatherEnabled) {
            weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            weatherSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        // 更新同步开关状态
        if (syncEnabled) {
            syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
    }

    /**
     * 检查更新
     */
    @SuppressWarnings("deprecation")
    protected void checkUpdate() {
        // With no network the check stops at a toast, and no thread is started.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {//网络不可用
            Toast.makeText(getContext(), "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {//开启一个线程

            @Override
            public void run() {
                try {
                    boolean updateFlag = false;
                    Map<String, String> queryParmas = new HashMap<String, String>();
                    queryParmas.put("aidx", "43_");
                    // getContext() and getActivity() are called on the worker thread; if the
                    // fragment has detached, the resulting exception is caught and reported as
                    // code 45, which the handler then drops because the context is null.
                    queryParmas.put("apkname", getContext().getPackageName());
                    queryParmas.put("currentversion", String.valueOf(AppUtils.getVersionCode(getActivity())));
                    // The parameters are sent as a form post. Outcomes: "isUpdate" equal to 1
                    // sends 55; any other value, including a missing key (optInt returns 0), sends
                    // 50; a null or empty response, or any exception, sends 45.
                    String response = HttpRequester.postForm("https://www.vendor.example/ddn_app/AppUpdate?", queryParmas);
                    if (response != null && !response.equals("")) {
                        JSONObject obj = new JSONObject(response);
                        int state = obj.optInt("isUpdate");//获得isUpdate值用以比较
                        if (state == 1) {
                            updateFlag = true;//并添加标志位为true
                        }
                        if (updateFlag) {
                            messageHandler.sendEmptyMessage(55);
                        } else {
                            messageHandler.sendEmptyMessage(50);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(45);
                    }
                } catch (Exception e) {
                    messageHandler.sendEmptyMessage(45);
                    e.printStackTrace();
                }
            }

        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 编辑个人信息返回
        if (requestCode == 113 && resultCode == Activity.RESULT_OK) {
            updateProfile();
        }
    }

    /**
     * ButterKnife routes clicks on the listed ids to this method after bind in onCreateView.
     */
    @OnClick({R.id.user_edit_layout, R.id.sys_switch, R.id.theme_item,
            R.id.about_layout, R.id.record_number_text, R.id.third_party_info_layout,
            R.id.personal_infor_layout})
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.sys_switch:// 同步开关
                // Not logged in shows the login dialog, and no network shows a toast; only a
                // logged-in, online tap reaches the sync request.
                if (AccountRepository.isLoggedIn(getContext())) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (syncInProgress) {
                            ToastUtils.show3(getContext(), "正在同步开关");
                            return;
                        }
                        syncInProgress = true;
                        // The field flips before the server answers. onToggle then replaces it
                        // with the confirmed state, stores it in the account extension, saves the
                        // account and repaints. onDismiss flips it back. Example: off, tap,
                        // syncEnabled becomes true; on failure onDismiss sets false again, and the
                        // icon never changed.
                        syncEnabled = !syncEnabled;
                        cloudSyncManager.pushSynSwitch(syncEnabled, new ToggleResultListener() {
                            @Override
                            public void onToggle(boolean openState) {
                                syncInProgress = false;
                                syncEnabled = openState;
                                account.getExtension().setSyncEnabled(syncEnabled);
                                accountManager.saveAccount(account);
                                if (syncEnabled) {
                                    syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                                    ToastUtils.show3(getContext(), "云同步已开启");
                                    // A start-sync broadcast is sent only when sync turns on;
                                    // turning it off only repaints and shows a toast.
                                    getActivity().sendBroadcast(new Intent("com.rallevel.calendar.start.synstate"));
                                } else {
                                    syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                                    ToastUtils.show3(getContext(), "云同步已关闭");
                                }
                            }

                            @Override
                            public void onDismiss() {
                                syncInProgress = false;
                                syncEnabled = !syncEnabled;
                                ToastUtils.show3(getContext(), "云同步设置失败");
                            }

                        });

                    } else {
                        ToastUtils.show3(getContext(), "请检查网络状态");
                    }

                } else {
                    showLoginDialog();
                }
                break;
            case R.id.user_edit_layout:// 帐号头像
                if (AccountRepository.isLoggedIn(getActivity())) {
                    i = new Intent(getActivity(), MemberInfoActivity.class);
                    getActivity().startActivityForResult(i, 113);
                    getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                } else {
                    // While logged out, the first tap with the register-dialog flag set shows the
                    // dialog once and clears the flag; every later tap goes straight to
                    // LoginActivity.
                    if (appSettings.isAccountRegisterDialog()) {
                        appSettings.setAccountRegisterDialog(false);
                        showLoginDialog();
                    } else {
                        i = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivityForResult(i, 112);
                        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                    }
                }
                break;
            case R.id.about_layout://"关于"
                i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
                break;
            // 点击备案号
            case R.id.record_number_text:
                i = new Intent(getActivity(), WebViewActivity.class);
                // Tapping the record number opens a fixed public page in WebViewActivity through
                // the "url" extra.
                i.putExtra("url", "https://beian.miit.gov.cn/");
                getActivity().startActivity(i);
                break;
            case R.id.theme_item://主题
                showThemeDialog();
                break;
            case R.id.third_party_info_layout:
                // Built the same way as the privacy link: UrlConfig base, then the channel
                // meta-data and the fixed aidx value appended directly.
                String splJumpPramas = "source=" + AppUtils.getMetaDataString(getActivity(), "BaiduMobAd_CHANNEL") + "&aidx=43_";
                String thirdURL = UrlConfig.getPartnersInfoUrl() + splJumpPramas;
                i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", thirdURL);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.personal_infor_layout:
                // Same pattern for the personal-information page, with the channel read from the
                // BaiduMobAd_CHANNEL meta-data.
                String channelReal = AppUtils.getMetaDataString(getActivity(), "BaiduMobAd_CHANNEL");
                String plJumpPramas = UrlConfig.getPersonalInfoCollectUrl() + "source=" + channelReal + "&aidx=43_";
                i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", plJumpPramas);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is detached from its old parent and returned, because
        // adding a view that still has a parent throws IllegalStateException; so initViews and
        // receiver registration run only on the first call.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.setting_frament_layout, container, false);
        ButterKnife.bind(this, rootView);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.action.update.allDay.alarmTime");//全天日程提醒时间点->广播
        filter.addAction("doudou.action.account.info.success");//头像编辑
        filter.addAction("doudou.action.account.logout");//登陆和注销
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("com.rallevel.calendar.update.synstate");
        // Registration goes through AppUtils on the activity, and onDestroy unregisters from that
        // same activity.
        AppUtils.registerAppReceiver(getActivity(), actionReceiver, filter);
        receiverRegistered = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the download service if onHiddenChanged ever started it.
        if (downloadServiceIntent != null) {
            getContext().stopService(downloadServiceIntent);
        }
        if (actionReceiver != null && receiverRegistered) {
            getActivity().unregisterReceiver(actionReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Starts the service only when the fragment becomes visible with downloads enabled and no
        // intent created yet. From API 26, startForegroundService lets the app start it even from
        // the background, and the service must then call startForeground. Hiding the fragment, or
        // having downloads disabled, stops an existing service.
        if (!hidden && downloadEnabled) {
            if (downloadServiceIntent == null) {
                downloadServiceIntent = new Intent(getContext(), DownLoadManagerService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    getContext().startForegroundService(downloadServiceIntent);
                } else {
                    getContext().startService(downloadServiceIntent);
                }
            }
        } else if (downloadServiceIntent != null) {
            getContext().stopService(downloadServiceIntent);
        }
    }

    /**
     * An inner class, so it can reach the fragment's fields and views; it is registered in
     * onCreateView and unregistered in onDestroy.
     */
    class SettingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rallevel.calendar.action.update.allDay.alarmTime")) {
                // Rebuilds the whole alarm section, which re-reads the default time from
                // AlarmPrefs.
                setupAlarmSettings();//全天日程提醒时间
            } else if ("doudou.action.account.info.success".equals(intent.getAction())) {//account_info_success
                updateProfile();//更新图像和名称
            } else if ("doudou.action.account.login.success".equals(intent.getAction())//登陆成功
                    || "doudou.action.account.logout".equals(intent.getAction())) {//退出成功

                // Login and logout both reload the account and set the has-account flag to true.
                refreshAccountData();
                appSettings.setHasAccount(true);
                //退出成功，关闭同步开关
                if ("doudou.action.account.logout".equals(intent.getAction())) {
                    syncEnabled = false;
                    syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                }
            } else if (action.equals("com.rallevel.calendar.update.synstate")) {
                if (syncSwitchIcon != null) {
                    // The "isSwitch" extra defaults to the current value, so a broadcast without
                    // it repaints without changing the state; the null check skips the update
                    // while the view isn't bound.
                    boolean b = intent.getBooleanExtra("isSwitch", syncEnabled);
                    syncEnabled = b;
                    if (syncEnabled) {
                        syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                    } else {
                        syncSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                    }
                }
            }
        }

    }

}
