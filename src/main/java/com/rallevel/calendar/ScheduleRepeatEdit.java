/*
 * Activity screen that edits one recurrence rule and hands it back to the caller. It returns the
 * rule encoded with RepeatCodec, a readable summary, the all-day flag and the alarm selection.
 * onCreate decodes the incoming rule, keeps a clone to edit, and at once opens
 * ScheduleRepeatSelection; that result sets the rule's type code. updateRepeatViews then rebuilds
 * the form, updateBeginViews the start-date widgets, and updateSummary the summary line. Checkbox
 * images keep their checked state as a Boolean view tag, which updateSummary and saveRepeat read
 * back. saveRepeat rebuilds the rule from the form and needs the beginPicker that updateBeginViews
 * creates.
 */
package com.rallevel.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.expansion.RepeatRules;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog.AlertDialogBuilder;
import com.rallevel.calendar.view.picker.DatePicker;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleRepeatEdit  extends BaseSkinActivity{
    /**
     * Working copy under edit. The listeners change it in place, and saveRepeat replaces it with a
     * freshly built rule taken from the form.
     */
    RepeatRule repeat;
    /**
     * Rule decoded from the launching intent and never edited, so onBackPressed can compare
     * against it with equals.
     */
    RepeatRule originalRepeat;

    /**
     * Option index used by the selection screen and by R.array.repeat_types_solar, not the rule's
     * type code. onActivityResult maps 0 day, 1 custom week, 2 month, 3 year, 4 lunar month, 5
     * lunar year, 6 for code 5, and 7 to 9 for the weekday presets. updateSummary branches on it.
     */
    int repeatType;

    /**
     * Form rows shown or hidden per type by updateRepeatViews. onCreate hides beginLayout and
     * alarmLayout.
     */
    View frequencyLayout;
    View dateLayout;
    View timeLayout;
    View beginLayout;
    View endLayout;
    View alarmLayout;
    View periodEndTimeLayout;

    TextView typeText;
    TextView frequencyText;
    TextView timeText;
    TextView beginText;
    TextView beginLunarText;
    TextView beginTimeText;
    TextView endCountText;
    TextView endTimeText;
    TextView summaryText;
    TextView alarmText;

    /**
     * Radio pair for monthly repeats: same day number (monthDayBox) or same nth weekday
     * (weekDayBox). The Boolean tag marks which one is checked.
     */
    ImageView monthDayBox;
    ImageView weekDayBox;

    /**
     * End-condition choice: never, after a count, or on a date. Once updateRepeatViews has run,
     * exactly one of the three tags is true.
     */
    ImageView neverBox;
    ImageView endCountBox;
    ImageView endTimeBox;

    /**
     * beginPicker is recreated by each updateBeginViews call and supplies the start year, month
     * and day to updateSummary and saveRepeat. endPicker is recreated whenever an end date is
     * proposed or reset.
     */
    DatePicker beginPicker;
    DatePicker endPicker;
    DatePicker endTimePicker;

    /**
     * weekChecked uses index 0 for Monday up to 6 for Sunday, matching the weekday grid positions.
     * alarmChecked follows R.array.alarm_times and is sent to and received from the alarm
     * selection screen.
     */
    boolean[] weekChecked;
    boolean[] alarmChecked;
    /**
     * originalAllDay keeps the incoming flag. allDay is changed by the begin pickers and returned
     * to the caller.
     */
    boolean originalAllDay;
    boolean allDay;

    /**
     * Labels for weekChecked indices 0 to 5. updateWeekText uses R.string.ri for index 6 instead
     * of the last entry.
     */
    String[] weekNames = new String[] {
            "一", "二", "三", "四", "五", "六", "日",
    };

    /**
     * Reopens the type selection with the current option index. The choice comes back to
     * onActivityResult under request code 1.
     */
    View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent requestIntent = new Intent(ScheduleRepeatEdit.this, ScheduleRepeatSelection.class);

            requestIntent.putExtra("type", repeatType);

            startActivityForResult(requestIntent, 1);
        }
    };

    /**
     * Works like a radio button: both monthly boxes are cleared first, then the tapped one is
     * checked. The summary is then refreshed, because it reads these tags.
     */
    View.OnClickListener boxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            monthDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            monthDayBox.setTag(false);
            weekDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            weekDayBox.setTag(false);

            ((ImageView) v).setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            v.setTag(true);

            updateSummary();
        }
    };

    /**
     * Radio behavior for the three end boxes. All three are cleared and their text fields made
     * non-editable first. Then the tapped box is checked, only its own field is enabled, and the
     * other field is emptied.
     */
    View.OnClickListener endTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            neverBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            neverBox.setTag(false);
            endCountBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            endCountBox.setTag(false);
            endCountText.setCursorVisible(false);
            endCountText.setFocusable(false);
            endTimeBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            endTimeBox.setTag(false);
            endTimeText.setFocusable(false);

            ((ImageView) v).setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            v.setTag(true);

            if( v.equals(endCountBox) ) {
                endCountText.setClickable(true);
                endCountText.setFocusable(true);
                endCountText.setFocusableInTouchMode(true);
                endCountText.setCursorVisible(true);
                // A blank count is filled with the default of 5.
                if( endCountText.getText().toString().equals("") )
                    endCountText.setText("5");

            } else
                endCountText.setText((String) null);

            // Choosing an end date proposes a default date right away, so the field is never empty
            // while its box is checked.
            if( v.equals(endTimeBox) ) {
                endTimeText.setFocusable(true);
                endTimeText.setClickable(true);
                endTimeText.setFocusableInTouchMode(true);
                endTimeText.requestFocus();

                // The default end is start plus type code × frequency × 5 days. For example,
                // weekly code 7 with frequency 2 gives 70 days, and daily code 1 with frequency 1
                // gives 5 days. A blank frequency is set to 1 first so parseInt gets a number.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(repeat.getStartTime());
                //Frequency不能为空
                if( frequencyText.getText().toString().equals("") )
                    frequencyText.setText("1");

                calendar.add(Calendar.DATE, repeat.getRepeatType()*Integer.parseInt(frequencyText.getText().toString())*5);

                SimpleDateFormat df = TimeFormatter.getDateFormat();
                df.applyPattern("yyyy-MM-dd");
                endTimeText.setText(df.format(calendar.getTime()));
                // A new picker starts at the proposed date. Tapping the end text then opens it
                // through endTimeClickListener.
                endPicker = new DatePicker(ScheduleRepeatEdit.this, true, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), -1, -1);
                endTimeText.setOnClickListener(endTimeClickListener);
            } else
                endTimeText.setText((String) null);

            updateSummary();
        }
    };

    /**
     * Each tap installs a fresh date-set listener on the current endPicker before showing it.
     */
    View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            endPicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = endPicker.getCalendar();
                    // The text is updated before the date is checked, so an early date stays
                    // visible until OK in the alert resets the picker.
                    endTimeText.setText(df.format(cal.getTime()));
                    //判断时间合理性
                    if( cal.getTime().before(repeat.getStartTime()) ) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ScheduleRepeatEdit.this);
                        builder.setMessage(R.string.chongfujieshushijianbunengzaoyukaishishijian);
                        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Calendar calendar = Calendar.getInstance();
                                if( repeat.getEndTime() != null )
                                    calendar.setTime(repeat.getEndTime());
                                else {
                                    calendar.setTime(repeat.getStartTime());
                                    //Frequency不能为空
                                    if( frequencyText.getText().toString().equals("") )
                                        frequencyText.setText("1");

                                    calendar.add(Calendar.DATE, repeat.getRepeatType()*Integer.parseInt(frequencyText.getText().toString())*5);
                                }

                                endPicker = new DatePicker(ScheduleRepeatEdit.this,true,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),-1,-1);
                                endTimeText.performClick();
                            }
                        });
                        builder.create().show();
                    } else {
                        updateSummary();
                    }

                }
            });
            endPicker.show();
        }
    };

    /**
     * Opens a small popup grid of weekday toggles placed under the tapped view. Toggling edits
     * weekChecked in place, and closing the popup checks that at least one day is left.
     */
    View.OnClickListener weekSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog noteFolerDialog = new Dialog(ScheduleRepeatEdit.this);
            noteFolerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noteFolerDialog.setContentView(R.layout.note_folder_view);
            noteFolerDialog.setCanceledOnTouchOutside(true);


            GridView gv = (GridView) noteFolerDialog.findViewById(R.id.foldergrid);
            gv.setSelector(android.R.color.transparent);

            // Four columns, so the seven weekday cells take two rows.
            gv.setNumColumns(4);

            // Paddings are given in dp and scaled by density. At density 3 the grid gets 60 px
            // left, 45 px top and 30 px right and bottom.
            float screenDensity = getResources().getDisplayMetrics().density;
            int gridViewLeftPadding = (int) (20 * screenDensity);
            int gridViewTopPadding = (int) (15 * screenDensity);
            int gridViewPadding = (int) (10 * screenDensity);
            gv.setPadding(gridViewLeftPadding, gridViewTopPadding, gridViewPadding, gridViewPadding);
            gv.setAdapter(new WeekTimesAdapter(ScheduleRepeatEdit.this));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
                {
                    // Grid position equals the weekChecked index, so position 0 toggles Monday.
                    // The cell color is updated directly instead of redrawing through the adapter.
                    weekChecked[position] = !weekChecked[position];
                    if (weekChecked[position]) {
                        ((TextView) view).setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    } else {
                        ((TextView) view).setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                    }
                }

            });

            DisplayMetrics dm = new DisplayMetrics();
            dm = getApplicationContext().getResources().getDisplayMetrics();

            Window dialogWindow = noteFolerDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable("dialog_bg_shape_corner",R.drawable.dialog_bg_shape_corner));
            // Popup size is in raw pixels, not scaled by density.
            lp.height = 200;
            lp.width = 500;
            lp.dimAmount=0.3f;
            //获取view相对于屏幕的坐标
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);

            // With LEFT|TOP gravity, x and y are offsets from the top-left. The popup's left edge
            // sits 144dp left of the tapped view's midpoint, and its top overlaps the view's
            // bottom by 20dp. For example, a view spanning 600 to 1000 px at density 3 gives x =
            // 800 − 432 = 368.
            lp.gravity= Gravity.LEFT|Gravity.TOP;

            lp.x= (int) ((rect.right+rect.left)/2f-144*dm.density);
            lp.y= (int) (rect.bottom-20*dm.density);

            dialogWindow.setAttributes(lp);
            dialogWindow.setAttributes(lp);

            noteFolerDialog.getWindow().setGravity(Gravity.TOP);
            noteFolerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            noteFolerDialog.show();
            // Cancel fires when the popup is dismissed by touching outside it. If no day is
            // checked, it reopens the grid through timeText's click and shows a toast. Otherwise
            // it refreshes the week text and then the summary, which splits that text.
            noteFolerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    boolean isChecked = false;
                    for( boolean check : weekChecked ) {
                        if( check ) {
                            isChecked = true;

                            break;
                        }
                    }
                    if( isChecked ) {
                        updateWeekText();
                        updateSummary();
                    } else {
                        timeText.performClick();

                        Toast.makeText(ScheduleRepeatEdit.this,"请选择周几重复",Toast.LENGTH_LONG).show();
                    }

                }
            });


        }
    };

    /**
     * Passes the current alarms and allDay to the alarm picker. The result arrives under request
     * code 0.
     */
    View.OnClickListener alarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ScheduleRepeatEdit.this, AlarmSelectionActivity.class);
            intent.putExtra("alarms", alarmChecked);
            intent.putExtra("allday", allDay);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Attached to the frequency and count fields, so every edit rebuilds the summary; that rebuild
     * also validates the frequency.
     */
    TextWatcher summaryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSummary();
        }
    };

    /**
     * Rebuilds the whole form from the rule's type code. It is called from onCreate and after each
     * type selection.
     */
    private void updateRepeatViews() {

        // Reset on every call, so checks from a previous type never carry over. Only indices 0 to
        // 6 are read.
        weekChecked = new boolean[8];

        frequencyLayout.setVisibility(View.VISIBLE);
        // An interval of 0 or less is shown as frequency 1.
        if (repeat.getInterval() > 0)
            frequencyText.setText(repeat.getInterval() + "");
        else
            frequencyText.setText("1");

        // Start from every row visible. Each type below then hides what it does not use.
        dateLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);

        endLayout.setVisibility(View.VISIBLE);
        periodEndTimeLayout.setVisibility(View.GONE);

        // Sets repeatType to the option index that matches the rule's type code. A code not listed
        // leaves repeatType unchanged.
        switch (repeat.getRepeatType()) {
            case 1:
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.tian);
                repeatType = 0;
                break;
            case 7:
                dateLayout.setVisibility(View.GONE);

                // The numbers follow Calendar DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, as the
                // mapping further down shows.
                List<Integer> weekdayNumbers = RepeatRules.parseWeekdays(repeat.getWeekdays());
                if( weekdayNumbers.size() > 0 ) {
                    // Presets are recognized only at frequency 1, which relies on frequencyText
                    // having been filled above. Five days without 1 or 7 means Monday to Friday,
                    // which selects option 7.
                    if( weekdayNumbers.size() == 5 && !weekdayNumbers.contains(1) && !weekdayNumbers.contains(7) && frequencyText.getText().toString().equals("1") ) {
                        frequencyLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        //每周的工作日
                        weekChecked[0] = true;
                        weekChecked[1] = true;
                        weekChecked[2] = true;
                        weekChecked[3] = true;
                        weekChecked[4] = true;

                        repeatType = 7;
                    } else if( weekdayNumbers.size() == 3 && weekdayNumbers.contains(2) && weekdayNumbers.contains(4) && weekdayNumbers.contains(6) && frequencyText.getText().toString().equals("1") ) {
                        frequencyLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        //每周一、周三、周五
                        weekChecked[0] = true;
                        weekChecked[2] = true;
                        weekChecked[4] = true;

                        repeatType = 8;
                    } else if( weekdayNumbers.size() == 2 && weekdayNumbers.contains(3) && weekdayNumbers.contains(5) && frequencyText.getText().toString().equals("1") ) {
                        frequencyLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        //每周二、周四
                        weekChecked[1] = true;
                        weekChecked[3] = true;

                        repeatType = 9;
                    } else {
                        //每周选择
                        timeText.setOnClickListener(weekSelectClickListener);
                        ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.zhou);

                        // Converts Calendar numbering to grid index: 2 (Monday) becomes 0, 7
                        // (Saturday) becomes 5, and 1 (Sunday) becomes 6. The local int hides the
                        // field, hence this.weekChecked.
                        for( int week : weekdayNumbers ) {
                            int weekChecked = (week == 1) ? 6 : week - 2;
                            this.weekChecked[weekChecked] = true;
                        }
                        repeatType = 1;
                    }
                } else {
                    timeText.setOnClickListener(weekSelectClickListener);
                    ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.zhou);

                    // With no weekdays stored, the start date's weekday is checked. For example, a
                    // Wednesday start (4) checks index 2.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(repeat.getStartTime());
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    int index = dayOfWeek != Calendar.SUNDAY ? dayOfWeek - 2 : 6;
                    this.weekChecked[index] = true;

                    repeatType = 1;
                }
                // Every weekly branch above checks at least one day, and updateWeekText needs at
                // least one.
                updateWeekText();
                break;
            // Monthly keeps dateLayout visible so the day-number versus nth-weekday boxes can be
            // chosen.
            case 31:
            {
                timeLayout.setVisibility(View.GONE);
                ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.geyue);

                TextView monthDayText = (TextView) findViewById(R.id.day_in_month);
                TextView weekDayText = (TextView) findViewById(R.id.day_in_week);
                repeatType = 2;
                monthDayText.setText(R.string.yigeyuedemoutian);
                weekDayText.setText(R.string.yizhoudemoutian);
                break;
            }
            case 365:
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);

                ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.nian);

                repeatType = 3;
                break;
            // Code 354 is treated as the lunar year and code 29 as the lunar month.
            // updateBeginViews edits both through the lunar text.
            case 354:
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);

                ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.nian);

                repeatType = 5;
                break;
            case 29:
                dateLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);

                ((TextView) frequencyLayout.findViewById(R.id.repeat_frequency_unit_text)).setText(R.string.geyue);

                repeatType = 4;
                break;
            // Code 5 hides the frequency row as well as the date and time rows.
            case 5:
                dateLayout.setVisibility(View.GONE);
                frequencyLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                repeatType = 6;
                break;
            default:
                break;
        }

        // repeatType must index into this array. The selection screen's options 0 to 9 line up
        // with its entries.
        String[] solarTypes = getResources().getStringArray(R.array.repeat_types_solar);
        typeText.setText(solarTypes[repeatType]);


        // Clear all three end boxes before choosing one from the rule.
        neverBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        neverBox.setTag(false);
        endCountBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        endCountBox.setTag(false);

        endCountText.setCursorVisible(false);
        endCountText.setFocusable(false);
        endCountText.setText((String) null);

        endTimeBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        endTimeBox.setTag(false);
        endTimeText.setFocusable(false);

        // A positive count wins over an end date. With neither set, the never box is checked.
        if (repeat.getCount() > 0) {
            endCountBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            endCountBox.setTag(true);

            endCountText.setClickable(true);
            endCountText.setFocusable(true);
            endCountText.setFocusableInTouchMode(true);
            endCountText.setCursorVisible(true);
            endCountText.setText(repeat.getCount() + "");
        } else if (repeat.getEndTime() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(repeat.getEndTime());
            // The end picker is rebuilt at the stored end date so tapping the field opens it
            // there.
            endPicker = new DatePicker(this,true, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),-1,-1);
            endTimeText.setOnClickListener(endTimeClickListener);
            endTimeBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            endTimeBox.setTag(true);
            endTimeText.setFocusable(true);
            endTimeText.setFocusableInTouchMode(true);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            endTimeText.setText(df.format(repeat.getEndTime()));
        } else {
            neverBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            neverBox.setTag(true);
        }

        // An empty or blank weekdays string means monthly by day number. Any other value checks
        // the nth-weekday box.
        monthDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        monthDayBox.setTag(false);
        weekDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        weekDayBox.setTag(false);
        if (repeat.getWeekdays() == null || repeat.getWeekdays().trim().equals("")) {
            monthDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            monthDayBox.setTag(true);
        } else {
            weekDayBox.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            weekDayBox.setTag(true);
        }

        // Watchers are attached here, after the fields were filled above.
        frequencyText.addTextChangedListener(summaryTextWatcher);
        frequencyText.setSelectAllOnFocus(true);
        endCountText.addTextChangedListener(summaryTextWatcher);
        endCountText.setSelectAllOnFocus(true);

        // updateBeginViews creates beginPicker, and updateSummary reads it, so this order is
        // required.
        updateBeginViews();

        updateSummary();

    }

    /**
     * Changes only the texts of the two title buttons, using string literals. The click handlers
     * set in onCreate stay on their buttons. It is called last in onCreate, so these texts replace
     * the resource text set earlier.
     */
    private void setTitleButtons(){
        TextView okButton = (TextView) findViewById(R.id.title_left_button);
        okButton.setText("取消");
        TextView cancelButton = (TextView) findViewById(R.id.title_right_button);
        cancelButton.setText("确定");

    }

    /**
     * Rebuilds the start-date widgets and beginPicker from repeat's start time. Solar and lunar
     * types differ in which text is styled as the tappable field.
     */
    private void updateBeginViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(repeat.getStartTime());
        // Lunar form of the start date, shown in both branches.
        LunarDate lunarDate = new LunarDate(calendar);

        // lunar repeats (29, 354) are edited through the lunar text
        if (repeat.getRepeatType() != 29 && repeat.getRepeatType() != 354) {

            // Solar types: beginText is styled as an edit field and opens beginPicker, while the
            // lunar text is shown plain and non-clickable.
            beginPicker = new DatePicker(this,true, allDay, calendar, true);
            // All-day rules hide the time. Otherwise the time shows as two-digit hour and minute,
            // for example 09:05.
            if (allDay)
                beginTimeText.setVisibility(View.GONE);
            else {
                beginTimeText.setVisibility(View.VISIBLE);
                beginTimeText.setText(TimeFormatter.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                        TimeFormatter.formatTwoDigits(calendar.get(Calendar.MINUTE)));
            }
            SimpleDateFormat simpleDateFormat = TimeFormatter.getDateFormat();
            simpleDateFormat.applyPattern("yyyy-MM-dd");
            beginText.setText(simpleDateFormat.format(repeat.getStartTime()));
            beginText.setTextSize(14);
            beginText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
            beginText.setClickable(true);
            beginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginPicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view) {
                            Calendar calendar = view.getCalendar();
                            allDay = view.isAllDay();
                            // Keeps the event's end fixed when the start moves. The old end is old
                            // start plus duration. A new start after that end resets duration to
                            // 86400 s, one day. Otherwise duration becomes the gap to the old end.
                            // Example: start 9:00 with 3600 s, moved to 9:30, gives 1800 s.
                            if( repeat.getDuration() > 0 ) {
                                Calendar endCalendar = Calendar.getInstance();
                                endCalendar.setTime(repeat.getStartTime());
                                endCalendar.add(Calendar.SECOND,repeat.getDuration());
                                if( endCalendar.before(calendar) )
                                    repeat.setDuration(86400);
                                else
                                    repeat.setDuration((int) (endCalendar.getTimeInMillis()/1000-calendar.getTimeInMillis()/1000));
                            }
                            // After the new start is stored, the views are rebuilt, which also
                            // creates a new beginPicker at that date.
                            repeat.setStartTime(calendar.getTime());
                            updateBeginViews();
                            updateSummary();
                        }
                    });
                    beginPicker.show();
                }
            });


            beginLunarText.setText(lunarDate.getFullDate());
            beginLunarText.setTextSize(16);
            beginLunarText.setBackgroundColor(Color.TRANSPARENT);
            beginLunarText.setClickable(false);

            beginText.setPadding(8, 0, 8, 0);
            beginLunarText.setPadding(8, 0, 0, 0);


        } else {

            // Lunar types: the picker is built with the time only when not all-day. Here the lunar
            // text gets the edit-field style.
            if (allDay) {
                beginPicker = new DatePicker(this,false, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),-1,-1);
                beginTimeText.setVisibility(View.GONE);
            } else {
                beginPicker = new DatePicker(this,false, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                beginTimeText.setVisibility(View.VISIBLE);
                beginTimeText.setText(TimeFormatter.formatTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                        TimeFormatter.formatTwoDigits(calendar.get(Calendar.MINUTE)));
            }

            SimpleDateFormat simpleDateFormat = TimeFormatter.getDateFormat();
            simpleDateFormat.applyPattern("yyyy-MM-dd");
            beginText.setText(simpleDateFormat.format(repeat.getStartTime()));
            beginText.setTextSize(16);
            beginText.setBackgroundColor(Color.TRANSPARENT);
            beginText.setClickable(false);

            beginLunarText.setText(lunarDate.getFullDate());
            beginLunarText.setTextSize(14);
            beginLunarText.setBackgroundResource(R.drawable.repeat_edit_text_shape);
            beginLunarText.setClickable(false);

            // Attaching a click listener makes the view clickable again, so taps on the lunar text
            // open the picker despite the setClickable(false) above.
            beginLunarText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginPicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view) {
                            allDay = view.isAllDay();
                            Calendar calendar = view.getCalendar();
                            repeat.setStartTime(calendar.getTime());
                            updateBeginViews();
                            updateSummary();
                        }
                    });
                    beginPicker.show();
                }
            });

            beginText.setPadding(0, 0, 8, 0);
            beginLunarText.setPadding(8, 0, 8, 0);

        }

        // allDay may have changed, and it decides the label of the first alarm entry.
        updateAlarmText();
    }

    /**
     * Joins the labels of the checked alarms with ", ". When allDay is set, index 0 uses
     * R.string.dangtian instead of its array label.
     */
    private void updateAlarmText() {
        String[] alarmStrings = getResources().getStringArray(R.array.alarm_times);
        String alarmText = "";
        for (int i = 0; i < alarmChecked.length; i++) {
            if (alarmChecked[i]) {
                if (i == 0 && allDay)
                    alarmText += getString(R.string.dangtian) + ", ";
                else
                    alarmText += alarmStrings[i] + ", ";
            }
        }

        // Removes the trailing ", ". When nothing is checked the text stays empty.
        if (alarmText.length() > 1)
            alarmText = alarmText.substring(0, alarmText.length() - 2);
        this.alarmText.setText(alarmText);
    }

    /**
     * Writes the checked days, in grid order Monday to Sunday, as comma-separated labels into
     * timeText. updateSummary later splits that text on commas.
     */
    private void updateWeekText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (weekChecked[i]) {
                if(i==6) {
                    builder.append(getString(R.string.ri));
                    builder.append(",");
                } else {
                    builder.append(weekNames[i]);
                    builder.append(",");
                }
            }
        }
        // Removes the trailing comma. Callers ensure at least one day is checked, so a comma is
        // always present.
        builder.deleteCharAt(builder.lastIndexOf(","));
        this.timeText.setText(builder.toString());
    }

    /**
     * Rebuilds the readable summary from the current form. It does not change the rule, and it
     * returns early when the frequency is empty or below 1.
     */
    private void updateSummary() {

        String summary = "";

        // Options 0 to 3 use their own prefix strings. Presets and lunar or other types reuse the
        // type label.
        if (repeatType == 0)
            summary = getString(R.string.meitian);
        else if (repeatType == 1)
            summary = getString(R.string.meizhou);
        else if (repeatType == 2)
            summary = getString(R.string.meiyue);
        else if (repeatType == 3)
            summary = getString(R.string.meinian);
        else
            summary = typeText.getText().toString();

        // An empty or sub-1 frequency shows a toast and leaves the old summary in place.
        if( frequencyText.getText().toString().equals("") ) {
            Toast.makeText(this,R.string.chongfupinlvbunengweikong,Toast.LENGTH_SHORT).show();
            frequencyText.performClick();
            return;
        } else if( Integer.parseInt(frequencyText.getText().toString()) < 1 ) {
            Toast.makeText(this,R.string.chongfupinlvdayu0,Toast.LENGTH_SHORT).show();
            frequencyText.performClick();
            return;
        }


        // A frequency above 1 is inserted just after R.string.mei. Monthly and lunar-monthly put
        // the number before R.string.ge; the other types put R.string.ge_name before the number.
        // If mei is absent, indexOf gives −1, so the insertion happens at position 0.
        if (Integer.parseInt(frequencyText.getText().toString()) > 1) {
            int freqIndex = summary.indexOf(getString(R.string.mei)) + 1; // "每" in "每天";
            if (repeat.getRepeatType() == 31 || repeat.getRepeatType() == 29)
                summary = summary.substring(0, freqIndex) + frequencyText.getText().toString() + getString(R.string.ge) + summary.substring(freqIndex);
            else
                summary = summary.substring(0, freqIndex) + getString(R.string.ge_name) + frequencyText.getText().toString() + summary.substring(freqIndex);
        }

        // Lunar year appends the lunar start date. Solar year appends month + 1 and day, e.g.
        // month 2, day 15 gives 3 plus yue plus 15 plus ri.
        if (repeat.getRepeatType() == 354)
            summary += " " + beginLunarText.getText().toString();

        if (repeat.getRepeatType() == 365)
            summary += " " + (beginPicker.getMonth() + 1) + getString(R.string.yue) + beginPicker.getDay() + getString(R.string.ri);

        // Option 4 (lunar month) appends only the lunar day name.
        if (repeatType == 4) {
            LunarDate lunar = new LunarDate(beginPicker.getCalendar());
            summary += " " + LunarDate.getDayName(lunar.getDay());
        }

        // Each day gets the zhou prefix. ", " goes between items while more than two remain, and
        // he goes before the last one. For days A, B, C that gives A, B he C.
        if (repeatType == 1) {
            String[] week = timeText.getText().toString().split(",");
            String weekString = " ";
            for (int i = 0; i < week.length; i++) {
                weekString += getString(R.string.zhou) + week[i];
                if (week.length - i > 2)
                    weekString += ", ";
                if (week.length - i == 2)
                    weekString += getString(R.string.he);
            }
            summary += weekString;
        }

        // Day-number mode appends the start day of month. Otherwise it appends the nth weekday:
        // DAY_OF_WEEK_IN_MONTH for the 15th is 3, so a Wednesday on the 15th reads as the third
        // Wednesday.
        if (repeatType == 2) {
            if (monthDayBox.getTag().equals(true))
                summary += " " + getString(R.string.zaidi) + beginPicker.getDay() + getString(R.string.tian);

            else {

                Calendar cal = Calendar.getInstance();
                cal.set(beginPicker.getYear(), beginPicker.getMonth(), beginPicker.getDay());
                int count = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                String strCount = LunarDate.ordinal(count);
                String strDay = TimeFormatter.weekdayName(cal.get(Calendar.DAY_OF_WEEK)).replaceAll("周", getString(R.string.zhou));
                summary += " " + getString(R.string.zaidi) + strCount + getString(R.string.ge) + strDay;
            }
        }

        // The start time is appended only for timed rules, followed by the start date.
        if( !allDay )
            summary += " " + beginTimeText.getText().toString();
        summary += ", " + getString(R.string.cong) + beginText.getText().toString() + getString(R.string.kaishi);


        //结束次数
        if( endCountBox.getTag().equals(true) ) {
            if (endCountText.getText().toString().equals("")) {
                Toast.makeText(this,R.string.chongfucishubunengweikong,Toast.LENGTH_SHORT).show();
                endCountText.performClick();
            }
            summary += " " + getString(R.string.fasheng) + endCountText.getText().toString() + getString(R.string.cihoujieshu);
        }
        if( endTimeBox.getTag().equals(true) ) {
            //结束时间
            summary += " " + getString(R.string.dao) + endTimeText.getText().toString() + getString(R.string.jieshu);
        }

        summaryText.setText(summary);
    }

    /**
     * Request 1 is the type selection and request 0 is the alarm selection. The selection index is
     * mapped back to a rule type code, and for presets to weekday codes, before the form is
     * rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 1:
                    int selected = data.getIntExtra("selected", 0);
                    switch (selected) {
                        case 0: // Day
                            repeat.setRepeatType(1);
                            break;
                        case 1: // Week
                            repeat.setRepeatType(7);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(repeat.getStartTime());
                            // A weekly choice starts from the weekday of the start date.
                            repeat.setWeekdays(ScheduleAlarmHelper.weekdayCode(calendar.get(Calendar.DAY_OF_WEEK)));
                            break;
                        case 2: // Month
                            // Switching to monthly from another type clears the weekdays, so
                            // day-number mode is chosen. Choosing monthly again keeps the existing
                            // choice.
                            if (repeat.getRepeatType() != 31)
                                repeat.setWeekdays("");
                            repeat.setRepeatType(31);
                            break;
                        case 3: // Year
                            repeat.setRepeatType(365);

                            break;
                        case 4: // Lunar Month
                            repeat.setRepeatType(29);

                            break;
                        case 5: // Lunar Year
                            repeat.setRepeatType(354);

                            break;
                        case 6:
                            repeat.setRepeatType(5);

                            break;
                        case 7: // 每周的工作日
                            repeat.setRepeatType(7);
                            // Weekday lists are colon-separated codes, the same format that
                            // saveRepeat writes.
                            repeat.setWeekdays("MON:TUE:WED:THU:FRI");

                            break;
                        case 8: // 周一、周三、周五
                            repeat.setRepeatType(7);
                            repeat.setWeekdays("MON:WED:FRI");

                            break;
                        case 9: // 周二、周四
                            repeat.setRepeatType(7);
                            repeat.setWeekdays("TUE:THU");

                            break;
                        default:
                            break;
                    }
                    // Rebuild the form for the new type code. This resets weekChecked, the end
                    // boxes and the summary.
                    updateRepeatViews();
                    break;
                case 0:
                    alarmChecked = data.getBooleanArrayExtra("alarms");
                    updateAlarmText();
                    break;
                default:
                    break;
            }

        } else {
            // Any non-OK result, including cancelling the selection that onCreate opens, closes
            // this screen. No result is set here, so the caller gets the default RESULT_CANCELED.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back saves the form into repeat. It returns RESULT_CANCELED when the rebuilt rule equals the
     * original, and otherwise the same extras as the confirm button.
     */
    @Override
    public void onBackPressed() {
        saveRepeat();
        if (repeat.equals(originalRepeat)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent backIntent = new Intent();
            backIntent.putExtra("repeat", RepeatCodec.encode(repeat));
            backIntent.putExtra("summary", summaryText.getText());
            backIntent.putExtra("allday", allDay);
            backIntent.putExtra("alarms", alarmChecked);
            setResult(RESULT_OK, backIntent);
            finish();
        }
        return;
    }

    /**
     * Sets up the title bar and views, decodes the incoming rule and alarms, builds the form, and
     * then opens the type selection right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.schedule_edit_repeat_view);
        CalendarPreferences calendarPreferences = new CalendarPreferences(this);
        // Theme type 0 gets the third argument true for the status bar icons; other themes get
        // false.
        if (calendarPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        TextView title = (TextView) findViewById(R.id.title_text_button);
        title.setText(R.string.chongfushezhi);
        TextView goBackButton = (TextView) findViewById(R.id.title_left_button);
        goBackButton.setText(R.string.cancel);
        goBackButton.setVisibility(View.VISIBLE);
        // Cancel drops every edit without calling saveRepeat.
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView rightButton = (TextView) findViewById(R.id.title_right_button);
        rightButton.setVisibility(View.VISIBLE);
        // Confirm always saves and returns RESULT_OK, even when nothing changed.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRepeat();
                Intent intentData = new Intent();
                intentData.putExtra("repeat", RepeatCodec.encode(repeat));
                intentData.putExtra("summary", summaryText.getText());
                intentData.putExtra("allday", allDay);
                intentData.putExtra("alarms", alarmChecked);
                setResult(RESULT_OK,intentData);
                finish();
            }
        });

        findViewById(R.id.repeat_type_layout);
        frequencyLayout = findViewById(R.id.repeat_frequency_layout);
        dateLayout = findViewById(R.id.repeat_date_layout);
        timeLayout = findViewById(R.id.repeat_time_layout);
        beginLayout = findViewById(R.id.repeat_begin_layout);
        beginLayout.setVisibility(View.GONE);
        endLayout = findViewById(R.id.repeat_end_layout);
        findViewById(R.id.repeat_summary_layout);
        periodEndTimeLayout = findViewById(R.id.period_end_time_layout);
        // Alarm Layout
        alarmLayout = findViewById(R.id.repeat_alarm_layout);
        alarmLayout.setVisibility(View.GONE);
        alarmLayout.setOnClickListener(alarmClickListener);

        typeText = (TextView) findViewById(R.id.repeat_type_text);
        typeText.setOnClickListener(typeClickListener);
        frequencyText = (TextView) findViewById(R.id.repeat_frequency_text);
        timeText = (TextView) findViewById(R.id.repeat_time_text);
        beginText = (TextView) findViewById(R.id.repeat_begin_text);
        beginLunarText = (TextView) findViewById(R.id.repeat_begin_lunar_text);
        beginTimeText = (TextView) findViewById(R.id.repeat_begin_time_text);
        endCountText = (TextView) findViewById(R.id.repeat_end_count_text);
        endTimeText = (TextView) findViewById(R.id.repeat_end_time_text);
        alarmText = (TextView) findViewById(R.id.repeat_alarm_text);
        summaryText = (TextView) findViewById(R.id.repeat_summary_text);

        TextView endText = (TextView) findViewById(R.id.period_end_text);
        TextView endLunarText = (TextView) findViewById(R.id.period_end_lunar_text);
        TextView endTimeText = (TextView) findViewById(R.id.period_end_time_text);

        monthDayBox = (ImageView) findViewById(R.id.month_day_box);
        // Tags are set before updateRepeatViews and updateSummary read them with
        // getTag().equals(true), which needs non-null tags.
        monthDayBox.setTag(true);
        monthDayBox.setOnClickListener(boxClickListener);
        weekDayBox = (ImageView) findViewById(R.id.week_day_box);
        weekDayBox.setTag(false);
        weekDayBox.setOnClickListener(boxClickListener);

        neverBox = (ImageView) findViewById(R.id.repeat_end_never_box);
        neverBox.setOnClickListener(endTypeClickListener);
        endCountBox = (ImageView) findViewById(R.id.repeat_end_count_box);
        endCountBox.setOnClickListener(endTypeClickListener);
        endTimeBox = (ImageView) findViewById(R.id.repeat_end_time_box);
        endTimeBox.setOnClickListener(endTypeClickListener);

        // Without extras, repeat stays the constructor's empty rule and alarmChecked is not set.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            originalRepeat = RepeatCodec.decode(extras.getString("repeat"));
            // This works on a clone, so originalRepeat stays untouched. onBackPressed compares
            // against it.
            repeat = (RepeatRule) originalRepeat.clone();
            // The all-day flag and alarms are taken from the caller, and the alarm text is filled
            // before the form is built.
            originalAllDay = extras.getBoolean("allday");
            allDay = originalAllDay;
            alarmChecked = extras.getBooleanArray("alarms");
            updateAlarmText();
        }
        // Must run after repeat is decoded, since it reads the start time, type code and end
        // fields.
        updateRepeatViews();

        // Opens the type selection at once with the option index just computed. Cancelling it
        // finishes this screen through onActivityResult.
        Intent requestIntent = new Intent(ScheduleRepeatEdit.this, ScheduleRepeatSelection.class);
        requestIntent.putExtra("type", repeatType);
        startActivityForResult(requestIntent, 1);
        setTitleButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Feeds the weekday grid from R.array.week_times. Each cell's color shows whether weekChecked
     * at the same position is set.
     */
    public class WeekTimesAdapter extends BaseAdapter {
        private String[] weekTimes;

        public WeekTimesAdapter(Context context) {
            weekTimes = context.getApplicationContext().getResources().getStringArray(R.array.week_times);
        }

        @Override
        public String getItem(int position) {
            return weekTimes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return weekTimes.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Reused cells keep their size and gravity, and only color and text are reset.
            if (convertView == null) {
                textView = new TextView(ScheduleRepeatEdit.this);
                textView.setTextSize(14);
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        (int) (30 * getResources().getDisplayMetrics().density)));
                textView.setGravity(Gravity.CENTER);
            } else
                textView = (TextView) convertView;

            // The color is taken from weekChecked on every bind, so a rebound cell shows the
            // current toggle state.
            if (weekChecked[position]) {
                textView.setTextColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));
            } else {
                textView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            }

            textView.setText(getItem(position));
            return textView;
        }
    }

    /**
     * Gives repeat and repeatType values before onCreate, so the listeners never see a null rule.
     */
    public ScheduleRepeatEdit() {
        super();
        repeat = new RepeatRule();
        repeatType = 0;
    }

    /**
     * Rebuilds repeat from the form. It keeps the type code, start time, duration and raw rule,
     * then sets the interval, the count or end date, and the type-specific fields. Other fields of
     * the previous rule are dropped.
     */
    public void saveRepeat() {
        int period = repeat.getRepeatType();
        Date startDate = repeat.getStartTime();
        String rawRule = repeat.getRawRule();
        int duration = repeat.getDuration();
        repeat = new RepeatRule();
        repeat.setRepeatType(period);
        repeat.setStartTime(startDate);
        // Duration is read from the edited rule, so a start-date change keeps its recomputed value.
        repeat.setDuration(duration);
        repeat.setRawRule(rawRule);

        // An empty or sub-1 frequency is written back as 1 and used as the interval.
        if( frequencyText.getText().toString().equals("") || Integer.parseInt(frequencyText.getText().toString()) < 1 )
            frequencyText.setText("1");
        repeat.setInterval(Integer.parseInt(frequencyText.getText().toString()));

        // A checked count defaults to 5 when blank. A count of "0" leaves the count unset.
        if( endCountBox.getTag().equals(true) ) {
            if( endCountText.getText().toString().equals("") )
                endCountText.setText("5");
            if( !endCountText.getText().toString().equals("0") )
                repeat.setCount(Integer.parseInt(endCountText.getText().toString()));
        } else if( endTimeBox.getTag().equals(true) ) {
            // Parses the end text as yyyy-MM-dd. On a parse failure only the stack trace is
            // printed and no end time is set.
            SimpleDateFormat simpleDateFormat = TimeFormatter.getDateFormat();
            simpleDateFormat.applyPattern("yyyy-MM-dd");

            try {
                repeat.setEndTime(simpleDateFormat.parse(endTimeText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Lunar fields come from the begin picker's date.
        LunarDate lunar = new LunarDate(beginPicker.getCalendar());

        switch (repeat.getRepeatType()) {
            case 29:
                repeat.setMonthDay(lunar.getDay() + "");
                break;
            case 354:
                repeat.setMonth(lunar.getMonth() + "");
                repeat.setMonthDay(lunar.getDay() + "");
                break;
            // The solar year stores the picker month and day as returned, without the +1 that
            // updateSummary applies for display.
            case 365:
                repeat.setMonth(beginPicker.getMonth() + "");
                repeat.setMonthDay(beginPicker.getDay() + "");
                break;
            case 31:
                if (monthDayBox.getTag().equals(true)) {
                    repeat.setMonthDay(beginPicker.getDay() + "");
                } else {
                    // The nth-weekday code is the occurrence number followed by the day code. For
                    // example, the third Wednesday gives "3WED:", and the trailing colon is cut
                    // below.
                    Calendar cal = beginPicker.getCalendar();
                    String weekDay = "" + cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    // 1 = Monday ... 7 = Sunday
                    int index = dayOfWeek != Calendar.SUNDAY ? dayOfWeek - 1 : 7;
                    switch (index) {
                        case 1:
                            weekDay += "MON:";
                            break;
                        case 2:
                            weekDay += "TUE:";
                            break;
                        case 3:
                            weekDay += "WED:";
                            break;
                        case 4:
                            weekDay += "THU:";
                            break;
                        case 5:
                            weekDay += "FRI:";
                            break;
                        case 6:
                            weekDay += "SAT:";
                            break;
                        case 7:
                            weekDay += "SUN:";
                            break;
                        default:
                            break;
                    }

                    weekDay = weekDay.substring(0, weekDay.length() - 1);

                    repeat.setWeekdays(weekDay);
                }
                break;
            case 7:
                // Builds colon-separated codes in grid order. For example, indices 0 and 2 give
                // "MON:WED". At least one day must be checked so there is a colon to trim.
                String week = "";
                for (int i = 0; i < 7; i++) {
                    if (weekChecked[i]) {
                        switch (i + 1) {
                            case 1:
                                week += "MON:";
                                break;
                            case 2:
                                week += "TUE:";
                                break;
                            case 3:
                                week += "WED:";
                                break;
                            case 4:
                                week += "THU:";
                                break;
                            case 5:
                                week += "FRI:";
                                break;
                            case 6:
                                week += "SAT:";
                                break;
                            case 7:
                                week += "SUN:";
                                break;
                        }
                    }
                }
                week = week.substring(0, week.length() - 1);

                repeat.setWeekdays(week);
                break;
            // Duration becomes the begin-to-end span in whole seconds. For example, 90 minutes
            // gives 5400.
            case 0:
            {
                Calendar beginCal = beginPicker.getCalendar();
                Calendar endCal = endTimePicker.getCalendar();

                long mis = endCal.getTimeInMillis() - beginCal.getTimeInMillis();

                repeat.setDuration((int) (mis/1000));
                break;
            }
            default:
                break;
        }
    }
}
