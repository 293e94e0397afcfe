/*
 * Builds a list of hour entries from the hourly forecast and binds each one to a row showing an
 * hour label, an icon and a temperature. Right after the entry whose hour equals the device's
 * current hour, it inserts an extra "now" entry built from the current conditions. The list is
 * built once in the constructor, from the clock reading taken at that moment. At bind time, the
 * sunset and sunrise hours of the second daily forecast entry decide whether a row shows its night
 * icon or its day icon.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HourlyForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<HourItem> hourItems = new ArrayList<HourItem>();

    /**
     * Despite the names, onBindViewHolder stores the sunset hour here and the sunrise hour in
     * dayEndHour, and refreshes both on every bind.
     */
    int dayStartHour;
    int dayEndHour;
    int currentHour;

    WeatherData forecast;

    public HourlyForecastAdapter(Context context, WeatherData forecast) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.forecast = forecast;
        Calendar c = Calendar.getInstance();
        // The current hour is read only once, so the "now" entry stays where it was placed even if
        // the adapter outlives that hour.
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The forecast must be non-null and provide an hourly list, because both are dereferenced
        // here.
        hourItems = buildHourItems(forecast.getHourly(), currentHour);
    }

    @Override
    public int getItemCount() {
        return hourItems.size();
    }

    /**
     * A single row; isNow marks the extra entry built from the current conditions rather than from
     * an hourly forecast.
     */
    class HourItem {
        private int hour;
        private String dayIcon = null;
        private String nightIcon = null;
        private String temp = null;
        private boolean isNow = false;

        public int getHour() {
            return hour;
        }

        public String getDayIcon() {
            return dayIcon;
        }

        public String getNightIcon() {
            return nightIcon;
        }

        public boolean isNow() {
            return isNow;
        }

        public String getTemp() {
            return temp;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setDayIcon(String dayIcon) {
            this.dayIcon = dayIcon;
        }

        public void setNightIcon(String nightIcon) {
            this.nightIcon = nightIcon;
        }

        public void setNow(boolean now) {
            isNow = now;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }
    }

    /**
     * Example: hourly entries for 13, 14 and 15 with a current hour of 14 give 13, 14, now, 15.
     * With no current conditions, the result is just 13, 14, 15.
     */
    public List<HourItem> buildHourItems(List<WeatherData.HourlyForecast> hourlies, int currentHour) {
        List<HourItem> list = new ArrayList<HourItem>();
        int size = hourlies.size();
        for (int i = 0; i < size; i++) {
            WeatherData.HourlyForecast hour = hourlies.get(i);
            // Each hour string must parse as an integer, or NumberFormatException stops the build.
            int h = Integer.parseInt(hour.getHour());
            HourItem hourItem = new HourItem();
            hourItem.setHour(h);
            hourItem.setDayIcon(hour.getIconDay());
            hourItem.setNightIcon(hour.getIconNight());
            hourItem.setTemp(hour.getTemp());
            hourItem.setNow(false);
            list.add(hourItem);
            // Every hourly entry that matches the current hour gets its own "now" entry, so
            // duplicate hours produce several of them.
            if (h == currentHour) {
                CurrentConditions currentConditions = forecast.getCurrentConditions();
                if (null != currentConditions) {
                    HourItem now = new HourItem();
                    now.setHour(currentHour);
                    now.setDayIcon(currentConditions.getIcon());
                    // The current conditions carry a single icon, so it is used for both the day
                    // and the night slot.
                    now.setNightIcon(currentConditions.getIcon());
                    now.setTemp(currentConditions.getTemp());
                    now.setNow(true);
                    list.add(now);
                }
            }
        }
        return list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HourViewHolder hourViewHolder = (HourViewHolder) holder;
        holder.itemView.setTag(position);
        Calendar Sunset = Calendar.getInstance();
        // Reads index 1 of the forecast conditions, so at least two daily entries are needed. The
        // times are parsed again on every bind.
        Sunset.setTime(DateUtils.parseDate(forecast.getForecastConditions().get(1).getSunset()));
        dayStartHour = Sunset.get(Calendar.HOUR_OF_DAY);
        int dayEndMinute = Sunset.get(Calendar.MINUTE);

        Calendar sunRise = Calendar.getInstance();
        sunRise.setTime(DateUtils.parseDate(forecast.getForecastConditions().get(1).getSunrise()));
        dayEndHour = sunRise.get(Calendar.HOUR_OF_DAY);
        int dayEndminute = sunRise.get(Calendar.MINUTE);

        HourItem hourItem = hourItems.get(position);
        // Example: a sunset of 18:40 and a sunrise of 06:10 give 18 and 6. Hours 19 and 5 then
        // take the night icon, while 18 and 6 take the day icon.
        int hour = hourItem.getHour();
        if (hourItem.isNow()) {
            // The "now" entry is labelled with the now_text string in yellow, and other entries
            // show the hour plus hour_text in white.
            hourViewHolder.hourText.setTextColor(Color.parseColor("#fcdc2b"));
            hourViewHolder.hourText.setText(context.getResources().getString(R.string.now_text));
        } else {
            hourViewHolder.hourText.setTextColor(Color.parseColor("#ffffff"));
            hourViewHolder.hourText.setText(hour + context.getResources().getString(R.string.hour_text));
        }
        // hours after sunset or before sunrise show the night icon
        if (hour > dayStartHour || hour < dayEndHour) {
            hourViewHolder.iconView.setImageResource(WeatherIconMapper.getWeatherIcon(Integer.parseInt(hourItem.getNightIcon())));
        } else {
            hourViewHolder.iconView.setImageResource(WeatherIconMapper.getWeatherIcon(Integer.parseInt(hourItem.getDayIcon())));
        }
        // The stored temperature string is shown as it is, followed by a degree sign.
        hourViewHolder.tempText.setText(hourItem.getTemp() + "°");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.weather_day_hour_item;
        View view = inflater.inflate(layoutId, parent, false);
        view.setTag(viewType);
        return new HourViewHolder(view);
    }

    class HourViewHolder extends RecyclerView.ViewHolder {
        TextView hourText;
        TextView tempText;
        ImageView iconView;

        public HourViewHolder(View itemView) {
            super(itemView);
            // The tag is the view type set in onCreateViewHolder, and unboxing it fails if none
            // was set.
            int tag = (Integer) itemView.getTag();
            hourText = (TextView) itemView.findViewById(R.id.hour);
            tempText = (TextView) itemView.findViewById(R.id.temp);
            iconView = (ImageView) itemView.findViewById(R.id.hour_icon);
        }
    }
}
