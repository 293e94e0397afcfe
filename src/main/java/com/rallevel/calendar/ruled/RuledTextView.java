package com.rallevel.calendar.ruled;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RuledTextView extends AppCompatTextView {

    private Rect bounds;
    private Paint linePaint;

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        Rect lineBounds = this.bounds;
        Paint paint = this.linePaint;
        int baseline = 0;
        int i = 0;
        for (i = 0; i < count; i++) {
            getLineBounds(i, lineBounds);
            // Rule each text line one pixel above the bottom of its bounds. The last baseline is
            // reused below to continue the ruling.
            baseline = lineBounds.bottom - 1;
            canvas.drawLine(lineBounds.left, baseline,
            lineBounds.right, baseline,
                    paint);
        }

        // keep ruling the empty area below the text, one line height apart
        int height = getHeight();
        // Starts one line height below the last text line and stops at the view height. With no
        // text, baseline stays 0, so ruling starts one line height from the top.
        for (baseline += getLineHeight(); baseline <= height; baseline += getLineHeight()) {
            canvas.drawLine(lineBounds.left, baseline,
            lineBounds.right, baseline,
                    paint);
        }
        // Lines are drawn before super.onDraw, so the text paints over them.
        super.onDraw(canvas);
    }

    protected RuledTextView() {
        super(null);
    }

    /**
     * Used when inflated from a layout; sets up the line bounds and the rule paint onDraw uses.
     */
    public RuledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
    }
}
