package com.rallevel.calendar.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Floating text over the wooden fish: each tap adds a line of text that rises and fades out,
 * then is removed.
 */
public class FlowLikeView extends FrameLayout {
    private static final long FLOAT_DURATION = 1200;

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * themeMode 0 is the light page (black text); any other value the dark page (white text).
     */
    public void addText(int themeMode, String text) {
        final TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(18);
        textView.setTextColor(themeMode == 0 ? Color.BLACK : Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        float rise = getHeight() > 0 ? getHeight() * 0.6f : 300f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(textView, "translationY", 0f, -rise),
                ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f));
        set.setDuration(FLOAT_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(textView);
            }
        });
        set.start();
    }
}
