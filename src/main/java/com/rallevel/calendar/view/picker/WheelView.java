/*
 * Draws adapter items in rows around a fixed middle row and turns drags and flings into item
 * changes. A GestureDetector passes drags straight to doScroll. Flings and the final snap run a
 * Scroller, and computeScroll feeds its positions to doScroll as deltas. doScroll keeps the
 * sub-row shift in scrollOffset and steps currentItem through setCurrentItem, which reports each
 * change to the listeners. onDraw paints the rows shifted by that offset.
 */
package com.rallevel.calendar.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The item in the middle row is the current one; dragging or
 * flinging moves it, and every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
    private static final int TEXT_COLOR = Color.parseColor("#999999");
    private static final int CURRENT_TEXT_COLOR = Color.parseColor("#333333");
    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private int itemHeight;
    private float textSize;
    private float currentTextSize;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    /**
     * Pixels the items are dragged off their rows; positive moves them down, towards earlier
     * items. Kept within half an item height, because the current item follows the nearest row.
     */
    private float scrollOffset;
    /**
     * Scroller Y already applied. Each frame passes only the difference to doScroll, and every
     * fling or snap resets this to 0 because the Scroller starts from 0.
     */
    private int lastScrollY;
    /**
     * While this is true, computeScroll leaves a leftover offset alone instead of snapping it.
     */
    private boolean touching;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = dp(40);
        textSize = sp(16);
        currentTextSize = sp(18);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous Y minus the new Y, so negating it makes a downward
                // drag positive, the same sign as scrollOffset.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with bounds so wide that friction, not a limit, ends the fling.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Keeps the current item index; callers clamp it when the new adapter is shorter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Row height in dp.
     */
    public void setItemHeight(int height) {
        itemHeight = dp(height);
        requestLayout();
        invalidate();
    }

    /**
     * Text size in sp of the other rows.
     */
    public void setTextSize(int size) {
        textSize = sp(size);
        invalidate();
    }

    /**
     * Text size in sp of the current row.
     */
    public void setCurrentTextSize(int size) {
        currentTextSize = sp(size);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. The change is shown
     * at once, animated or not.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Java's % keeps the dividend's sign, so count is added before a second %: with 24
            // items, -1 gives 23 and 25 gives 1.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so that a listener may register another listener while being
            // notified.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /**
     * Moves the items by delta pixels; whole rows passed change the current item. A non-cyclic
     * wheel stops at its first and last items.
     */
    private void doScroll(float delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        scrollOffset += delta;
        // Rounded to the nearest row: with itemHeight 100, offsets of 149 and 150 give 1 and 2
        // rows. Positive rows mean earlier items, hence the subtraction.
        int rows = Math.round(scrollOffset / itemHeight);
        int target = currentItem - rows;
        int count = adapter.getItemsCount();
        if (!cyclic) {
            target = Math.max(0, Math.min(count - 1, target));
        }
        int moved = currentItem - target;
        // Takes away only the rows actually moved. On a non-cyclic wheel at item 0 with itemHeight
        // 100, an offset of 130 gives target -1, clamped to 0, so nothing moves; the offset stays
        // 130 and is cut to 50 below.
        scrollOffset -= (cyclic ? rows : moved) * itemHeight;
        if (!cyclic && Math.abs(scrollOffset) > itemHeight / 2f) {
            scrollOffset = Math.signum(scrollOffset) * itemHeight / 2f;
        }
        setCurrentItem(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // After a fling the Scroller is still running, and computeScroll snaps when it ends;
            // otherwise the snap starts here.
            if (scroller.isFinished()) {
                justify();
            }
        }
        return true;
    }

    /**
     * Moves the current item back onto the middle row.
     */
    private void justify() {
        // An offset of 30 gives a -30 pixel scroll over 200 ms, which doScroll brings back to 0. A
        // sub-pixel offset rounds to 0 and is simply cleared.
        int distance = Math.round(-scrollOffset);
        if (distance == 0) {
            scrollOffset = 0;
            return;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // doScroll takes a delta, so only the change since the last frame is passed.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                // A fling rarely stops exactly on a row, so a snap follows. When the snap ends,
                // justify runs again and clears any rounding left.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        } else if (!touching && scrollOffset != 0) {
            // Snaps any offset left over when no animation is running and no finger is down.
            justify();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            int length = adapter == null ? 0 : adapter.getMaximumLength();
            // currentTextSize in pixels serves as a rough width per character, for at least two
            // characters. For example, two digits at 18sp on display scale 1 give 2 × 18 + 16 = 52
            // pixels before padding.
            width = (int) (Math.max(length, 2) * currentTextSize) + getPaddingLeft() + getPaddingRight() + dp(16);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(LINE_COLOR);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // One extra row on each side covers rows sliding in at the edges; with 5 visible items
        // half is 3, so rows -3 to 3 are drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            boolean current = i == 0;
            paint.setColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            paint.setTextSize(current ? currentTextSize : textSize);
            // Rows stack itemHeight apart from the centre, and all of them are moved by the drag
            // offset.
            float rowCenter = centerY + i * itemHeight + scrollOffset;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // on the row rather than on the baseline.
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
