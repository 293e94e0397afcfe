package com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs;

import android.view.ViewGroup;

/**
 * The mark under the tabs. It is laid over the title row and follows the pager's scroll.
 */
public interface IPagerIndicator {

    /**
     * titles holds the title views in page order; the page at position is shown and
     * positionOffset (0..1) of the next one.
     */
    void onPageScrolled(ViewGroup titles, int position, float positionOffset);
}
