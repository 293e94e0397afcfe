/*
 * A dialog anchored to the bottom with year, month, day, hour and minute wheels. fill sets the
 * wheels from a solar Calendar, converting it to a lunar date first when solar is false;
 * getCalendar reads the wheels back and converts lunar wheels to solar. The year and month
 * listeners rebuild the day wheel through updateDays, and filling keeps them quiet while fill sets
 * every wheel in turn. The confirm button dismisses the dialog and then calls the listener, which
 * reads the result through the getters.
 */
package com.rallevel.calendar.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bottom dialog of date wheels, solar or lunar, with hour and minute wheels unless the date is
 * all-day. Whatever the wheels show, the getters return the solar date (month 0-based).
 */
public class DatePicker extends Dialog {
    /**
     * Year wheel range; a year's wheel position is the year minus MIN_YEAR, so 2024 sits at 123.
     */
    private static final int MIN_YEAR = 1901, MAX_YEAR = 2048;
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public interface OnDateSetListener {
        void onDateSet(DatePicker picker);
    }

    private OnDateSetListener listener;
    /**
     * False: the year, month and day wheels show the lunar date.
     */
    private boolean solar;
    private boolean allDay;
    /**
     * Set only by the no-end check box, which is shown for end times.
     */
    private boolean noEndTime;
    /**
     * Hides the solar/lunar, all-day and no-end switches.
     */
    private boolean plain;
    private boolean isStart;
    /**
     * Set while the wheels are filled, so their listeners leave the other wheels alone.
     */
    private boolean filling;
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

    public DatePicker(Context context, boolean solar, boolean allDay, Calendar calendar, boolean isStart) {
        this(context, solar, allDay, calendar, isStart, false);
    }

    /**
     * isStart false (an end time) offers the no-end switch; plain hides all switches.
     */
    public DatePicker(Context context, boolean solar, boolean allDay, Calendar calendar, boolean isStart, boolean plain) {
        super(context);
        this.solar = solar;
        this.allDay = allDay;
        this.isStart = isStart;
        this.plain = plain;
        setup(calendar);
    }

