package com.rallevel.calendar.weather.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Barrage (danmaku) layer over the weather page: added lines drift from right to left. Hidden
 * by default; while hidden nothing is drawn and new lines are dropped.
 */
public class BarrageView extends View {
    private final List<BarrageItem> items = new ArrayList<>();
    private boolean hidden = true;
    private int nextRow;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void show() {
        hidden = false;
        invalidate();
    }

    public void hide() {
        hidden = true;
        items.clear();
        invalidate();
    }

    /**
     * An item with startY 0 goes to the next of the rows that fit the view, top to bottom.
     */
    public void addItem(BarrageItem item) {
        if (hidden) {
            return;
        }
        if (item.y == 0) {
            int rowHeight = item.getHeight() * 3 / 2;
            int rows = Math.max(1, getHeight() / Math.max(rowHeight, 1));
            item.y = (nextRow % rows) * rowHeight;
            nextRow++;
        }
        items.add(item);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden || items.isEmpty()) {
            return;
        }
        Iterator<BarrageItem> it = items.iterator();
        while (it.hasNext()) {
            if (!it.next().drawAndMove(canvas)) {
                it.remove();
            }
        }
        if (!items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
