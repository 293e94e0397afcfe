/*
 * Operations the schedule preview presenter drives on its screen, implemented by
 * SchedulePreviewActivity: row visibility, text, dialogs, opening the editor and closing with a
 * result.
 */
package com.rallevel.calendar.mvp.schedulepreview;

import android.content.Intent;

import java.util.List;

public interface SchedulePreviewView {
    void openEditor(Intent intent);

    /**
     * The activity reports the chosen index through SchedulePresenter.onAlarmChosen, or -1 when
     * names is null or empty.
     */
    void showChoiceDialog(String title, String msg, String[] names, int chosenIndex);

    void showDeleteRow();

    void hideCompleteButton();

    void showRightButton();

    void showTime(String fullDateText);

    void hideDescription();

    void showDescription(String desc);

    void showRepeatRow(String repeatText);

    void showToast(String text);

    void showCompletedStatus();

    void hideTypeRow();

    void showTitle(String title);

    void setToolbarTitle(String title);

    void showContentText(String contentStr);

    /**
     * Matches Activity.finish, so the activity satisfies it without extra code.
     */
    void finish();

    void setResultAndClose(int resultCode, Intent intent);

    void hideRepeatRow();

    void showCountdownStatus();

    void setPresenter(SchedulePresenter presenter);

    void showAlarms(List<AlarmDescItem> alarms);

    void showRepeatChoices(String[] repeatStrings, int selectedRepeatIndex);

    void showTypeRow(String typeText);

}
