/*
 * Lists StatusInfo entries that mix section titles and dated holidays. getCount serves as the view
 * type: 0 gives a title row with its own layout, and any other value gives a dated row. A dated
 * row parses getUrl as a yyyy-MM-dd date and shows the name, MM月dd日, weekday and distance from
 * today. Its last view shows either the full lunar date when isEnabled is true or the raw date
 * string. Clicking a row whose count is exactly 1 passes its name and a date text to the
 * PublicHolidayClickListener.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.config.StatusInfo;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublicHolidayAdapter extends RecyclerView.Adapter<PublicHolidayAdapter.PublicHolidayViewHolder> {

    Context context;
    private List<StatusInfo> events;
    private PublicHolidayClickListener listener;

    public PublicHolidayAdapter(Context context, List<StatusInfo> events) {
        this.context = context;
        // A null list becomes an empty one, so the item count and view type lookups have no null
        // check.
        this.events = events;
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
    }

    public interface PublicHolidayClickListener {
        /**
         * The date argument is lunar text or MM月dd日, or an empty string when the entry's date
         * cannot be parsed.
         */
        void onDateClick(String name, String date);
    }

    public void setListener(PublicHolidayClickListener listener) {
        this.listener = listener;
    }

    private void bindTitle(PublicHolidayViewHolder holder, StatusInfo event) {
        holder.titleView.setText(event.getName());
    }

    private void bindDate(PublicHolidayViewHolder holder, StatusInfo event) {
        holder.nameView.setText(event.getName());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Here getUrl carries the date string. A parse failure leaves every date view
            // unchanged; only the name is set.
            Date date = format.parse(event.getUrl());
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            holder.dayAfterView.setText(DateUtils.describeDayFromToday(context, c));
            holder.weekView.setText(TimeFormatter.weekdayName(c.get(Calendar.DAY_OF_WEEK)));

            // The zero-based month is shifted, so month index 0 with day 5 gives "01月05日".
            holder.startDateView.setText(TimeFormatter.formatTwoDigits(c.get(Calendar.MONTH)+1)+"月"+ TimeFormatter.formatTwoDigits(c.get(Calendar.DAY_OF_MONTH))+"日");
            if (event.isEnabled()) {
                LunarDate lunarDate = new LunarDate(c);
                holder.dateView.setText(lunarDate.getFullDate());
            } else {
                holder.dateView.setText(event.getUrl());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void bindItem(PublicHolidayViewHolder holder, int position) {
        StatusInfo event = events.get(position);
        if (event == null) {
            return;
        }
        // This choice must match getItemViewType: count 0 holders only have titleView, and every
        // other holder only has the dated views.
        if (event.getCount() == 0) {
            bindTitle(holder, event);
        } else {
            bindDate(holder, event);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        StatusInfo event = events.get(position);
        if (event != null) {
            // A null entry gets type 0 and is then skipped by bindItem.
            return event.getCount();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(PublicHolidayViewHolder holder, int position) {
        holder.itemView.setTag(position);
        bindItem(holder, position);
    }

    @Override
    public PublicHolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType==0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_holiday_first_item_layout,parent,false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_holiday_item_layout,parent,false);
        }
        // The tag tells the holder constructor which layout's views to look up; onBindViewHolder
        // later replaces it with the position.
        view.setTag(viewType);
        return new PublicHolidayViewHolder(view);
    }

    public class PublicHolidayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;

        TextView nameView;
        TextView startDateView;
        TextView dateView;
        TextView dayAfterView;
        TextView weekView;

        public PublicHolidayViewHolder(View itemView) {
            super(itemView);
            int viewType = (int)itemView.getTag();
            // Only the views of the inflated layout are looked up, so the other group stays null
            // in this holder.
            if (viewType == 0) {
                titleView = itemView.findViewById(R.id.title);
            } else {
                nameView = itemView.findViewById(R.id.name);
                startDateView = itemView.findViewById(R.id.start_date);
                dateView = itemView.findViewById(R.id.date);
                dayAfterView = itemView.findViewById(R.id.day_after);
                weekView = itemView.findViewById(R.id.week);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int postion = (int)v.getTag();
            if (listener != null && events.size() > postion) {
                StatusInfo event = events.get(postion);
                // Only a count of exactly 1 reacts to clicks; a dated row with another non-zero
                // count does nothing.
                if (event != null && event.getCount() == 1) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String lunarDate = "";
                    try {
                        Date date = format.parse(event.getUrl());
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);

                        // Enabled entries report lunar text, and others report the Gregorian
                        // MM月dd日 form. If parsing fails, the listener is still called with an
                        // empty date.
                        if (event.isEnabled()) {
                            LunarDate lunarDate1 = new LunarDate(c);
                            lunarDate = lunarDate1.getLunarText();
                        } else {
                            lunarDate = TimeFormatter.formatTwoDigits(c.get(Calendar.MONTH)+1)+"月"+ TimeFormatter.formatTwoDigits(c.get(Calendar.DAY_OF_MONTH))+"日";
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    listener.onDateClick(event.getName(), lunarDate);
                }
            }
        }
    }
}
