/*
 * Base for list adapters over TextRecord entries, where the title is each record's value and the
 * subtitle is its key.
 */
package com.rallevel.calendar.weather.adapter;

import android.widget.BaseAdapter;

import com.rallevel.calendar.weather.entities.TextRecord;

import java.util.List;

public abstract class ForecastAdapter extends BaseAdapter {
    /**
     * Must be set before getTitle or getSubtitle is called, with pos in range.
     */
    public List<TextRecord> entries;

    public String getTitle(int pos){
        return entries.get(pos).getValue();
    }

    public String getSubtitle(int pos){
        return entries.get(pos).getKey();
    }
}
