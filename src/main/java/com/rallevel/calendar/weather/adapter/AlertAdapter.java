/*
 * Shows a city's weather alerts in a RecyclerView, one inflated weather_alert_item_layout row per
 * alert with its name, publish time and content. The RecyclerView calls onCreateViewHolder to
 * inflate a row and look up its three text views once. It then calls onBindViewHolder to fill them
 * from the alert at that position, asking only for positions below getItemCount.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.entities.WeatherData;

import java.util.ArrayList;

/**
 * The weather alerts of a city, one row each: name, publish time, content.
 */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Held as passed, not copied, so changes to the caller's list show only after the adapter is
     * notified.
     */
    private final ArrayList<WeatherData.WeatherAlert> alerts;

    public AlertAdapter(Context context, ArrayList<WeatherData.WeatherAlert> alerts) {
        this.inflater = LayoutInflater.from(context);
        this.alerts = alerts;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // so the layout's own layout params apply.
        return new AlertViewHolder(inflater.inflate(R.layout.weather_alert_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        WeatherData.WeatherAlert alert = alerts.get(position);
        holder.name.setText(alert.getName());
        holder.time.setText(alert.getPubTime());
        holder.content.setText(alert.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in
        // it.
        return alerts == null ? 0 : alerts.size();
    }

    static class AlertViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        TextView content;

        /**
         * The three views are looked up once per row, so binding a recycled row only sets texts.
         */
        AlertViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.alert_name);
            time = itemView.findViewById(R.id.alert_time);
            content = itemView.findViewById(R.id.alert_content);
        }
    }
}
