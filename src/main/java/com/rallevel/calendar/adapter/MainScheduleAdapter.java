/*
 * Lists a day's BaseInfo entries in a RecyclerView using two layouts. getItemViewType maps
 * AlarmInfo to 7, entries with type 15 to 15 and everything else to 2. onCreateViewHolder inflates
 * the schedule layout for 2 and the birthday layout for 7 and 15, and tags the root with that
 * number so the holder knows which child views to look up. Binding dispatches by class and type to
 * bindSchedule, bindCountDown or bindBirthday and stores the position as the item view's tag. The
 * holder's click handler reads that tag to open the matching detail or edit screen.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.schedule.ScheduleNavigator;
import com.rallevel.calendar.schedule.ScheduleUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainScheduleAdapter extends RecyclerView.Adapter<MainScheduleAdapter.MainViewHolder> {
    /**
     * Used to start activities; unlike ScheduleDialogAdapter, no FLAG_ACTIVITY_NEW_TASK is added
     * to the intents.
     */
    Context context;
    private List<BaseInfo> items;
    /**
     * Its time in millis is passed to openScheduleDetail as the reference time.
     */
    Calendar calendar;

    public MainScheduleAdapter(Context context, Calendar c, List<BaseInfo> list) {
        super();
        this.context = context;
        this.calendar = c;
        this.items = list;
        // A null list becomes an empty one so getItemCount and get always have a list; a non-null
        // list is kept as given.
        if (this.items == null){
            this.items = new ArrayList<>();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned numbers must match those tested in onCreateViewHolder and the holder
        // constructor. For example, an EventInfo with type 15 returns 15 and so gets the birthday
        // layout.
        BaseInfo entry = items.get(position);
        if (entry != null && entry instanceof AlarmInfo) {
            return 7;
        }else if (entry.getType() == 15){//倒数日
            return 15;
        }
        return 2;

    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int arg1) {
        // The position tag replaces the view-type tag set at creation; onClick reads it to find
        // the entry.
        holder.itemView.setTag(arg1);
        BaseInfo entry = items.get(arg1);
        // EventInfo with type 15 is a countdown, any other EventInfo a schedule, and AlarmInfo a
        // birthday or memorial; other classes bind nothing.
        if (entry != null && entry instanceof EventInfo) {
            if (entry.getType() == 15){//倒数日
                bindCountDown(holder, arg1);
            }else {
                bindSchedule(holder, arg1);
            }
        } else if (entry != null && entry instanceof AlarmInfo) {
            bindBirthday(holder, arg1);
        }
    }

    @Override
    public MainScheduleAdapter.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_schedule_item_layout, parent, false);

        } else if (viewType == 7 || viewType == 15) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_birthday_item_layout, parent, false);
        }
        // Must be set before the holder is built, because the MainViewHolder constructor reads
        // this tag to decide which views exist.
        v.setTag(viewType);
        return new MainViewHolder(v);
    }

    private void bindSchedule(MainScheduleAdapter.MainViewHolder holder, int position) {

        BaseInfo entry = items.get(position);

        EventInfo eventInfo = null;
        if (entry != null && entry instanceof EventInfo) {
            eventInfo = (EventInfo) entry;
        }
        if (eventInfo != null) {
            holder.iconView.setText("日程");
            // The same label string is shown as text and handed to getTagBackground to pick the
            // badge background.
            holder.iconView.setBackgroundResource(ScheduleUtils.getTagBackground("日程"));
            holder.titleView.setText(eventInfo.getName());
            holder.summaryView.setText(eventInfo.getDate());
            
            // Apply completed styling
            if (eventInfo.isAllDay()) {
                // All-day entries get des_color on title and label, and other entries text_color;
                // both branches set a color so recycled holders don't keep the old one.
                holder.titleView.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));
                holder.endView.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));
            } else {
                holder.titleView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                holder.endView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            }



            // A label "Work" is shown as " |  Work"; an empty label hides the view.
            if (!StringUtils.isEmpty(eventInfo.getLabel())) {
                holder.endView.setText(" |  " + eventInfo.getLabel());
                holder.endView.setVisibility(View.VISIBLE);
            }else {
                holder.endView.setVisibility(View.GONE);
            }
            
            // The alarm icon shows only when getCount() is above zero.
            if (eventInfo.getCount() > 0) {
                holder.alarmIconView.setVisibility(View.VISIBLE);
            }else {
                holder.alarmIconView.setVisibility(View.GONE);
            }
        }
    }

    
    private void bindBirthday(MainScheduleAdapter.MainViewHolder holder, int position) {
        BaseInfo entry = items.get(position);

        AlarmInfo alarmInfo = null;
        if (entry != null && entry instanceof AlarmInfo) {
            alarmInfo = (AlarmInfo) entry;
        }
        if (alarmInfo != null) {
            // isEnabled() true is treated as a memorial and false as a birthday; onClick makes the
            // same test to choose the edit screen.
            if (alarmInfo.isEnabled()){
                holder.iconView.setText("纪念日");
                holder.iconView.setBackgroundResource(ScheduleUtils.getTagBackground("纪念日"));
            }else {
                holder.iconView.setText("生日");
                holder.iconView.setBackgroundResource(ScheduleUtils.getTagBackground("生日"));
            }

            holder.summaryView.setText(alarmInfo.getDate());
            // Only the layouts for types 7 and 15 look up this view, so it can be null.
            if (holder.birthdayNameView != null){
                holder.birthdayNameView.setText(alarmInfo.getName());
            }
        }

    }


    private void bindCountDown(MainScheduleAdapter.MainViewHolder holder, int position) {
        BaseInfo entry = items.get(position);

        EventInfo eventInfo = null;
        if (entry != null && entry instanceof EventInfo) {
            eventInfo = (EventInfo) entry;
        }
        if (eventInfo != null) {
            // Countdowns reuse the birthday layout and show their name in birthdayNameView.
            holder.iconView.setText("倒数日");
            holder.iconView.setBackgroundResource(ScheduleUtils.getTagBackground("倒数日"));
            holder.summaryView.setText(eventInfo.getDate());
            if (holder.birthdayNameView != null){
                holder.birthdayNameView.setText(eventInfo.getName());
            }
        }

    }
    
    /**
     * Which fields are set depends on the view type, and the others stay null, so the bind methods
     * must match the view type.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        
        TextView summaryView;
        TextView iconView;
        TextView birthdayNameView;
        TextView titleView;
        ImageView alarmIconView;
        TextView endView;

        public MainViewHolder(View v) {
            super(v);
            // Reads the view type stored by onCreateViewHolder; the tag later holds the position
            // instead.
            int type = (Integer) v.getTag();
            summaryView = (TextView) v.findViewById(R.id.summary);
            iconView = (TextView) v.findViewById(R.id.icon1);
            if (type == 2) {
                endView = (TextView) v.findViewById(R.id.end);
                ImageView iconView2 = (ImageView) v.findViewById(R.id.icon);
                titleView = (TextView) v.findViewById(R.id.title);
                
                alarmIconView = (ImageView) v.findViewById(R.id.alarm_icon);

            } else if (type == 7 || type == 15) {
                birthdayNameView = (TextView) v.findViewById(R.id.bithday_name);
            }
            // The holder itself handles clicks on the whole row.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View vItem) {
            // The position comes from the tag written in onBindViewHolder.
            int position = (Integer) vItem.getTag();
            // The bounds check ignores a tag beyond the current list, e.g. tag 5 when only 3 items
            // remain.
            if (items != null && items.size() > position) {
                BaseInfo entry = items.get(position);
                if (entry != null && entry instanceof EventInfo) {
                    EventInfo item = (EventInfo) entry;
                    // Countdowns open CountDownDetailActivity by id; other events go through
                    // ScheduleNavigator with their start and end times and the adapter's calendar
                    // time.
                    if (item.getType() == 15) {
                        // 打开倒数日
                        Intent intent = new Intent(context, CountDownDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        context.startActivity(intent);
                    } else {
                        ScheduleNavigator.openScheduleDetail(context, item.getId(), item.getStartTime(), item.getEndTime(), calendar.getTimeInMillis());
                    }
                } else if (entry != null && entry instanceof AlarmInfo) {
                    AlarmInfo item = (AlarmInfo) entry;
                    Intent intent = null;
                    // Memorials and birthdays open different edit screens but get the same three
                    // extras.
                    if (item.isEnabled()) {
                        intent = new Intent(context, EditMemorialActivity.class);
                    } else {
                        intent = new Intent(context, EditBirthdayActivity.class);
                    }
                    intent.putExtra("id", item.getId());
                    intent.putExtra("isFromScheduleDetail", true);
                    intent.putExtra("openMainActivity", false);
                    context.startActivity(intent);
                }
            }
        }

    }
}
