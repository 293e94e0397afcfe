package com.rallevel.calendar.view.scrollpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.view.wheel.adapter.ScrollPickerAdapter;

/**
 * A RecyclerView picker for a ScrollPickerAdapter and a LinearLayoutManager. When it stops
 * scrolling it aligns its rows and reports the row in the adapter's selected slot.
 */
public class ScrollPickerView extends RecyclerView {
    /**
     * Top of the first row at the last alignment attempt; when a scroll could not move the rows
     * (at an end of the list) the row is reported as it is.
     */
    private int lastAlignTop = Integer.MIN_VALUE;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    /**
     * Scrolls so that the row at position is the last visible row.
     */
    public void scrollToItem(int position) {
        if (!(getAdapter() instanceof ScrollPickerAdapter)) {
            return;
        }
        ScrollPickerAdapter<?> adapter = (ScrollPickerAdapter<?>) getAdapter();
        int first = Math.max(0, position - adapter.getVisibleItemNumber() + 1);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(first, 0);
        post(new Runnable() {
            @Override
            public void run() {
                settle();
            }
        });
    }

    private void settle() {
        if (!(getAdapter() instanceof ScrollPickerAdapter) || getChildCount() == 0) {
            return;
        }
        ScrollPickerAdapter<?> adapter = (ScrollPickerAdapter<?>) getAdapter();
        View first = getChildAt(0);
        int rowHeight = first.getHeight();
        int top = first.getTop();
        if (top != 0 && top != lastAlignTop && rowHeight > 0) {
            lastAlignTop = top;
            smoothScrollBy(0, top < -rowHeight / 2 ? rowHeight + top : top);
            return;
        }
        lastAlignTop = Integer.MIN_VALUE;
        View selected = getChildAt(Math.min(adapter.getSelectedItemOffset(), getChildCount() - 1));
        adapter.select(this, selected);
    }
}
