/*
 * Loads one schedule by ID through a ScheduleRepository created in the constructor and reports it
 * to a ResultListener when a view attaches. A found schedule whose sync state is not "d" is
 * wrapped with its alarms in a SchedulePreviewModel and handed to the listener; otherwise the
 * listener gets the strings "error" and "".
 */
package com.rallevel.calendar.schedulepreview.presenter;

import android.content.Context;

import com.rallevel.calendar.mvp.schedulepreview.ResultListener;
import com.rallevel.calendar.mvp.schedulepreview.SchedulePreviewModel;
import com.rallevel.calendar.mvp.schedulepreview.ViewAttachable;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;

public class SchedulePreviewPresenter implements ViewAttachable {

    private long scheduleId;

    private ScheduleRepository scheduleRepository;
    private Context context;

    public SchedulePreviewPresenter(long scheduleId, Context context){
        this.scheduleId = scheduleId;
        this.context = context;
        initRepository();
    }
    private void initRepository(){
        scheduleRepository = new ScheduleRepository(context);
    }

    @Override
    public void attachView(ResultListener listener) {

        // The repository is queried again on the calling thread at every attach.
        Schedule schedule = scheduleRepository.findById(scheduleId);
        // 状态为 "d" 的日程视为不可用
        if(schedule != null && !("d".equals(schedule.getSyncState()))){
            SchedulePreviewModel schedulePreviewModel = new SchedulePreviewModel();
            schedulePreviewModel.setSchedule(schedule);
            // Reminders are set to null explicitly when the extension or its alarm list is
            // missing.
            if(schedule.getExtension() != null && schedule.getExtension().getAlarms() != null){
                schedulePreviewModel.setReminders(schedule.getExtension().getAlarms());
            }else{
                schedulePreviewModel.setReminders(null);
            }
            listener.onError(schedulePreviewModel);
        }else{
            listener.onResult("error","");
        }

    }
}
