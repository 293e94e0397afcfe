/*
 * Draws a sun bitmap at twice its size, centred near the top right of the screen, and turns it
 * slightly and shifts its alpha on every frame. The background thread from startAnimation only
 * posts a redraw message to a main-looper Handler every 15 ms. Each resulting onDraw applies one
 * step of rotation and fade, so the animation speed follows the number of redraws.
 */
package com.rallevel.calendar.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.ScreenUtils;

/**
 * 太阳，有旋转和透明度变化动画
 */
public class SunView extends View implements Runnable {
    int screenWidth ;
    int screenHeight ;
    float sunX;
    float sunY;
    Paint paint = new Paint();
    Bitmap sunBitmap;
    boolean fadingIn = true;
    /**
     * Per instance, so stopAnimation on one instance ends only the loop of that SunView.
     */
    private volatile boolean running = true;
    protected Matrix matrix = new Matrix();
    RectF sourceRect = new RectF();
    RectF destRect = new RectF();
    int alpha;
    Handler handler;

    protected SunView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        sunBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sun_icon5);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        // Centre at 90.5% of the width and 15% of the height. The matrix below scales by 2,
        // measures the scaled rect, then shifts it so that rect is centred on this point.
        sunX = screenWidth * 0.905f;
        sunY = screenHeight * 0.15f;
        sourceRect.set(0, 0, sunBitmap.getWidth(), sunBitmap.getHeight());
        matrix.reset();
        matrix.setScale(2.0f, 2.0f);
        matrix.mapRect(destRect, sourceRect);
        matrix.postTranslate(sunX - destRect.width() / 2, sunY - destRect.height() / 2);

        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SunView.this.invalidate();
            }
        };
        sunBitmap.getWidth();
        sunBitmap.getHeight();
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
        // Remaps the source rect through the accumulated matrix so the pivot is the sun's current
        // on-screen centre; the matrix keeps every rotation, gaining 0.4 degrees per frame.
        matrix.mapRect(destRect, sourceRect);
        matrix.postRotate(0.4f, destRect.centerX(), destRect.centerY());
        // alpha starts at 0, so the first frame makes it 1, hits the lower clamp and sets 120.
        // After that it climbs by 1 to 255 and falls back to 120, 135 frames each way.
        if(fadingIn)
            alpha++;
        else
            alpha--;

        if(alpha >=255) {
            fadingIn = false;
            alpha=255;
        }
        if(alpha<=120){
            fadingIn =true;
            alpha=120;
        }
        paint.setAlpha(alpha);
        canvas.drawBitmap(sunBitmap, matrix, paint);
    }

    @Override
    public void run() {
        while (running) {
            handler.sendMessage(handler.obtainMessage());
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
