/*
 * Supplies rows for a home-screen widget's event list. The service returns a
 * ScheduleRemoteViewsFactory that loads events through WeatherScheduleWidget4x3.loadSchedules. It
 * uses the calendar ids and color choice that the configure screen writes to the
 * "widgetScheduleWeather4x3" preferences, loading once when the factory is built and again on each
 * onDataSetChanged. For each position, getViewAt fills in the row's date label, text and colors,
 * and attaches click extras that depend on the event's priority and type.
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
public class MyRemoteViewsService extends RemoteViewsService {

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
        return (new ScheduleRemoteViewsFactory(this.getApplicationContext(),
                intent));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * items is replaced with an empty list whenever loading returns null, so getCount and
     * getViewAt can use it without a null check.
     */
    class ScheduleRemoteViewsFactory implements RemoteViewsFactory {
        private List<WidgetEventLoader.EventItem> items;
        private final Context context;
        String calendarIds;
        /**
         * Color choice from the configure screen; 2 means its blue background option.
         */
        int selectedPosition = 0;

        public ScheduleRemoteViewsFactory(Context context, Intent intent) {
            super();
            this.context = context;


            SharedPreferences sp = context.getSharedPreferences("widgetScheduleWeather4x3", 0);
            this.selectedPosition = sp.getInt("selectedPosition", 0);

            // The ids arrive as one comma-joined string, which is empty when nothing was saved.
            this.calendarIds = sp.getString("cids","");
            this.items = WeatherScheduleWidget4x3.loadSchedules(context,this.calendarIds);
            if(items == null) {
                this.items = new ArrayList<>();
            }
            // Gives this thread a Looper if it lacks one; prepare throws on a thread that already
            // has one, which is why the check comes first.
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
            // The host merges these extras into the list's click template when the row is tapped.
            clickIntent.putExtra(
                    "com.rallevel.calendar.widget.COLLECTION_VIEW_EXTRA",
                    String.valueOf(item.sourceId));
            clickIntent.putExtra("readOnly", false);
            clickIntent.putExtra("widget",true);

            if (item.deadline != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(item.deadline);
                clickIntent.putExtra("oStartTime", cal.getTimeInMillis());
            }

            // Priority-1 items go out as itemType 4, with reminderTime as scheduleId and the
            // item's date (or now, if it has none) as time. Other items send their own type,
            // eventId and sourceId.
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

            // Expired items get no fill-in intent, so no click extras reach their row.
            if (!item.expired) {
                rv.setOnClickFillInIntent(R.id.list_item_layout, clickIntent);
            }

            // 设置ImageView以及ListItem的显示内容

            Date da = new Date();
            // With no date, the row uses the current moment, so its time label shows the current
            // hour and minute.
            if (item.date != null) {
                da.setTime(item.date.getTime());
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(da.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
            String time = "";
            if (!item.allDay) {
                time = TimeFormatter.formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
                        + TimeFormatter.formatTwoDigits(cal.get(Calendar.MINUTE));
            }

            // Type 2 items skip all date logic and show the fixed to-do label.
            if (item.type == 2) {
                rv.setTextViewText(R.id.date, "待办");
            } else {
                // A countdown is tried only when the item has a deadline and its date is today.
                // Otherwise formatDateLabel gets the date as year, unpadded month and two-digit
                // day.
                if (!item.hasDeadline || !DateUtils.isToday(cal)) {
                    rv.setTextViewText(R.id.date,
                            ScheduleWidgetUtils.formatDateLabel(sdf.format(da), item));
                } else {
                    Date ddline = item.deadline;
                    Calendar ddline_cal = Calendar.getInstance();
                    ddline_cal.setTime(ddline);

                    Calendar today = Calendar.getInstance();
                    // For example, 3 days to the deadline shows "3天后" and blanks the time; 0 or
                    // fewer falls back to the normal date label.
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

            // Time and text are always joined by two spaces, e.g. "14:30  Lunch", or "  Lunch"
            // when time is empty.
            rv.setTextViewText(R.id.schedule_text, (time + "  " + item.text));


            // Option 2 gets the blue separator and one fixed text color; every other value gets
            // the plain separator and a second color.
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
            // Re-reading the preferences here lets a changed color or calendar set take effect on
            // the next refresh.
            SharedPreferences sp = context.getSharedPreferences("widgetScheduleWeather4x3", 0);
            selectedPosition = sp.getInt("selectedPosition", 0);
            this.calendarIds = sp.getString("cids","");
            this.items = WeatherScheduleWidget4x3.loadSchedules(context,this.calendarIds);
            if(items == null) {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public void onDestroy() {
            items.clear();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and hasStableIds is false, so rows are not tracked by id across
            // reloads.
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
