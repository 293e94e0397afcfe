/*
 * Immutable pair of strings for one alarm row in the schedule preview; SchedulePreviewActivity
 * puts them into the row's left and right labels.
 */
package com.rallevel.calendar.mvp.schedulepreview;

public class AlarmDescItem {
    private String leftText;
    private String rightText;

    public AlarmDescItem(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public String getRightText() {
        return rightText;
    }

    public String getLeftText() {
        return leftText;
    }
}
