/*
 * Shows a full-width dialog at the bottom of the window with cyclic, zero-padded wheels for hours
 * 0..23 and minutes 0..59, starting at the given time. Both adapters start at 0, so an item index
 * equals the value it shows, and the constructor and getters pass hours and minutes as indexes
 * unchanged. Cancel only dismisses. OK dismisses and then runs onTimeSet, which subclasses may
 * override and which by default hands the dialog to the listener.
 */
package com.rallevel.calendar.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallevel.calendar.R;

/**
 * Bottom dialog with hour and minute wheels. OK dismisses it and tells the listener, which reads
 * the time through getHour and getMinute.
 */
public class TimePickerDialog extends Dialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(TimePickerDialog dialog);
    }

    private OnTimeSelectedListener listener;
    private WheelView hourWheel, minuteWheel;

    public TimePickerDialog(Context context, int hour, int minute) {
        this(context, null, hour, minute);
    }

    /**
     * A null title hides the title row.
     */
    protected TimePickerDialog(Context context, String title, int hour, int minute) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.time_picker_layout);
        Window window = getWindow();
        // Clears the default window background so that only the layout's own background shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        TextView titleView = (TextView) findViewById(R.id.picker_title);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        hourWheel = (WheelView) findViewById(R.id.hour);
        hourWheel.setAdapter(new NumericWheelAdapter(true, 0, 23));
        hourWheel.setCyclic(true);
        // This runs after setCyclic, so an out-of-range value wraps instead of being ignored: 24
        // becomes 0 and -1 becomes 23.
        hourWheel.setCurrentItem(hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
        minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 59));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);

        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels keep their items after dismiss, so the listener can still read the
                // time.
                dismiss();
                onTimeSet();
            }
        });
    }

    /**
     * Runs when OK is pressed.
     */
    protected void onTimeSet() {
        if (listener != null) {
            listener.onTimeSelected(this);
        }
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public int getHour() {
        return hourWheel.getCurrentItem();
    }

    public int getMinute() {
        return minuteWheel.getCurrentItem();
    }
}
