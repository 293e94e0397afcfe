/*
 * Queues APK download requests and runs them one at a time through DownLoadService. Requests
 * arrive as broadcasts and are kept in three parallel lists used as a FIFO queue. The head's url,
 * position and event link go into one reused intent with a new notification id, and a complete
 * broadcast pops the head and starts the next. onStartCommand creates the lists and registers the
 * receiver once per instance, and onDestroy starts the service again while urls remain. Static
 * helpers name saved files after the encoded url plus today's date, find them, and delete any not
 * from today.
 */
package com.rallevel.calendar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.EncodeUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Queues Apk downloads and hands them to DownLoadService one at a time.
 */
public class DownLoadManagerService extends Service {

    //notification Message identification
    private int notificationId = 0;

    /**
     * Counts every request received and is only ever incremented; it doubles as the id of each
     * waiting notification, so the third request gives id 3.
     */
    private int downloadCount = 0; // Number of downloads

    //Queue of download address
    private List<String> urls = null;

    // Broadcast listener class
    private DownLoadManagerReceiver receiver;

    // Intent that starts DownLoadService
    private Intent downloadIntent;

    /**
     * True from the moment a download is handed to DownLoadService until a complete broadcast
     * finds the queue empty.
     */
    private boolean downloading; // Is there any download

    private NotificationManager notificationManager;

    private List<Integer> positions; // Queue of download position

    private List<String> eventUrls; // Queue of event links, parallel to urls

    public static String channelId = "DownLoadManagerService";
    public static String channelName = "下载服务";

