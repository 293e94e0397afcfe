package com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs;

/**
 * One tab title. The navigator tells it when its page is selected or left and how far the
 * pager has moved in or out of it.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
