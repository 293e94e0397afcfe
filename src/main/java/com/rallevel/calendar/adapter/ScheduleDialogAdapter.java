/*
 * Lists the same kinds of BaseInfo entries as MainScheduleAdapter in a single layout, marking each
 * row with a recolored dot icon instead of a text badge. getItemViewType returns 7 for AlarmInfo
 * and 2 otherwise, but both inflate the same layout and the holder looks up the same views.
 * Binding dispatches by class and type to bindSchedule, bindCountDown or bindBirthday, and each
 * decodes the point icon and tints it with ImageShareHelper.recolor. Clicks read the position tag
 * and start activities with FLAG_ACTIVITY_NEW_TASK.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.rallevel.calendar.weather.util.ImageShareHelper;
import com.rallevel.calendar.weather.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDialogAdapter extends RecyclerView.Adapter<ScheduleDialogAdapter.ScheduleDialogViewHolder> {
    Context context;
    private List<BaseInfo> items;
    Calendar calendar;

    public ScheduleDialogAdapter(Context context, Calendar c, List<BaseInfo> list) {
        super();
        this.context = context;
        this.calendar = c;
        this.items = list;
        // A null list becomes an empty one; a non-null list is kept as given.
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
        BaseInfo entry = items.get(position);
        if (entry != null && entry instanceof AlarmInfo) {
            return 7;
        }else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(ScheduleDialogAdapter.ScheduleDialogViewHolder holder, int arg1) {
        // The position tag is read back in onClick.
        holder.itemView.setTag(arg1);
        BaseInfo entry = items.get(arg1);
        if (entry != null && entry instanceof EventInfo) {
            if (entry.getType() == 15){
                // 倒数日
                bindCountDown(holder, arg1);
            }else {
                bindSchedule(holder, arg1);
            }
        } else if (entry != null && entry instanceof AlarmInfo) {
            bindBirthday(holder, arg1);
        }
    }

    @Override
    public ScheduleDialogAdapter.ScheduleDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_dialog_item_layout, parent, false);

        // The holder constructor reads this tag before onBindViewHolder overwrites it with the
        // position.
        v.setTag(viewType);
        return new ScheduleDialogViewHolder(v);
    }

    private void bindSchedule(ScheduleDialogAdapter.ScheduleDialogViewHolder holder, int position) {

        BaseInfo entry = items.get(position);

        EventInfo eventInfo = null;
        if (entry != null && entry instanceof EventInfo) {
            eventInfo = (EventInfo) entry;
        }
        if (eventInfo != null) {
            holder.titleView.setText(eventInfo.getName());
            holder.summaryView.setText(eventInfo.getDate());
            
            // Apply completed styling
            if (eventInfo.isAllDay()) {
                // All-day entries use schedule_completed_text_color and others text_color; both
                // branches set a color for recycled holders.
                holder.titleView.setTextColor(SkinManager.getInstance().getSkinColor("schedule_completed_text_color", R.color.schedule_completed_text_color));
            } else {
                holder.titleView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            }

            // The icon is decoded from resources on every bind and passed straight to recolor.
            SoftReference<Bitmap> iconRef = new SoftReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_point_icon));
            // An empty tag falls back to a fixed hex color; otherwise the tag itself must be a
            // string Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            if (StringUtils.isEmpty(eventInfo.getTag())) {
                holder.iconView.setImageBitmap(ImageShareHelper.recolor(iconRef.get(),
                        Color.parseColor("#719cff")));
            }else {
                holder.iconView.setImageBitmap(ImageShareHelper.recolor(iconRef.get(), 
                        Color.parseColor(eventInfo.getTag())));
            }
        }
    }

    
    private void bindBirthday(ScheduleDialogViewHolder holder, int position) {
        BaseInfo entry = items.get(position);

        AlarmInfo alarmInfo = null;
        if (entry != null && entry instanceof AlarmInfo) {
            alarmInfo = (AlarmInfo) entry;
        }
        if (alarmInfo != null) {
            SoftReference<Bitmap> iconRef = new SoftReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_point_icon));
            
            // As in MainScheduleAdapter, isEnabled() true means a memorial, whose title gets the
            // "纪念日" suffix and memorial_color, while false shows the plain name in birthday_color.
            if (alarmInfo.isEnabled()){
                holder.titleView.setText(alarmInfo.getName() + "纪念日");
                holder.iconView.setImageBitmap(ImageShareHelper.recolor(iconRef.get(), 
                        context.getResources().getColor(R.color.memorial_color)));
            }else {
                holder.titleView.setText(alarmInfo.getName());
                holder.iconView.setImageBitmap(ImageShareHelper.recolor(iconRef.get(), 
                        context.getResources().getColor(R.color.birthday_color)));
            }

            holder.summaryView.setText(alarmInfo.getDate());
        }
    }


    private void bindCountDown(ScheduleDialogAdapter.ScheduleDialogViewHolder holder, int position) {
        BaseInfo entry = items.get(position);

        EventInfo eventInfo = null;
        if (entry != null && entry instanceof EventInfo) {
            eventInfo = (EventInfo) entry;
        }
        if (eventInfo != null) {
            SoftReference<Bitmap> iconRef = new SoftReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.schedule_point_icon));
            // Countdown titles get the "倒数日" suffix and always a fixed hex color for the dot.
            holder.titleView.setText(eventInfo.getName() + "倒数日");

            holder.iconView.setImageBitmap(ImageShareHelper.recolor(iconRef.get(), 
                    Color.parseColor("#65ccd9")));

            holder.summaryView.setText(eventInfo.getDate());
        }
    }


    public class ScheduleDialogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView summaryView;
        ImageView iconView;
        TextView titleView;

        /**
         * Looks up the same three views whatever the view type, so each bind method can use them
         * all.
         */
        public ScheduleDialogViewHolder(View v) {
            super(v);
            int type = (Integer) v.getTag();
            summaryView = (TextView) v.findViewById(R.id.summary);
            iconView = (ImageView) v.findViewById(R.id.icon);
            titleView = (TextView) v.findViewById(R.id.title);

            v.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View vItem) {
            // The position comes from the tag written in onBindViewHolder, and the size check
            // skips stale tags.
            int position = (Integer) vItem.getTag();
            if (items != null && items.size() > position) {
                BaseInfo entry = items.get(position);
                if (entry != null && entry instanceof EventInfo) {
                    EventInfo item = (EventInfo) entry;
                    if (item.getType() == 15){
                        // 打开倒数日
                        Intent intent = new Intent(context, CountDownDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else {
                        ScheduleNavigator.openScheduleDetail(context, item.getId(), item.getStartTime(), item.getEndTime(), calendar.getTimeInMillis());
                    }
                } else if (entry != null && entry instanceof AlarmInfo) {
                    AlarmInfo item = (AlarmInfo) entry;
                    Intent intent = null;
                    // Memorials and birthdays open different edit screens but get the same extras
                    // and flag.
                    if (item.isEnabled()) {
                        intent = new Intent(context, EditMemorialActivity.class);
                    } else {
                        intent = new Intent(context, EditBirthdayActivity.class);
                    }
                    intent.putExtra("id", item.getId());
                    intent.putExtra("isFromScheduleDetail", true);
                    intent.putExtra("openMainActivity", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }

    }
}