    /**
     * A new request appends to the queue and starts at once if idle; a completion pops the head
     * and starts the next one.
     */
    public class DownLoadManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.rallevel.calendar.download")) {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                urls.add(downloadUrl);
                // A missing position extra defaults to 10.
                int position = intent.getIntExtra("position", 10);
                String eventUrl = intent.getStringExtra("eventUrl");
                positions.add(position);
                eventUrls.add(eventUrl);
                downloadCount++;
                // downloading only becomes false once the queue is empty, so when idle the
                // just-added request is the head read by get(0).
                if (!downloading) {
                    downloading = true;

                    downloadIntent.putExtra("downloadUrl", urls.get(0));
                    // The id grows by one before each start, so the first download gets 1.
                    notificationId++;
                    downloadIntent.putExtra("NOTIFICATION_ID", notificationId);
                    downloadIntent.putExtra("position", positions.get(0));
                    // Each download sets its own eventUrl, here and in the complete branch, on the
                    // shared downloadIntent.
                    downloadIntent.putExtra("eventUrl", eventUrl);

                    // From API 26 on, DownLoadService is started as a foreground service, which
                    // requires it to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }


                } else {
                    // While busy, the request only waits in the queue, with a waiting notification
                    // under its request count.
                    showDownloadProgress(DownLoadManagerService.this, downloadUrl, downloadCount);
                }
            } else if (action.equals("com.rallevel.calendar.download.complete")) {
                String stopService = intent.getStringExtra("stopService");
                // Any other stopService value, null included, leaves the queue and downloading
                // untouched; the size check keeps remove(0) off an empty list.
                if (("false".equals(stopService) || "over".equals(stopService)) && urls.size() > 0) {
                    // Removes the finished head from all three lists together to keep them aligned.
                    urls.remove(0);
                    positions.remove(0);
                    eventUrls.remove(0);
                    if (urls != null && urls.size() > 0) {
                        downloading = true;
                        downloadIntent.putExtra("downloadUrl", urls.get(0));
                        notificationId++;
                        downloadIntent.putExtra("NOTIFICATION_ID", notificationId);
                        downloadIntent.putExtra("position", positions.get(0));
                        downloadIntent.putExtra("eventUrl", eventUrls.get(0));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(downloadIntent);
                        } else {
                            startService(downloadIntent);
                        }
                    } else {
                        // With nothing left, the next request received starts immediately.
                        downloading = false;
                    }
                }
            }
        }
    }

    public static String findApkPath(Context context, String url) {

        // The name is the encoded url bytes, the marker "$#&", today's date as yyyy-MM-dd and
        // ".apk"; the fixed locale keeps the date format independent of the device default.
        String fileName = EncodeUtils.encode(url.getBytes(Charset
                .forName("UTF-8"))) + "$#&" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".apk";

        File apkDir = getApkDir(context);

        File[] files = apkDir.listFiles();

        if (files != null) {
            for (File file : files) {
                // Only an exact name match counts, so a file saved for the same url on an earlier
                // day is not found and "" is returned.
                if (fileName.equals(file.getName())) {
                    return file.getAbsolutePath();
                }
            }
        }

        return "";
    }

    /**
     * Obtains the storage directory for the APK
     */
    public static File getApkDir(Context context) {

        // Uses the app's external files dir when external storage is mounted, else the internal
        // files dir, each with an apk subfolder created when missing.
        String state = Environment.getExternalStorageState();
        String dir = "";

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir(null) + "/apk";
        } else {
            dir = context.getFilesDir() + "/apk";
        }

        File apkDir = new File(dir);
        if (!apkDir.exists() || !apkDir.isDirectory()) {
            apkDir.mkdirs();
        }

        return apkDir;
    }

    /**
     * Delete expired APK files
     */
    public static void deleteStaleApks(Context context) {

        String time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

        File apkDir = getApkDir(context);

        File[] files = apkDir.listFiles();

        String fileName;

        if (files != null && files.length > 0) {
            for (File file : files) {
                // Each file is handled in its own try, so one failure does not stop the rest.
                try {
                    fileName = file.getName();
                    // Files without the marker or the .apk ending are removed outright.
                    if (!fileName.contains("$#&") || !fileName.endsWith(".apk")) {
                        file.delete();
                        continue;
                    }
                    // The date is the text between the last marker and the 4-character .apk
                    // suffix: for "ab$#&xyz.apk" (length 12, marker at 2) it is substring(5, 8),
                    // "xyz". Any value other than today's date deletes the file.
                    if (!time.equals(fileName.substring(fileName.lastIndexOf("$#&") + 3, fileName.length() - 4))) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void showDownloadProgress(Context context,
                                     String message, int position) {

        // The channel is created before building because from API 26 on, the builder's channel id
        // must exist when the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "rili_channel_id";
            String name = "rili_下载";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(mChannel);
        }
        RemoteViews remoteViews = null;

        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.download_notification);
        // Max 100, progress 0, not indeterminate: the bar starts empty while the download waits
        // its turn.
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_wait) + "...");
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
        remoteViews.setImageViewResource(R.id.iv,
                R.mipmap.main_icon);
        remoteViews.setTextViewText(R.id.tv_name,
                getString(R.string.download_ing_doudou_ing) + "...");

        NotificationCompat.Builder build = new NotificationCompat.Builder(context,
                "rili_channel_id");
        build.setSmallIcon(R.mipmap.main_icon);
        build.setContent(remoteViews);
        build.setTicker(context.getResources().getString(R.string.app_name1));
        build.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = build.build();

        // Unless the channel metadata equals one given value, the user cannot clear the
        // notification; the assignment replaces any flags the builder set.
        String channel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
        if (StringUtils.isEmpty(channel) || !channel.equals("huawei")) {
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        // The id is the caller's position argument, the request count from the receiver, so each
        // waiting request keeps its own notification.
        notificationManager.notify(position, notification);
    }

    @Override
    public void onCreate() {
        // One intent is created here and reused for every download; each start overwrites its
        // extras.
        downloadIntent = new Intent(this, DownLoadService.class);
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Goes foreground at once, as a service started with startForegroundService must; below
        // API 18 an empty Notification is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(R.id.download_service_id, new Notification());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder build = new NotificationCompat.Builder(this,
                    channelId);
            build.setSmallIcon(R.mipmap.main_icon);

            startForeground(R.id.download_service_id, build.build());


            // For an empty channel or any value but one, the nested service is started; it posts
            // under the same id and removes that notification after 100 ms.
            String channel = AppUtils.getBaiduChannel(this);
            if (StringUtils.isEmpty(channel) || !channel.equals("xiaodu")) {
                Intent intent = new Intent(DownLoadManagerService.this, GrayInnerService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // While urls remain, the service starts itself again instead of unregistering the receiver
        // and calling super.onDestroy.
        if (urls != null && urls.size() > 0) {
            Intent intent = new Intent(this, DownLoadManagerService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // urls is null only before the first start of this instance, so the lists and receiver are
        // created and registered once, however often the service is started.
        if (urls == null) {
            urls = new ArrayList<String>();
            positions = new ArrayList<Integer>();
            eventUrls = new ArrayList<String>();
            receiver = new DownLoadManagerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.rallevel.calendar.download");
            intentFilter.addAction("com.rallevel.calendar.download.complete");
            AppUtils.registerAppReceiver(this, receiver, intentFilter);
        }

        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent; the intent is not read here.
        return Service.START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Briefly runs in the foreground and then stops itself.
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            // Uses the outer service's channel and notification id, then 100 ms later leaves the
            // foreground, cancels that id and stops itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder build = new NotificationCompat.Builder(this,
                    channelId);
            build.setSmallIcon(R.mipmap.main_icon);

            startForeground(R.id.download_service_id, build.build());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.id.download_service_id);
                    stopSelf();
                }
            }, 100);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
