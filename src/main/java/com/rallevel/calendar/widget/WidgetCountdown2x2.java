/*
 * AppWidgetProvider for a 2x2 countdown widget that shows one visible schedule at a time as a day
 * count to or from its date, with a next button that steps through them. Each redraw runs
 * buildViews, initData, applyBackground (theme and text colors), fillCountdown (load, date, sort,
 * pick, render) and then bindClicks, so the theme and the chosen schedule are set before they are
 * read. The shown item's id and list position are kept in WidgetPreferences: onReceive handles the
 * next button by reading the saved position, setting jumpToNext and redrawing every instance
 * through refreshAll. Sorting puts the countdown pinned in CalendarPreferences first and the rest
 * by nearness to today.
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

import com.rallevel.calendar.CountBackwardsEditActivity;
import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WidgetCountdown2x2 extends AppWidgetProvider {

    WidgetPreferences settings;
    CalendarPreferences dataStore;
    ScheduleDao repository;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Context context;
    /**
     * Last background value read from WidgetPreferences; applyTextColors and the day-label
     * background in fillCountdown both depend on it, so applyBackground has to run first.
     */
    private int theme = 0;
    /**
     * Rebuilt on every fillCountdown from the visible schedules, then sorted; currentIndex points
     * into this sorted list.
     */
    List<Schedule> schedules = new ArrayList<>();
    /**
     * Set only by onReceive for the next button and cleared inside fillCountdown, so within one
     * refreshAll only the first instance drawn advances and later ones show the saved item.
     */
    boolean jumpToNext = false;
    /**
     * Pinned countdown id from CalendarPreferences; it must be loaded before sorting because the
     * comparator reads it.
     */
    long selectedId = -1;
    Schedule currentSchedule = null;
    /**
     * Position in the sorted list; for a next click onReceive sets it to the saved position plus
     * one before the redraw.
     */
    int currentIndex = -1;
    private static final String ACTION_NEXT_DATA = "com.rallevel.calendar.widget.WidgetCountdown2x2.ACTION_NEXT_DATA";

    /**
     * The pinned id sorts before everything, then schedules by absolute day distance between
     * target date and now, nearest first; e.g. one 3 days away and one 5 days past compare as 3
     * against 5, so the first comes first. Equal distances return 0 and keep the order the sort
     * receives them in.
     */
    Comparator<Schedule> scheduleOrder = new Comparator<Schedule>() {

        @Override
        public int compare(Schedule o1, Schedule o2) {
            if (selectedId == o1.getId()) {
                return -1;
            } else if (selectedId == o2.getId()) {
                return 1;
            }
            int result_1 = DateUtils.daysBetweenDates(o1.getTargetDate(),new Date());
            int result_2 = DateUtils.daysBetweenDates(o2.getTargetDate(),new Date());
            if (result_1 < 0) {
                result_1 = -result_1;
            }
            if (result_2 < 0) {
                result_2 = -result_2;
            }

            if (result_1 < result_2) {
                return -1;
            } else if (result_1 > result_2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Themes 0, 1, 4 and 5 each get their own corner background; any other value, such as 2 or 3,
     * clears the image with resource 0. Text colors follow because they depend on the theme just
     * read.
     */
    private void applyBackground(RemoteViews views, Context context) {
        theme = settings.getWidgetCountDown2x2Bg();
        if (theme == 0) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_alpha_bg_corner);
        } else if (theme == 1) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_bg_corner);
        } else if (theme == 4) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_white_alpha_bg_corner);
        } else if (theme == 5) {
            views.setImageViewResource(R.id.widget_img, R.drawable.widget_black_bg_corner);
        } else {
            views.setImageViewResource(R.id.widget_img, 0);
        }
        applyTextColors(views);
    }

    /**
     * initData must precede bindClicks: the click target depends on currentSchedule, which only
     * fillCountdown sets.
     */
    private RemoteViews buildViews(Context context) {
        this.context = context;
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_countdown_2x2_layout);
        initData(remoteView, context);
        bindClicks(remoteView, context);
        return remoteView;
    }

    /**
     * Dates each schedule, sorts, chooses the one to show and writes its texts; with no visible
     * schedule it shows the empty text and returns before any selection.
     */
    private void fillCountdown(RemoteViews remoteView, Context context) {
        repository = new ScheduleDao(context);
        List<Schedule> list = repository.getVisibleSchedules();
        schedules.clear();
        Calendar calendarTmp = Calendar.getInstance();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                Schedule currentSchedule = list.get(i);
                // Repeating schedules are dated at their next occurrence from now; a result of 0
                // falls back to the start time, as do non-repeating schedules.
                if (currentSchedule.getRepeatType() != 0) {
                    long occurrenceTime = ScheduleDao.nextOccurrenceTime(currentSchedule, Calendar.getInstance());
                    if (occurrenceTime == 0) {
                        calendarTmp.setTime(currentSchedule.getStartTime());
                    } else {
                        calendarTmp.setTimeInMillis(occurrenceTime);
                    }
                } else {
                    calendarTmp.setTime(currentSchedule.getStartTime());
                }
                currentSchedule.setTargetDate(calendarTmp.getTime());
                schedules.add(currentSchedule);
            }
        }

        selectedId = dataStore.getCountdownToTopId();

        // The next button only appears when there are at least two items to step through; a single
        // item needs no sort.
        if (schedules != null && schedules.size() > 1) {
            Collections.sort(schedules, scheduleOrder);
            remoteView.setViewVisibility(R.id.next_bt, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.next_bt, View.GONE);
        }

        if (schedules != null && schedules.size() > 0) {
            remoteView.setViewVisibility(R.id.item_layout, View.VISIBLE);
            remoteView.setViewVisibility(R.id.no_date_text, View.GONE);
        } else {
            remoteView.setViewVisibility(R.id.item_layout, View.GONE);
            remoteView.setViewVisibility(R.id.no_date_text, View.VISIBLE);
            return;
        }

        boolean foundCurrent = false;
        // A normal redraw shows the saved item if it is still in the list; otherwise the saved id
        // is cleared and the position reset to 0, so the first sorted item shows.
        if (!jumpToNext) {
            long id = settings.getWidgetCountDown2x2Item();
            if (id != -1) {
                for (int i = 0; i < schedules.size(); ++i) {
                    Schedule obj = schedules.get(i);
                    if (obj != null && id == obj.getId()) {
                        foundCurrent = true;
                        currentSchedule = obj;
                        break;
                    }
                }
            }
            if (!foundCurrent) {
                settings.setWidgetCountDown2x2Item(-1);
                currentIndex = 0;
                settings.setWidgetCountDown2x2Pos(currentIndex);
            }
        } else {
            // Next steps on from the shown item's index, or from the saved position if it is gone.
            long id = settings.getWidgetCountDown2x2Item();
            // If the saved item is not found, currentIndex keeps the saved position plus one set
            // in onReceive.
            for (int i = 0; i < schedules.size(); ++i) {
                Schedule obj = schedules.get(i);
                if (obj != null && id == obj.getId()) {
                    currentIndex = i + 1;
                    break;
                }
            }
        }

        if (!foundCurrent) {
            // Stepping past the end wraps around: with 3 items and the shown item at index 2,
            // currentIndex becomes 3 and is reset to 0.
            if (currentIndex >= schedules.size()) {
                currentIndex = 0;
            }
            currentSchedule = schedules.get(currentIndex);
        }

        // Only a next step persists the new id and position; a normal redraw that found its item
        // leaves both as they were.
        if (jumpToNext) {
            settings.setWidgetCountDown2x2Item(currentSchedule.getId());
            settings.setWidgetCountDown2x2Pos(currentIndex);
        }
        jumpToNext = false;

        Calendar calendar = Calendar.getInstance();
        // Non-repeating items count against their start time, repeating ones against the target
        // date computed above.
        if (currentSchedule.getRepeatType() == 0) {
            calendar.setTime(currentSchedule.getStartTime());
        } else {
            calendar.setTime(currentSchedule.getTargetDate());
        }
        // A count of 0 shows the today label at 30 dp (unit 1 is dip) without the tip background;
        // otherwise the number uses 48 dp, and a negative count takes the other label and is shown
        // positive, e.g. -5 shows as 5.
        int days = DateUtils.daysBetweenDates(new Date(), calendar.getTime());
        if (days == 0) {
            remoteView.setTextViewText(R.id.tip_text, "");
            remoteView.setTextViewText(R.id.day_num_text, "今天");
            remoteView.setTextViewTextSize(R.id.day_num_text, 1, 30f);
            remoteView.setTextViewText(R.id.day_text, "");
            remoteView.setInt(R.id.tip_text, "setBackgroundResource", 0);
        } else {
            remoteView.setTextViewTextSize(R.id.day_num_text, 1, 48f);
            if (days > 0) {
                remoteView.setTextViewText(R.id.tip_text, "还有");
            } else {
                remoteView.setTextViewText(R.id.tip_text, "已经");
                days = -days;
            }
            remoteView.setTextViewText(R.id.day_num_text, "" + days);
            remoteView.setTextViewText(R.id.day_text, "天");
            // The tip background follows the theme: 1 and 5 have their own, every other theme uses
            // the main color one.
            if (theme == 1) {
                remoteView.setInt(R.id.tip_text, "setBackgroundResource", R.drawable.widget_item_black_bg);
            } else if (theme == 5) {
                remoteView.setInt(R.id.tip_text, "setBackgroundResource", R.drawable.widget_item_white_bg);
            } else {
                remoteView.setInt(R.id.tip_text, "setBackgroundResource", R.drawable.widget_item_main_bg);
            }
        }
        // 设置日期、标题
        remoteView.setTextViewText(R.id.date_text, currentSchedule.getCalendarType().equals("S") ?
                dateFormat.format(calendar.getTime())
                : new LunarDate(calendar).getLunarText());
        // Date text uses yyyy-MM-dd only when the calendar type is "S", and the lunar form for any
        // other type.
        remoteView.setTextViewText(R.id.title_text, currentSchedule.getTitle());

    }

    /**
     * While currentSchedule is null the whole widget opens the edit screen; once set, it opens
     * that schedule's detail with its id. The next button sends ACTION_NEXT_DATA for this
     * provider, handled in onReceive.
     */
    private void bindClicks(RemoteViews remoteView, Context context) {
        Intent activityIntent = new Intent(context, CountBackwardsEditActivity.class);
        if (currentSchedule != null) {
            activityIntent = new Intent(context, CountDownDetailActivity.class);
            activityIntent.putExtra("id", currentSchedule.getId());
            activityIntent.putExtra("isFromWidget", true);
        }
        activityIntent.setAction(Intent.ACTION_MAIN);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(context, WidgetCountdown2x2.class, activityIntent, remoteView, R.id.layout);
        ScheduleWidgetUtils.setBroadcastClickIntent(context, WidgetCountdown2x2.class, ACTION_NEXT_DATA, remoteView, R.id.next_bt);
    }

    /**
     * Each element picks its color from the theme: 0, 2 and 5 use light text on the dark
     * backgrounds, the rest dark text, except day_num_text in themes 1 and 5 and tip_text in theme
     * 1, which have their own colors.
     */
    private void applyTextColors(RemoteViews remoteView) {
        if (theme == 0 || theme == 2) {
            remoteView.setTextColor(R.id.day_num_text, Color.WHITE);
        } else if (theme == 1 || theme == 5) {
            remoteView.setTextColor(R.id.day_num_text, Color.parseColor("#ffb70b"));
        } else {
            remoteView.setTextColor(R.id.day_num_text, Color.BLACK);
        }

        if (theme == 0 || theme == 2 || theme == 5) {
            remoteView.setTextColor(R.id.title_text, Color.WHITE);
        } else {
            remoteView.setTextColor(R.id.title_text, Color.BLACK);
        }

        if (theme == 0 || theme == 1 || theme == 2) {
            remoteView.setTextColor(R.id.tip_text, Color.WHITE);
        } else {
            remoteView.setTextColor(R.id.tip_text, Color.BLACK);
        }

        if (theme == 0 || theme == 2 || theme == 5) {
            remoteView.setTextColor(R.id.date_text, Color.parseColor("#ffffff"));
            remoteView.setTextColor(R.id.day_text, Color.parseColor("#ffffff"));
            remoteView.setTextColor(R.id.no_date_text, Color.parseColor("#ffffff"));
            remoteView.setTextColor(R.id.next_text, Color.parseColor("#ffffff"));
            remoteView.setInt(R.id.next_icon, "setBackgroundResource",
                    R.drawable.widget_white_arrow);
        } else {
            remoteView.setTextColor(R.id.date_text, Color.parseColor("#616161"));
            remoteView.setTextColor(R.id.day_text, Color.parseColor("#616161"));
            remoteView.setTextColor(R.id.no_date_text, Color.parseColor("#616161"));
            remoteView.setTextColor(R.id.next_text, Color.parseColor("#616161"));
            remoteView.setInt(R.id.next_icon, "setBackgroundResource",
                    R.drawable.widget_black_arrow);
        }

    }



    /**
     * Renders a fresh RemoteViews for a single instance; refreshAll calls this once per widget id.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
    }

    /**
     * WidgetPreferences is reused if already created but CalendarPreferences is reopened each
     * time; background comes before the countdown so theme is set when the tip background is
     * chosen.
     */
    private void initData(RemoteViews views, Context context) {
        this.context = context;
        if (settings == null) {
            settings = new WidgetPreferences(this.context);
        }
        dataStore = new CalendarPreferences(this.context);
        applyBackground(views, context);
        fillCountdown(views, context);
    }

    /**
     * 刷新所有小组件
     *
     * @param context 上下文
     * @return true刷新成功
     */
    public boolean refreshAll(Context context) {
        // Returns true only when at least one instance exists and all were redrawn; any exception
        // along the way is swallowed and gives false.
        if (context == null) {
            return false;
        }
        try {
            ComponentName thisWidget = new ComponentName(context, WidgetCountdown2x2.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (null == manager) {
                return false;
            }
            int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
            final int N = appWidgetIds.length;
            if (null == appWidgetIds) {
                return false;
            }
            for (int i = 0; i < N; i++) {
                updateWidget(context, manager, appWidgetIds[i]);
            }
            if (N > 0) {
                return true;
            }
        } catch (Exception e) {
            // eat
        }
        return false;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        // Turns on the WidgetReceiver component when the first instance is added, without killing
        // the running process.
        ComponentName componentName = new ComponentName("com.rallevel.calendar", "com.rallevel.calendar.receiver.WidgetReceiver");
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, not only the next button, redraws all instances before the base class
        // dispatches it.
        this.context = context;
        if (intent.getAction().equals(ACTION_NEXT_DATA)) {
            if (settings == null) {
                settings = new WidgetPreferences(this.context);
            }
            // The saved position plus one becomes the next index, and jumpToNext tells
            // fillCountdown to advance and save.
            currentIndex = settings.getWidgetCountDown2x2Pos();
            currentIndex++;
            jumpToNext = true;
        }
        refreshAll(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // One RemoteViews is built and sent to all ids; buildViews creates WidgetPreferences
        // itself if needed, before the assignment below.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        this.context = context;
        settings = new WidgetPreferences(this.context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
