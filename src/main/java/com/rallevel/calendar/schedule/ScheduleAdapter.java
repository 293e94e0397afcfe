/*
 * Shows day groups as one flat RecyclerView list: a header row for each DayEvents, followed by one
 * row per event. countItems and getItem map a flat position onto a group or event by walking the
 * groups in order. getItemViewType derives the row type from whichever object getItem returns.
 * onCreateViewHolder tags the inflated view with its type so the holder can look up the right
 * child views. onBindViewHolder then replaces that tag with the position, which the holder's click
 * handlers pass to the listener.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

    List<DayEvents> groups;
    private Context context;
    /**
     * Header date pattern with month and day only, for example "03月07日".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private OnScheduleItemListener listener;

    public ScheduleAdapter(Context context, List<DayEvents> groups) {
        this.context = context;
        this.groups = groups;
        // Null becomes an empty list because countItems and getItem iterate it directly.
        if (groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    private void bindScheduleItem(ScheduleViewHolder holder, int position) {
        // Row 0 is always a header, so an event row's position - 1 is at least 0; the dash line is
        // hidden for the first event under each header.
        if (getItemViewType(position - 1) == 0) {
            holder.dashLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
        }

        EventInfo item = (EventInfo) getItem(position);

        holder.summaryText.setText(item.getDate());
        holder.titleText.setText(item.getName());

        // All-day items use the skin's completed-text colour for both lines; other items use
        // text_color for the title and des_color for the summary.
        if (item.isAllDay()) {
            holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
            holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
        } else {
            holder.titleText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            holder.summaryText.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));
        }

        holder.endText.setText(item.getLabel());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!StringUtils.isEmpty(item.getSubtitle())) {
            // A non-zero getKind() is taken as a drawable resource id and drawn as an ImageSpan
            // over the first of two leading spaces.
            if (item.getKind() != 0) {
                //绘制图标
                builder.append("  ");
                Drawable drawable = context.getResources().getDrawable(item.getKind());
                //四个参数分别是left,top,right,bottom
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            builder.append(item.getSubtitle());
        }

        // fromText's visibility also decides below whether the alarm line gets a separator.
        if (StringUtils.isEmpty(builder.toString())) {
            holder.fromText.setVisibility(View.GONE);
        } else {
            holder.fromText.setVisibility(View.VISIBLE);
            holder.fromText.setText(builder);
        }

        // The builder is reused for the alarm line, which is non-empty only when getCount() > 0.
        // It reads " |   " after a visible subtitle and two spaces otherwise.
        builder.clear();
        if (item.getCount() > 0) {

            if (holder.fromText.getVisibility() == View.VISIBLE) {
                builder.append(" | ");
            }

            builder.append("  ");
        }

        if (StringUtils.isEmpty(builder.toString())) {
            holder.alarmText.setVisibility(View.GONE);
        } else {
            holder.alarmText.setVisibility(View.VISIBLE);
            holder.alarmText.setText(builder);
        }
    }

    @Override
    public int getItemCount() {
        return countItems(groups);
    }

    public int countItems(List<DayEvents> groups) {
        // Counts one header per group plus every event, with empty groups still getting a header;
        // groups with 2 and 1 events give 2 + 3 = 5 rows.
        int count = groups.size();
        for (DayEvents group : groups) {
            count += group.events.size();
        }

        return count;
    }

    public Object getItem(int i) {
        // Each group consumes one position for its header, then its events. With event counts [2,
        // 1] and i = 4: group 0 takes i to 3, and 3 is not below 2, so i becomes 1. Group 1 then
        // takes i to 0 and returns its first event. Positions past the end return null, and every
        // call walks the groups again.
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

    public void updateData(List<DayEvents> birthdays) {
        // Stored as given, so the constructor's null-to-empty replacement does not apply here.
        this.groups = birthdays;
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int i) {
        // The position tag is what the click handlers report; it overwrites the view-type tag set
        // at creation, which the holder has already read.
        holder.itemView.setTag(i);
        if (getItemViewType(i) == 1) {
            bindScheduleItem(holder, i);
        } else {
            holder.groupText.setText(dateFormat.format(((DayEvents) getItem(i)).date.getTime()));
        }
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(viewType == 0 ? R.layout.info_list_item_group_layout : R.layout.info_list_item_schedule_layout, viewGroup, false);
        // Read back by the ScheduleViewHolder constructor to choose which child views to look up.
        itemView.setTag(viewType);
        return new ScheduleViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Day headers are type 0 (the holder looks up only their date text), events type 1.
        return getItem(position) instanceof DayEvents ? 0 : 1;
    }

    public void setOnScheduleItemListener(OnScheduleItemListener listener) {
        this.listener = listener;
    }

    public interface OnScheduleItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View dashLine;
        TextView groupText;
        TextView titleText, summaryText, alarmText, fromText, endText, followerText;
        RelativeLayout[] followerLayouts = new RelativeLayout[3];
        ImageView[] followerIcons = new ImageView[3], followerVips = new ImageView[3];
        ImageView icon;

        public ScheduleViewHolder(@NonNull View itemView) {
            super(itemView);
            // Still the view type here, because onBindViewHolder has not yet replaced it with the
            // position.
            int viewType = (int) itemView.getTag();

            // A day header looks up only its date text; the event fields are looked up only for
            // type 1.
            if (viewType == 0) {
                groupText = itemView.findViewById(R.id.group_text);
            } else {
                if (viewType == 1) {
                    summaryText = itemView.findViewById(R.id.summary);
                    titleText = itemView.findViewById(R.id.title);
                    alarmText = itemView.findViewById(R.id.alarm_desc_text);
                    fromText = itemView.findViewById(R.id.from_desc_text);
                    endText = itemView.findViewById(R.id.end);
                    dashLine = itemView.findViewById(R.id.dash_line);

                    icon = itemView.findViewById(R.id.icon);

                    itemView.findViewById(R.id.followers_layout);
                    followerLayouts[0] = itemView.findViewById(R.id.follower0);
                    followerLayouts[1] = itemView.findViewById(R.id.follower1);
                    followerLayouts[2] = itemView.findViewById(R.id.follower2);

                    followerIcons[0] = itemView.findViewById(R.id.icon0);
                    followerIcons[1] = itemView.findViewById(R.id.icon1);
                    followerIcons[2] = itemView.findViewById(R.id.icon2);

                    followerVips[0] = itemView.findViewById(R.id.vip0);
                    followerVips[1] = itemView.findViewById(R.id.vip1);
                    followerVips[2] = itemView.findViewById(R.id.vip2);

                    followerText = itemView.findViewById(R.id.follower_text);
                }

            }

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Reports the position stored at the last bind; with no listener, clicks do nothing
            // and long clicks return false, so they are not consumed.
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
