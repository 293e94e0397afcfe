package com.rallevel.calendar.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.weather.entities.BaseApplication;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 常用工具类
 */
public class AppUtils {

    /**
     * Lowercased once when the class loads. openAppMarket compares it with exact equals, while
     * getMarketPackage uses contains, so a manufacturer string that only contains a vendor name
     * skips the dedicated branches but can still get a store package.
     */
    public final static String manufacturer = Build.MANUFACTURER.toLowerCase();
    /**
     * Created on the first getContentHeight call, from whatever context that call passes, and
     * reused by every later call.
     */
    static CalendarPreferences navBarHelper;


    /**
     * Opens the store page for this app's own package, through the same manufacturer dispatch as
     * openAppMarket.
     */
    public static void rateApp(final Context context) {
        openAppMarket(context, context.getPackageName());
    }


    /**
     * 进入应用市场评分
     *
     * @param context
     * @param pkgName 当前应用包名（当没有适合的市场时，进入市场详情页）
     */
    public static void openAppMarket(Context context, String pkgName) {
        // Three manufacturers get their own intents, and each of those falls back on its own
        // terms. Every other device asks getMarketPackage for a store package, and an empty answer
        // makes openMarketForPackage use the generic market URI.
        if (manufacturer.equals("samsung")) {
            openSamsungAppDetail(context, pkgName);
        } else if (manufacturer.equals("huawei")) {
            openHuaweiAppDetail(context, pkgName, "com.huawei.appmarket", "com.huawei.appmarket.intent.action.AppDetail");
        } else if (manufacturer.equals("honor")) {
            openHonorMarket(context, pkgName);
        } else {
            String market = getMarketPackage();
            openMarketForPackage(context, pkgName, market);
        }
    }

    public static  void openHonorMarket(Context context, String appPackage) {
      try{
          Uri uri = Uri.parse("honormarket://search?id=" + appPackage);
          if (getHonorMarketVersionCode(context) >= 160036301) {
              uri = Uri.parse("market://comment?id=" + appPackage);
          }
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
      }catch (Exception e){
          e.printStackTrace();
          openMarketDetails(context,appPackage);
      }

    }

    /**
     * Sends the given action only to the package in mPkgName, with the target app in the
     * APP_PACKAGENAME extra. There is no NEW_TASK flag, so the platform's error for a non-Activity
     * context is caught by the general catch and handled as a fallback to openMarketDetails.
     */
    public static void openHuaweiAppDetail(Context context, String mAppPackage, String mPkgName, String action) {
        Intent startMainActivity;
        try {
            startMainActivity = new Intent(action);
            startMainActivity.setPackage(mPkgName);
            startMainActivity.putExtra("APP_PACKAGENAME", mAppPackage);
            context.startActivity(startMainActivity);
        } catch (Exception e) {
            openMarketDetails(context,mAppPackage);
        }

    }

