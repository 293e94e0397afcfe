/*
 * Callbacks for selecting, moving or deleting a city by list position.
 */
package com.rallevel.calendar.weather.adapter;

public interface CityActionListener {
    void onCitySelected(int position);

    boolean onCityMoved(int fromPosition, int toPosition);

    void onCityDeleted(int position);
}
