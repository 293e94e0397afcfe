package com.rallevel.calendar.weather.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

/**
 * One line of barrage text. It starts at (startX, startY) and moves left by speed px per frame.
 * startY 0 lets the BarrageView choose a row; textSize 0 gives 16sp.
 */
public class BarrageItem {
    private final StaticLayout layout;
    private final float speed;
    float x;
    float y;

    public BarrageItem(Context context, SpannableString content, int startX, int startY,
                       int textColorRes, int textSize, float speed) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, textColorRes));
        paint.setTextSize((textSize > 0 ? textSize : 16) * context.getResources().getDisplayMetrics().scaledDensity);
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(content, paint));
        layout = StaticLayout.Builder.obtain(content, 0, content.length(), paint, Math.max(width, 1)).build();
        this.speed = speed;
        this.x = startX;
        this.y = startY;
    }

    int getHeight() {
        return layout.getHeight();
    }

    /**
     * Draws at the current place and moves on; false once the text has left the view.
     */
    boolean drawAndMove(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restoreToCount(save);
        x -= speed;
        return x + layout.getWidth() > 0;
    }
}
