/*
 * Draws a round gauge: a dim 270° track, and over it a white arc sized to the value's share of
 * maxValue, with the rounded value centred inside. The setters only store a number and invalidate.
 * onDraw works out the geometry again from the current size on every draw, so the calls need no
 * particular order.
 */
package com.rallevel.calendar.weather.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial: a 270° track open at the bottom, filled clockwise in proportion value / maxValue, with
 * the value written in the middle (the AQI dial).
 */
public class DialProgress extends View {
    /**
     * Angles are degrees clockwise from the 3 o'clock direction; starting at 135 and sweeping 270
     * ends at 45, which leaves the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float arcWidth;
    private float maxValue = 100;
    private float value;

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        arcWidth = 10 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * density);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is shrunk by one stroke width so the half of the stroke outside the path
        // stays in the view; e.g. 200×300 px at density 2 gives a 180 px square at (10, 60).
        float size = Math.min(getWidth(), getHeight()) - arcWidth;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        arcPaint.setColor(0x40ffffff);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Clamped to 0..1, and 0 when maxValue is not positive, so the arc never overruns the
        // track; a value of 150 with maxValue 100 fills the track while the text still shows 150.
        float ratio = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        arcPaint.setColor(Color.WHITE);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);
        // ascent is negative, so moving the baseline down by half of (descent + ascent) centres
        // the glyphs vertically on the dial.
        canvas.drawText(String.valueOf(Math.round(value)), arcRect.centerX(),
                arcRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
