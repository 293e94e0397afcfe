/*
 * Provides the 2x2 memorial-day widget. It loads birthday records marked as memorials, sorts them
 * by daysLeft and shows one with its title, date and days elapsed, and a next button cycles
 * through them. Each render goes buildViews → initSettings → applyBackground (theme and text
 * colours) → bindMemorialData (pick and fill the item) → bindClickIntents, which depends on the
 * item just picked. The shown item's id and list position are kept in WidgetPreferences. A next
 * tap bumps the position in onReceive, after which refreshAllWidgets redraws every instance.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这是一个纪念日的widget，大小为2x2
 */
public class WidgetMemorial2x2 extends AppWidgetProvider {
    /**
     * Created lazily in initSettings and onReceive, and replaced on each onUpdate.
     */
    WidgetPreferences settings;
    Context context;
    /**
     * Formats the date line for solar items only; lunar items use BirthdayUtils text instead.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Written by applyBackground and read by applyTextColors, so the background must be applied
     * before the colours.
     */
    private int currentTheme = 0;
    private BirthdayAlarmManager dataManager;

    private void initSettings(RemoteViews views, Context context) {
        this.context = context;
        if (settings == null) {
            settings = new WidgetPreferences(context);
        }
        new CalendarPreferences(this.context);
        applyBackground(views,context);
        bindMemorialData(views,context);
    }
    /**
     * Themes 0, 1, 4 and 5 get a rounded background drawable. Any other value, such as 2 or 3,
     * clears the image with resource 0, leaving the widget transparent.
     */
    private void applyBackground(RemoteViews views,Context context){
        int type = settings.getWidgetMemorial2x2Bg();
        currentTheme = type;
        if(type== 0)
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_alpha_bg_corner);
        else if(type==1)
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_bg_corner);
        else if(type==4)
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
        else if(type==5)
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_bg_corner);
        else
            views.setImageViewResource(R.id.widget_img,0);
        //适配背景
        applyTextColors(views);
    }


    /**
     * initSettings must run before bindClickIntents, because it sets selectedItem, which decides
     * what the layout tap opens.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_memorial_2x2_layout);
        initSettings(views, context);
        bindClickIntents(views,context);
        return views;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * Turns on the app's WidgetReceiver component when the first instance is added, without
     * killing the running app.
     */
    @Override
    public void onEnabled(Context context) {
        ComponentName provider = new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.receiver.WidgetReceiver");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(provider,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
        super.onEnabled(context);

    }


    final static String ACTION_NEXT_DATE = "com.rallevel.calendar.widget.WidgetMemorial2x2.ACTION_NEXT_DATA";
    /**
     * Stays -1 until onReceive sets it to the saved position + 1 for a next tap. bindMemorialData
     * then resolves it against the current list.
     */
    int currentIndex = -1;
    /**
     * Set by a next broadcast and cleared inside the first bindMemorialData call. Later widgets in
     * the same refresh loop therefore restore the newly saved id instead of advancing again.
     */
    boolean nextRequested = false;
    MemorialItem selectedItem = null;

    /**
     * Every broadcast, not just next taps, redraws all instances through refreshAllWidgets before
     * the base class dispatches onUpdate, onEnabled and the rest.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals(ACTION_NEXT_DATE)) {
            if (settings == null) {
                settings = new WidgetPreferences(this.context);
            }
            int pos = settings.getWidgetMemorial2x2Pos();
            currentIndex = pos;
            currentIndex ++;
            nextRequested = true;
        }
        refreshAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // One RemoteViews is built and pushed to all ids, so every instance shows the same item
        // and theme.
        RemoteViews views = buildViews(context);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        this.context = context;
        settings = new WidgetPreferences(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Returns true only when at least one instance exists and the lookup succeeds. Exceptions are
     * swallowed and give whatever hasWidget held at that point.
     */
    public boolean refreshAllWidgets(Context context) {
        if (context == null)
            return false;
        boolean hasWidget = false;
        try {
            // The provider class is addressed by package name plus a fixed suffix, so moving or
            // renaming this class needs the string changed too.
            ComponentName thisAppWidget = new ComponentName(context, context.getPackageName() + ".widget.WidgetMemorial2x2");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager == null)
                return false;

            int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
            int N = ids.length;
            if (ids == null)
                return false;
            for (int i = 0; i < N; i++) {
                this.updateWidget(context, appWidgetManager, ids[i]);
            }

            if (N > 0)
                hasWidget = true;
        } catch (Exception e) {
        }
        return hasWidget;
    }

    /**
     * With an item chosen, tapping the widget opens EditMemorialActivity for that id; otherwise
     * the activity receives the current time and the birthday-list flag. The next button sends
     * ACTION_NEXT_DATE back to this provider.
     */
    private void bindClickIntents(RemoteViews views,Context context){
        Intent todayList = new Intent(context, EditMemorialActivity.class);
        if (selectedItem!=null) {
            todayList.putExtra("id", selectedItem.id);
            todayList.putExtra("isFromScheduleDetail", true);
            todayList.putExtra("openMainActivity",false);
        }else {
            todayList.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            todayList.putExtra("isFromBirthdayList", true);
        }
        todayList.setAction(Intent.ACTION_MAIN);
        todayList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context,WidgetMemorial2x2.class,todayList,views,R.id.layout);
        ScheduleWidgetUtils.setBroadcastClickIntent(context,WidgetMemorial2x2.class,ACTION_NEXT_DATE,views,R.id.next_bt);
    }
    /**
     * Sorts ascending by daysLeft. Because Collections.sort is stable, equal values keep their
     * load order.
     */
    Comparator<MemorialItem> itemComparator = new Comparator<MemorialItem>() {
        @Override
        public int compare(MemorialItem o1, MemorialItem o2) {
            if (o1.daysLeft == o2.daysLeft) {
                return 0;
            }
            return o1.daysLeft > o2.daysLeft ? 1 : -1;
        }
    };
    /**
     * Day number: white for themes 0 and 2, #ffb70b for 1 and 5, black otherwise. Title: white for
     * 0, 2 and 5, black otherwise. The remaining labels and the arrow icon use white for 0, 2 and
     * 5, and #616161 with the black arrow otherwise.
     */
    private void applyTextColors(RemoteViews views){
        if(currentTheme==0||currentTheme==2) {
            views.setTextColor(R.id.day_num_text, Color.WHITE);
        }else if(currentTheme==1||currentTheme==5) {
            views.setTextColor(R.id.day_num_text, Color.parseColor("#ffb70b"));
        }else {
            views.setTextColor(R.id.day_num_text, Color.BLACK);
        }
        if(currentTheme==0||currentTheme==2||currentTheme==5) {
            views.setTextColor(R.id.title_text, Color.WHITE);
        }else {
            views.setTextColor(R.id.title_text, Color.BLACK);
        }
        if(currentTheme==0||currentTheme==2||currentTheme==5) {
            views.setTextColor(R.id.date_text, Color.parseColor("#ffffff"));
            views.setTextColor(R.id.day_text, Color.parseColor("#ffffff"));
            views.setTextColor(R.id.no_date_text, Color.parseColor("#ffffff"));
            views.setTextColor(R.id.tip_text, Color.WHITE);
            views.setTextColor(R.id.next_text, Color.parseColor("#ffffff"));
            views.setInt(R.id.next_icon, "setBackgroundResource", R.drawable.widget_white_arrow);
        }else {
            views.setTextColor(R.id.date_text, Color.parseColor("#616161"));
            views.setTextColor(R.id.day_text, Color.parseColor("#616161"));
            views.setTextColor(R.id.no_date_text, Color.parseColor("#616161"));
            views.setTextColor(R.id.tip_text, Color.parseColor("#616161"));
            views.setTextColor(R.id.next_text, Color.parseColor("#616161"));
            views.setInt(R.id.next_icon, "setBackgroundResource", R.drawable.widget_black_arrow);
        }
    }
    /**
     * Selection rules. Without a next request, restore the saved item id. If that id is -1 or no
     * longer in the list, show index 0 and store position 0. With a next request,
     * use the saved item's current index + 1 (saved position + 1 if that item is gone), wrapping to
     * 0 past the end, and save both id and position. With 3
     * items and saved position 2, next gives 3, which wraps to 0.
     */
    private void bindMemorialData(RemoteViews views, Context context) {
        // True only when the saved item id is found in the current list without a next request; it
        // then skips index-based selection.
        boolean valid = false;
        // The next button starts hidden and appears only when there are at least two items to
        // cycle.
        views.setViewVisibility(R.id.next_bt, View.GONE);
        List<MemorialItem> memorialList = loadMemorials(context);
        if (memorialList != null && memorialList.size() > 0) {
            views.setViewVisibility(R.id.item_layout, View.VISIBLE);
            views.setViewVisibility(R.id.no_date_text, View.GONE);
            if (memorialList.size()>1) {
                views.setViewVisibility(R.id.next_bt, View.VISIBLE);
            }
        } else {
            views.setViewVisibility(R.id.item_layout, View.GONE);
            views.setViewVisibility(R.id.no_date_text, View.VISIBLE);
        }
        if (memorialList!=null&&memorialList.size()>0) {
            if (!nextRequested) { // 未点击下一条时，尝试恢复上次所选
                int memoId = 0;
                long id = settings.getWidgetMemorial2x2Item();
                // 存储的设置数据正确
                if (id != -1) {
                    for (int i = 0; i < memorialList.size(); i++) {
                        MemorialItem item = memorialList.get(i);
                        if (item == null)
                            continue;
                        if (id == item.id) {
                            valid = true;
                            selectedItem = item;
                            break;
                        }
                    }
                }
                // 有过期数据
                if (!valid) {
                    memoId = 0;
                    // The shown index is stored, so the next press moves on to index 1.
                    settings.setWidgetMemorial2x2Pos(memoId);
                    currentIndex = memoId;
                }
            } else {
                // If the saved id is found, currentIndex becomes its current index + 1. If it is
                // gone, the value onReceive computed (saved position + 1) stays.
                long id = settings.getWidgetMemorial2x2Item();
                for (int i = 0; i < memorialList.size(); i++) {
                    MemorialItem item = memorialList.get(i);
                    if (item != null && id == item.id) {
                        currentIndex = i + 1;
                        break;
                    }
                }
            }
            // 未找到上次所选时，按currentIndex选取，超出列表则回到第一个
            if (!valid) {
                if (currentIndex >= memorialList.size()) {
                    currentIndex = 0;
                }
                selectedItem = memorialList.get(currentIndex);
            }
            // Only a next tap persists the new choice. A plain restore leaves the stored id
            // untouched.
            if (nextRequested) {
                settings.setWidgetMemorial2x2Item(selectedItem.id);
                settings.setWidgetMemorial2x2Pos(currentIndex);
            }
            nextRequested = false;
            int year = selectedItem.year;
            int month = selectedItem.month;
            int day = selectedItem.day;
            String date;
            AlarmPrefs alarmPrefs=new AlarmPrefs(context);
            // The default time is in seconds: hour = s/3600 and minute = (s%3600)/60, so 30600
            // gives 8:30.
            int defaultTimeSecond=alarmPrefs.getDefaultTime();
            int hour=defaultTimeSecond/3600;
            int minute=(defaultTimeSecond%3600)/60;
            int numOfDays = 0;
            if(selectedItem.isLunar){
                //农历事件需要按照农历计算时间差
                int [] lunarToSolar= LunarConverter.lunarToSolar(selectedItem.year,selectedItem.month + 1,selectedItem.day);
                Calendar memorialCalendar = Calendar.getInstance();
                // The stored month is 0-based (the solar branch below passes it straight to
                // Calendar.set); the converter takes and returns a 1-based month.
                memorialCalendar.set(lunarToSolar[0],lunarToSolar[1]-1,lunarToSolar[2]);
                Calendar todayCalendar=Calendar.getInstance();
                // Here the calendar keeps the current time of day, unlike the solar branch below,
                // which uses the default alarm time.
                numOfDays=DateUtils.daysBetween(memorialCalendar,todayCalendar);
                date=BirthdayUtils.getBirthdayDateText(context, year, month, day, selectedItem.isLunar);
            }else {
                Calendar calendar = Calendar.getInstance();
                // The solar date is pinned to the default alarm hour and minute with zero seconds
                // and milliseconds before days are counted to now.
                calendar.set(year, month, day,hour,minute,0);
                calendar.set(Calendar.MILLISECOND, 0);
                numOfDays=DateUtils.daysBetween(calendar,Calendar.getInstance());
                date = dateFormat.format(calendar.getTime());
            }
            String tip= "已经";
            views.setTextViewText(R.id.tip_text, tip);
            views.setTextViewText(R.id.day_num_text, "" + numOfDays);
            views.setTextViewText(R.id.date_text, date);
            views.setTextViewText(R.id.title_text, selectedItem.title);
        }
    }

    /**
     * Builds display items from every birthday the alarm manager returns, keeping only memorials
     * with a positive day. The list comes back sorted by daysLeft.
     */
    private List<MemorialItem> loadMemorials(Context context) {
        List<MemorialItem> itemList = new ArrayList<MemorialItem>();
        Calendar today = Calendar.getInstance();
        dataManager = BirthdayAlarmManager.getInstance(context);
        List<Birthday> data = dataManager.getAllBirthdaysWithAlarms();
        for (Birthday birthday : data) {
            if(birthday.getDay() <= 0) continue;
            // 只显示纪念日
            if(birthday.getMemorial() !=1 ) {
                continue;
            }
            MemorialItem item = new MemorialItem();
            item.id = birthday.getId();
            item.title = birthday.getName();
            // A lunar flag of "L" in any case marks the item as lunar; any other value is treated
            // as solar.
            item.isLunar=birthday.getLunar().equalsIgnoreCase("L");
            item.year = birthday.getYear();
            item.month = birthday.getMonth();
            item.day = birthday.getDay();
            BirthdayUtils.hasDayReminder(birthday);
            BirthdayAgeCalculator calculator=new BirthdayAgeCalculator(context,today,birthday);
            // The calculator's getAge value becomes daysLeft, which is the only key used for
            // sorting.
            item.daysLeft =  calculator.getAge();
            itemList.add(item);
        }

        Collections.sort(itemList, itemComparator);
        return itemList;
    }

    /**
     * 纪念日数据
     */
    private class MemorialItem{
        /** 生日id */
        long id;
        /** 姓名 */
        String title;
        /**是否是农历*/
        boolean isLunar;
        /**年*/
        int year;
        /**月*/
        int month;
        /**日*/
        int day;
        int daysLeft;
    }


}
