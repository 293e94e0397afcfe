/*
 * Animates 50 snowflake bitmaps, ten in each of five size groups, each group with a fixed fall
 * speed and each flake with a random sideways drift. A background thread from startAnimation moves
 * every flake about every 15 ms. It then posts a message to a main-looper Handler that calls
 * invalidate. onDraw only paints the current positions with the shared alpha. Flakes start
 * scattered over the whole screen, and a flake that passes the right or bottom edge restarts at
 * the top at a random x.
 */
package com.rallevel.calendar.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 下雪控制
 */
public class SnowView extends View implements Runnable {

    /**
     * Indexed by createFlakes as 4 for xxl, 3 for xl, 2 for medium, 1 for small and 0 for large;
     * slots 1 and 2 decode the same drawable.
     */
    Bitmap[] flakeBitmaps = new Bitmap[5];
    public boolean running = true;
    // 不同样式的雪花列表
    private ArrayList<SnowFlake> xxlFlakes = new ArrayList<>();
    private ArrayList<SnowFlake> xlFlakes = new ArrayList<>();
    private ArrayList<SnowFlake> mediumFlakes = new ArrayList<>();
    private ArrayList<SnowFlake> smallFlakes = new ArrayList<>();
    private ArrayList<SnowFlake> largeFlakes = new ArrayList<>();
    /**
     * Value from 0 to 255 for Paint.setAlpha, applied at every onDraw.
     */
    int alpha = 255;
    Paint paint;
    private static Random random = new Random();
    private float screenWidth;
    private float screenHeight;
    private Handler handler;

    public SnowView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initScreenSize(context);
        loadBitmaps();
        createFlakes();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SnowView.this.invalidate();
            }
        };

    }

    /**
     * 移动雪花
     *
     * @param flake
     */
    private void moveFlake(SnowFlake flake) {
        // Only the right and bottom edges are checked, so a flake drifting off the left keeps
        // falling until it passes the bottom. The reset comes before the move: with height 1920
        // and fall speed 7, a flake at y 1921 goes to 0 and then to 7 in the same call.
        if (flake.x > screenWidth || flake.y > screenHeight) {
            flake.y = 0;
            flake.x = random.nextFloat() * screenWidth;
        }
        flake.x += flake.drift;
        flake.y += flake.fallSpeed;

    }

    /**
     * Must run before createFlakes, which spreads the flakes over these bounds.
     */
    private void initScreenSize(Context context) {
        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * 加载雪花图片
     */
    public void loadBitmaps() {
        getContext().getResources();
        flakeBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.snowflake_l);
        flakeBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.snowflake_s);
        flakeBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.snowflake_s);
        flakeBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.snowflake_xl);
        flakeBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.snowflake_xxl);
    }

    /**
     * 创建不同飘动速度的雪花
     */
    public void createFlakes() {
        // Fall speeds per group are 7, 5, 3, 2 and 2 px per step. Drift is 1 minus up to 2, so it
        // lies in (-1, 1] px per step. The initial y is random over the whole height, so snow
        // already fills the view on the first frame.
        for (int i = 0; i < 10; i++) {
            xxlFlakes.add(new SnowFlake(flakeBitmaps[4], random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                7.0f, 1.0f - random.nextFloat() * 2));
            xlFlakes.add(new SnowFlake(flakeBitmaps[3], random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                5.0f, 1.0f - random.nextFloat() * 2));
            mediumFlakes.add(new SnowFlake(flakeBitmaps[2], random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                3.0f, 1.0f - random.nextFloat() * 2));
            smallFlakes.add(new SnowFlake(flakeBitmaps[1], random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                2.0f, 1.0f - random.nextFloat() * 2));
            largeFlakes.add(new SnowFlake(flakeBitmaps[0], random.nextFloat() * screenWidth, random.nextFloat() * screenHeight,
                2.0f, 1.0f - random.nextFloat() * 2));
        }
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        running = true;
        new Thread(this).start();
    }

    /**
     * 取消动画
     */
    public void stopAnimation() {
        this.running = false;
        if (handler != null) {
            // 清除之前的动画消息
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alpha);
        // Assumes every list holds exactly ten flakes, as createFlakes builds them. Within each
        // pass the later groups are painted over the earlier ones.
        for (int i = 0; i < 10; i++) {
            SnowFlake xxlFlake = xxlFlakes.get(i);
            canvas.drawBitmap(xxlFlake.bitmap, xxlFlake.x, xxlFlake.y, paint);
            SnowFlake xlFlake = xlFlakes.get(i);
            canvas.drawBitmap(xlFlake.bitmap, xlFlake.x, xlFlake.y, paint);
            SnowFlake mediumFlake = mediumFlakes.get(i);
            canvas.drawBitmap(mediumFlake.bitmap, mediumFlake.x, mediumFlake.y, paint);
            SnowFlake smallFlake = smallFlakes.get(i);
            canvas.drawBitmap(smallFlake.bitmap, smallFlake.x, smallFlake.y, paint);
            SnowFlake largeFlake = largeFlakes.get(i);
            canvas.drawBitmap(largeFlake.bitmap, largeFlake.x, largeFlake.y, paint);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ends the loop only; unlike stopAnimation it leaves queued redraw messages in place.
            running = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
        // Each pass moves all 50 flakes and then requests one redraw. At 15 ms per pass an xxl
        // flake falls 7 px per pass, a little under 470 px per second once the work time is added.
        while (running) {
            try {
                for (int i = 0; i < 10; i++) {
                    moveFlake(xxlFlakes.get(i));
                    moveFlake(xlFlakes.get(i));
                    moveFlake(mediumFlakes.get(i));
                    moveFlake(smallFlakes.get(i));
                    moveFlake(largeFlakes.get(i));
                }
                handler.sendMessage(handler.obtainMessage());
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // An interrupt only cuts the current sleep short; the loop goes on while running
                // is true.
                e.printStackTrace();
            }

        }

    }

    /**
     * 雪花类
     */
    public class SnowFlake {

        /**
         * Position in pixels; fallSpeed and drift are the pixels added on each pass of run.
         */
        Bitmap bitmap;
        float x;
        float y;
        float fallSpeed;
        float drift;

        public SnowFlake(Bitmap bitmap, float x, float y, float fallSpeed, float drift) {
            super();
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.fallSpeed = fallSpeed;
            this.drift = drift;
        }
    }

    /**
     * Only stored; the new value shows on the next frame drawn.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
