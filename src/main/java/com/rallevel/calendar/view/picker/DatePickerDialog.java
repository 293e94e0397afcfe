/*
 * A bottom-anchored date dialog with year, month and day wheels. When useLunar is true the wheels
 * hold Gregorian numbers; when it is false they hold lunar month and day names. setupViews
 * inflates the layout and wires the toggles and buttons, then setDate fills the wheels from a
 * Gregorian date. Each toggle reads the current date through the getters before flipping its flag,
 * then calls setDate again to rebuild the wheels in the new mode. The getters convert lunar wheel
 * positions back through LunarConverter, so their results depend on useLunar, yearChecked and
 * leapEnabled at the time of the call.
 */
package com.rallevel.calendar.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends Dialog {
    /**
     * These are looked up again by id on every setDate call, and the getters read their current
     * positions.
     */
    private WheelView yearWheel, monthWheel, dayWheel;
    /**
     * When useLunar is true the getters return wheel positions directly; when false they treat
     * positions as a lunar date and convert them. leapEnabled decides whether a leap-month entry
     * can be inserted into the lunar lists.
     */
    private boolean useLunar, leapEnabled = true;
    /**
     * Read inside setupViews to choose between the deadline row and the lunar toggle row, so it
     * must be assigned before setupViews runs.
     */
    private boolean deadLineMode = false;
    private OnDateConfirmListener dateListener;
    private OnDeadLineListener deadLineListener;
    /**
     * True shows the year wheel and allows leap-month entries; false hides the year wheel and
     * drops leap months from the lunar lists and from the getters' conversion.
     */
    private boolean yearChecked;
    /**
     * Inclusive bounds give 148 year wheel entries, where index 0 is 1901.
     */
    private static int minYear = 1901, maxYear = 2048;
    private LinearLayout weekLayout;
    private TextView weekText1, weekText2, weekText3, weekText4, weekText5;
    /**
     * Guards setDate so the change listeners are attached only once.
     */
    private boolean wheelListenersAdded = false;

    /**
     * The fields are assigned before setupViews because setDate, called at its end, already reads
     * yearChecked and leapEnabled.
     */
    public DatePickerDialog(Context context, boolean yearChecked, boolean isLunar, int year, int month, int day, boolean leapEnabled) {
        super(context);
        this.yearChecked = yearChecked;
        this.leapEnabled = leapEnabled;
        setupViews(isLunar, year, month, day);
        // Runs after setupViews because the views exist only once setContentView has inflated the
        // layout.
        findViewById(R.id.year_select_layout).setVisibility(android.view.View.VISIBLE);
        findViewById(R.id.week_layout).setVisibility(android.view.View.GONE);
    }

    /**
     * Deadline variant: the year toggle row is hidden and the deadline row replaces the lunar
     * toggle.
     */
    public DatePickerDialog(Context context, boolean yearChecked, boolean isLunar, int year, int month, int day, boolean leapEnabled, boolean hasDeadLine) {
        super(context);
        this.yearChecked = yearChecked;
        this.leapEnabled = leapEnabled;
        this.deadLineMode = hasDeadLine;
        setupViews(isLunar, year, month, day);
        findViewById(R.id.year_select_layout).setVisibility(android.view.View.GONE);
        findViewById(R.id.week_layout).setVisibility(android.view.View.GONE);
    }

    // 根据年月动态获取天数据源（处理闰月）
    private String[] getDayNames(int year, int month) {
        // The month argument is a 1-based position on the lunar month wheel, which may include a
        // leap entry. With leap month 4 the positions run 1..4, then leap 4 at 5, then months
        // 5..12 at 6..13. Position 5 takes the leap month's length, and position 6 looks up month
        // 5.
        List<String> dataList = new ArrayList<>();
        int leapMonthIndex = LunarDate.getLeapMonth(year);
        // With the year hidden, the year is treated as having no leap month, matching
        // getMonthNames.
        if (!yearChecked) leapMonthIndex = 0;
        int count;
        if (leapEnabled && leapMonthIndex != 0 && month == leapMonthIndex + 1) {
            count = LunarDate.getLeapMonthDays(year);
        } else {
            int mon = month;
            if (leapEnabled && leapMonthIndex != 0 && month > leapMonthIndex) {
                mon = month - 1;
            }
            count = LunarDate.getMonthDays(year, mon);
        }
        for (int i = 1; i <= count; i++) {
            dataList.add(LunarDate.getDayName(i));
        }
        String[] dataArray = new String[dataList.size()];
        dataList.toArray(dataArray);
        return dataArray;
    }

    // 根据年份动态获取月数据源（处理闰月）
    private String[] getMonthNames(int year) {
        // Yields 12 names, or 13 when leapEnabled and yearChecked are both set and the year has a
        // leap month; the leap name follows its regular month.
        List<String> dataList = new ArrayList<>();
        int leapMonthIndex = LunarDate.getLeapMonth(year);
        if (!yearChecked) leapMonthIndex = 0;
        for (int i = 1; i <= 12; i++) {
            dataList.add(LunarDate.getMonthName(i, false));
            if (leapEnabled && i == leapMonthIndex) {
                dataList.add(LunarDate.getMonthName(i, true));
            }
        }
        String[] dataArray = new String[dataList.size()];
        dataList.toArray(dataArray);
        return dataArray;
    }

    private void setupViews(boolean isLunar, int year, int month, int day) {
        useLunar = isLunar;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.birthday_picker_date_layout);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Edits the window attributes object so the dialog spans the full width, wraps its height
        // and sits at the bottom.
        WindowManager.LayoutParams mams = window.getAttributes();
        mams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mams.gravity = Gravity.BOTTOM;
        weekText1 = (TextView) findViewById(R.id.week_text1);
        weekText2 = (TextView) findViewById(R.id.week_text2);
        weekText3 = (TextView) findViewById(R.id.week_text3);
        weekText4 = (TextView) findViewById(R.id.week_text4);
        weekText5 = (TextView) findViewById(R.id.week_text5);
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        if (yearChecked) {
            weekLayout.setVisibility(View.GONE);
        } else {
            weekLayout.setVisibility(View.GONE);
        }
        // In deadline mode the deadline row gets the click handler and the lunar toggle is hidden;
        // otherwise the lunar toggle is wired and the deadline row is hidden.
        if (deadLineMode) {
            ViewGroup deadLineSelectLayout = (ViewGroup) findViewById(R.id.dead_line_select_layout);
            deadLineSelectLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener is notified.
                    dismiss();
                    if (deadLineListener != null) {
                        deadLineListener.onDeadLineSelected(DatePickerDialog.this);
                    }
                }
            });
            ViewGroup lunarSelectLayout = (ViewGroup) findViewById(R.id.lunar_select_layout);
            lunarSelectLayout.setVisibility(View.GONE);
        } else {
            ViewGroup lunarSelectLayout = (ViewGroup) findViewById(R.id.lunar_select_layout);
            ImageView box = (ImageView) lunarSelectLayout.findViewById(R.id.box);
            // The drawable named box_uncheck is shown while useLunar is true, and box_check while
            // it is false.
            if (this.useLunar) {
                box.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            } else {
                box.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            }
            lunarSelectLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is read before the flag flips, because the getters interpret wheel
                    // positions by useLunar. setDate then redraws the same Gregorian date in the
                    // other mode.
                    int y = getYear();
                    int m = getMonth();
                    int d = getDay();
                    useLunar = !useLunar;
                    ImageView box = (ImageView) v.findViewById(R.id.box);
                    if (useLunar) {
                        box.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                    } else {
                        box.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                    }
                    setDate(y, m, d);
                }
            });

            ViewGroup deadLineSelectLayout = (ViewGroup) findViewById(R.id.dead_line_select_layout);
            deadLineSelectLayout.setVisibility(View.GONE);
        }
        ViewGroup yearSelectLayout = (ViewGroup) findViewById(R.id.year_select_layout);
        ImageView box = (ImageView) yearSelectLayout.findViewById(R.id.box1);
        if (yearChecked) {
            box.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        } else {
            box.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
        }
        yearSelectLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is captured before flipping yearChecked, which controls leap-month
                // handling in the getters.
                int y = getYear();
                int m = getMonth();
                int d = getDay();
                yearChecked = !yearChecked;
                ImageView box = (ImageView) v.findViewById(R.id.box1);
                if (yearChecked) {
                    box.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                } else {
                    box.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                }
                if (yearChecked) {
                    weekLayout.setVisibility(View.GONE);
                } else {
                    weekLayout.setVisibility(View.GONE);
                }
                setDate(y, m, d);
            }
        });

        findViewById(R.id.negative_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Puts back the mode and date given at construction so a caller querying the
                // dialog afterwards sees the original values.
                useLunar = isLunar;
                setDate(year, month, day);
                dismiss();
            }
        });
        findViewById(R.id.positive_button).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener receives the dialog and reads the choice through the getters or
                // getCalendar.
                dismiss();
                if (dateListener != null) {
                    dateListener.onDateConfirmed(DatePickerDialog.this);
                }
            }
        });
        // Fills the wheels last, after every view has been found and wired; this first call also
        // registers the change listeners.
        setDate(year, month, day);
    }

    private void updateWeekLabels() {
        int y = getYear();
        int m = getMonth();
        int d = getDay();
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // The getters return a Gregorian year, a 0-based month and a day, which is the form
        // Calendar.set expects.
        c.set(y, m, d);
        // Fields are compared rather than instants, since c keeps the current time of day from
        // getInstance.
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            weekText3.setText("今天");
        } else {
            weekText3.setText(TimeFormatter.weekdayName(c.get(Calendar.DAY_OF_WEEK)));
        }
        // Clones keep c as the centre date: one copy steps back for labels 2 and 1, and a fresh
        // copy steps forward for labels 4 and 5. Calendar.add rolls over month ends, so one day
        // back from March 1, 2023 is February 28.
        Calendar c2 = (Calendar) c.clone();
        c2.add(Calendar.DAY_OF_MONTH, -1);
        weekText2.setText(TimeFormatter.weekdayName(c2.get(Calendar.DAY_OF_WEEK)));
        c2.add(Calendar.DAY_OF_MONTH, -1);
        weekText1.setText(TimeFormatter.weekdayName(c2.get(Calendar.DAY_OF_WEEK)));
        c2 = (Calendar) c.clone();
        c2.add(Calendar.DAY_OF_MONTH, 1);
        weekText4.setText(TimeFormatter.weekdayName(c2.get(Calendar.DAY_OF_WEEK)));
        c2.add(Calendar.DAY_OF_MONTH, 1);
        weekText5.setText(TimeFormatter.weekdayName(c2.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * When useLunar is true the day is the position plus one. Otherwise the wheel position is
     * turned into a lunar month and converted. With leap month 4, index 4 gives m=5, which is
     * decremented to 4, equals the leap month, and is passed as 16 (leap month plus 12). Index 5
     * gives month 5.
     */
    public int getDay() {
        if (useLunar) {
            return dayWheel.getCurrentItem() + 1;
        } else {
            int m = monthWheel.getCurrentItem() + 1;
            // Applies the same condition under which getMonthNames inserted a leap entry.
            if (leapEnabled && yearChecked) {
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && m > leapMonth) {
                    m--;
                    if (m == leapMonth) {
                        m += 12;
                    }
                }
            }
            // Element 2 of the conversion result is the day; each getter converts separately, so
            // getCalendar converts three times.
            return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear, m, dayWheel.getCurrentItem() + 1)[2];
        }
    }

    /**
     * Returns a 0-based month; with useLunar set the 1..12 wheel's index already is that value.
     */
    public int getMonth() {
        if (useLunar) {
            return monthWheel.getCurrentItem();
        } else {
            int m = monthWheel.getCurrentItem() + 1;
            if (leapEnabled && yearChecked) {
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && m > leapMonth) {
                    m--;
                    if (m == leapMonth) {
                        m += 12;
                    }
                }
            }
            // Element 1 is a 1-based month, so subtracting 1 matches Calendar.
            return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear, m, dayWheel.getCurrentItem() + 1)[1] - 1;
        }
    }

    /**
     * Hour and minute are zeroed; seconds and milliseconds stay from the current time.
     */
    public Calendar getCalendar() {
        int y = getYear();
        int m = getMonth();
        int d = getDay();
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, 0, 0);
        return c;
    }

    /**
     * In lunar mode the Gregorian year comes from element 0 of the conversion and can differ from
     * the wheel's lunar year for dates near the lunar year end.
     */
    public int getYear() {
        if (useLunar) {
            return yearWheel.getCurrentItem() + minYear;
        } else {
            int m = monthWheel.getCurrentItem() + 1;
            if (leapEnabled && yearChecked) {
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && m > leapMonth) {
                    m--;
                    if (m == leapMonth) {
                        m += 12;
                    }
                }
            }
            return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear, m, dayWheel.getCurrentItem() + 1)[0];
        }
    }

    /**
     * Takes a Gregorian year, 0-based month and day, as Calendar.set does. It rebuilds all three
     * adapters for the current mode; the change listeners are registered on the first call only.
     */
    public void setDate(final int year, final int month, final int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        // Supplies the lunar year, month and day used when useLunar is false; its month is treated
        // as 0-based, hence the +1 below.
        final LunarDate lundate = new LunarDate(c);
        // Gregorian month numbers with 31 and 30 days; the remaining month, 2, is sized by the
        // leap year rule.
        final List<String> bigMonths = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
        final List<String> smallMonths = Arrays.asList("4", "6", "9", "11");

        yearWheel = (WheelView) findViewById(R.id.year);
        if (!yearChecked) {
            yearWheel.setVisibility(View.GONE);
        } else {
            yearWheel.setVisibility(View.VISIBLE);
        }
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        yearWheel.setCyclic(false);
        if (useLunar) {
            // Index is the Gregorian year minus minYear, so 2024 selects index 123.
            yearWheel.setCurrentItem(year - minYear);
        } else {
            yearWheel.setCurrentItem(lundate.getYear() - minYear);
        }

        monthWheel = (WheelView) findViewById(R.id.month);
        if (useLunar) {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCurrentItem(month);
        } else {
            monthWheel.setAdapter(new ArrayWheelAdapter<>(getMonthNames(lundate.getYear())));
            int m = lundate.getMonth() + 1;
            if (leapEnabled && yearChecked) {
                // && binds tighter than ||, so the shift applies past the leap month or within it.
                // With leap month 6, a date in leap 6 gives m from 6 to 7, which is index 6, the
                // leap entry. Month 8 becomes 9, at index 8.
                if (m > LunarDate.getLeapMonth(lundate.getYear()) && LunarDate.getLeapMonth(lundate.getYear()) > 0 || lundate.isLeapMonth()) {
                    m++;
                }
            }
            monthWheel.setCurrentItem(m - 1);
        }
        monthWheel.setCyclic(true);

        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.setCyclic(true);
        if (useLunar) {
            if (bigMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (smallMonths.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                // Gregorian leap rule: 2024 and 2000 give 29 days, 2023 gives 28.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                } else {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
            dayWheel.setCurrentItem(day - 1);
        } else {
            // Uses the positions just set, so the day list matches the chosen month entry,
            // including a leap entry.
            dayWheel.setAdapter(new ArrayWheelAdapter<>(getDayNames(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1)));
            dayWheel.setCurrentItem(lundate.getDay() - 1);
        }
        updateWeekLabels();
        // setDate runs again on each toggle and on cancel. The listeners read the fields when they
        // fire, so one set follows every mode, and adding more would repeat each update.
        if (wheelListenersAdded) {
            return;
        }
        wheelListenersAdded = true;
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // This listener is attached only to the year wheel, so newValue is a year index.
                int currentYear = newValue + minYear;
                if (useLunar) {
                    if (bigMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (smallMonths.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((currentYear % 4 == 0 && currentYear % 100 != 0) || currentYear % 400 == 0) {
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                } else {
                    // A new year can change the month count between 12 and 13, so both lists are
                    // rebuilt.
                    monthWheel.setAdapter(new ArrayWheelAdapter<>(getMonthNames(currentYear)));
                    dayWheel.setAdapter(new ArrayWheelAdapter<>(getDayNames(currentYear, monthWheel.getCurrentItem() + 1)));
                }

                // Pulls a position that now lies past the end back to the last entry. A 13th lunar
                // month at index 12 moves to index 11 in a 12-month year; day 30 becomes index 28
                // in a 29-day month.
                if (monthWheel.getCurrentItem() >= monthWheel.getAdapter().getItemsCount()) {
                    monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1, true);
                }
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                }
                updateWeekLabels();
            }
        };
        yearWheel.addChangingListener(listener);
        OnWheelChangedListener mMonthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // This is the 1-based wheel position. In lunar mode it may point at the leap
                // entry, which getDayNames resolves.
                int currentMonth = newValue + 1;
                if (useLunar) {
                    if (bigMonths.contains(String.valueOf(currentMonth))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (smallMonths.contains(String.valueOf(currentMonth))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0)
                                || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                        } else {
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                        }
                    }
                } else {
                    dayWheel.setAdapter(new ArrayWheelAdapter<>(getDayNames(yearWheel.getCurrentItem() + minYear, currentMonth)));
                }
                // A shorter month moves an out-of-range day to the last day, for example index 30
                // to index 29.
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                }
                updateWeekLabels();
            }
        };
        monthWheel.addChangingListener(mMonthListener);
        OnWheelChangedListener mDayListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Day changes never alter list sizes, so only the weekday labels need refreshing.
                updateWeekLabels();
            }
        };
        dayWheel.addChangingListener(mDayListener);
    }

    /**
     * True when the year wheel is hidden and leap months are ignored.
     */
    public boolean isYearHidden() {
        return !yearChecked;
    }

    public boolean isLunar() {
        return useLunar;
    }

    /**
     * Returns the dialog so calls can be chained.
     */
    public DatePickerDialog setDateListener(final OnDateConfirmListener listener) {
        this.dateListener = listener;
        return this;
    }

    public DatePickerDialog setDeadLineListener(final OnDeadLineListener listener) {
        this.deadLineListener = listener;
        return this;
    }

    /**
     * Called after the dialog has dismissed itself; implementations read the choice from the
     * passed dialog.
     */
    public interface OnDateConfirmListener {
        public void onDateConfirmed(DatePickerDialog dialog);
    }

    /**
     * Fired by the deadline row, which is active only when the dialog was built in deadline mode.
     */
    public interface OnDeadLineListener {
        void onDeadLineSelected(DatePickerDialog dialog);
    }
}
