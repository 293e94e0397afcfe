/*
 * Draws one rounded bar along the bottom edge of the view, placed from the title views it was last
 * given. onPageScrolled stores the row, page and offset and asks for a redraw. onDraw finds the
 * bar's edges under the current and next title and blends between them through the two
 * interpolators. The colour comes from colors by page index; without colors the paint keeps its
 * default.
 */
package com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * A line at the bottom of the tab row. Mode 2 (MODE_EXACTLY) gives a line of lineWidth centred
 * under the title; any other mode spans the whole title. While the pager scrolls, the start edge
 * moves by startInterpolator and the end edge by endInterpolator, so the line stretches and
 * shrinks on its way to the next title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private Integer[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Set by onPageScrolled; until then onDraw draws nothing.
     */
    private ViewGroup titles;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        // Defaults of 3dp high and 10dp wide, in pixels; at density 2 that is 6px by 20px.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    /**
     * One colour per page, repeated when there are fewer colours than pages.
     */
    public void setColors(Integer... colors) {
        this.colors = colors;
    }

    @Override
    public void onPageScrolled(ViewGroup titles, int position, float positionOffset) {
        this.titles = titles;
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || position < 0 || position >= titles.getChildCount()) {
            return;
        }
        View current = titles.getChildAt(position);
        // On the last page the next title is the current one, so the bar stays put whatever the
        // offset.
        View next = titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1));
        float curLeft = lineLeft(current), nextLeft = lineLeft(next);
        float curRight = lineRight(current), nextRight = lineRight(next);
        // With linear interpolators, a current left of 0, a next left of 100 and offset 0.25 give
        // a left of 25. An interpolator that runs ahead on one edge makes that edge lead, which
        // stretches the bar.
        float left = curLeft + (nextLeft - curLeft) * startInterpolator.getInterpolation(positionOffset);
        float right = curRight + (nextRight - curRight) * endInterpolator.getInterpolation(positionOffset);
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        if (colors != null && colors.length > 0) {
            // With two colours, pages 0, 2 and 4 use the first and pages 1 and 3 the second. The
            // colour changes only when position changes and is not blended across the offset.
            paint.setColor(colors[position % colors.length]);
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    private float lineLeft(View title) {
        if (mode == MODE_EXACTLY) {
            // Centres lineWidth under the title: a title at 100 that is 80 wide, with lineWidth
            // 20, gives a bar from 130 to 150.
            return title.getLeft() + (title.getWidth() - lineWidth) / 2;
        }
        return title.getLeft();
    }

    private float lineRight(View title) {
        if (mode == MODE_EXACTLY) {
            return title.getLeft() + (title.getWidth() + lineWidth) / 2;
        }
        return title.getRight();
    }
}
