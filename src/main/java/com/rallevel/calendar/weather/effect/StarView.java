/*
 * Draws 40 small white dots whose opacity pulses as one animator value runs from 0 to 1. Positions
 * are stored as fractions of the view size and fixed at construction, so the stars keep their
 * places relative to the view when it resizes. start builds a ValueAnimator that writes twinkle
 * and invalidates. onDraw offsets twinkle by each star's phase to pick that star's alpha.
 */
package com.rallevel.calendar.weather.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Night sky effect: stars over the upper half of the view that twinkle, each on its own phase.
 */
public class StarView extends View {
    private static final int STAR_COUNT = 40;
    private final float[] starX = new float[STAR_COUNT];
    private final float[] starY = new float[STAR_COUNT];
    private final float[] phase = new float[STAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ValueAnimator animator;
    private float twinkle;

    public StarView(Context context) {
        super(context);
        radius = 1.5f * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // With a fixed seed, every StarView gets the same star positions and phases.
        Random random = new Random(7);
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat();
            // Halved so stars fall only in the top half of the view's height.
            starY[i] = random.nextFloat() * 0.5f;
            phase[i] = random.nextFloat();
        }
    }

    /**
     * Starts twinkling after startDelay ms, for repeatCount cycles (-1 = without end); with
     * reverse each cycle fades back instead of jumping.
     */
    public void start(int startDelay, int repeatCount, boolean reverse) {
        // Cancels any running animator first so two never drive twinkle at once.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(reverse ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                twinkle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // The phase shift wraps into 0..1 and alpha follows |2t−1|: 255 at t 0 or 1, 80 at t
            // 0.5; e.g. twinkle 0.3 with phase 0.9 gives t 0.2 and alpha 80 + 175 × 0.6 = 185.
            float t = (twinkle + phase[i]) % 1f;
            paint.setAlpha((int) (80 + 175 * Math.abs(2 * t - 1)));
            // Fractions are scaled by the current size on each draw.
            canvas.drawCircle(starX[i] * getWidth(), starY[i] * getHeight(), radius, paint);
        }
    }
}
