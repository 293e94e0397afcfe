/*
 * Lists search results grouped by day: a header row showing date, weekday and lunar date for each
 * DayEvents, then one row per result. countItems and getItem map flat positions onto groups and
 * items by walking the list in order. getItemViewType returns 0 for headers, 1 for EventInfo or
 * BaseInfo items and -1 past the end. setSearchData swaps in new groups and a keyword, and
 * bindScheduleRow colours every case-insensitive match of that keyword in each title. Row
 * backgrounds are picked from the types of the neighbouring rows, so each day's results read as
 * one rounded block.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleSearchAdapter extends RecyclerView.Adapter<ScheduleSearchAdapter.SearchViewHolder> {

    List<DayEvents> groups;
    /**
     * Empty by default, which turns highlighting off.
     */
    String keyword = "";
    private OnSearchItemListener listener;

    public ScheduleSearchAdapter(Context context, List<DayEvents> groups) {
        this.groups = groups;
        if (groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    private void bindGroupHeader(SearchViewHolder holder, int position) {
        DayEvents group = (DayEvents) getItem(position);

        // The header shows the date in DateUtils.chineseDateFormat, two spaces and this weekday
        // name, plus the lunar text from LunarDate.
        String weekday = TimeFormatter.weekdayName(group.date.get(Calendar.DAY_OF_WEEK));
        LunarDate lunarDate = new LunarDate(group.date);

        holder.groupText.setText(DateUtils.chineseDateFormat.format(group.date.getTime()) + "  " + weekday);
        holder.groupLunarText.setText(lunarDate.getLunarText());
    }

    private void bindScheduleRow(SearchViewHolder holder, int position) {
        // A lone result gets all corners rounded, and the first of several gets a rounded top and
        // a dash line. The last gets a rounded bottom, and middle rows get the flat item_bg_color
        // with a dash line. For results at rows 1, 2 and 3 this gives up, flat and down; -1 after
        // the final row counts as an end.
        holder.dashLine.setVisibility(View.GONE);
        if (getItemViewType(position - 1) == 0) {
            if ((getItemViewType(position + 1) == 0) || (getItemViewType(position + 1) == -1)) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
            } else {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
                holder.dashLine.setVisibility(View.VISIBLE);
            }
        } else {
            if ((getItemViewType(position + 1) == 0) || (getItemViewType(position + 1) == -1)) {
                holder.itemView.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
            } else {
                holder.itemView.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
                holder.dashLine.setVisibility(View.VISIBLE);
            }
        }
        if (getItem(position) != null) {
            BaseInfo item = (BaseInfo) getItem(position);
            holder.typeText.setText(item.getDescription());
            // The tag background comes from ScheduleUtils.getTagBackground, keyed on the
            // description text.
            holder.typeText.setBackgroundResource(ScheduleUtils.getTagBackground(item.getDescription()));
            holder.descText.setText(item.getSubtitle());

            int i = 0;
            String text = item.getName();
            if (!StringUtils.isEmpty(text)) {
                //设置标题
                SpannableString ss = new SpannableString(text);
                // Each search starts at i in the lower-cased title and continues after the match,
                // so matches never overlap. For "Meeting meet" and keyword "meet" the spans are
                // [0,4) and [8,12); i then reaches the length and the loop stops.
                while (!keyword.isEmpty() && i < text.length()) {
                    int begin = text.toLowerCase().indexOf(keyword.toLowerCase(), i);
                    if (begin == -1) {
                        break;
                    }
                    int end = begin + keyword.length();
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i = end;
                }

                holder.titleText.setText(ss);
            } else {
                holder.titleText.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return countItems(groups);
    }

    @Override
    public int getItemViewType(int position) {
        // -1 comes from a null item, such as the row after the last, which bindScheduleRow then
        // treats as a group boundary.
        if (getItem(position) instanceof DayEvents) {
            return 0;
        } else if (getItem(position) instanceof EventInfo || getItem(position) instanceof BaseInfo) {
            return 1;
        }
        return -1;
    }

    public int countItems(List<DayEvents> groups) {
        int count = groups.size();
        for (DayEvents group : groups) {
            count += group.events.size();
        }

        return count;
    }

    public Object getItem(int i) {
        // Uses the same walk as ScheduleAdapter: one position for each header, then the group's
        // items, and null past the end.
        for (int g = 0; g < groups.size(); g++) {
            DayEvents group = groups.get(g);
            if (i == 0) {
                return group;
            }
            i--;
            if (i < group.events.size()) {
                return group.events.get(i);
            } else {
                i -= group.events.size();
            }
        }
        return null;
    }

    public void setSearchData(List<DayEvents> birthdays, String keyword) {
        // Both values are stored as given; a null list is not replaced by an empty one here as in
        // the constructor.
        this.groups = birthdays;
        this.keyword = keyword;
        super.notifyDataSetChanged();
    }

    public void setListener(OnSearchItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int i) {
        // The tag carries the position to the click handlers, replacing the view-type tag after
        // the holder has read it.
        holder.itemView.setTag(i);
        int viewType = getItemViewType(i);
        // Rows of type -1 are left unbound.
        switch (viewType) {
            case 0:
                bindGroupHeader(holder, i);
                break;
            case 1:
                bindScheduleRow(holder, i);
                break;
        }
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_search_item_group_layout, viewGroup, false);
                break;
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_search_item_layout, viewGroup, false);
                break;
        }

        // Lets the SearchViewHolder constructor pick which views to look up.
        itemView.setTag(viewType);
        return new SearchViewHolder(itemView);
    }

    public interface OnSearchItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView groupText, groupLunarText;
        TextView titleText, typeText, descText;
        FrameLayout dashLine;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            int viewType = (int) itemView.getTag();

            // Type 0 looks up the header's date and lunar views; any other type looks up the
            // result row's views.
            if (viewType == 0) {
                groupText = itemView.findViewById(R.id.group_text);
                groupLunarText = itemView.findViewById(R.id.group_lunar_text);
            } else {
                titleText = itemView.findViewById(R.id.title);
                typeText = itemView.findViewById(R.id.type);
                descText = itemView.findViewById(R.id.decs);
                dashLine = itemView.findViewById(R.id.dash_line);
            }

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the position from the last bind; with no listener, a long click returns false
            // and is not consumed.
            if (listener != null) {
                listener.onItemClick((int) v.getTag());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                return listener.onItemLongClick((int) v.getTag());
            }
            return false;
        }
    }
}
