/*
 * Builds a horizontal row of title views from a CommonNavigatorAdapter inside a
 * HorizontalScrollView, with the adapter's indicator stacked over the row in the same FrameLayout.
 * setAdapter reads the mode and paddings once, so they must be set before it. onPageScrolled gives
 * the leaving and entering titles their fraction and hands the row to the indicator.
 * onPageSelected selects the new title, deselects the old one and, outside adjust mode, scrolls
 * the row to centre it. selectedIndex and lastPositionSum carry state between these calls.
 */
package com.rallevel.calendar.view.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A row of tab titles with an indicator laid over it. In adjust mode the titles share the width
 * equally; otherwise they keep their own width and the row scrolls to keep the selected title in
 * view.
 */
public class CommonNavigator extends FrameLayout {
    private boolean adjustMode;
    private boolean skimOver;
    private int leftPadding;
    private int rightPadding;
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    /**
     * -1 means no title is selected yet, so the first onPageSelected runs even for page 0.
     */
    private int selectedIndex = -1;
    /**
     * Previous position plus offset, kept only to tell the scroll direction.
     */
    private float lastPositionSum;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * Titles get onLeave/onEnter for every page the pager passes over; kept for the callers,
     * which set it on.
     */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

    /**
     * Builds the titles and the indicator at once, so the settings above must come first.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        scrollView = new HorizontalScrollView(getContext());
        // Fill viewport stretches the content to the scroll view's width when the titles are
        // narrower, which lets adjust mode share out the full width.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setPadding(leftPadding, 0, rightPadding, 0);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped, so the row can hold fewer children than
            // getCount(). The scroll and selection code counts children, not the adapter.
            if (title instanceof View) {
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, lp);
                // Every title starts deselected; selection comes only from onPageSelected.
                title.onDeselected(i, count);
            }
        }
        content.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT
                : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reset so that the next onPageSelected applies selection to the new titles.
        selectedIndex = -1;
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        float sum = position + positionOffset;
        // A rising sum means the pager moves toward higher pages. For example, 1.3 after 1.2
        // counts as left to right, while 1.2 after 1.3 does not.
        boolean leftToRight = sum >= lastPositionSum;
        lastPositionSum = sum;
        // At offset 0 the pager rests on a page and no title is between pages. The last page has
        // no following title to enter.
        if (positionOffset > 0 && position + 1 < count) {
            titleAt(position).onLeave(position, count, positionOffset, leftToRight);
            titleAt(position + 1).onEnter(position + 1, count, positionOffset, leftToRight);
        }
        if (indicator != null) {
            indicator.onPageScrolled(titleContainer, position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (titleContainer == null || position == selectedIndex) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titleAt(i).onSelected(i, count);
            } else if (i == selectedIndex) {
                titleAt(i).onDeselected(i, count);
            }
        }
        selectedIndex = position;
        if (!adjustMode && position >= 0 && position < count) {
            final View title = titleContainer.getChildAt(position);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so that the title's left edge and width are read after layout. The
                    // target puts the title's centre at the scroll view's centre: a title at left
                    // 300 and width 100 in a view 400 wide scrolls to 300 - 150 = 150.
                    scrollView.smoothScrollTo(title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2, 0);
                }
            });
        }
    }

    /**
     * Casts back a child added in setAdapter; every child was added as an IPagerTitleView.
     */
    private IPagerTitleView titleAt(int index) {
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }
}
