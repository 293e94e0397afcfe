package com.rallevel.calendar.weather.entities;

/**
 * Told by SwipeDragCallback when a row is picked up for a drag and when it is let go.
 */
public interface StateListener {
    void onItemSelected();

    void onItemClear();
}
