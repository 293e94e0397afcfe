/*
 * Downloads an APK over HTTP on a background thread, shows its progress in a custom notification,
 * and installs the finished file. onStartCommand copies the URL and ids from the intent, and
 * startDownload streams the body into a "_false.apk" temp file. When the transfer completes, the
 * temp file is renamed to the final name and a "download.complete" broadcast is sent. The inner
 * receiver handles that broadcast: it checks that the path lies inside the APK directory, reports
 * the event, and installs the file. Progress, failure and stop are also signalled by broadcasts
 * keyed by position, and the shared RemoteViews and Notification are rebuilt for each download.
 */
package com.rallevel.calendar.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AdRequestHelper;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.EncodeUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A started service only: onBind returns null, so clients drive it with start intents and
 * broadcasts.
 */
public class DownLoadService extends Service {


    /**
     * Pre-incremented before each PendingIntent is built, so every intent gets a distinct request
     * code and FLAG_UPDATE_CURRENT does not overwrite an earlier button's extras.
     */
    public int requestCode = 3537;
    /**
     * Checked after every buffer write; when false, the loop closes the streams, deletes the temp
     * file, removes the notification and returns without sending any broadcast.
     */
    public static boolean downloading = true;
    /**
     * Static, so it is shared by every instance; it is copied into the complete and retry
     * broadcasts and reported once an install starts.
     */
    public static String eventUrl = "";
    private String downloadUrl;
    private UserEntryGuideBroadcastReceiver receiver;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Notification notification;
    private File apkFile;
    //1m = 1024kb = 1024 x 1024b = 1048576b
    private static final int MEGA_BYTE = 1048576;
    private static final int KILO_BYTE = 1024;
    //下载的数量
    private int activeTasks = 0;
    private int notificationId;
    private int position;

    /**
     * The integer division truncates before Math.round sees the value, so 1536 bytes gives 1, not
     * 2.
     */
    private int toKilobytes(int sizeInBytes) {
        return Math.round(sizeInBytes / KILO_BYTE);
    }

