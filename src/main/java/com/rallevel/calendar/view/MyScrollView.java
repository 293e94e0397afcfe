/*
 * Forwards each vertical scroll change of this ScrollView to one optional listener. Only the new
 * top offset t is passed on; the horizontal offsets and the old values are dropped.
 */
package com.rallevel.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to a listener.
 */
public class MyScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrolListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(t);
        }
    }

    /**
     * scrollY is the new vertical scroll offset in pixels, as ScrollView reports it.
     */
    public interface ScrollListener {
        void onScrollChanged(int scrollY);
    }
}
