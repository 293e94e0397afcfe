/*
 * Callbacks for a selected page index and for in-progress scroll offsets.
 */
package com.rallevel.calendar.view;

public interface PageChangeListener {
    public void onPageSelected(int position);

    public void onPageScrolled(float positionOffset, int positionOffsetPixels);
}
