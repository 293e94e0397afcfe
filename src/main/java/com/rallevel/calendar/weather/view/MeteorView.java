/*
 * Animates the view once across the screen along a straight diagonal. It starts hidden. start2
 * waits a random time under 2 s and then calls startAnimation. startAnimation places the view one
 * screen width to the right, offset upward by width × slope, and animates it to the mirrored point
 * below-left. The move takes 2 s after a further 5 to 25 s delay. The angle, taken from the XML
 * attribute or from setCorner, sets the slope.
 */
package com.rallevel.calendar.weather.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.ScreenUtils;

import java.util.Random;

/**
 * 流星雨效果
 */
public class MeteorView extends View {

    /**
     * Screen width in pixels. The view travels from +d to -d horizontally, a total of 2d.
     */
    private int travelDistance;
    /**
     * tan of the angle, with degrees converted using 3.14 for pi. For 30° this gives about 0.577.
     */
    private double slope;
    private int angle = 30;
    private Random random;

    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMeteor(context, attrs);
    }

    /**
     * For a width of 1080 and slope 0.577, the view starts at (1080, -623) and ends at (-1080,
     * 623).
     */
    private void startAnimation() {

        // 设置初始位置
        setTranslationX(travelDistance);
        setTranslationY((float) (-travelDistance * slope));

        // 开始动画
        animate().translationX(-travelDistance).translationY(
                (float) (travelDistance * slope)).setStartDelay(
                5000 + random.nextInt(20000)).setDuration(2000).setListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // initMeteor hides the view, so it becomes visible only once the movement
                        // begins.
                        if (getVisibility() != View.VISIBLE) {
                            setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.cancel();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }

    /**
     * Hides the view, reads the angle attribute and computes slope and travel distance. Any
     * multiple of 90 falls back to 30, because tan is 0 at 0° or 180° and enormous near 90°.
     */
    private void initMeteor(Context context, AttributeSet attrs) {
        setVisibility(View.GONE);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MeteorView, 0, 0);
            angle = typedArray.getInteger(0, 30);

            if (angle % 90 == 0) {
                angle = 30;
            }
            typedArray.recycle();
        }

        // 初始化随机数
        random = new Random();
        slope = (Math.tan(angle * 3.14 / 180)); // 求角度对应tan值
        travelDistance = ScreenUtils.getScreenWidth(context);
        // Uses the main looper so startAnimation runs on the UI thread.
        handler = new Handler(context.getMainLooper());

    }

    Handler handler;
    /**
     * Each call schedules one more run, so repeated calls queue several animations.
     */
    public void start2() {

        // 等待随机时间再开始
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startAnimation();
            }
        }, random.nextInt(2000));
    }


    /**
     * Removes pending delayed starts only; an animation already started through animate() keeps
     * running.
     */
    public void stop() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the same multiple-of-90 fallback as initMeteor. The new slope takes effect at the
     * next startAnimation.
     */
    public void setCorner(int corner) {

        if (corner % 90 == 0) {
            angle = 30;
        }
        else {
            angle = corner;
        }
        slope = (Math.tan(angle * 3.14 / 180)); // 求角度对应tan值

    }
}
