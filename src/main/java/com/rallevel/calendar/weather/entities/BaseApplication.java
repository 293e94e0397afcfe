/*
 * Sets up process-wide state for the app. attachBaseContext installs MultiDex, then onCreate
 * publishes the instance and application context through static getters, reads the debuggable
 * flag, initialises SkinManager and registers an account listener that keeps the static loggedOut
 * flag in step with login and logout. Other code reads and writes the public static fields
 * directly, so they are shared mutable state with no locking. getInstance and getAppContext return
 * null until onCreate has run.
 */
package com.rallevel.calendar.weather.entities;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.rallevel.calendar.accounts.entities.AccountManager;
import com.rallevel.calendar.config.AppConfig;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.base.SkinManager;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Context appContext;
    public static AppConfig appConfig;
    public static int appFlags;
    /**
     * This is a single worker thread with a queue of 20. While one task runs and 20 wait, a 22nd
     * submitted task is dropped silently by DiscardPolicy, and the caller gets no exception.
     */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1,
            100L, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(20),
            new ThreadPoolExecutor.DiscardPolicy());
    public static boolean debuggable = true;
    public static boolean isTestMode = false;
    public static List<PackageInfo> installedPackages = null;

    public static String channel = "";

    public static String userId = "";

    public static String deviceId = "";

    public static boolean loggedOut = false;

    /**
     * Returns the string stored under key in the manifest's application meta-data. It returns null
     * when the context is null, the key is empty, or the package manager, application info or
     * meta-data bundle is missing. It also returns null when the package is not found or the value
     * under key is not a string.
     */
    public static String readMetaData(Context context, String key) {
        try {
            if (context == null) {
                return null;
            }
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }

            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return null;
            }
            if (applicationInfo.metaData == null) {
                return null;
            }

            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    CalendarPreferences settings;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Copies the FLAG_DEBUGGABLE bit of the application info into the static debuggable field. If
     * reading it throws, the field keeps its earlier value, which starts as true.
     */
    private boolean checkDebuggable(Context context) {
        try {
            boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            debuggable = debug;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that everything running afterwards can load classes
        // from secondary dex files.
        MultiDex.install(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached from the calls below can already use getAppContext and
        // getInstance.
        appContext = getApplicationContext();
        new Handler();
        instance = this;



        checkDebuggable(appContext);

        //skin
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().updateSkinFiles(this);


        if(settings == null){
            settings = new CalendarPreferences(this);
        }
        // The native library is loaded only when isShowAgreement is false and visitor mode is off.
        if(!settings.isShowAgreement()){
            if(!settings.isVisitorMode()){
                System.loadLibrary("msaoaidsec");
            }
        }

        AccountManager.init(this);
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager != null) {
            // The listener is attached only when accountManager is non-null and isShowAgreement is
            // false. Without it, loggedOut keeps its last value.
            if(!settings.isShowAgreement()){
                accountManager.setAccountListener(new AccountManager.AccountListener() {
                    @Override
                    public void onLogin() {
                        BaseApplication.loggedOut = false;
                    }

                    @Override
                    public void onLogout() {
                        BaseApplication.loggedOut = true;
                    }
                });
            }
        }
    }

}
