/*
 * Lets the user pick how a schedule repeats, from a grid of preset repeat kinds plus a custom
 * option, and returns the chosen rule to the caller. onCreate decodes the incoming "repeat" extra
 * into startData, maps it to a grid position with loadRepeatType and wires the views in initViews.
 * Each grid tap updates selectedType, rebuilds repeatData through applyRepeatData and refreshes
 * the summary. Position 8 hands off to ScheduleRepeatEdit, and onActivityResult takes its result
 * back. The right title button returns repeatData encoded by RepeatCodec, while the left button
 * and Back leave with RESULT_CANCELED.
 */
package com.rallevel.calendar.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleRepeatEdit;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.expansion.RepeatRules;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DisplayHelper;
import com.rallevel.calendar.view.CustomDialog.AlertDialogBuilder;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class ScheduleRepeatActivity extends BaseSkinActivity {

    /**
     * Grid adapter over the repeat_types string array; a cell's position is the same index as
     * selectedType, so the array order must match the cases in applyRepeatData and loadRepeatType.
     */
    public class RepeatAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] repeatTypes;

        public RepeatAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
            final float density = context.getResources().getDisplayMetrics().density;
            repeatTypes = context.getResources().getStringArray(R.array.repeat_types);
        }

        @Override
        public String getItem(final int pos) {
            return repeatTypes[pos];
        }

        @Override
        public int getCount() {
            return repeatTypes.length;
        }

        @Override
        public long getItemId(final int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View view, final ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.schedule_select_grid_item, null);

                viewHolder.nameText = view.findViewById(R.id.name_text);
                viewHolder.nameText.setTextSize(15);
                viewHolder.selectionImage = view.findViewById(R.id.selection_image);
                viewHolder.itemLayout = view.findViewById(R.id.item_layout);

                // Four square cells per row
                int itemWidth = (int) (DisplayHelper.getInstance(ScheduleRepeatActivity.this).getScreenWidth()
                        - DisplayHelper.getInstance(ScheduleRepeatActivity.this).getDensity() * 46.0F) / 4;
                AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
                view.setLayoutParams(linearParams);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.nameText.setText(getItem(pos));

            // While selectedType is -1 every cell gets the selected style, not just one.
            if (selectedType == pos || selectedType == -1) {
                viewHolder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("bt_text_color", R.color.bt_text_color));
                viewHolder.selectionImage.setImageResource(R.drawable.ic_arrow);
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("main_shape_corner", R.drawable.main_shape_corner));
            } else {
                viewHolder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
                viewHolder.selectionImage.setImageDrawable(null);
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
            }

            return view;
        }

        class ViewHolder {
            TextView nameText;
            ImageView selectionImage;
            RelativeLayout itemLayout;
        }

    }

    /**
     * Indexed by grid position; onCreate compares the entry for selectedType with startData's
     * duration. Apart from the two Long.MAX_VALUE ends, entries are whole multiples of 86400, e.g.
     * 604800 = 7 × 86400 and 2505600 = 29 × 86400. Positions 0 and 8 can never be smaller than a
     * duration.
     */
    public static long[] REPEAT_INTERVALS = {Long.MAX_VALUE, 86400, 604800, 2592000, 31536000, 86400, 2505600, 30585600, Long.MAX_VALUE};

    boolean allDay;
    TextView leftText;
    TextView rightText;
    /**
     * The rule returned on confirm; replaced by applyRepeatData, or by the custom editor's result.
     */
    RepeatRule repeatData = new RepeatRule();
    GridView repeatGrid;
    TextView summaryText;
    /**
     * Rule as received from the caller; its start time and duration seed every rebuilt rule.
     */
    RepeatRule startData = new RepeatRule();
    /**
     * Rule sent to the custom editor; after a confirmed custom edit it holds that result, so
     * reopening the editor starts from it.
     */
    RepeatRule originalData = new RepeatRule();
    private int selectedType = -1;
    /**
     * Position before the last grid change, restored if the custom editor is cancelled.
     */
    private int previousType = -1;
    /**
     * Set on the first grid tap; enables the confirm button and makes leaving ask first.
     */
    boolean edited = false;

    /**
     * Index picked in the month-day dialog, read only when its positive button is pressed.
     */
    int pendingChoice;
    /**
     * Day used for monthly repeats; -1 when the user picks the last-day option in
     * showMonthDayDialog.
     */
    private int monthDay;

    /**
     * Rebuilds repeatData from scratch for the current position, always with interval 1 and
     * startData's start time and duration. Position 8 keeps whatever the custom editor produced.
     * For -1 no case matches, so the rule carries only those three values.
     */
    private void applyRepeatData() {
        if (selectedType == 8) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startData.getStartTime());
        repeatData = new RepeatRule();
        repeatData.setStartTime(startData.getStartTime());
        repeatData.setDuration(startData.getDuration());
        repeatData.setInterval(1);
        // Only the monthly case uses monthDay, which the caller must set before calling; other
        // positions clear it.
        if (selectedType != 3) {
            monthDay = 0;
        }
        switch (selectedType) {
            case 0:
                repeatData.setRepeatType(0);
                break;
            case 1:
                repeatData.setRepeatType(1);
                break;
            case 2:
                repeatData.setWeekdays(ScheduleAlarmHelper.weekdayCode(calendar.get(Calendar.DAY_OF_WEEK)));
                repeatData.setRepeatType(7);
                break;
            case 3:
                repeatData.setMonthDay(monthDay + "");
                repeatData.setRepeatType(31);
                break;
            case 4:
                repeatData.setMonthDay(calendar.get(Calendar.DAY_OF_MONTH) + "");
                // Calendar.MONTH is zero-based, so a start in January stores "0".
                repeatData.setMonth(calendar.get(Calendar.MONTH) + "");
                repeatData.setRepeatType(365);
                break;
            case 5:
                repeatData.setRepeatType(5);
                break;
            case 6:
                // Lunar cases take the day, and for yearly also the month, from the lunar date of
                // the start time.
                LunarDate lunarDate = new LunarDate(calendar);
                repeatData.setMonthDay(lunarDate.getDay() + "");
                repeatData.setRepeatType(29);
                break;
            case 7:
                LunarDate lunarDate2 = new LunarDate(calendar);
                repeatData.setMonthDay(lunarDate2.getDay() + "");
                repeatData.setMonth(lunarDate2.getMonth() + "");
                repeatData.setRepeatType(354);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        summaryText = findViewById(R.id.summary_text);

        if (selectedType == -1) {
            summaryText.setText("不重复");
        } else {
            summaryText.setText(ScheduleAlarmHelper.describeRepeatRule(this, repeatData, allDay));
        }
        repeatGrid = findViewById(R.id.gridview);
        repeatGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A tap on the selected cell, unless it is 8, sets position 0; otherwise the old position
        // is kept in previousType before switching.
        repeatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedType == position && selectedType != 8) {
                    selectedType = 0;
                    summaryText.setText("不重复");
                } else {
                    previousType = selectedType;
                    selectedType = position;
                    // Custom repeat opens the editor with request code 1, seeded from
                    // originalData; the result arrives in onActivityResult.
                    if (selectedType == 8) {
                        Intent customCycle = new Intent(ScheduleRepeatActivity.this, ScheduleRepeatEdit.class);
                        customCycle.putExtra("repeat", RepeatCodec.encode(originalData));
                        customCycle.putExtra("allday", allDay);
                        customCycle.putExtra("alarms", new boolean[7]);
                        startActivityForResult(customCycle, 1);
                    }
                    // A monthly repeat from the last day of a month asks whether to repeat on that
                    // date or on the last day; the dialog then builds the rule itself.
                    if (isLastDayOfMonth() && position == 3) {
                        showMonthDayDialog();
                    } else if (position != 8) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startData.getStartTime());
                        // Defaults monthDay to the start date's day, which only the monthly case
                        // keeps.
                        monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                        applyRepeatData();

                        summaryText.setText(ScheduleAlarmHelper.describeRepeatRule(ScheduleRepeatActivity.this, repeatData, allDay));
                    }
                }
                ((RepeatAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                // Only the first change enables the confirm button and switches it to the title
                // colour.
                if (!edited) {
                    edited = true;
                    rightText.setEnabled(true);
                    rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_text_color", R.color.title_text_color));
                }
            }
        });
        repeatGrid.setAdapter(new RepeatAdapter(this));

        ((TextView) findViewById(R.id.center_text)).setText(R.string.schedule_activity_repeat);

        leftText = findViewById(R.id.left_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // After a change, cancelling needs confirmation through a dialog; its positive
                // button only closes the dialog, leaving the user on this screen.
                if (edited) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ScheduleRepeatActivity.this);
                    builder.setTitleRes(R.string.edit_des_cancellation);
                    builder.setMessage("本次编辑的内容将不保存");
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
                    builder.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // Starts disabled and greyed until the first grid tap sets edited.
        rightText = findViewById(R.id.right_text);
        rightText.setEnabled(false);
        rightText.setTextColor(SkinManager.getInstance().getSkinColor("title_no_edit_text_color", R.color.title_no_edit_text_color));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Monthly rules are kept as built, so a last-day choice made in the dialog is not
                // overwritten; the custom position returns early inside applyRepeatData.
                if (selectedType != 3) applyRepeatData();

                Intent data = new Intent();
                data.putExtra("repeat", RepeatCodec.encode(repeatData));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Offers the start date or the month's last day; pendingChoice is reset to 0 on each show to
     * match the preselected first item, because it is a field that outlives earlier dialogs.
     */
    private void showMonthDayDialog() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startData.getStartTime());
        String[] items = new String[] {"每月" + calendar.get(Calendar.DATE) + "重复", "每月最后一天重复"};
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage("您的开始时间是当月最后一天，请选择");
        pendingChoice = 0;
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pendingChoice = i;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Choice 0 takes the start date's day of month and choice 1 stores -1; either way
                // the rule and summary are rebuilt with selectedType still 3.
                switch (pendingChoice) {
                    case -1: {
                        selectedType = 0;
                        summaryText.setText("不重复");
                        ((RepeatAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                        break;
                    }
                    case 0: {
                        monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                        break;
                    }
                    case 1: {
                        monthDay = -1;
                        break;
                    }
                }
                applyRepeatData();
                summaryText.setText(ScheduleAlarmHelper.describeRepeatRule(ScheduleRepeatActivity.this, repeatData, allDay));
            }
        });
        // Back in this dialog drops to position 0 and resets the summary; returning false leaves
        // the key unconsumed for the dialog's own handling.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    selectedType = 0;
                    summaryText.setText("不重复");
                    ((RepeatAdapter) repeatGrid.getAdapter()).notifyDataSetChanged();
                }
                return false;
            }
        });
        Dialog dialog = builder.create();
        // Touching outside cannot dismiss it, so the user must answer or press Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Compares the start day with the actual length of its month, e.g. Feb 28 in a non-leap year
     * gives 28 == 28 and true, while Jan 30 gives 30 != 31.
     */
    private boolean isLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        Date selectedDate = new Date();
        selectedDate.setTime(startData.getStartTime().getTime());
        calendar.setTime(selectedDate);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return mDay == lastDay;
    }

    // Maps the incoming rule to a grid position; 8 is the custom option
    private void loadRepeatType() {
        // A rule with an interval above 1, a count, or an end time has no preset cell and goes to
        // custom.
        if (startData.getInterval() > 1) {
            selectedType = 8;
            return;
        }
        if (startData.getCount() != 0) {
            selectedType = 8;
            return;
        }
        if (startData.getEndTime() != null) {
            selectedType = 8;
            return;
        }
        // A monthly rule starting on a month's last day also goes to custom, because the grid cell
        // would ask the last-day question again.
        if (startData.getRepeatType() == 31 && isLastDayOfMonth()) {
            selectedType = 8;
            return;
        }
        switch (startData.getRepeatType()) {
            case 0: {
                selectedType = 0;
                break;
            }
            case 1: {
                selectedType = 1;
                break;
            }
            case 7: {
                // A Monday-to-Friday set, or any set with more than one weekday, is custom; only a
                // single weekday matches the weekly cell.
                if (RepeatRules.parseWeekdays(startData.getWeekdays()).size() == 5 && startData.getWeekdays().contains("MON") && startData.getWeekdays().contains("TUE")
                        && startData.getWeekdays().contains("WED") && startData.getWeekdays().contains("THU")
                        && startData.getWeekdays().contains("FRI")) {
                    selectedType = 8;
                } else if (RepeatRules.parseWeekdays(startData.getWeekdays()).size() > 1) {
                    selectedType = 8;
                } else {
                    selectedType = 2;
                }
                break;
            }
            case 31: {
                selectedType = 3;
                break;
            }
            // Repeat types not listed here leave selectedType at -1, so no cell is treated as
            // chosen.
            case 365: {
                selectedType = 4;
                break;
            }
            case 5: {
                selectedType = 5;
                break;
            }
            case 29: {
                selectedType = 6;
                break;
            }
            case 354: {
                selectedType = 7;
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 1, the custom editor, is handled here.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    // A confirmed custom rule becomes both the returned rule and the seed for the
                    // next editor launch.
                    repeatData = RepeatCodec.decode(data.getStringExtra("repeat"));
                    originalData = (RepeatRule) repeatData.clone();
                    summaryText.setText(ScheduleAlarmHelper.describeRepeatRule(this, repeatData, allDay));
                } else {
                    // A cancelled editor restores the previous position and rebuilds the rule for
                    // it, so the grid and summary no longer show custom.
                    selectedType = previousType;
                    applyRepeatData();
                    summaryText.setText(ScheduleAlarmHelper.describeRepeatRule(this, repeatData, allDay));
                    ((RepeatAdapter)repeatGrid.getAdapter()).notifyDataSetChanged();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_select_grid_layout);
        CalendarPreferences preferences = new CalendarPreferences(this);
        // Both branches use the title background colour; only the boolean passed to the status bar
        // helper differs by theme.
        if (preferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        Bundle extras = getIntent().getExtras();
        // Without extras, startData stays a blank RepeatRule and selectedType stays -1.
        if (extras != null) {
            startData = RepeatCodec.decode(extras.getString("repeat"));
            repeatData = (RepeatRule) startData.clone();
            originalData = (RepeatRule) startData.clone();
            allDay = extras.getBoolean("allday");
            loadRepeatType();
        }

        initViews();

        // Runs after initViews so the grid is already shown; when the stored duration exceeds the
        // chosen position's interval the dialog's only button closes the screen.
        if (selectedType >= 0 && REPEAT_INTERVALS[selectedType] < startData.getDuration()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle("此重复设置不可修改");
            builder.setMessage("此重复设置在新版中不可用，您可以尝试重新创建一个新的重复日程。");
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the cancel button, so unsaved changes get the same confirmation
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftText.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
