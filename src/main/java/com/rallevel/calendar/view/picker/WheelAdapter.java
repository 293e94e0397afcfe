package com.rallevel.calendar.view.picker;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    /**
     * Text of the item at index, 0-based.
     */
    String getItem(int index);

    /**
     * Length in characters of the longest item, used to size the wheel.
     */
    int getMaximumLength();
}
