/*
 * Draws 20 raindrop bitmaps falling down a full-size view. Each drop moves down by its own random
 * speed plus 8 pixels every time onDraw runs. The thread from startAnimation does not move any
 * drop itself. It only queues a redraw on a main-looper Handler every 30 ms, with a 600 ms delay.
 * onDraw therefore both advances and paints the drops, and returns a drop to the top at a new
 * random x once it passes its limits.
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
import com.rallevel.calendar.weather.entities.Motion;
import com.rallevel.calendar.weather.util.ScreenUtils;

import java.util.Random;

/**
 * 雨滴
 */
public class RainView extends View implements Runnable {

    Bitmap dropBitmap = null;
    private final Paint paint = new Paint();
    private final static Random random = new Random();
    private Motion[] drops = new Motion[20];
    /**
     * Screen size minus margins, set by initSize; maxX must be positive before initDrops because
     * Random.nextInt throws for a bound of zero or less.
     */
    int maxY = 0;
    int maxX = 0;
    int maxSpeed = 30; //雨下降的速度
    public boolean running = true;
    private Handler handler;

    public RainView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initSize(context);
        loadBitmap();
        initDrops();
        //创建Handler对象
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                //重回视图
                RainView.this.invalidate();
            }
        };
    }

    public void loadBitmap() {
        dropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.raindrop_l);
    }

    /**
     * 暂不支持设置透明度
     * @param alpha
     */
    public void setImgAlpha(int alpha){
    }

    public void initSize(Context context) {
        maxY = ScreenUtils.getScreenHeight(context) - 100;
        maxX = ScreenUtils.getScreenWidth(context) - 50;
    }

    public void initDrops() {
        for (int i = 0; i < 20; i++) {
            // Speed is 0 to 29, so with the extra 8 in onDraw a drop falls 8 to 37 px per frame;
            // all drops start at y 0.
            drops[i] = new Motion(random.nextInt(maxX), 0, random.nextInt(maxSpeed));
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
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 20; i++) {

            // x comes from nextInt(maxX) and stays below maxX, so drops recycle at maxY. For
            // example, with maxY 1820 and speed 20, y grows by 28 per frame until it reaches 1820,
            // then restarts at 0.
            if (drops[i].position.x >= maxX || drops[i].position.y >= maxY) {
                drops[i].position.y = 0;
                drops[i].position.x = random.nextInt(maxX);
            }

            drops[i].position.y += drops[i].speed + 8;

            // Drawn 140 px above its position, so a drop just reset to y 0 enters from above the
            // top edge.
            canvas.drawBitmap(dropBitmap, (float) drops[i].position.x, (float) drops[i].position.y - 140, paint);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键被触发，停止动画
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ends the loop only; redraws already queued still arrive, unlike stopAnimation, which
            // clears them.
            running = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void run() {
        while (running) {
            //使用Message.obtain()获取Message对象
            handler.sendMessageDelayed(Message.obtain(), 600);

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
