/*
 * Adapts the base picker's onTimeSet hook to a listener that receives this dialog itself.
 */
package com.rallevel.calendar.income.view;

import android.content.Context;

/**
 * The app's time wheel dialog with a title, reporting through OnTimeSetListener.
 */
public class TimePickerDialog extends com.rallevel.calendar.view.picker.TimePickerDialog {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog dialog);
    }

    /**
     * One listener at a time: setOnTimeSetListener replaces it, and null turns reporting off.
     */
    private OnTimeSetListener timeSetListener;

    public TimePickerDialog(Context context, String title, int hour, int minute) {
        super(context, title, hour, minute);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.timeSetListener = listener;
    }

    @Override
    protected void onTimeSet() {
        // Without a listener, the confirmed time is not reported anywhere.
        if (timeSetListener != null) {
            timeSetListener.onTimeSet(this);
        }
    }
}
