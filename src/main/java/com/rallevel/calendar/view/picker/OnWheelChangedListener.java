package com.rallevel.calendar.view.picker;

/**
 * Told each time the current item of a WheelView changes, by the user or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
