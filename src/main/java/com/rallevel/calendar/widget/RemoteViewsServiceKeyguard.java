/*
 * Feeds the rows of a widget event list from WeatherScheduleWidget4x3Keyguard.getScheduleList.
 * RemoteViewsServiceKeyguard hands the host a KeyguardRemoteViewsFactory. The factory reads the
 * calendar ids and color choice from the same "widgetScheduleWeather4x3" preferences the configure
 * screen saves, loading events when built and again in onDataSetChanged. getViewAt turns one event
 * into a row with a date label, time and text, and colors picked from the saved choice. It also
 * adds a click fill-in intent unless the event has expired.
 */
package com.rallevel.calendar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class RemoteViewsServiceKeyguard extends RemoteViewsService {

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /*
     * 这是在list中用到的一个适配器 继承RemoteViewsService的时候我们需要
     * 在onGetViewFactory方法里面return一个RemoteViewsFactory 在写一个类先继承RemoteViewsFactory
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new KeyguardRemoteViewsFactory(this.getApplicationContext(),
                intent));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Builds one row per event loaded by WeatherScheduleWidget4x3Keyguard.getScheduleList.
     */
    class KeyguardRemoteViewsFactory implements RemoteViewsFactory {
        private List<WidgetEventLoader.EventItem> items;
        private final Context context;
        String calendarIds;

        /**
         * Mirrors the configure screen's saved background choice; getViewAt only distinguishes 2
         * from everything else.
         */
        int selectedPosition = 0;

        public KeyguardRemoteViewsFactory(Context context, Intent intent) {
            super();
            this.context = context;


            // Mode 0 is private access; if nothing is stored, the choice reads as 0 and the ids as
            // an empty string.
            SharedPreferences sp = context.getSharedPreferences("widgetScheduleWeather4x3", 0);
            this.selectedPosition = sp.getInt("selectedPosition", 0);
            this.calendarIds = sp.getString("cids","");
            this.items = WeatherScheduleWidget4x3Keyguard.getScheduleList(context,this.calendarIds);
            // A null result becomes an empty list, so the list shows no rows instead of failing in
            // getCount.
            if(items == null) {
                this.items = new ArrayList<>();
            }
            // prepare is only legal on a thread without a Looper, so it runs only when myLooper
            // returns null.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = null;
            // Positions outside the list and null entries produce a null row rather than an
            // exception.
            if (position < 0 || position >= this.items.size()) {
                return rv;
            }
            WidgetEventLoader.EventItem item = this.items.get(position);
            if (item == null) {
                return null;
            }
            // 把这个item相应的布局转换成RemoteView
            rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_4x3_weather_schedule_list_item_layout);

            // 为这一行的item设置ClickFillInIntent
            Intent clickIntent = new Intent();
            // Only per-row data is put here; the host combines it with the collection's
            // pending-intent template on tap.
            clickIntent.putExtra(
                    "com.rallevel.calendar.widget.COLLECTION_VIEW_EXTRA",
                    String.valueOf(item.sourceId));
            clickIntent.putExtra("readOnly", false);
            clickIntent.putExtra("widget",true);

            // oStartTime is the deadline in epoch milliseconds and is omitted when there is no
            // deadline.
            if (item.deadline != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(item.deadline);
                clickIntent.putExtra("oStartTime", cal.getTimeInMillis());
            }

            // Priority 1 overrides the item's own type: it sends itemType 4, reminderTime as
            // scheduleId, and time from the item's date or the current time. Other items carry
            // type, eventId and calendarid.
            if (item.priority == 1) {
                Calendar calendar = Calendar.getInstance();
                if (item.date != null) {
                    calendar.setTime(item.date);
                }

                clickIntent.putExtra("time",
                        calendar.getTimeInMillis());

                clickIntent.putExtra("scheduleId", item.reminderTime);
                clickIntent.putExtra("itemType", 4);
            } else {
                clickIntent.putExtra("itemType", item.type);
                clickIntent.putExtra("scheduleId", item.eventId);
                clickIntent.putExtra("calendarid", item.sourceId);
            }

            if (!item.expired) {
                rv.setOnClickFillInIntent(R.id.list_item_layout, clickIntent);
            }

            // 设置ImageView以及ListItem的显示内容

            Date da = new Date();
            if (item.date != null) {
                da.setTime(item.date.getTime());
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(da.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
            String time = "";
            // All-day items show no time; others show hour, colon and minute, with each part
            // passed through TimeFormatter.formatTwoDigits.
            if (!item.allDay) {
                time = TimeFormatter.formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                        + TimeFormatter.formatTwoDigits(cal.get(Calendar.MINUTE));
            }

            if (item.type == 2) {
                rv.setTextViewText(R.id.date, "待办");
            } else {
                // Non-to-do items without a deadline, or whose date is not today, get
                // formatDateLabel of the "yyyy-M-dd" string; only a today item with a deadline can
                // show a countdown.
                if (!item.hasDeadline || !DateUtils.isToday(cal)) {
                    rv.setTextViewText(R.id.date,
                            ScheduleWidgetUtils.formatDateLabel(sdf.format(da), item));
                } else {
                    Date ddline = item.deadline;
                    Calendar ddline_cal = Calendar.getInstance();
                    ddline_cal.setTime(ddline);

                    Calendar today = Calendar.getInstance();
                    // A positive count such as 5 gives "5天后" with the time dropped; zero or
                    // negative falls back to the normal date label.
                    int days = DateUtils.daysBetween(today, ddline_cal);

                    if (days > 0) {
                        rv.setTextViewText(R.id.date, (days) + "天后");
                        time = "";
                    } else {
                        rv.setTextViewText(R.id.date,
                                ScheduleWidgetUtils.formatDateLabel(sdf.format(da), item));
                    }
                }
            }

            // The two-space join stays even with an empty time, so such rows begin with two
            // spaces.
            rv.setTextViewText(R.id.schedule_text, (time + "  " + item.text));


            // 2 is the blue option, with the blue separator and the alternate text color; other
            // values get the plain separator and the default color.
            if(selectedPosition == 2){
                rv.setTextColor(R.id.date, Color.parseColor("#4a4f53"));
                rv.setTextColor(R.id.schedule_text, Color.parseColor("#4a4f53"));
                rv.setImageViewResource(R.id.line,R.drawable.widget_line_blue);
            }else{
                rv.setImageViewResource(R.id.line,R.drawable.widget_line);
                rv.setTextColor(R.id.date, Color.parseColor("#ffffff"));
                rv.setTextColor(R.id.schedule_text,Color.parseColor("#ffffff"));
            }

            return rv;
        }

        // 如果从数据源重新加载数据之前我们必须亲自来扩展这个方法
        @Override
        public void onDataSetChanged() {
            // Reloading the preferences here is how a change saved on the configure screen reaches
            // the list on refresh.
            SharedPreferences sp = context.getSharedPreferences("widgetScheduleWeather4x3", 0);
            this.selectedPosition = sp.getInt("selectedPosition", 0);
            this.calendarIds = sp.getString("cids","");
            this.items = WeatherScheduleWidget4x3Keyguard.getScheduleList(context,this.calendarIds);
            if(items == null) {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public void onDestroy() {
            // Clears the list in place, so getCount returns 0 if it is called afterward.
            items.clear();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onCreate() {
        }
    }
}
