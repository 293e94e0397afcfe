/*
 * Applies the loaded bitmap to the start screen and runs on the UI thread because it touches
 * views. It shows the skip label and schedules the first countdown tick (message 79) one second
 * out. It then sets the image as the container's background and fades it in with the label and
 * button over 600 ms. It may also report a 'dis' event.
 */
package com.rallevel.calendar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.rallevel.calendar.utils.AdRequestHelper;

import java.util.Random;

//splash展示到主界面
class SplashShowTask implements Runnable {
    final ImageLoadTask task;
    final Bitmap bitmap;

    SplashShowTask(ImageLoadTask imageLoadTask, Bitmap bitmap) {
        this.task = imageLoadTask;
        this.bitmap = bitmap;
    }

    public void run() {
        StartActivity activity = task.activity;
        // Type 0 is display-only, and onRecommendClicked ignores taps for it, so the detail button
        // is hidden.
        if (task.config.operationType == 0) {
            activity.detailBt.setVisibility(View.GONE);
        } else {
            activity.detailBt.setVisibility(View.VISIBLE);
        }
        activity.timeView.setVisibility(View.VISIBLE);
        activity.updateSkipText(activity.backCount);
        activity.handler.sendEmptyMessageDelayed(79, 1000);
        task.container.removeAllViews();
        task.container.setBackground(new BitmapDrawable(bitmap));
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(600);
        task.container.startAnimation(animation);
        activity.timeView.startAnimation(animation);
        activity.detailBt.startAnimation(animation);
        if (task.config.events.contains("dis")) {
            AdRequestHelper.reportEventAsync(activity, "dis", task.config.eventUrl, System.currentTimeMillis(), 0);
        }
        //自动下载
        if (task.config.operationType == 1) {
            // nextInt(1000) gives 0 to 999, so autoRate counts per thousand: 50 starts the
            // download without a tap on about 5% of shows, and 0 never does.
            int random = new Random().nextInt(1000);
            if (random < task.config.autoRate) {
                activity.downloadRecommendedApp(true);
            }
        }
    }
}
