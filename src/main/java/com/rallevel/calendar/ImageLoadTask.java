/*
 * Fetches the splash image off the main thread and passes the decoded bitmap to the UI thread. run
 * connects to the config's imgUrl, decodes the body, closes the stream and posts a SplashShowTask
 * through the activity. Any exception sends message 238 to the activity's handler instead, which
 * opens MainTab.
 */
package com.rallevel.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.rallevel.calendar.config.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//图片加载任务
class ImageLoadTask implements Runnable {
    final StartActivity activity;
    final AppConfig config;
    final ViewGroup container;

    ImageLoadTask(StartActivity activity, AppConfig config, ViewGroup container) {
        this.activity = activity;
        this.config = config;
        this.container = container;
    }

    public void run() {
        try {
            URL object = new URL(config.imgUrl);
            HttpURLConnection connection = (HttpURLConnection) object.openConnection();
            // A 2-second connect limit and a 3-second read limit cap how long the start screen
            // waits; a timeout throws and takes the 238 path.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(3000);
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            activity.runOnUiThread(new SplashShowTask(this, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(238);
        }
    }
}
