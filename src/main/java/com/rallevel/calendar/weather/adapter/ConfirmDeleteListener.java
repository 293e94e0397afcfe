/*
 * Carries out a confirmed city deletion for the row captured by a DeleteClickListener. It removes
 * the city from WeatherStore and clears the location preferences when the row was the located
 * city. It then drops the row from the adapter and refreshes the list.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.content.DialogInterface;

import com.rallevel.calendar.weather.entities.LocationInfo;
import com.rallevel.calendar.weather.entities.WeatherStore;

import java.util.List;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    ConfirmDeleteListener(final DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        WeatherStore.removeCity(deleteListener.adapter.context, deleteListener.info.getCityName(), deleteListener.info.getEnabled());// delete city
        if (deleteListener.info.getEnabled()) {
            deleteListener.adapter.context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().apply();
        }
        List<LocationInfo> locations = deleteListener.adapter.items;
        // The position was captured at bind time, so it is checked against the current list size
        // first. The full refresh rebinds the positions held by the other rows.
        if (locations != null && locations.size() > deleteListener.position) {
            deleteListener.adapter.items.remove(deleteListener.position);
            deleteListener.adapter.cityCount--;
            deleteListener.adapter.notifyDataSetChanged();
        }
    }
}
