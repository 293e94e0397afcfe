/*
 * Opens the preview screen for a stored schedule, finding it by id and falling back to a uuid or
 * title lookup. Every path that finds a schedule ends in startPreview, which packs the id and two
 * time values into an Intent for SchedulePreviewActivity. It starts that Intent either through
 * MainTab's calendar fragment or straight from the context. When no title match exists, it shows a
 * toast if offline or a progress dialog if the context is an Activity. All methods are static and
 * keep no state.
 */
package com.rallevel.calendar.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.fragment.CalendarFragment;
import com.rallevel.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.List;

public class ScheduleNavigator {

    public static void openScheduleById(Context context, long id, String title,
                                         long repeatStartTime,long repeatEndTime) {
        ScheduleRepository repository = new ScheduleRepository(context);
        Schedule schedule = repository.findById(id);
        // The id lookup wins; the title is used only when the id finds nothing, and an empty title
        // ends the call without opening anything.
        if(schedule != null) {
            ScheduleNavigator.openSchedule(context, schedule, repeatStartTime,repeatEndTime);
        }else {
            if (!StringUtils.isEmpty(title)) {
                fetchAndOpen(context, title);
            }
        }
    }

    /**
     * Opens the preview of an occurrence tapped in a day list; the tap time goes as
     * EXTRA_CLICK_TIME. Nothing opens when the schedule is gone.
     */
    public static void openScheduleDetail(Context context, long id, long repeatStartTime,
                                          long repeatEndTime, long clickTime) {
        if (new ScheduleRepository(context).findById(id) != null) {
            // clickTime fills the parameter that startPreview stores under EXTRA_CLICK_TIME.
            startPreview(context, id, repeatStartTime, clickTime);
        }
    }

    private static void startPreview(Context context, long id, long repeatStartTime, long repeatEndTime) {
        Intent intent = new Intent(context, SchedulePreviewActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("REPEAT_START_TIME",repeatStartTime);
        intent.putExtra("EXTRA_CLICK_TIME",repeatEndTime);
        // NEW_TASK lets a context that is not an Activity start the preview.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainTab mainTab;
        // From MainTab the preview starts through each CalendarFragment found, with request code
        // 123, so the result returns to that fragment; if the fragment list holds no
        // CalendarFragment, nothing is started.
        if(context instanceof MainTab && Build.VERSION.SDK_INT >= 11){
            mainTab = (MainTab) context;
            List<Fragment> fragments = mainTab.getSupportFragmentManager().getFragments();
            for (Fragment f:fragments) {
                if (f instanceof CalendarFragment) {
                    mainTab.startActivityFromFragment(f,intent,123);
                }
            }
        }else {
            context.startActivity(intent);
        }

    }

    private static void openSchedule(Context context, Schedule schedule, long repeatStartTime,long repeatEndTime) {
        startPreview(context, schedule.getId(), repeatStartTime,repeatEndTime);
    }

    private static Schedule findSchedule(ScheduleRepository scheduleDao, String title) {
        // The string is tried first as a uuid, then as a title; the first hit wins, and null means
        // neither matched.
        Schedule calendarInfo = scheduleDao.findByUuid(title);
        if(calendarInfo != null) {
            return calendarInfo;
        }

        calendarInfo = scheduleDao.findByTitle(title);
        if(calendarInfo != null){
           return calendarInfo;
        }
        return null;
    }

    private static void fetchAndOpen(Context context, String title) {
        ScheduleRepository scheduleDao = new ScheduleRepository(context);
        Schedule schedule = findSchedule(scheduleDao, title);
        if(schedule != null){
            // Both times are passed as Long.MIN_VALUE, since a lookup by title carries no
            // occurrence times.
            openSchedule(context, schedule, Long.MIN_VALUE,Long.MIN_VALUE);
        }else {
            // The toast appears only when offline and the activity is still alive; a dead activity
            // with no network falls through to the Activity check below.
            if (!NetworkUtils.isNetworkAvailable(context) && AppUtils.isActivityAlive(context)) {
                Toast.makeText(context, "网络异常，日程同步失败", Toast.LENGTH_SHORT).show();
                return;
            }

            if (context instanceof Activity) {
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("读取中...");
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog is shown only while the activity is alive, so no window is attached
                // to a finished activity.
                if (AppUtils.isActivityAlive(context)) {
                    progressDialog.show();
                }
            }
        }
    }
}
