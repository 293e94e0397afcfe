package com.rallevel.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress laid over an app icon: a translucent dark cover over the part not yet done,
 * shrinking from the bottom up as progress goes from 0 to 1.
 */
public class RectProgressView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight() * (1 - progress), paint);
    }
}