    /**
     * Opens the vendor's store page as a web URL. Unlike the other store paths, there is no
     * fallback: only ActivityNotFoundException is caught and logged.
     */
    public static void openSamsungAppDetail(Context context, String mAppPackage) {
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + mAppPackage);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openInBrowser(Context context, String url) {
        Intent browseIntent = new Intent();
        browseIntent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        browseIntent.setData(uri);
        // resolveActivity returns null when no installed app can view the URI. That case shows a
        // toast instead of throwing ActivityNotFoundException from startActivity.
        ComponentName resolveInfo = browseIntent.resolveActivity(context.getPackageManager());
        //有浏览器
        if (resolveInfo != null) {
            context.startActivity(Intent.createChooser(browseIntent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's system settings page, where the widget configure screens send the user to
     * allow auto-start and background running.
     */
    public static void openAppSettings(Activity activity) {
        // The package: URI selects this app's own details page. If no settings activity handles
        // it, the exception is swallowed and nothing happens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * 设置状态栏颜色（Android 5.0）
     */
    public static void setStatusBarColor(Activity activity, int color) {
        //改变状态栏的颜色
        Window window = activity.getWindow();
        // From API 21 the status bar is painted by setStatusBarColor, which only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent flags are cleared.
        // LAYOUT_FULLSCREEN lets the content extend under the bar, and setFitsSystemWindows on the
        // first content child pads it back below. On API 19–20 there is no colour API, so the bar
        // is made translucent and a coloured view of status-bar height is added to the content
        // frame.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {//4.4及以上
            //4.4 全透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The content frame is the window's content FrameLayout. The added view goes last, so
            // it draws over the top of the existing child. Each call adds another such view, so
            // call this once per activity.
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
            //在顶部添加一个状态栏高度的view
            View statusBarView = new View(activity);
            // If getStatusBarHeight cannot read the height, it returns 0 and the added view has no
            // height.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView);
        }
    }

    /**
     * 设置状态栏颜色和图标颜色（Android 5.0）
     */
    public static void setStatusBarColorWithIcons(Activity activity, int color, boolean isDark) {
        //改变状态栏的颜色
        Window window = activity.getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons, but the platform honours it only
            // from API 23. On API 21–22 only the bar colour changes. The dark branch sets no
            // LAYOUT_STABLE flag. Unlike setStatusBarColor, this method leaves
            // FLAG_TRANSLUCENT_NAVIGATION as it is.
            if (isDark) {//状态栏字体颜色为暗色
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {//4.4及以上
            //4.4 全透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
            //在顶部添加一个状态栏高度的view
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView);
        }
    }


    /**
     * Same colour and icon handling as setStatusBarColorWithIcons, but it neither changes
     * fitsSystemWindows nor adds a view. Below API 21 it does nothing.
     */
    public static void setStatusBarColorOnly(Activity activity, int color, boolean isDark) {
        Window window = activity.getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isDark) {//状态栏字体颜色为暗色
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Returns false without any lookup when the context is null or when the WeatherPrefs setting
     * does not allow reading the app list. packageName must not be null once the list has entries,
     * because equals is called on it.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        WeatherPrefs sp = new WeatherPrefs(context);
        if (!sp.isAllowAppList()) {
            return false;
        }

        // The list is fetched only once and stored in BaseApplication.installedPackages, which
        // getDeskClockPackage also fills and reads. A package installed after that first fetch is
        // reported as not installed until the field is cleared.
        if (BaseApplication.installedPackages == null) {
            PackageManager packageManager = context.getPackageManager();
            BaseApplication.installedPackages = packageManager.getInstalledPackages(0);
        }

        if (BaseApplication.installedPackages == null || BaseApplication.installedPackages.size() <= 0) {
            return false;
        }

        for (int i = 0; i < BaseApplication.installedPackages.size(); i++) {
            if (packageName.equals(BaseApplication.installedPackages.get(i).packageName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // An empty or null name, or a null context, returns false. The name is compared with each
        // service's full class name, for example a complete package-qualified class name.
        if (!"".equals(serviceName) && serviceName != null && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 50 running services are checked. From API 26 the platform lists just
            // the caller's own services here.
            List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(50);
            for (int i = 0; i < servicesList.size(); i++) {
                if (servicesList.get(i).service.getClassName().toString().equals(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * activity的状态
     */
    public static boolean isActivityAlive(Context context) {
        // The cast requires an Activity. Any other Context throws ClassCastException. isDestroyed
        // exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
            return false;
        }

        if (((Activity) context).isFinishing()) {
            return false;
        }
        return true;
    }


    /**
     * RSA 加密
     */
    public static byte[] rsaEncrypt(byte[] cipherByte, Key rsaKey) {
        // Stays null, and is returned as null, for null or empty input, a null key, or any cipher
        // failure. Input larger than one PKCS#1 block makes doFinal throw
        // IllegalBlockSizeException, which is caught here.
        byte[] finalcipherByte = null;
        if (cipherByte != null && cipherByte.length > 0 && rsaKey != null) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
                finalcipherByte = cipher.doFinal(cipherByte);
            } catch (NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        return finalcipherByte;
    }

    /**
     * Writes both values to the "display" preferences file with commit, which blocks until the
     * write finishes.
     */
    public static void saveScreenSize(Context context, int width, int height) {
        SharedPreferences shared = context.getSharedPreferences("display", Context.MODE_PRIVATE);
        shared.edit().putInt("width", width)
                .putInt("height", height)
                .commit();
    }

    /**
     * overridePendingTransition must come right after finish to replace the default exit
     * animation. The first argument, out_anim, animates the activity being revealed, and
     * enter_anim animates the one closing.
     */
    public static void finishActivityWithAnim(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }



    /**
     * 将列表进行切分  例如：将长度为100的列表按每个小列表长度为10来切分，那么切分后的只有10个小列表。
     *
     * @param source list 源列表
     * @param n      int 按n长度切分
     * @return 切分后的小列表集合
     */
    public static <T> List<List<T>> splitList(List<T> source, int n) {
        // Null or empty input returns null rather than an empty list. n must be positive, because
        // n of 0 throws ArithmeticException.
        if (null == source || source.size() == 0) {
            return null;
        }

        int sourceSize = source.size();
        // Rounds the chunk count up. Example: 25 items with n 10 gives 2 + 1 = 3 chunks, covering
        // 0–10, 10–20 and 20–25.
        int size = (sourceSize / n) + ((sourceSize % n == 0) ? 0 : 1);

        List<List<T>> result = new ArrayList<List<T>>(size);

        for (int i = 0; i < size; i++) {
            int end = n * i + n;
            if (end > sourceSize) {
                end = sourceSize;
            }
            // Each chunk is a subList view backed by source, not a copy. A structural change to
            // source invalidates the chunks.
            result.add(source.subList(n * i, end));
        }
        return result;
    }


    public static String[] splitString(String s, int lenthOfEach) {
        // Rounds the piece count up. Example: "abcdefg" with 3 gives 2 + 1 = 3 pieces: "abc",
        // "def" and "g". An empty string gives an empty array, and a length of 0 throws
        // ArithmeticException.
        int sz = s.length() / lenthOfEach + (s.length() % lenthOfEach != 0 ? 1 : 0);
        String[] temp = new String[sz];

        for (int i = 0; i < temp.length; ++i) {
            // Only the last piece can be shorter, and then its length is the remainder: 7 % 3 = 1
            // in the example.
            if (i == temp.length - 1 && s.length() % lenthOfEach != 0) {
                temp[i] = s.substring(i * lenthOfEach, i * lenthOfEach + s.length() % lenthOfEach);
            } else {
                temp[i] = s.substring(i * lenthOfEach, i * lenthOfEach + lenthOfEach);
            }
        }
        return temp;
    }

    /**
     * Delegates to SdkInitializer with its shared instance.
     */
    public static void initSdk(Context context) {
       SdkInitializer.init(SdkInitializer.getInstance(),context);
    }


    //whether contains space
    public static boolean  containsWhitespace(CharSequence seq)
    {
        // True if the sequence has at least one whitespace character anywhere. Empty input gives
        // false. The pattern is compiled again on every call.
        return Pattern.compile("\\s+").matcher(seq).find();
    }


    public static void launchApp(Context c, String pkgName) {

        PackageInfo pi = null;  //包名
        try {
            // getPackageInfo serves as the installed check. A missing package is logged, and the
            // method returns without launching anything.
            pi = c.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null) return;

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);


        // Lists the package's launcher activities. The first match is started through an explicit
        // ComponentName, and a package with no launcher activity is skipped silently.
        List<ResolveInfo> apps = c.getPackageManager().queryIntentActivities(resolveIntent, 0);


        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

        if (ri != null) {

            String packageName = ri.activityInfo.packageName;

            String className = ri.activityInfo.name;  //类名

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            c.startActivity(intent);
        }
    }

    /**
     * A path to a missing file returns quietly without deleting anything.
     */
    public static void installApk(Context context, String path) {
        try {
            File apkFile = new File(path);
            if (!apkFile.exists()) return;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On failure, the version code is recovered from the file name. Example:
                // ".../apk/123.apk" gives "123.apk", then "123", then deleteDownloadedApk(123). A
                // non-numeric name throws NumberFormatException, which is caught.
                String[] temps = path.split("/");
                String[] nums = temps[temps.length - 1].split("\\.");
                deleteDownloadedApk(context, Integer.valueOf(nums[0]));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * 删除可能已经下载的包
     */
    public static void deleteDownloadedApk(Context context, int vc) {
        // Rebuilds the path that downloads use: "<external files>/apk/<vc>.apk" when external
        // storage is mounted, otherwise "<files>/apk/<vc>.apk". Example: vc 123 deletes 123.apk.
        // The directory is created if it is missing, and every failure is logged and ignored.
        try {
            String dir = "";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = context.getExternalFilesDir(null) + "/apk";
            } else {
                dir = context.getFilesDir() + "/apk";
            }
            File updateDir = new File(dir);
            if (!updateDir.exists() || !updateDir.isDirectory()) {
                updateDir.mkdirs();
            }
            File newApk = new File(updateDir + File.separator + vc + ".apk");
            if (newApk.exists()) {
                newApk.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入应用市场评分
     *
     * @param context
     * @param pkgName 当前应用包名（当没有适合的市场时，进入市场详情页）
     * @param market  市场包名
     */
    public static boolean openMarketForPackage(Context context, String pkgName, String market) {
        // Returns true only when the intent was handed to the given store package. An empty
        // market, or a failed start, falls back to openMarketDetails and returns false, even if
        // that fallback opens a store.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (StringUtils.isEmpty(market)) {
               openMarketDetails(context,pkgName);
                return false;
            } else {
                intent.setPackage(market);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            openMarketDetails(context,pkgName);
        }
        return false;
    }

    public static void openMarketDetails(Context context, String pkgName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches substrings of the lowercased manufacturer and returns the store package for that
     * vendor. It returns "" when none matches, and openMarketForPackage treats "" as no dedicated
     * store.
     */
    public static String getMarketPackage() {
        if (manufacturer.contains("huawei")) {
            return "com.huawei.appmarket";
        } else if (manufacturer.contains("xiaomi")) {
            return "com.xiaomi.market";
        } else if (manufacturer.contains("oppo")) {
            return "com.heytap.market";
        } else if (manufacturer.contains("vivo")) {
            return "com.bbk.appstore";
        } else if (manufacturer.contains("meizu")) {
            return "com.meizu.mstore";
        } else if (manufacturer.contains("honor")) {
            return "com.hihonor.appmarket";
        } else {
            return "";
        }
    }



    /**
     * Reads ANDROID_ID once and keeps it in BaseApplication.channel. An empty value is read again
     * on the next call.
     */
    public static String getCachedAndroidId(Context context) {
        if (StringUtils.isEmpty(BaseApplication.channel)) {
            BaseApplication.channel = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return BaseApplication.channel;
    }

    /**
     * Reads the string value of a fixed manifest meta-data key, with the same null cases as
     * getMetaDataString.
     */
    public static String getBaiduChannel(Context context){
        return getMetaDataString(context,"BaiduMobAd_CHANNEL");
    }

    /**
     * Returns null for a null context, an empty name, an app without meta-data or an absent key.
     * Bundle.getString also returns null when the value is not a String, for example a numeric
     * meta-data entry.
     */
    public static String getMetaDataString(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (app == null || app.metaData == null) {
                    return null;
                }
                return app.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Density of the default display, for example 1.0 at 160 dpi.
     */
    public static float getDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay();
        d.getMetrics(dm);

        return dm.density;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * getLongVersionCode exists only from API 28, so earlier releases return 0. An uninstalled
     * store also returns 0, because the NameNotFoundException is swallowed.
     */
    public static long getHonorMarketVersionCode(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo marketInfo = context.getPackageManager().getPackageInfo("com.hihonor.appmarket", 0);
                return marketInfo.getLongVersionCode();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * On API 28 and below, with READ_PHONE_STATE granted, it tries the telephony device ID. The
     * result is cached in BaseApplication.userId, so later calls return it directly.
     */
    public static String getImei(Context context) {
        if (StringUtils.isEmpty(BaseApplication.userId) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                         BaseApplication.userId = tm.getDeviceId();
                    }
                }
            } catch (Exception e) {
            }

        }
        // An empty result, or the value "0", is replaced with the cached Android ID from
        // getCachedAndroidId.
        if (StringUtils.isEmpty(BaseApplication.userId) || BaseApplication.userId.equals("0")) {
            BaseApplication.userId = AppUtils.getCachedAndroidId(context);
        }
        return BaseApplication.userId;
    }


    /**
     * 获取设备的mac地址 非动态获取
     */
    public static String getMacAddress() {
        // Computed once and cached in BaseApplication.deviceId. An interface with no hardware
        // address yields "" and is looked up again on the next call.
        if (StringUtils.isEmpty(BaseApplication.deviceId)) {
            StringBuilder sb = new StringBuilder();
            try {
                // Tries eth1 first and then wlan0. If neither exists, or the lookup fails, the
                // fixed fallback address is cached and returned.
                NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
                if (networkInterface == null) {
                    networkInterface = NetworkInterface.getByName("wlan0");
                }
                if (networkInterface == null) {
                    BaseApplication.deviceId = "02:00:00:00:00:02";
                    return BaseApplication.deviceId;
                }
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null) {
                    for (byte b : hardwareAddress) {
                        // Each byte becomes two uppercase hex digits followed by a colon, and
                        // Formatter prints a negative byte as its unsigned value. Example: {0x1A,
                        // 0xAB} gives "1A:AB:", and the trailing colon is removed below.
                        sb.append(String.format("%02X:", b));
                    }
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

               BaseApplication.deviceId = sb.toString();

            } catch (SocketException e) {
                e.printStackTrace();
                BaseApplication.deviceId = "02:00:00:00:00:02";
            }
        }
        return BaseApplication.deviceId;
    }


    /**
     * Returns {type, id}, always with two entries. The type is "imei", "androidId" or "uuid",
     * depending on which step produced the id.
     */
    public static String[] getDeviceIdAndType(Context context) {
        String[] idinfo = new String[2];
        String id = AppUtils.getImei(context);
        if (!StringUtils.isEmpty(id)) {
            // A non-empty id is also saved under "uuid" in the share_imei preferences, so the uuid
            // step below returns that saved value instead of generating a new one.
            context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS).edit().putString("uuid", id).apply();
            idinfo[0] = "imei";
        }
        // An empty id, or "0", switches to the Android ID and relabels the type.
        if (StringUtils.isEmpty(id) || id.equals("0")) {
            id = AppUtils.getCachedAndroidId(context);
            idinfo[0] = "androidId";
        }
        // Last resort: reuse the saved uuid. If none is saved, generate a random UUID with its
        // dashes removed, giving 32 hex characters, and save it so later calls return the same
        // value.
        if(TextUtils.isEmpty(id)){
            SharedPreferences preferences = context.getSharedPreferences("share_imei", Context.MODE_MULTI_PROCESS);
            id = preferences.getString("uuid", "");
            if(TextUtils.isEmpty(id)){
                id = UUID.randomUUID().toString().replaceAll("-", "");
                preferences.edit().putString("uuid", id).apply();
            }
            idinfo[0] = "uuid";
        }
        idinfo[1] = id;
        return idinfo;
    }


    /**
     * Reads the int versionCode field and returns 0 if this package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Returns "" if this package cannot be found. versionName itself can be null when the manifest
     * sets none.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Width from the default display's metrics, which can be smaller than the physical panel. A
     * null context gives 1080.
     */
    public static int getScreenWidth(Context context) {
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = manager.getDefaultDisplay();
            d.getMetrics(dm);
            return dm.widthPixels;
        } else {
            return 1080;
        }

    }


    /**
     * Height from the default display's metrics, which can be less than the physical panel, for
     * example without the navigation bar. A null context gives 1920.
     */
    public static int getScreenHeight(Context context) {
        if (context != null) {

            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = manager.getDefaultDisplay();
            d.getMetrics(dm);
            return dm.heightPixels;
        } else {
            return 1920;
        }

    }


    //状态栏高度
    public static int getStatusBarHeight(Context context) {
        try {
            // Reads the status_bar_height resource id by reflection on the platform's internal
            // R$dimen class, then resolves it to pixels. Any failure returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: screen height 1920 px at density 3. Full month view gives 1920 − 420 = 1500.
     * Otherwise it gives 1920 × 9 / 20 + 60 = 864 + 60 = 924. A null context gives 0.
     */
    public static int getContentHeight(Context context) {
        if (context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            if (navBarHelper == null) {
                navBarHelper = new CalendarPreferences(context);
            }
            if (navBarHelper.isFullMonthView()) {
                return getScreenHeight(context) - (int) (140 * density);
            }
            return (getScreenHeight(context) * 9 / 20 + (int) (20 * density));
        }
        return 0;
    }

    /**
     * One sixth of the content height: 924 / 6 = 154 px in the example.
     */
    public static int getItemHeight(Context context) {
        return getContentHeight(context) / 6;
    }

    /**
     * Same as getItemHeight minus 3 px: 154 − 3 = 151 in the example.
     */
    public static int getLargeItemHeight(Context context) {
        if (context != null) {
            return getContentHeight(context) / 6 - 3;
        }
        return 0;
    }


    /**
     * getDeviceIdAndType always returns two entries, so the result has the form
     * "&apiv=100&uuid=<id>&idType=<type>", for example "&apiv=100&uuid=abc123&idType=androidId".
     */
    public static String getApiParams(Context context) {
        String[] idinfo = AppUtils.getDeviceIdAndType(context);
        String apiParam = "&apiv=100";
        if (idinfo == null || idinfo.length < 2) {
            return apiParam;
        }

        apiParam = "&apiv=100&uuid=" + idinfo[1] + "&idType=" + idinfo[0];
        return apiParam;
    }

    /**
     * Maps the lowercased Build.BRAND to that brand's clock package. An unknown brand returns "",
     * and the context argument is not used.
     */
    public static String getBrandClockPackage(Context context) {
        String clockPackage = "";
        String brand = getBrand().toLowerCase();
        if (StringUtils.isEmpty(brand)) {
            return "";
        } else if (brand.equals("vivo")) {
            clockPackage = "com.android.BBKClock";
        } else if (brand.equals("SMARTISAN") || brand.equals("smartisan") || brand.equals("Smartisan")) {
            clockPackage = "com.smartisanos.clock";
        } else if (brand.equals("google")) {
            clockPackage = "com.google.android.deskclock";
        } else if (brand.equals("xiaomi")) {
            clockPackage = "com.android.deskclock";
        } else if (brand.equals("huawei")) {
            clockPackage = "com.huawei.deskclock";
        } else if (brand.equals("oppo")) {
            clockPackage = "com.coloros.alarmclock";
        } else if (brand.equals("samsung")) {
            clockPackage = "com.sec.android.app.clockpackage";
        } else if (brand.equals("honor")) {
            clockPackage = "com.hihonor.deskclock";
        }
        return clockPackage;
    }

    /**
     * When the manifest channel is empty or has one specific value, it scans system and
     * updated-system apps for a clock. For any other channel it uses the brand table. Either step
     * can leave the result empty, and then the brand table is tried again before the platform's
     * default clock package is used.
     */
    public static String getDeskClockPackage(Context context) {
        String clockPackage = "";

        String channel=getBaiduChannel(context);
        if (StringUtils.isEmpty(channel) || channel.equals("vivo")) {

            // Fills the shared installed-package cache only when WeatherPrefs allows the app list.
            // Without that permission the scan finds nothing.
            if (BaseApplication.installedPackages == null) {
                PackageManager packageManager = context.getPackageManager();
                WeatherPrefs sp = new WeatherPrefs(context);
                if (sp.isAllowAppList()) {
                    BaseApplication.installedPackages = packageManager.getInstalledPackages(0);
                }
            }

            List<PackageInfo> packageInfos = new ArrayList<>();
            if (BaseApplication.installedPackages != null && !BaseApplication.installedPackages.isEmpty()) {
                for (PackageInfo pkg : BaseApplication.installedPackages) {
                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                            (pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        packageInfos.add(pkg);
                    }
                }
            }

            if (packageInfos.size() > 0) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    if (packageInfo != null) {
                        clockPackage = packageInfo.packageName;
                        // Takes the first system package whose name contains "clock". A
                        // non-matching package resets the result to "", so the loop ends with ""
                        // when nothing matches.
                        if (clockPackage.indexOf("clock") > -1 ) {
                            break;
                        }
                        clockPackage = "";
                    }
                }
            }
        } else {
            clockPackage = getBrandClockPackage(context);
        }
        if (StringUtils.isEmpty(clockPackage)) {
            clockPackage = getBrandClockPackage(context);
        }

        if (StringUtils.isEmpty(clockPackage)) {
            clockPackage = "com.android.deskclock";
        }

        // When RomUtils.isHuawei() is true, this fixed package replaces whatever the earlier steps
        // chose.
        if(RomUtils.isHuawei()){
            clockPackage="com.huawei.deskclock";
        }
        return clockPackage;
    }

    /**
     * Registers a receiver that hears only this app and the system: from API 33 with
     * RECEIVER_NOT_EXPORTED, before that as a plain registration.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver stays registered until the caller unregisters it on the same context.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    //创建公钥
    public static PublicKey buildRsaPublicKey(String modulus,String exponent) {
        // Both strings are parsed as decimal BigIntegers. A non-numeric string, or a key the RSA
        // factory rejects, is logged and returns null.
        try {
            BigInteger b1 = new BigInteger(modulus);
            BigInteger b2 = new BigInteger(exponent);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Data must not be null, since the split runs outside the try. An empty string gives an
     * empty chunk array and returns "".
     */
    public static String encryptWithRsa(String data) {
        String finalStr = "";
        // Data is cut into chunks of at most 117 UTF-8 bytes and each chunk is encrypted as its
        // own RSA block, because PKCS#1 v1.5 padding limits one block to the key's byte length
        // minus 11. Example: 250 ASCII chars give chunks of 117, 117 and 16.
        String[] strings = com.rallevel.calendar.account.crypto.RsaUtils.splitUtf8(data, 117);
        // The same key as RsaUtils (getModulus: the app's own modulus unless a setting gives one).
        String modulus = com.rallevel.calendar.account.crypto.RsaUtils.getModulus();
        // 65537 is the common RSA public exponent, used here with the modulus from RsaUtils.
        String exponent = "65537";
        // A null key from a failed build makes every rsaEncrypt call return null, so the loop
        // below fails and the method returns "".
        PublicKey publicKey = buildRsaPublicKey(modulus, exponent);
        // Each block is Base64 without line breaks, and blocks are joined by '#', e.g.
        // "blockA#blockB#blockC". If a block fails, rsaEncrypt yields null and encoding it throws.
        // The catch then ends the loop and returns "", never a partial result.
        try {
            for (String s : strings) {
                if (finalStr.equals("")) {
                    finalStr += Base64.encodeToString(rsaEncrypt(s.getBytes("UTF-8"), publicKey), Base64.NO_WRAP);
                } else {
                    finalStr += "#";
                    finalStr += Base64.encodeToString(rsaEncrypt(s.getBytes("UTF-8"), publicKey), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finalStr = "";
        }
        return finalStr;
    }

}
