package com.rallevel.calendar.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of one view width for the month and week flippers, and the fling duration of a swipe.
 */
public class SlideAnimations {
    private static final long SLIDE_DURATION = 300;
    /**
     * Slow flings snap at this speed (px/s) at least, so the rest of a swipe never crawls.
     */
    private static final float MIN_SNAP_VELOCITY = 2200;

    public static final Animation slideInFromRight = slide(1f, 0f);
    public static final Animation slideOutToLeft = slide(0f, -1f);
    public static final Animation slideInFromLeft = slide(-1f, 0f);
    public static final Animation slideOutToRight = slide(0f, 1f);

    private static Animation slide(float fromX, float toX) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(SLIDE_DURATION);
        return anim;
    }

    /**
     * Duration in ms for the remaining distance of a swipe of total width, at the fling velocity.
     * The distance is kept near half the width, so short and long remainders take similar times.
     * The callers' quintic ease-out starts at five times the mean speed, hence the factor 5: 780 px
     * of 1080 at 2200 px/s gives 1355 ms, so the snap starts at the fling speed.
     */
    public static long calcDuration(float remaining, float total, float velocity) {
        float half = total / 2;
        float ratio = total == 0 ? 0 : remaining / total;
        float influence = (float) Math.sin((ratio - 0.5f) * 0.3f * Math.PI / 2.0f);
        float distance = half + half * influence;
        velocity = Math.max(MIN_SNAP_VELOCITY, Math.abs(velocity));
        return 5 * Math.round(1000 * Math.abs(distance / velocity));
    }
}
