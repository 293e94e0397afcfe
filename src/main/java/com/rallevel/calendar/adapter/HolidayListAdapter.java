/*
 * Shows a list of holidays, one row per Holiday: name, leave range, an optional exchange note, the
 * day count, and the start date as MM.dd with its weekday. Only position 0 shows the top block,
 * which holds the year and its stem-and-branch label, plus the divider. The year comes from
 * setYear, or is the current calendar year while that string is empty. Rows read the year at bind
 * time, so a new value appears only after rebinding. Clicks read the position stored in the item
 * view's tag and go to the listener set through setHolidayClickListener.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 假期列表
 */

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.HolidayViewHolder> {

    Context context;
    /**
     * An empty string means the current year. Any other value is passed to Integer.parseInt on
     * every bind, so it must be a plain integer or binding throws NumberFormatException.
     */
    String year = "";
    private List<Holiday> holidays;

    /**
     * 构造函数
     * @param context
     * @param holidays
     */
    public HolidayListAdapter(Context context, List<Holiday> holidays) {
        this.context = context;
        this.holidays = holidays;
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        if (this.holidays == null) {
            this.holidays = new ArrayList<>();
        }
    }

    /**
     * 节日条目点击事件监听接口
     */
    public interface HolidayClickListener {
        /**
         * 条目点击事件
         * @param position 条目序号
         */
        void onItemClick(int position);
    }

     private HolidayClickListener listener;

    /**
     * 设置条目点击监听
     * @param listener
     */
    public void setHolidayClickListener(HolidayClickListener listener) {
        this.listener = listener;
    }

    /**
     *  绑定数据项视图
     * @param holder
     * @param position
     */
    private void bindHoliday(HolidayViewHolder holder, int position) {

        Holiday holiday = holidays.get(position);
        if (holiday == null) {
            return;
        }

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        // The same year drives both the label and the year text, so every row of one list shows
        // the same year label.
        int pre = StringUtils.isEmpty(year) ? Calendar.getInstance().get(Calendar.YEAR) : Integer.parseInt(year);
        // Both labels use the chosen year with the same fixed month and day arguments and are
        // combined as stem + "[" + branch + "]年".
        String tianGan = LunarCalendar.getTianGan(pre, 6, 1);
        String diZhi = LunarCalendar.getDiZhi(pre, 6, 1);

        if(StringUtils.isEmpty(year)) {
            holder.yearView.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        } else {
            holder.yearView.setText(year);
        }
        holder.lunarView.setText(tianGan + "[" + diZhi + "]" + "年");
        // 节日名称
        holder.nameView.setText(holiday.getName());
        // 放假
        holder.dayOffView.setText("假期：" + holiday.getRange());

        // The literal text "null" counts as missing, just like an empty value, and hides both the
        // exchange tag and its description.
        if (StringUtils.isEmpty(holiday.getExchange()) || holiday.getExchange().equals("null")) {
            holder.dayOffTagView.setVisibility(View.GONE);
            holder.dayOffDescView.setVisibility(View.GONE);
        } else {
            holder.dayOffTagView.setVisibility(View.VISIBLE);
            holder.dayOffDescView.setVisibility(View.VISIBLE);
            holder.dayOffDescView.setText(holiday.getExchange());
        }

        // 共几天
        holder.dayCountView.setText("共" + holiday.getDays() + "天");
        // 公历
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(holiday.getDate());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.MONTH is zero-based, so month index 9 with day 1 gives "10" and "01", shown
            // as "10.01".
            holder.dateView.setText(TimeFormatter.formatTwoDigits(c.get(Calendar.MONTH)+1)+"."+TimeFormatter.formatTwoDigits(c.get(Calendar.DAY_OF_MONTH)));
            holder.weekView.setText(TimeFormatter.weekdayName(c.get(Calendar.DAY_OF_WEEK)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 仅第一项显示顶部布局和分隔线
        if (position == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout; only visibility changes set in bindHoliday separate the first
        // row from the rest.
        return 0;
    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holder, int position) {
        holder.itemView.setTag(position);
        bindHoliday(holder,position);
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_item_layout,parent,false);
        // The tag carries the view type into the holder constructor and is later replaced by the
        // position in onBindViewHolder.
        view.setTag(viewType);
        return new HolidayViewHolder(view);
    }

    /**
     * 设置年份
     * @param year
     */
    public void setYear(String year) {
        // No refresh is triggered here; rows pick up the new year when they are next bound.
        this.year = year;
    }

    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**年份*/
        TextView yearView;
        /**干支生肖*/
        TextView lunarView;
        /**名字*/
        TextView nameView;
        /**日期*/
        TextView dateView;
        /**假日日期*/
        TextView dayOffView;
        /**假日文字*/
        TextView dayOffTagView;
        /**假日描述*/
        TextView dayOffDescView;
        /**假日天数*/
        TextView dayCountView;
        /**星期*/
        TextView weekView;
        /**顶部布局*/
        LinearLayout topLayout;
        /**线*/
        FrameLayout lineView;

        /**
         * 构造函数
         * @param itemView
         */
        public HolidayViewHolder(View itemView) {
            super(itemView);
            int viewType = (int)itemView.getTag();
            yearView = itemView.findViewById(R.id.title);
            lunarView = itemView.findViewById(R.id.title2);
            nameView = itemView.findViewById(R.id.name);
            dateView = itemView.findViewById(R.id.start_date);
            dayOffTagView = itemView.findViewById(R.id.tiaoxiu_text);
            dayOffDescView = itemView.findViewById(R.id.tiaoxiu_des);
            dayOffView = itemView.findViewById(R.id.jiaqi_text);
            dayCountView = itemView.findViewById(R.id.hol_num);
            weekView = itemView.findViewById(R.id.week);
            topLayout = itemView.findViewById(R.id.top_layout);
            lineView = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            // The size check ignores a stale position left over from a list that has since shrunk.
            if (listener != null && holidays.size() > position) {
                listener.onItemClick(position);
            }
        }
    }
}