    /**
     * Rounds to two decimals through a formatted string; Locale.US keeps '.' as the separator so
     * Float.valueOf can parse it, e.g. 1572864 bytes gives "1.50", then 1.5.
     */
    private float toMegabytes(int sizeInBytes) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(df.format(sizeInBytes / (double) MEGA_BYTE));
    }

    /**
     * Each call starts a new thread, and that thread reads downloadUrl, position and
     * notificationId as it runs, so these fields hold one download's values at a time.
     */
    private void startDownload() {
        new Thread(new Runnable() {
            public void run() {
                String eventUrlString = EncodeUtils.encode(downloadUrl.getBytes(Charset.forName("UTF-8")));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Date date = new Date();
                String time = simpleDateFormat.format(date);
                // The file name is the encoded URL plus the current day, so the same URL
                // downloaded on the same day maps to the same APK name.
                String parentUrl = eventUrlString + "$#&" + time;
                try {
                    File downloadPath;
                    DownLoadManagerService.deleteStaleApks(DownLoadService.this);
                    downloadPath = DownLoadManagerService.getApkDir(DownLoadService.this);
                    apkFile = new File(downloadPath, parentUrl + ".apk");
                    // Data goes into this temp file first, and the final name appears only after a
                    // complete transfer through renameTo.
                    File tempFile = new File(downloadPath, parentUrl + "_false.apk");
                    try {
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Must run before any remoteViews or notification access below, because it
                    // creates both objects.
                    showDownloadNotification(DownLoadService.this);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10 * 1000);//连接超时时间
                    connection.setReadTimeout(70 * 1000);//读取超时时间
                    connection.setDoInput(true);
                    remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou) + "...");
                    // Returns -1 when the server sends no length; formatSize then yields "-1b",
                    // which showComplete and updateProgress both test for.
                    int fileSize = connection.getContentLength();
                    totalSizeText = formatSize(fileSize);
                    int len;
                    int sum = 0;
                    int count = 0;
                    // Only 200 counts as success; any other status deletes the temp file and shows
                    // the failure state.
                    if (connection.getResponseCode() == 200) {
                        InputStream is = connection.getInputStream();
                        FileOutputStream fos = null;
                        try {
                        fos = new FileOutputStream(tempFile, false);
                        byte[] buffer = new byte[1024 * 90];
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            sum += len;
                            // Throttles notification updates: count starts at 0, so the first read
                            // updates, is reset to 1 and incremented to 2, and the next update
                            // comes when count reaches 50, i.e. every 49 reads after that.
                            if (count % 50 == 0) {
                                updateProgress(fileSize, sum);
                                count = 1;
                            }
                            count++;
                            if (!downloading) {
                                try {
                                    connection.disconnect();
                                    fos.flush();
                                    is.close();
                                    fos.close();
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                cancelNotification();
                                return;
                            }
                        }
                        //关闭所有的连接
                        connection.disconnect();
                        fos.flush();
                        is.close();
                        fos.close();
                        } catch (Exception e) {
                            connection.disconnect();
                            try {
                                is.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            throw e;
                        }

                        // Forces the notification to 100% even when the last chunk fell between
                        // throttled updates.
                        updateProgress(fileSize, fileSize);

                        try {
                            Thread.sleep(400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // On success the broadcast carries stopService "false", so the receiver
                        // installs at once but keeps the service running. The notification's
                        // Install button later sends "true", which also cancels the notification
                        // and stops both services.
                        if (tempFile.renameTo(apkFile)) {

                            //下载完成
                            showComplete(sum);
                            //通知绑定的Activity下载完成
                            Intent intent = new Intent("com.rallevel.calendar.download.complete");
                            intent.putExtra("downLoadPath", apkFile.toString());
                            intent.putExtra("stopService", "false");
                            intent.putExtra("position", position);
                            intent.putExtra("eventUrl", eventUrl);
                            sendBroadcast(intent);
                        } else {
                            // The temp file is removed when renaming fails, so the next attempt
                            // starts from an empty file.
                            tempFile.delete();
                            showFailure();
                        }

                    } else {
                        connection.disconnect();
                        tempFile.delete();
                        showFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the final APK is removed here; the temp file is not touched on this
                    // path.
                    if (apkFile != null && apkFile.exists()) {
                        apkFile.delete();
                    }
                    try {
                        Thread.sleep(400);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    showFailure();
                }
            }
        }).start();//开始执行线程
    }


    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Turns the button into Retry, which broadcasts "download" with new "no". The receiver here
     * reacts by cancelling the notification and lowering activeTasks. The "over" complete
     * broadcast makes this service's receiver return early; the fail broadcast carries the
     * position.
     */
    private void showFailure() {
        remoteViews.setViewVisibility(R.id.bt, View.VISIBLE);
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_retry));
        Intent intent = new Intent("com.rallevel.calendar.download");
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("eventUrl", eventUrl);
        intent.putExtra("new", "no");
        intent.putExtra("NOTIFICATION_ID", notificationId);
        PendingIntent contentinten = PendingIntent.getBroadcast(this, ++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.bt, contentinten);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_fail));
        // Assigning replaces any FLAG_NO_CLEAR set earlier, so the user can swipe the failed
        // notification away.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
        Intent completeIntent = new Intent("com.rallevel.calendar.download.complete");
        completeIntent.putExtra("stopService", "over");
        DownLoadService.this.sendBroadcast(completeIntent);
        Intent failIntent = new Intent("com.rallevel.calendar.download.fail");
        failIntent.putExtra("position", position);
        DownLoadService.this.sendBroadcast(failIntent);
    }

    /**
     * The Install button's PendingIntent carries stopService "true" and the APK path, so tapping
     * it goes through the receiver's install-and-stop branch.
     */
    private void showComplete(int sum) {
        Intent intent = new Intent("com.rallevel.calendar.download.complete");
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("stopService", "true");
        intent.putExtra("downLoadPath", apkFile.toString());
        PendingIntent contentinten = PendingIntent.getBroadcast(this, ++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.bt, contentinten);
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_install));
        remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_complete_doudou));
        // "-1b" means the content length was unknown, so the bytes actually read are shown instead
        // of a total.
        if (totalSizeText.equals("-1b")) {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(sum));
        } else {
            remoteViews.setTextViewText(R.id.tv_size, totalSizeText + "/" + totalSizeText);
        }
        remoteViews.setTextViewText(R.id.tv_progress, 100 + "%");
        remoteViews.setProgressBar(R.id.pb, 100, 100, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_complete));
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Set once per download from the reported content length and read by updateProgress and
     * showComplete.
     */
    private String totalSizeText;

    /**
     * Picks the largest unit the size reaches: 2097152 gives "2.0M", 2048 gives "2kb", 500 gives
     * "500b", and -1 gives "-1b".
     */
    private String formatSize(int size) {
        if (size >= MEGA_BYTE) {
            return toMegabytes(size) + "M";
        } else {
            if (size >= KILO_BYTE) {
                return toKilobytes(size) + "kb";
            } else {
                return size + "b";
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy; it runs on the main thread, so the sleep
     * below blocks that thread for 200 ms.
     */
    public class UserEntryGuideBroadcastReceiver extends BroadcastReceiver {
        @SuppressLint("SuspiciousIndentation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rallevel.calendar.download.complete")) {
                String service = intent.getStringExtra("stopService");
                // "true" comes only from the Install button: the notification is dismissed here
                // and the services are stopped after installing.
                if ("true".equals(service)) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    activeTasks--;
                } else if ("over".equals(service)) {
                    return;
                }

                // Refuses to install any path that does not resolve to a file inside the APK
                // directory.
                if (!isInApkDir(context, intent.getStringExtra("downLoadPath"))) {
                    return;
                }

                if (!StringUtils.isEmpty(eventUrl)) {
                    AdRequestHelper.reportEventAsync(context, "down", eventUrl, System.currentTimeMillis(), 0);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //安装APK
                AppUtils.installApk(context, new File(intent.getStringExtra("downLoadPath")).getPath());

                //下载完成后停止
                if ("true".equals(service)) {
                    Intent downLoadIntent = new Intent(DownLoadService.this, DownLoadManagerService.class);
                    stopService(downLoadIntent);
                    stopSelf();
                }
            } else if (action.equals("com.rallevel.calendar.download.stop")) {
                // Sent as the notification's delete intent when the user swipes the download
                // notification away.
                activeTasks--;

            } else if (action.equals("com.rallevel.calendar.download")) {
                String newData = intent.getStringExtra("new");
                // The retry button sends "no"; the notification is cancelled before the retry is
                // processed elsewhere.
                if (newData.equals("no")) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    activeTasks--;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * stops a sibling such as "apk2" from matching the directory "apk", and any failure to resolve
     * a path is treated as outside.
     */
    private boolean isInApkDir(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dir = DownLoadManagerService.getApkDir(context).getCanonicalPath();
            String file = new File(path).getCanonicalPath();
            return file.startsWith(dir + File.separator);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 注册自定义Action的广播接收器
    private void registerDownloadReceiver() {
        //注册广播code
        receiver = new UserEntryGuideBroadcastReceiver();
        // Listens for the same three actions the service itself sends from showComplete,
        // showFailure and the notification.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.download.complete");
        filter.addAction("com.rallevel.calendar.download.stop");
        filter.addAction("com.rallevel.calendar.download");
        AppUtils.registerAppReceiver(this, receiver, filter);
        // Read by onDestroy so unregisterReceiver is only called after a registration.
        receiverRegistered = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerDownloadReceiver();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Below JELLY_BEAN_MR2 an empty Notification is used; newer versions get a channel (on O
        // and up) and a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            //设置小图标
            builder.setSmallIcon(R.mipmap.main_icon);

            // GrayInnerService calls startForeground with this same id.
            startForeground(R.id.download_notify_service_id, builder.build());


            // Both branches below do the same thing: GrayInnerService starts unless the channel is
            // exactly "xiaodu".
            String appChannel = AppUtils.getBaiduChannel(this);
            if (!StringUtils.isEmpty(appChannel)) {
                if (!appChannel.equals("xiaodu")) {
                    //启动另一个服务进行同样的操作
                    Intent intent = new Intent(this, GrayInnerService.class);
                    // On O and up, startForegroundService obliges the started service to call
                    // startForeground soon, which GrayInnerService does first in its onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            } else {
                Intent intent = new Intent(this, GrayInnerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }

        } else {
            startForeground(R.id.download_notify_service_id, new Notification());
        }
    }

    boolean receiverRegistered = false;

    @Override
    public void onDestroy() {
        // The flag prevents unregistering a receiver that was never registered.
        if (receiver != null && receiverRegistered) {
            unregisterReceiver(receiver);
        }
        // Removes every notification this app posted through this manager, including failed or
        // finished downloads still on screen.
        notificationManager.cancelAll();
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts the service after START_STICKY; no
        // download is resumed, and the notifications are only cleared.
        if (intent != null) {
            try {
                downloadUrl = intent.getStringExtra("downloadUrl");
                if (null != downloadUrl) {
                    if (intent.hasExtra("autoDownload")) {
                        intent.getBooleanExtra("autoDownload", false);
                    }

                    if (intent.hasExtra("eventUrl")) {
                        eventUrl = intent.getStringExtra("eventUrl");
                    }

                    // Defaults to 10 for position and 0 for the notification id when the starter
                    // omits them.
                    position = intent.getIntExtra("position", 10);

                    notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);

                    startDownload();
                } else {
                    // Without a URL the default start result is returned, and no download thread
                    // or notification is created.
                    return super.onStartCommand(intent, flags, startId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notificationManager.cancelAll();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared with GrayInnerService so both foreground notifications use the same channel.
     */
    public static String channelId = "DownLoadService";
    public static String channelName = "下载服务";


    // 显示下载通知
    public void showDownloadNotification(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "dudu_channel_id";
            String CHANNEL_NAME = "dudu_下载";
            // Download notifications use their own low-importance channel, separate from the
            // foreground channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_ing) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_ing));
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.main_icon);
        requestCode++;
        Intent intent = new Intent("com.rallevel.calendar.download.stop");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"dudu_channel_id");
        notification = builder
                .setContent(remoteViews)
                .setTicker(context.getResources().getString(
                        R.string.app_name1))
                .setDeleteIntent(
                        PendingIntent.getBroadcast(context, requestCode,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(
                        new androidx.core.app.NotificationCompat.DecoratedCustomViewStyle())
                .setWhen(System.currentTimeMillis()).setPriority(0)
                .setSmallIcon(R.drawable.notify_logo)
                .build();
        // FLAG_NO_CLEAR keeps the notification from being cleared in progress unless the manifest
        // metadata channel is "huawei".
        String chanel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
        if (!StringUtils.isEmpty(chanel)) {
            if (!chanel.equals("huawei")) {
                notification.flags = Notification.FLAG_NO_CLEAR;
            }
        } else {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        notificationManager.notify(notificationId, notification);
        ++activeTasks;
    }

    /**
     * Renders the notification and broadcasts progress. With an unknown length only the byte count
     * is shown, the bar is hidden and 0 is sent. Otherwise 512000 of 1024000 bytes gives round(0.5
     * * 100) = 50%.
     */
    public void updateProgress(int contentLength, int sum) {
        int prg = 0;
        if (contentLength == -1) {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(sum));
            remoteViews.setTextViewText(R.id.tv_progress, "");
            remoteViews.setViewVisibility(R.id.pb, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.tv_size, formatSize(sum) + "/" + totalSizeText);
            prg = Math.round((float) sum / contentLength * 100);
            remoteViews.setTextViewText(R.id.tv_progress, prg + "%");
            remoteViews.setProgressBar(R.id.pb, 100, prg, false);
            remoteViews.setViewVisibility(R.id.pb, View.VISIBLE);
        }
        // Listeners match the update to a list entry by position.
        Intent intent = new Intent("com.rallevel.calendar.download.update");
        intent.putExtra("position", position);
        intent.putExtra("result", prg);
        sendBroadcast(intent);
        notificationManager.notify(notificationId, notification);
    }

    // 灰色保活
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            //设置小图标
            builder.setSmallIcon(R.mipmap.main_icon);
            //参数一：唯一的通知标识；参数二：通知消息。
            startForeground(R.id.download_notify_service_id, builder.build());

            String appChannel = AppUtils.getBaiduChannel(this);
            if (StringUtils.isEmpty(appChannel) || !appChannel.equals("xiaodu")) {

                // The Handler binds to the main looper because onCreate runs there, so the delayed
                // task also runs on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true removes the foreground notification along with the
                        // foreground state; the explicit cancel then clears the same id.
                        stopForeground(true);
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(R.id.download_notify_service_id);
                        stopSelf();
                    }
                }, 100);
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
