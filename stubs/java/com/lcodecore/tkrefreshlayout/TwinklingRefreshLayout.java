/* Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a small pull-to-refresh FrameLayout.
 * Its content child scrolls as usual; pulling down while the content is at its top moves the content down
 * and shows the header above it; releasing past the header height starts a refresh (the listener's
 * onRefresh) that finishRefreshing() ends. Heights are in dp. Load-more and over-scroll are not offered. */
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private IHeaderView header;
    private RefreshListenerAdapter listener;
    private float headHeight;
    private float maxHeadHeight;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private float offset;
    private ValueAnimator animator;
    private final Handler main = new Handler(Looper.getMainLooper());

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The custom layout attributes are not read here: heights always start at 60 and 120 dp, and
     * only the setters change them. The library reads its own XML attributes for these settings.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = dp(60);
        maxHeadHeight = dp(120);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Until this is called the stub has no header, so only the content moves. The library adds a
     * default header of its own.
     */
    public void setHeaderView(IHeaderView headerView) {
        if (header != null) {
            removeView(header.getView());
        }
        header = headerView;
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight));
        setOffset(offset);
    }

    public void setHeaderHeight(float headHeightDp) {
        headHeight = dp(headHeightDp);
        if (header != null) {
            header.getView().getLayoutParams().height = (int) headHeight;
            header.getView().requestLayout();
            setOffset(offset);
        }
    }

    public void setMaxHeadHeight(float maxHeadHeightDp) {
        maxHeadHeight = dp(maxHeadHeightDp);
    }

    public void setEnableLoadmore(boolean enable) {
    }

    public void setEnableOverScroll(boolean enable) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    /** Shows the header and starts a refresh, as a pull past the header height would. */
    public void startRefresh() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    beginRefresh();
                }
            }
        });
    }

    /** Ends the refresh: the header finishes, then the content goes back up. */
    public void finishRefreshing() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    return;
                }
                refreshing = false;
                if (header == null) {
                    animateTo(0, true);
                    return;
                }
                header.onFinish(new OnAnimEndListener() {
                    @Override
                    public void onAnimEnd() {
                        animateTo(0, true);
                    }
                });
            }
        });
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    private boolean contentAtTop() {
        View content = content();
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (dragging) {
                    setOffset(Math.max(0, Math.min(maxHeadHeight, (ev.getY() - downY) / 2)));
                    if (header != null) {
                        header.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headHeight) {
                        beginRefresh();
                    } else {
                        animateTo(0, true);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void beginRefresh() {
        refreshing = true;
        animateTo(headHeight, false);
        if (header != null) {
            header.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** Moves the content to the given offset, telling the header while it releases; at 0 it resets the header. */
    private void animateTo(final float target, final boolean resetAtEnd) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                if (header != null) {
                    header.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight);
                }
                if (resetAtEnd && animation.getAnimatedFraction() >= 1f && header != null) {
                    header.reset();
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.getView().setTranslationY(offset - headHeight);
        }
    }
}
