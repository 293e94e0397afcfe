/*
 * Runs the app's start screen. On first use it shows the agreement dialog; on later runs it posts
 * an encrypted request for splash settings. The response callback stores flags, a decrypted AES
 * key and one randomly picked AppConfig in BaseApplication, then messages the handler. Message 13
 * shows the splash, 238 opens MainTab, and 79 ticks the skip countdown once a second. Taps on the
 * splash go to onRecommendClicked, which acts on the config's operation type. isNeedJump sends a
 * user who returns from another screen straight to MainTab.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.ApiConfig;
import com.rallevel.calendar.config.AppConfig;
import com.rallevel.calendar.config.HttpPostTask;
import com.rallevel.calendar.config.UrlConfig;
import com.rallevel.calendar.services.DownLoadManagerService;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AdRequestHelper;
import com.rallevel.calendar.account.crypto.AesUtils;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.account.crypto.RsaUtils;
import com.rallevel.calendar.utils.VisitorDialogs;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.entities.BaseApplication;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class StartActivity extends BaseSkinActivity {

    /**
     * StartActivity_ViewBinding fills these three views and routes their clicks to onClick when
     * ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.frameLayout)
    ViewGroup frameLayout;
    @BindView(R.id.time_view)
    TextView timeView;
    @BindView(R.id.detail_bt)
    ImageView detailBt;
    WeatherPrefs weatherHelper;
    /**
     * Read from the 'backups' intent extra and passed on to MainTab unchanged by openMainTab.
     */
    boolean fromBackup = false;
    /**
     * Set from the RSA-decrypted 'aesKey' field of the config response. parseRecommendApps needs
     * it to decrypt eventUrl and redirectUrl, so it must be assigned before that parse.
     */
    String aesKey = "";
    /**
     * Set only in onCreate. While true, onStop leaves isNeedJump alone, so leaving and coming back
     * does not jump to MainTab.
     */
    boolean agreementShown = false;
    /**
     * Remaining splash time in milliseconds. Each 79 tick subtracts 1000, and updateSkipText shows
     * the result rounded to seconds.
     */
    long backCount = 5000;
    /**
     * Set by onStop when the screen leaves view. onResume then opens MainTab, and a countdown tick
     * that arrives meanwhile only cancels itself.
     */
    private boolean isNeedJump = false;
    /**
     * While true (the default), taps on the bare image area are ignored. The response's
     * extra.splashClickArea can change it.
     */
    boolean splashLink = true;
    int splashStatus;
    CalendarPreferences appPrefs;
    
    @OnClick
    protected void onClick(View view) {
        // Click target for the three bound views.
        switch (view.getId()) {
            case R.id.frameLayout:
                //空白位置是否可点
                if (splashLink){
                    return;
                }
                onRecommendClicked();
                break;
            case R.id.detail_bt:
                onRecommendClicked();
                break;
            case R.id.time_view:
                // Cancelling the pending tick first keeps the countdown from also calling
                // openMainTab.
                handler.removeMessages(79);
                openMainTab();
                break;
            default:
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so every message here is handled on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 13) {
                //展示splash
                AppConfig config = BaseApplication.appConfig;
                // Message 13 is sent only after a config was stored, but a later loadSplashConfig
                // call clears it. A null config therefore falls through to MainTab.
                if (config != null) {
                    showSplash(frameLayout, config);
                } else {
                    openMainTab();
                }
            } else if (msg.what == 238) {
                openMainTab();
            } else if (msg.what == 79) {

                if (isNeedJump) {
                    //不跳
                    handler.removeMessages(79);
                } else {
                    // Trace from 5000: the first tick leaves 4000 and reschedules, and so do the
                    // ticks that leave 3000, 2000 and 1000. The tick that leaves 0 shows 0 and
                    // opens MainTab, about five seconds after the splash appeared.
                    backCount = backCount - 1000;
                    if (backCount >= 0) {
                        updateSkipText(backCount);
                        if (backCount < 1000) {
                            handler.removeMessages(79);
                            openMainTab();
                        } else {
                            handler.sendEmptyMessageDelayed(79, 1000);
                        }
                    } else
                        openMainTab();
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later the layout is drawn under a transparent status bar, so the splash
        // covers the whole screen.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.start_activity_layout);
        ButterKnife.bind(this);
        weatherHelper = new WeatherPrefs(this);
        // Cleared before any config request. The response may set it again from 'preps'.
        BaseApplication.appFlags = 0;
        if (getIntent().hasExtra("backups"))
            fromBackup = getIntent().getBooleanExtra("backups", false);
        appPrefs=new CalendarPreferences(this);
        // On first run both list flags are cleared and the config request waits for the dialog's
        // OK button. On later runs, a still-pending initial flag is turned into
        // setAllowAppList(true) once, and the splash config is requested at once.
        if (appPrefs.isShowAgreement()) {
            agreementShown = true;
            weatherHelper.setInitAllowAppList(false);
            weatherHelper.setAllowAppList(false);
            showAgreementDialog(StartActivity.this);
        } else {
            if (weatherHelper.isInitAllowAppList()){
                weatherHelper.setInitAllowAppList(false);
                weatherHelper.setAllowAppList(true);
            }
            agreementShown=false;
            loadSplashConfig(false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before leaving, so this jump happens once per return.
        if (isNeedJump) {
            isNeedJump = false;
            openMainTab();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as opening an ad page or going home, marks that the next resume should go
        // to MainTab instead of resuming the countdown.
        if (!agreementShown)
            isNeedJump = true;
    }

    /**
     * The dialog can be closed only with OK or cancel. Three text links open WebViewActivity with
     * the agreement page, the privacy page and the third-party page; the last two add the channel
     * meta-data as 'source'.
     */
    private void showAgreementDialog(final Context context) {
        final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View textEntryView = inflater.inflate(R.layout.agreement_dialog_layout, null);
        dialog.setContentView(textEntryView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView agreementText = textEntryView.findViewById(R.id.agreement_text);
        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "https://www.calendar-app.example/user-agreement.html");
                context.startActivity(intent);
            }
        });

        TextView secretTxt = textEntryView.findViewById(R.id.secret_text);
        secretTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String channel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
                String secretUrl = UrlConfig.getPrivacyUrl() + "source=" + channel + "&aidx=43_";
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", secretUrl);
                context.startActivity(intent);
            }
        });
        TextView partnerTxt = textEntryView.findViewById(R.id.third_party_text);
        partnerTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String channel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
                String thirdPartyUrl = UrlConfig.getPartnersInfoUrl() + "source=" + channel + "&aidx=43_";
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", thirdPartyUrl);
                context.startActivity(intent);

            }
        });
        TextView okBt = textEntryView.findViewById(R.id.dialog_ok);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设为关闭游客模式
                appPrefs.setVisitorMode(false);
                appPrefs.setShowAgreement(false);
                dialog.dismiss();
                //同意协议后初始化应用
                BaseApplication.getInstance().onCreate();
                loadSplashConfig(true);
            }
        });
        TextView cancelBt = textEntryView.findViewById(R.id.dialog_cancel);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the app, except for one channel value, which is offered visitor
                // mode instead.
                dialog.dismiss();
                String baiduChannel = AppUtils.getBaiduChannel(StartActivity.this);
                if("samsung".equals(baiduChannel)){
                    VisitorDialogs.showVisitorModeDialog(StartActivity.this);
                }else{
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the plain query and RSA-encrypts it as a whole, returning 'data=' plus the cipher
     * text. The pre-encryption form is like 'aidx=43_&source=ch&currentversion=12&apkname=pkg'.
     * IMEI, MAC and the extra API parameters are appended only when visitor mode is off.
     */
    private String buildRequestData(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("aidx=43_");
        sb.append("&source=");
        sb.append(AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL"));
        sb.append("&currentversion=");
        sb.append(AppUtils.getVersionCode(context));
        sb.append("&apkname=");
        sb.append(context.getPackageName());
        if (!appPrefs.isVisitorMode()) {
            sb.append("&imei=");
            sb.append(AppUtils.getImei(context));
            sb.append("&mac=");
            sb.append(AppUtils.getMacAddress());
            sb.append(AppUtils.getApiParams(context));
        }
        return "data=" + AppUtils.encryptWithRsa(sb.toString());
    }

    //下载推荐应用
    boolean downloadServiceStarted = false;

    /**
     * Downloads appConfig.apkUrl unless findApkPath already finds a local APK for it. noClick is
     * true for the automatic start from SplashShowTask and false for a tap. With noClick true,
     * this method also moves on to MainTab, and if the APK exists it passes the path as
     * installApkUrl. For a tap with an existing APK it does nothing, since onRecommendClicked
     * passes the path itself.
     */
    final void downloadRecommendedApp(final boolean noClick) {
        final AppConfig appConfig = BaseApplication.appConfig;
        if (appConfig != null && !StringUtils.isEmpty(appConfig.apkUrl)) {
            String installedAppUrl = DownLoadManagerService.findApkPath(this, BaseApplication.appConfig.apkUrl);
            if (TextUtils.isEmpty(installedAppUrl)) {
                BaseApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Starts DownLoadManagerService at most once per activity, as a foreground
                        // service on API 26 and later. The 700 ms sleep, on the pool thread rather
                        // than the UI thread, gives the service time to start before the broadcast
                        // below.
                        if (!downloadServiceStarted
                                && !AppUtils.isServiceRunning(StartActivity.this, DownLoadManagerService.class.getName())) {
                            Intent intent = new Intent(StartActivity.this, DownLoadManagerService.class);
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                            downloadServiceStarted = true;
                            try {
                                //等待下载服务初始化
                                Thread.sleep(700);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(StartActivity.this, "开始下载应用", Toast.LENGTH_LONG).show();
                            }
                        });
                        // The request reaches the service as a broadcast limited to this package.
                        // autoDownload carries noClick, and eventUrl carries the decrypted event
                        // address.
                        Intent intent = new Intent("com.rallevel.calendar.download");
                        intent.putExtra("downloadUrl", BaseApplication.appConfig.apkUrl);
                        intent.putExtra("eventUrl", BaseApplication.appConfig.eventUrl);
                        intent.putExtra("new", "yes");
                        intent.putExtra("autoDownload", noClick);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        // For an automatic start the splash ends here. For a tap,
                        // onRecommendClicked has already started MainTab.
                        if (noClick) {
                            openMainTab();
                        }
                    }
                });
            } else {
                if (noClick) {
                    Intent intent = new Intent(this, MainTab.class);
                    intent.putExtra("installApkUrl", installedAppUrl);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                }
            }
        }
    }

    /**
     * Shared exit to MainTab. finish removes the start screen from the back stack.
     */
    private void openMainTab() {
        Intent intent = new Intent(this, MainTab.class);
        intent.putExtra("backups", fromBackup);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    //推荐内容点击处理
    private void onRecommendClicked() {
        // Acts on the splash by operation type. Type 1 downloads or installs the APK through
        // MainTab, type 3 opens the app market for apkName, type 0 does nothing, and any other
        // type opens redirectUrl in WebViewActivity. Each acting branch stops the countdown and
        // reports 'cli' when the events string contains it.
        AppConfig appConfig = BaseApplication.appConfig;
        if (appConfig != null) {
            if (appConfig.operationType == 1) {
                //下载apk
                handler.removeMessages(79);
                if (BaseApplication.appConfig.events.contains("cli")) {
                    AdRequestHelper.reportEventAsync(StartActivity.this, "cli", BaseApplication.appConfig.eventUrl, System.currentTimeMillis(), 0);
                }
                String installedAppUrl = DownLoadManagerService.findApkPath(StartActivity.this, BaseApplication.appConfig.apkUrl);
                Intent intent = new Intent(this, MainTab.class);
                // With no local APK, the download starts with noClick false, so MainTab receives
                // url, title and downTime. Otherwise MainTab receives the APK path to install.
                if (TextUtils.isEmpty(installedAppUrl)) {
                    downloadRecommendedApp(false);
                    intent.putExtra("downTime", System.currentTimeMillis());
                    intent.putExtra("url", BaseApplication.appConfig.apkUrl);
                    intent.putExtra("title", BaseApplication.appConfig.title);
                } else {
                    intent.putExtra("installApkUrl", installedAppUrl);
                    intent.putExtra("title", BaseApplication.appConfig.title);
                }
                startActivity(intent);
                finish();
            } else if (appConfig.operationType == 3) {
                // The market and web branches do not finish this screen. onStop and onResume then
                // open MainTab when the user comes back.
                if (!StringUtils.isEmpty(appConfig.apkName)) {
                    if (BaseApplication.appConfig.events.contains("cli")) {
                        AdRequestHelper.reportEventAsync(StartActivity.this, "cli", BaseApplication.appConfig.eventUrl, System.currentTimeMillis(), 0);
                    }
                    handler.removeMessages(79);
                    AppUtils.openAppMarket(StartActivity.this, BaseApplication.appConfig.apkName);
                }
            } else if (appConfig.operationType == 0) {
                //仅展示
            } else {
                if (!StringUtils.isEmpty(appConfig.redirectUrl)) {
                    handler.removeMessages(79);
                    if (BaseApplication.appConfig.events.contains("cli")) {
                        AdRequestHelper.reportEventAsync(StartActivity.this, "cli", BaseApplication.appConfig.eventUrl, System.currentTimeMillis(), 0);
                    }
                    Intent intent = new Intent(StartActivity.this, WebViewActivity.class);
                    intent.putExtra("url", BaseApplication.appConfig.redirectUrl);
                    intent.putExtra("titleColor", SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Clears earlier flags and config, then posts the encrypted request on a new cached thread
     * pool. Every outcome ends in one handler message. Message 13 is sent only when
     * isWantOpenMainTab is false, is_splash is 1 and a recommended app was parsed; failure, an
     * empty reply, a JSON error and every other case send 238.
     */
    private void loadSplashConfig(final boolean isWantOpenMainTab) {
        BaseApplication.appFlags = 0;
        BaseApplication.appConfig = null;
        new HttpPostTask(this, new HttpPostTask.Callback() {
            @Override
            public void onFailure() {
                handler.sendEmptyMessage(238);
            }

            @Override
            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("preps")) {
                            BaseApplication.appFlags = jsonObject.optInt("preps");
                        }
                        //解密aesKey
                        if (jsonObject.has("aesKey")) {
                            // If 'aesKey' is missing, the earlier value is kept. Decryption in
                            // parseRecommendApps is skipped while the key is empty.
                            aesKey = RsaUtils.decryptString(jsonObject.optString("aesKey"));
                        }
                        
                        if (jsonObject.has("extra")) {
                            JSONObject extra = jsonObject.getJSONObject("extra");
                            if (extra.has("splashClickArea")) {
                                // getBoolean throws on a non-boolean value; the catch below then
                                // ends in message 238.
                                splashLink = extra.getBoolean("splashClickArea");
                            }
                        }
                        if (jsonObject.optInt("is_splash") == 1) {
                            if (jsonObject.has("splashStatus")) {
                                splashStatus = jsonObject.optInt("splashStatus");
                            }
                            //显示推荐活动
                            if (jsonObject.optInt("is_recomapp") == 1) {
                                BaseApplication.appConfig = parseRecommendApps(jsonObject.optJSONArray("recomApps"));
                            }
                            // A config can be stored without being shown. With isWantOpenMainTab
                            // true it stays in BaseApplication while the app goes to MainTab.
                            if (!isWantOpenMainTab && BaseApplication.appConfig != null) {
                                handler.sendEmptyMessage(13);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(238);
            }
        }, true).executeOnExecutor(Executors.newCachedThreadPool(), ApiConfig.getDoWhatUrl(), buildRequestData(this));
    }

    /**
     * Builds an AppConfig for each non-null object in recomApps and returns one of them at random,
     * or null when there is none. Missing operationType, autoRate and events keep AppConfig's
     * defaults, and missing string fields become empty strings through optString.
     */
    private AppConfig parseRecommendApps(JSONArray jsonArray) {
        List<AppConfig> recommendApps = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    AppConfig appConfig = new AppConfig();
                    if (jsonObject.has("operationType")) {
                        appConfig.operationType = jsonObject.optInt("operationType");
                    }
                    appConfig.apkName = jsonObject.optString("apkname");
                    appConfig.title = jsonObject.optString("title");
                    appConfig.imgUrl = jsonObject.optString("imgUrl");
                    appConfig.apkUrl = jsonObject.optString("apkUrl");
                    if (jsonObject.has("autoRate")) {
                        appConfig.autoRate = jsonObject.optInt("autoRate");
                    }
                    if (jsonObject.has("events")) {
                        appConfig.events = jsonObject.optString("events");
                    }
                    if (jsonObject.has("eventUrl")) {
                        String eventUrl = jsonObject.optString("eventUrl");
                        // eventUrl and redirectUrl arrive AES-encrypted and stay at their defaults
                        // when the value or the key is empty.
                        if (!StringUtils.isEmpty(eventUrl) && !StringUtils.isEmpty(aesKey)) {
                            appConfig.eventUrl = AesUtils.decrypt(eventUrl, aesKey);
                        }
                    }

                    if (jsonObject.has("redirectAutoRate")) {
                        jsonObject.optInt("redirectAutoRate");
                    }

                    if (jsonObject.has("redirectUrl")) {
                        String redirectUrl = jsonObject.optString("redirectUrl");
                        if (!StringUtils.isEmpty(redirectUrl) && !StringUtils.isEmpty(aesKey)) {
                            appConfig.redirectUrl = AesUtils.decrypt(redirectUrl, aesKey);
                        }
                    }
                    recommendApps.add(appConfig);
                }
            }
        }
        int appCount = recommendApps.size();
        if (appCount > 0) {
            // nextInt(appCount) gives 0 to appCount-1, so with three entries each is picked with
            // chance one in three.
            return recommendApps.get(new Random().nextInt(appCount));
        }
        return null;
    }

    //展示splash
    private void showSplash(ViewGroup container, AppConfig appConfig) {
        // ImageLoadTask fetches the image on a new thread. With no image URL, the app moves on to
        // MainTab after 300 ms.
        if (appConfig != null && !StringUtils.isEmpty(appConfig.imgUrl)) {
            new Thread(new ImageLoadTask(this, appConfig, container)).start();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMainTab();
                }
            }, 300);
        }
    }

    public void updateSkipText(long backCount) {
        // Rounds to the nearest second: 4000 ms shows 4, and 1500 ms would show 2.
        timeView.setText(String.format(Locale.CHINA, "跳过 %d", Math.round(backCount / 1000f)));
    }
}
