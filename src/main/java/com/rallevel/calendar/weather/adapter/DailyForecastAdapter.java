/*
 * Binds the daily forecast conditions to rows, each showing a date, a relative day label, day and
 * night icons and text, wind, and a temperature line chart. The condition list is taken from the
 * WeatherData once at construction, but the item count is reread from that same object on each
 * call. Each row's chart gets three points per series: the midpoint with the previous day, the day
 * itself, and the midpoint with the next day, so the two rows on either side of a boundary get the
 * same boundary value. One row is highlighted, which is today's row until selectPosition is called
 * and the chosen position after that. Row taps are reported with the bound position through
 * OnItemClickListener.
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
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.view.WeatherLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the forecast's own list in the constructor when forecast is non-null. Binding
     * indexes into this list, while getItemCount reads forecast.getForecastConditions() directly,
     * so the two must stay the same list.
     */
    private List<ForecastCondition> items = new ArrayList<>();

    WeatherData forecast;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public DailyForecastAdapter(Context context, WeatherData forecast, int width, int height) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.forecast = forecast;
        this.chartWidth = width;
        this.chartHeight = height;
        // A null forecast leaves the empty list here and makes getItemCount return 0, so no row is
        // ever bound.
        if (null != forecast) {
            items = forecast.getForecastConditions();
        }

    }

    @Override
    public int getItemCount() {
        if (null == forecast || null == forecast.getForecastConditions()) return 0;
        return forecast.getForecastConditions().size();
    }

    /**
     * -1 means no row is highlighted. While userSelected is false, binding today's row overwrites
     * this value, so the highlight follows today until the first selectPosition call.
     */
    int selectedPosition = -1;
    boolean userSelected=false;

    public void selectPosition(int position) {
        userSelected=true;
        selectedPosition = position;
        // Every row is rebound, so the row highlighted before loses its background as well as the
        // new one gaining it.
        notifyDataSetChanged();
    }

    private int chartWidth;
    private int chartHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DayViewHolder dayViewHolder = (DayViewHolder) holder;
        // The tag holds the adapter position, and DayViewHolder.onClick reads it back to report
        // the tap.
        holder.itemView.setTag(position);
        if (items == null) {
            return;
        }
        final ForecastCondition item = items.get(position);
        dayViewHolder.dayDescText.setText(item.getConditionDay());
        // The icon codes must parse as integers, or Integer.valueOf throws NumberFormatException
        // here.
        dayViewHolder.dayIconView.setBackgroundResource(WeatherIconMapper.getWeatherIcon(Integer.valueOf(item.getImgDay())));
        dayViewHolder.nightIconView.setBackgroundResource(WeatherIconMapper.getWeatherIcon(Integer.valueOf(item.getImgNight())));
        dayViewHolder.nightDescText.setText(item.getConditionNight());
        dayViewHolder.windText.setText(item.getWindPowerDay());
        String s = item.getDate();
        // The date is split on '-', and the three parts Y, M, D are shown as "M/D". A value with
        // fewer than three parts blanks both the date and the week text.
        if (!StringUtils.isEmpty(s) && s.split("-").length > 2) {
            // This local array shadows the field list only inside this block. The chart code
            // below, outside it, uses the field.
            String[] items = s.split("-");
            if (items.length > 2) {
                dayViewHolder.dateText.setText(items[1] + "/" + items[2]);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.parseInt(items[0]));
            // Calendar months are zero-based, so a month part of 1 becomes 0.
            calendar.set(Calendar.MONTH, Integer.parseInt(items[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(items[2]));

            int gap = DateUtils.daysBetween(calendar, Calendar.getInstance());//两个自Calendar计算相隔时间，差多少天
            // A gap of 0 gives the today string, 1 gives yesterday and -1 gives tomorrow. Any
            // other gap falls back to the weekday name of the parsed date.
            String week = gap == 0 ? context.getResources().getString(R.string.today) :
                    gap == 1 ? context.getResources().getString(R.string.yesterday) :
                            gap == -1 ? context.getResources().getString(R.string.tomorrow) :
                                    WeatherDateUtil.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK));
            if (gap == 0&&!userSelected) {
                selectedPosition = position;
            }
            dayViewHolder.weekText.setText(week);
        } else {
            dayViewHolder.dateText.setText("");
            dayViewHolder.weekText.setText("");
        }
        dayViewHolder.chartView.setRange(chartWidth, chartHeight);

        // Index 1 is this day, and 0 and 2 are the midpoints with the neighbours. Example: a day
        // temperature of 20 with 16 the day before and 25 the day after gives {18.0, 20, 22.5}.
        float[] nightTemp = new float[3];
        float[] dayTemp = new float[3];
        nightTemp[1] = Integer.parseInt(item.getTempNight());
        dayTemp[1] = Integer.parseInt(item.getTempDay());

        // The first row has no previous day, so index 0 gets the fixed value 100 instead of a
        // midpoint.
        if (position <= 0) {
            nightTemp[0] = 100;
            dayTemp[0] = 100;
        } else {
            int preTempNight = Integer.parseInt(items.get(position - 1).getTempNight());
            int preTempDay = Integer.parseInt(items.get(position - 1).getTempDay());
            nightTemp[0] = (nightTemp[1] + preTempNight) / 2F;
            dayTemp[0] = (dayTemp[1] + preTempDay) / 2F;
        }

        // Likewise, the last row has no next day and gets 100 at index 2.
        if (position >= items.size() - 1) {
            nightTemp[2] = 100;
            dayTemp[2] = 100;
        } else {
            int preTempNight = Integer.parseInt(items.get(position + 1).getTempNight());
            int preTempDay = Integer.parseInt(items.get(position + 1).getTempDay());
            nightTemp[2] = (nightTemp[1] + preTempNight) / 2F;
            dayTemp[2] = (dayTemp[1] + preTempDay) / 2F;
        }
        dayViewHolder.chartView.setTemperatures(nightTemp, dayTemp);
        // The comparison runs after the auto-selection above, so today's row is highlighted on the
        // very pass that selects it.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#40ffffff"));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.weather_day_item;
        View view = inflater.inflate(layoutId, parent, false);
        // The tag is set before the holder is built because DayViewHolder unboxes it as an
        // Integer. onBindViewHolder later replaces it with the position.
        view.setTag(viewType);
        return new DayViewHolder(view);
    }

    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView weekText;
        TextView dateText;
        TextView dayDescText;
        TextView nightDescText;
        TextView windText;
        ImageView dayIconView;
        ImageView nightIconView;
        WeatherLineView chartView;

        public DayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Unboxing throws NullPointerException if no tag was set, so holders must be created
            // through onCreateViewHolder.
            int tag = (Integer) itemView.getTag();
            weekText = (TextView) itemView.findViewById(R.id.week);
            dateText = (TextView) itemView.findViewById(R.id.date);
            dayDescText = (TextView) itemView.findViewById(R.id.id_day_text_tv);
            dayIconView = (ImageView) itemView.findViewById(R.id.id_day_icon_iv);
            chartView = (WeatherLineView) itemView.findViewById(R.id.wea_line);
            nightIconView = (ImageView) itemView.findViewById(R.id.id_night_icon_iv);
            nightDescText = (TextView) itemView.findViewById(R.id.id_night_text_tv);
            windText = (TextView) itemView.findViewById(R.id.wind_level);
            TextView aqiText = (TextView) itemView.findViewById(R.id.aqi_text);
            TextView lineText = (TextView) itemView.findViewById(R.id.line);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the position stored at the last bind, not the view type stored at
                // creation.
                listener.onItemClick(v, (int) v.getTag());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
