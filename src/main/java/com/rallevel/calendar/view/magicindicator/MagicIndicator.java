/*
 * Hosts at most one CommonNavigator as its only child and forwards the pager's scroll and
 * selection events to it. Without a navigator the events are ignored.
 */
package com.rallevel.calendar.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip host: holds one navigator and passes the ViewPager's page events on to it
 * (ViewPagerHelper.bind wires them).
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Any previous navigator is removed first, so a second call replaces it instead of
        // stacking views; null leaves the host empty.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            // positionOffsetPixels is not passed on, because the navigator works from the page
            // index and fraction only.
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
