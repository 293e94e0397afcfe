/*
 * Presenter contract for the schedule preview: reactions to clicks, dialog choices, editor results
 * and schedule-update broadcasts, all called by SchedulePreviewActivity.
 */
package com.rallevel.calendar.mvp.schedulepreview;

import android.content.Intent;

public interface SchedulePresenter {
    void onTimeEditResult();

    void onAlarmEditResult();

    void onScheduleUpdated(Intent intent);

    void onAlarmChosen(int selectedAlarmIndex);

    void onCompleteClicked();

    void onDeleteClicked();

    void onRepeatEditResult();

    void onEditClicked();

    void onRepeatChosen(int selectedRepeatIndex);

    void onScheduleEditResult();
}
