/*
 * Watches each gesture both before and after the child handles it, through track. track turns a
 * move into a pull once the finger passes the touch slop toward an edge that the direction setting
 * allows and that the child cannot scroll past. From then on the layout takes the gesture, and a
 * release at least 64dp from the start sets refreshing and calls the listener with that edge.
 * While refreshing, track ignores touches, so setRefreshing(false) must come before the next pull.
 */
package com.rallevel.calendar.view.swipe2refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh at either end of its one scrolling child. A pull past the trigger distance,
 * made where the child can scroll no further, sets it refreshing and calls the listener with the
 * edge pulled. While refreshing, a bar in the first scheme colour shows at that edge.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private SwipeDirection direction = SwipeDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    /**
     * Edge of the last triggered refresh; dispatchDraw uses it only in BOTH mode.
     */
    private SwipeDirection refreshEdge = SwipeDirection.TOP;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float triggerDistance;
    private final float barHeight;
    private float downY;
    /**
     * Null until this gesture qualifies as a pull; then fixed until the finger lifts or the
     * gesture is cancelled.
     */
    private SwipeDirection pulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * density;
        barHeight = 3 * density;
        paint.setColor(0xff3f8cf0);
        setWillNotDraw(false);
    }

    public void setDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the gesture is taken from the child, which receives a cancel.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean tracking = track(ev);
        // Claims an ACTION_DOWN that the child left unhandled, so the rest of the gesture still
        // reaches this layout.
        return tracking || ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && !refreshing;
    }

    /**
     * Follows one gesture; true once it has become a pull at an allowed edge.
     */
    private boolean track(MotionEvent ev) {
        if (!isEnabled() || refreshing || getChildCount() == 0) {
            pulling = null;
            return false;
        }
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pulling == null) {
                    // A downward pull needs the child at its top, and an upward pull needs it at
                    // its bottom.
                    if (dy > touchSlop && direction != SwipeDirection.BOTTOM && !child.canScrollVertically(-1)) {
                        pulling = SwipeDirection.TOP;
                    } else if (dy < -touchSlop && direction != SwipeDirection.TOP && !child.canScrollVertically(1)) {
                        pulling = SwipeDirection.BOTTOM;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                SwipeDirection pulled = pulling;
                pulling = null;
                // Distance along the pulled direction: a TOP pull from y 100 released at y 180 is
                // 80 pixels, past the 64-pixel trigger at density 1.
                if (pulled != null && (pulled == SwipeDirection.TOP ? ev.getY() - downY : downY - ev.getY()) >= triggerDistance) {
                    refreshEdge = pulled;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(pulled);
                    }
                }
                // A pull shorter than the trigger is still consumed but starts nothing.
                return pulled != null;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                break;
        }
        return pulling != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting after the children keeps the bar above them.
        super.dispatchDraw(canvas);
        if (refreshing) {
            SwipeDirection edge = direction == SwipeDirection.BOTH ? refreshEdge : direction;
            float top = edge == SwipeDirection.BOTTOM ? getHeight() - barHeight : 0;
            canvas.drawRect(0, top, getWidth(), top + barHeight, paint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeDirection direction);
    }
}
