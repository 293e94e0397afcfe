/*
 * Bottom-docked picker for a reminder offset in minutes. One wheel picks a unit (minutes, hours or
 * days, or only days for all-day schedules) and a second wheel picks a count. The constructor
 * splits the incoming minutes into a unit index and a count, setupWindow builds the window and
 * buttons, and setupWheels fills both wheels and attaches their listeners. Every wheel change
 * recomputes the total through computeTotalValue and shows it, with the resulting alarm time, in
 * promptText. The confirm button passes that total to OnTimeSelectedListener.
 */
package com.rallevel.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.view.picker.ArrayWheelAdapter;
import com.rallevel.calendar.view.picker.NumericWheelAdapter;
import com.rallevel.calendar.view.picker.OnWheelChangedListener;
import com.rallevel.calendar.view.picker.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderTimeDialog extends Dialog {

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private TextView promptText;

    private OnTimeSelectedListener listener;

    private Schedule schedule;

    private boolean allDay;

    /**
     * The schedule must be non-null, because isAllDay is read from it at once and it is used again
     * for every prompt.
     */
    public ReminderTimeDialog(Context context, int minutes, Schedule schedule) {
        super(context);

        this.schedule = schedule;
        allDay = schedule.isAllDay();

        int valueIndex = minutes;
        int timeIndex;
        // Splits the minutes with integer division and drops any remainder. For example, 90 gives
        // unit 1 and count 1 (60 minutes), and 3000 gives unit 2 and count 2, since 3000/60/24 =
        // 2. An all-day schedule always takes the day path.
        if (allDay || minutes >= 24 * 60) {
            timeIndex = 2;
            valueIndex = minutes / 60 / 24;
        } else if (minutes >= 60) {
            timeIndex = 1;
            valueIndex = minutes / 60;
        } else {
            timeIndex = 0;
        }

        setupWindow(context, allDay, timeIndex, valueIndex);
    }

    /**
     * Formats, as year-month-day hour:minute, the alarm moment that AlarmScheduler computes for
     * this schedule and this offset.
     */
    private String formatTime(int minute) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(AlarmScheduler.getAlarmTime(getContext(), schedule, minute));
    }

    /**
     * 动态显示文字
     */
    private String buildPromptText() {
        int total = computeTotalValue();
        return new AlarmHelper().getAlarmText(total) + "(" + formatTime(total) + ")";
    }

    /**
     * Converts the wheels back to minutes: the count is multiplied by 1 for unit 0, by 60 for unit
     * 1 and by 1440 for unit 2. An all-day schedule always multiplies by 1440, because its unit
     * wheel holds only the day entry. For example, unit 1 with count 5 gives 300.
     */
    private int computeTotalValue() {
        int value = getValueIndex();
        if (allDay) {
            value *= 24 * 60;
        } else {
            int unitIndex = getUnitIndex();
            switch (unitIndex) {
                case 1: {
                    value *= 60;
                    break;
                }
                case 2: {
                    value *= 24 * 60;
                    break;
                }
                default: {

                }
            }
        }

        return value;
    }

    /**
     * 构建单位
     */
    private String[] buildUnitNames(boolean allDay) {
        List<String> units = new ArrayList<>();
        if (!allDay) {
            units.add("分钟");
            units.add("小时");
        }
        units.add("天");

        String[] unitArray = new String[units.size()];
        units.toArray(unitArray);
        return unitArray;
    }

    /**
     * 设置默认的弹出窗口
     */
    private void setupWindow(Context context, boolean allDay, int hour, int min) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);

        setContentView(R.layout.custom_picker_time_layout);

        Window mWindow = this.getWindow();

        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width at its
        // content height, pinned to the bottom.
        layoutParams.width = (int) (-1);
        layoutParams.height = (int) (-2);
        layoutParams.gravity = Gravity.BOTTOM;

        // This later call overrides the earlier one, so touches outside the sheet do not cancel
        // it.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderTimeDialog.this.dismiss();
            }
        });
        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel only dismisses. Confirm also reports the total in minutes, and reports
                // nothing if no listener was set.
                ReminderTimeDialog.this.dismiss();
                if (listener != null) {
                    listener.onSelected(computeTotalValue());
                }
            }
        });

        // promptText has to be found before setupWheels runs, because setting up the wheels writes
        // buildPromptText into it.
        promptText = (TextView) findViewById(R.id.prompt_time);

        setupWheels(allDay, hour, min);
    }

    /**
     * The count always comes from minuteWheel and the unit from hourWheel, whatever unit is
     * chosen.
     */
    public int getValueIndex() {
        return minuteWheel.getCurrentItem();
    }

    public int getUnitIndex() {
        return hourWheel.getCurrentItem();
    }

    public void setupWheels(boolean allDay, int hour, int min) {

        View pickerView = findViewById(R.id.picker_layout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        // Side margins are 46 dp converted to pixels; at density 3.0 that is 138 px. The top and
        // bottom margins stay at 2 raw pixels.
        int px = (int) (46 * dm.density);
        params.setMargins(px, 2, px, 2);
        pickerView.setLayoutParams(params);

        Calendar c = Calendar.getInstance();

        hourWheel = (WheelView) findViewById(R.id.hour);
        hourWheel.setVisibility(View.VISIBLE);
        hourWheel.setAdapter(new ArrayWheelAdapter<String>(buildUnitNames(allDay)));
        hourWheel.setCyclic(false);
        hourWheel.setCurrentItem(hour);
        OnWheelChangedListener hourlistener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Gives each unit its count range: 0–59 minutes, 0–23 hours or 0–365 days.
                switch (newValue) {
                    case 0: {
                        minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 59));
                        break;
                    }
                    case 1: {
                        minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 23));
                        break;
                    }
                    case 2: {
                        minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 365));
                        break;
                    }
                }

                // Resetting the count to 0 when the unit changes keeps the old count from falling
                // outside the new range, for example 45 left over when switching from minutes to
                // hours.
                if (newValue != oldValue) {
                    minuteWheel.setCurrentItem(0);
                }

                promptText.setText(buildPromptText());
            }
        };
        // The listener is added only after setCurrentItem(hour), so the initial position cannot
        // trigger it. This matters because minuteWheel is assigned only further down.
        hourWheel.addChangingListener(hourlistener);

        minuteWheel = (WheelView) findViewById(R.id.min);
        minuteWheel.setVisibility(View.VISIBLE);
        minuteWheel.setCyclic(false);
        // The starting count range is chosen from the same unit index, so it matches the unit
        // wheel; an all-day schedule always uses the day range.
        if (allDay) {
            minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 365));
        } else {
            switch (hour) {
                case 0: {
                    minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 59));
                    break;
                }
                case 1: {
                    minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 23));
                    break;
                }
                case 2: {
                    minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 365));
                    break;
                }
            }
        }
        minuteWheel.setCurrentItem(min);
        OnWheelChangedListener minListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                promptText.setText(buildPromptText());
            }
        };
        minuteWheel.addChangingListener(minListener);

        // Fills the prompt for the starting selection, since neither listener has fired yet.
        promptText.setText(buildPromptText());

    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ReminderTimeDialog setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTimeSelectedListener {
        void onSelected(int minute);
    }
}
