/*
 * A FrameLayout title whose content is inflated from a layout id. Every IPagerTitleView callback
 * is passed unchanged to one optional OnPagerTitleChangeListener, so all restyling lives in the
 * listener and the view keeps no selection state of its own.
 */
package com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title made from a layout of the caller's; the caller restyles it in its
 * OnPagerTitleChangeListener.
 */
public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView {
    private OnPagerTitleChangeListener listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(int layoutId) {
        // Clears earlier content so that calling again swaps the layout; inflating with attach
        // true adds the layout's root into this frame.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        // Until a listener is set, the navigator's callbacks do nothing.
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    /**
     * The same four calls as IPagerTitleView: onSelected and onDeselected on selection changes,
     * and onLeave and onEnter with the 0..1 fraction while the pager moves between this page and a
     * neighbour.
     */
    public interface OnPagerTitleChangeListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
    }
}