    /**
     * month is 0-based; hour and minute -1 give a date-only picker.
     */
    public DatePicker(Context context, boolean solar, int year, int month, int day, int hour, int minute) {
        super(context);
        this.solar = solar;
        // A negative hour makes an all-day, date-only picker. Hour and minute are then clamped to
        // 0 so that Calendar.set gets valid values.
        this.allDay = hour < 0;
        this.isStart = true;
        this.plain = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, Math.max(hour, 0), Math.max(minute, 0));
        setup(calendar);
    }

    private void setup(Calendar calendar) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.date_picker_layout);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
        // The year wheel holds 1901..2048 as numbers. The month and day wheels get their adapters
        // in fill and updateDays, because their items depend on the calendar mode and on the
        // month.
        yearWheel.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR));
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        hourWheel.setAdapter(new NumericWheelAdapter(true, 0, 23));
        hourWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumericWheelAdapter(true, 0, 59));
        minuteWheel.setCyclic(true);
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // While fill runs, it sets the month and day adapters itself, so this listener
                // stays out.
                if (filling) return;
                if (!solar) {
                    // The new year can gain or lose a leap month.
                    monthWheel.setAdapter(new ArrayWheelAdapter<>(lunarMonthNames(getWheelYear())));
                    // A month position past the end moves to the last month. For example, position
                    // 12 (the 12th month after a leap month) moves to 11 in a year without a leap
                    // month, which has only 12 entries.
                    if (monthWheel.getCurrentItem() >= monthWheel.getAdapter().getItemsCount()) {
                        monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1);
                    }
                }
                updateDays();
            }
        });
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A month change alters the day count, as for solar February.
                if (!filling) updateDays();
            }
        });

        final CheckBox lunarCheck = (CheckBox) findViewById(R.id.lunar_check);
        final CheckBox allDayCheck = (CheckBox) findViewById(R.id.all_day_check);
        final CheckBox noEndCheck = (CheckBox) findViewById(R.id.no_end_check);
        lunarCheck.setVisibility(plain ? View.GONE : View.VISIBLE);
        allDayCheck.setVisibility(plain ? View.GONE : View.VISIBLE);
        // The no-end switch is shown only for end times and never in plain mode.
        noEndCheck.setVisibility(plain || isStart ? View.GONE : View.VISIBLE);
        lunarCheck.setChecked(!solar);
        allDayCheck.setChecked(allDay);
        lunarCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The same day is shown again in the other calendar.
                Calendar shown = getCalendar();
                // solar must change only after getCalendar has read the wheels in the old mode;
                // fill then lays out the same date in the new mode.
                solar = !checked;
                fill(shown);
            }
        });
        allDayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                allDay = checked;
                // Only hides or shows the hour and minute wheels, and getCalendar ignores them
                // while allDay is set.
                updateTimeWheels();
            }
        });
        noEndCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                noEndTime = checked;
            }
        });

        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and the listener still reads
                // the wheels through the getters.
                dismiss();
                if (listener != null) {
                    listener.onDateSet(DatePicker.this);
                }
            }
        });

        // fill also sets hour and minute while they are hidden, so unchecking all-day shows the
        // starting time.
        fill(calendar);
        updateTimeWheels();
    }

    private void updateTimeWheels() {
        int visibility = allDay ? View.GONE : View.VISIBLE;
        hourWheel.setVisibility(visibility);
        minuteWheel.setVisibility(visibility);
    }

    /**
     * Sets the wheels to the solar date c (clamped to the wheel years) in the current mode.
     */
    private void fill(Calendar c) {
        filling = true;
        // Works on a copy, so clamping never changes the caller's Calendar.
        Calendar date = (Calendar) c.clone();
        // The lunar year 1901 starts in February 1901.
        if (date.get(Calendar.YEAR) < MIN_YEAR || !solar && date.get(Calendar.YEAR) == MIN_YEAR
                && date.get(Calendar.MONTH) < Calendar.MARCH) {
            // Dates before the wheels' range move to 1 March 1901. In lunar mode, January and
            // February 1901 move there too.
            date.set(MIN_YEAR, Calendar.MARCH, 1);
        }
        // Dates after the range become 31 December 2048.
        if (date.get(Calendar.YEAR) > MAX_YEAR) date.set(MAX_YEAR, Calendar.DECEMBER, 31);
        int year, monthPos, day;
        if (solar) {
            year = date.get(Calendar.YEAR);
            monthPos = date.get(Calendar.MONTH);
            day = date.get(Calendar.DAY_OF_MONTH);
            // Solar month names run from 1 to 12 with the 月 suffix, so a month's position equals
            // Calendar.MONTH.
            String[] months = new String[12];
            for (int i = 0; i < 12; i++) {
                months[i] = (i + 1) + "月";
            }
            monthWheel.setAdapter(new ArrayWheelAdapter<>(months));
        } else {
            LunarDate lunar = new LunarDate(date);
            year = lunar.getYear();
            // Adding 1 gives the 1-based month that lunarMonthPosition expects.
            monthPos = lunarMonthPosition(year, lunar.getMonth() + 1, lunar.isLeapMonth());
            day = lunar.getDay();
            monthWheel.setAdapter(new ArrayWheelAdapter<>(lunarMonthNames(year)));
        }
        // The lunar year can be one less than the solar year early in a solar year; the clamp
        // above keeps it at MIN_YEAR or later.
        yearWheel.setCurrentItem(year - MIN_YEAR);
        monthWheel.setCurrentItem(monthPos);
        // The day adapter is rebuilt for the new year and month before the day is set, so day - 1
        // falls within it.
        updateDays();
        dayWheel.setCurrentItem(day - 1);
        hourWheel.setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(date.get(Calendar.MINUTE));
        filling = false;
    }

    /**
     * Rebuilds the day wheel for the year and month shown, keeping the day where it still exists.
     */
    private void updateDays() {
        int year = getWheelYear();
        int monthPos = monthWheel.getCurrentItem();
        if (solar) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthPos, 1);
            // The day count is the Calendar's actual maximum for that month: 29 for February 2024
            // and 28 for February 2023.
            dayWheel.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            int[] month = lunarMonthAt(year, monthPos);
            // Lunar days: the leap month's length when the position is the leap month, otherwise
            // the regular month's length.
            int count = month[1] == 1 ? LunarDate.getLeapMonthDays(year) : LunarDate.getMonthDays(year, month[0]);
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = LunarDate.getDayName(i + 1);
            }
            dayWheel.setAdapter(new ArrayWheelAdapter<>(names));
        }
        // If the position lies past the new last day, for example day 31 in a 30-day month, it
        // moves to the last day.
        if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount()) {
            dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1);
        }
    }

    private int getWheelYear() {
        return MIN_YEAR + yearWheel.getCurrentItem();
    }

    /**
     * Month names of a lunar year; a leap month follows its regular month.
     */
    private static String[] lunarMonthNames(int year) {
        List<String> names = new ArrayList<>();
        // A leap value outside 1..12 adds nothing and leaves 12 names; otherwise the list has 13.
        int leap = LunarDate.getLeapMonth(year);
        for (int i = 1; i <= 12; i++) {
            names.add(LunarDate.getMonthName(i, false));
            if (i == leap) {
                names.add(LunarDate.getMonthName(i, true));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Month wheel position to {lunar month 1-based, 1 if leap}. With leap month 4, position 4 is
     * the leap 4th month and position 5 the 5th month.
     */
    private static int[] lunarMonthAt(int year, int pos) {
        int leap = LunarDate.getLeapMonth(year);
        // With leap month 4, positions 0 to 3 are months 1 to 4, position 4 is the leap 4th month,
        // and positions 5 to 12 are months 5 to 12.
        if (leap > 0 && pos >= leap) {
            return pos == leap ? new int[]{leap, 1} : new int[]{pos, 0};
        }
        return new int[]{pos + 1, 0};
    }

    /**
     * Inverse of lunarMonthAt, with month 1-based: a leap month, and any month after the leap
     * month, sits one position later. With leap month 4, the leap 4th month is at 4, the 5th month
     * at 5 and the 3rd month at 2.
     */
    private static int lunarMonthPosition(int year, int month, boolean isLeap) {
        int leap = LunarDate.getLeapMonth(year);
        if (isLeap || (leap > 0 && month > leap)) {
            return month;
        }
        return month - 1;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * The solar date chosen, with the chosen hour and minute (midnight when all-day).
     */
    public Calendar getCalendar() {
        int year = getWheelYear();
        int monthPos = monthWheel.getCurrentItem();
        int day = dayWheel.getCurrentItem() + 1;
        Calendar c = Calendar.getInstance();
        if (solar) {
            c.set(year, monthPos, day);
        } else {
            int[] month = lunarMonthAt(year, monthPos);
            // A leap month is passed as month + 12.
            int[] s = LunarConverter.lunarToSolar(year, month[1] == 1 ? month[0] + 12 : month[0], day);
            // lunarToSolar's month is 1-based here, so it is turned back into Calendar's 0-based
            // month.
            c.set(s[0], s[1] - 1, s[2]);
        }
        c.set(Calendar.HOUR_OF_DAY, allDay ? 0 : hourWheel.getCurrentItem());
        c.set(Calendar.MINUTE, allDay ? 0 : minuteWheel.getCurrentItem());
        // Seconds and milliseconds are zeroed so that two reads of the same wheels give equal
        // Calendars.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public int getYear() {
        // Each getter rebuilds the Calendar from the wheels, converting again in lunar mode, so it
        // reflects the wheels at the time of the call.
        return getCalendar().get(Calendar.YEAR);
    }

    /**
     * 0-based, as Calendar.MONTH.
     */
    public int getMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    public int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Weekday of the chosen date, e.g. "周一".
     */
    public String getWeekText() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK_NAMES starting at
        // Sunday.
        return WEEK_NAMES[getCalendar().get(Calendar.DAY_OF_WEEK) - 1];
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isNoEndTime() {
        return noEndTime;
    }
}
