/*
 * Edits or creates a countdown entry held in one Schedule object: its date (solar or lunar),
 * repeat rule, alarms, title, note and a pin-to-top switch, saved through ScheduleDao. onCreate
 * takes the schedule from the host intent (an existing Parcelable schedule, or a start time for a
 * new one). onCreateView inflates and binds the views, and refreshAll redraws the date, alarm and
 * repeat rows from the shared schedule and alarms fields. The repeat and alarm rows open separate
 * activities whose results come back through onActivityResult and are folded into the schedule.
 * onLoad validates and saves (insert or update, alarms rewritten, optional sync push), onPrepare
 * handles leaving, and onRelease reports the hasChanged state to a host that implements
 * ResultCallback.
 */
package com.rallevel.calendar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.schedule.ScheduleAlarmActivity;
import com.rallevel.calendar.schedule.ScheduleRepeatActivity;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.picker.DatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class CountDownEditFragment extends KeyboardFragment {
    /**
     * Upper bound on title length, checked in onLoad; the watcher on noteEdit already trims titles
     * to 10 characters as they are typed.
     */
    public static final int MAX_DESC_LENGHT = 1000;
    /**
     * Request codes matched in onActivityResult; the repeat row launches with REQUEST_REPEAT_RULE
     * and the alarm row with REQUEST_TIME_ALARM.
     */
    public static final int REQUEST_DESC = 3;
    public static final int REQUEST_REPEAT_RULE = 2;
    public static final int REQUEST_TIME_ALARM = 1;
    /**
     * Pixel height of 64dp, computed in onCreate; for example, a density of 3.0 gives 192.
     */
    public int itemHeight;
    TextView startTimeText;
    public EditText descEdit;
    public EditText noteEdit;
    LinearLayout scheduleLayout;
    LinearLayout alarmDescLayout;
    /**
     * The one object every view reads and every edit writes; onCreateView replaces it from saved
     * state after recreation.
     */
    public Schedule schedule;
    /**
     * Keys shared by the host intent extras and the saved-state bundle.
     */
    public static String START_TIME = "starttime";
    public static String SCHEDULE = "schedule";
    public ScheduleDao scheduleManager;
    DatePickerDialog datePicker;
    /**
     * Only written to and read back from the saved-state bundle.
     */
    int state;
    View rootView;
    AlarmHelper alarmHelper;
    ImageView lunarSwitchIcon;
    /**
     * Format for solar dates in the start-time row; lunar dates use LunarDate instead.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Starts as a fresh random UUID and is replaced by the incoming schedule's UUID, so a new
     * schedule always has one before alarms are keyed to it.
     */
    String scheduleUuid = "";
    /**
     * Set by a date or repeat change; in onLoad it decides whether a marked, completed or pending
     * schedule needs confirmation before its marks are cleared.
     */
    public boolean modified = false;
    /**
     * Set only by the date picker; picks the result code in the confirmed-update path of onLoad.
     */
    public boolean dateChanged = false;
    /**
     * Working list of alarm values, seeded from the schedule extension, replaced by the alarm
     * activity's result and written back to the extension by refreshAlarm.
     */
    public ArrayList<Integer> alarms = new ArrayList();
    /**
     * "S" selects the solar display and "L" the lunar one, both here and in showStartTime.
     */
    String calendarType = "S";
    /**
     * Whether this schedule should become the pinned countdown; it is only written to settings in
     * onLoad.
     */
    boolean topSwitchOn = false;
    CalendarPreferences settings;

    /**
     * Supplies the start time of a new schedule: now by default, or the START_TIME extra.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public int getPendingIndex() {
        return 0;
    }

    @Override
    public void setUserVisible(boolean isVisibleToUser) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as alarms and
        // topSwitchOn survive.
        this.setRetainInstance(true);
        scheduleManager = new ScheduleDao(getActivity());
        alarmHelper = new AlarmHelper();
        scheduleUuid = UUID.randomUUID().toString();
        settings = new CalendarPreferences(getContext());
        itemHeight = (int)(getResources().getDisplayMetrics().density * 64.0F);
        AppUtils.getScreenWidth(getActivity());
        // The intent is read only on first creation; after recreation the schedule comes back from
        // saved state in onCreateView.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                // A SCHEDULE extra takes precedence, so START_TIME is ignored when both are
                // present.
                if (intent.hasExtra(SCHEDULE)) {
                    schedule = intent.getExtras().getParcelable(SCHEDULE);
                    if (schedule != null) {
                        scheduleUuid = schedule.getUuid();
                        // Alarms are later deleted and added by UUID, so an incoming schedule
                        // without one gets a fresh UUID here.
                        if (StringUtils.isEmpty(scheduleUuid)) {
                            scheduleUuid = UUID.randomUUID().toString();
                            schedule.setUuid(scheduleUuid);
                        }
                    }
                } else if (intent.hasExtra(START_TIME)) {
                    long startTime = intent.getLongExtra(START_TIME, System.currentTimeMillis());
                    calendar.setTimeInMillis(startTime);
                }
                // Reports the current hasChanged state to the host right after loading the intent.
                onRelease();
            }
        }

        // New schedule
        if (schedule == null) {
            // Defaults for a new countdown: start time from calendar, device time zone, the
            // current calendar type, alarm enabled and shown in the list.
            schedule = new Schedule();
            schedule.setStartTime(calendar.getTime());
            schedule.setTimeZone(TimeZone.getDefault().getID());
            schedule.setCalendarType(calendarType);
            schedule.setAlarmEnabled(true);
            schedule.setShowInList(true);
            schedule.setUuid(scheduleUuid);
        } else {
            // An existing schedule seeds the working alarm list from its extension.
            alarms.addAll(schedule.getExtension().getAlarms());
        }
    }

    /**
     * Binds the repeat row on every refresh. A click opens ScheduleRepeatActivity with the encoded
     * rule and all-day flag, and the label shows the described rule, or the no-repeat text for
     * type 0.
     */
    private void setupRepeat() {

        View repeatLayout = scheduleLayout.findViewById(R.id.repeat_layout);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent repeatIntent = new Intent(getActivity(), ScheduleRepeatActivity.class);
                repeatIntent.putExtra("repeat", RepeatCodec.encode(schedule));
                repeatIntent.putExtra("allday", schedule.isAllDay());
                startActivityForResult(repeatIntent, REQUEST_REPEAT_RULE);
            }
        });

        TextView repeatTextView = scheduleLayout.findViewById(R.id.repeat_text);
        repeatTextView.setText("重复");

        TextView repeatDescTextView = repeatLayout.findViewById(R.id.repeat_desc_text);

        // repeat type 0 means no repetition
        if (schedule.getRepeatType() == 0) {
            repeatDescTextView.setText("不重复");
        } else {
            String str = ScheduleAlarmHelper.describeRepeatRule(getActivity(), schedule, schedule.isAllDay());


            repeatDescTextView.setText(str);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews must run before refreshAll, because the row helpers
        // look up views inside scheduleLayout.
        rootView = inflater.inflate(R.layout.count_backwards_fragment_layout, null);
        initViews();
        // Restores the fields written by onSaveInstanceState and reports the restored hasChanged
        // state to the host.
        if (savedInstanceState != null) {
            schedule =  savedInstanceState.getParcelable(SCHEDULE);
            state = savedInstanceState.getInt("state");
            hasChanged = savedInstanceState.getBoolean("edit");

            onRelease();
        }
        // Renders the date, alarm and repeat rows from the current schedule.
        refreshAll();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The schedule goes out as a Parcelable together with state and the hasChanged flag under
        // "edit".
        outState.putParcelable(SCHEDULE, schedule);
        outState.putInt("state", state);
        outState.putBoolean("edit", hasChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void refreshDate(){

        showStartTime();

    }




    /**
     * Each helper reads the schedule; refreshAlarm also writes the alarm list back into the
     * schedule extension, and setupRepeat and refreshAlarm rebind their click listeners each time.
     */
    public void refreshAll() {
        refreshDate();
        refreshAlarm();
        setupRepeat();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DESC:
                if (resultCode == Activity.RESULT_OK) {
                    // The new description arrives in the "des" extra and replaces the schedule's
                    // description.
                    String des = data.getStringExtra("des");
                    // 备注
                    schedule.setDescription(des);
                    markChangedAndRefresh();
                }
                break;

            case REQUEST_TIME_ALARM:
                if (resultCode == Activity.RESULT_OK) {
                    // The alarm activity returns the full list, so the working list is replaced
                    // rather than merged.
                    alarms.clear();
                    alarms.addAll(data.getIntegerArrayListExtra("alarms"));
                    markChangedAndRefresh();
                } else {
                    // On cancel the row is only redrawn and nothing is marked changed.
                    refreshAlarm();
                }
                break;


            case REQUEST_REPEAT_RULE:
                if (resultCode == Activity.RESULT_OK) {
                    // Marks the edit as modified so onLoad asks before clearing completion marks.
                    modified = true;

                    String repeat = data.getStringExtra("repeat");

                    // The rule comes back in encoded form, is decoded, and its fields are applied
                    // to the schedule.
                    RepeatRule repeatRule = RepeatCodec.decode(repeat);
                    RepeatCodec.apply(schedule, repeatRule);

                    // repeat types 29 and 354 follow the lunar calendar
                    if (schedule.getRepeatType() == 29 || schedule.getRepeatType() == 354) {
                        schedule.setCalendarType("L");
                    } else if (schedule.getRepeatType() != 0) {
                        schedule.setCalendarType("S");
                    }

                    markChangedAndRefresh();
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Normalises the start time before saving: milliseconds are dropped, and all-day schedules
     * take the default time of day from AlarmPrefs, which counts seconds since midnight. For
     * example, 30600 gives hour 30600/3600 = 8 and minute (30600 % 3600)/60 = 30, so 08:30:00.
     */
    public void applyTimeToSchedule() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(schedule.getStartTime());

        calendar.set(Calendar.MILLISECOND, 0);

        if (schedule.isAllDay()) {
            int secondsInDay = new AlarmPrefs(getContext()).getDefaultTime();
            int hour = secondsInDay / 3600;
            int minute = (secondsInDay % 3600) / 60;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
        }
        schedule.setStartTime(calendar.getTime());
        // The stored time zone is always refreshed to the device zone at save time.
        schedule.setTimeZone(TimeZone.getDefault().getID());
    }

    /**
     * Used after any edit made in another screen or dialog: flags the change, redraws every row,
     * then reports to the host.
     */
    public void markChangedAndRefresh() {
        hasChanged = true;
        refreshAll();
        onRelease();
    }



    /**
     * An id of 0 means the schedule has not been inserted yet; the insert path in onLoad assigns
     * the returned id.
     */
    public boolean isNewSchedule() {
        return schedule.getId() == 0;
    }

    /**
     * Finishes the host activity with no transition animation.
     */
    private void closeEditor() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        onFinishCleanup();
    }

    private void onFinishCleanup() {
    }



    /**
     * Binds the alarm row; a click opens ScheduleAlarmActivity with the schedule, the working
     * alarm list and the all-day flag, and the result comes back under REQUEST_TIME_ALARM.
     */
    public void refreshAlarm() {

        View alarmLayout = scheduleLayout.findViewById(R.id.alarm_layout);

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent timeAlarmIntent = new Intent(getActivity(), ScheduleAlarmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("schedule", schedule);
                bundle.putIntegerArrayList("alarms", alarms);
                bundle.putBoolean("allday", schedule.isAllDay());
                timeAlarmIntent.putExtras(bundle);
                startActivityForResult(timeAlarmIntent, REQUEST_TIME_ALARM);
            }
        });




        TextView alarmTextView = scheduleLayout.findViewById(R.id.alarm_text);
        TextView alarmDescTextView = alarmLayout.findViewById(R.id.alarm_desc_text);
        // The detail list is cleared and hidden first so rows from an earlier refresh never stay;
        // showAlarmList shows it again when there are several alarms.
        alarmDescLayout.removeAllViews();
        alarmDescLayout.setVisibility(View.GONE);
        // Three layouts: no alarms shows the no-reminder text, several show a count plus one row
        // per alarm, and exactly one shows its own label and fire time in the row itself.
        if (alarms.size() == 0) {

            alarmTextView.setText("提醒");
            alarmDescTextView.setText("不提醒");
        } else if (alarms.size() > 1) {
            alarmTextView.setText("提醒次数");
            alarmDescTextView.setText(alarms.size() + "次");
            showAlarmList();
        } else {
            String str;
            SimpleDateFormat alarmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // This branch runs only for a single alarm, so the loop body runs once.
            for (int i = 0; i < alarms.size(); i++) {
                int alarm = alarms.get(i);
                str = alarmHelper.getAlarmText(alarm);
                alarmTextView.setText(str);
                // AlarmScheduler works out the date this alarm fires for the schedule, and it is
                // shown as yyyy-MM-dd HH:mm.
                Date timeInMillis = AlarmScheduler.getAlarmTime(getActivity(), schedule, alarm);
                alarmDescTextView.setText(alarmFormat.format(timeInMillis));

            }
        }
        // Stores the working list in the schedule extension so it travels with the schedule when
        // parcelled or saved.
        schedule.getExtension().setAlarms(alarms);

    }

    public void initViews() {
        // Keeps scheduleUuid in step with the schedule that is actually being shown.
        if (schedule != null) {
            scheduleUuid = schedule.getUuid();
        }

        LayoutInflater.from(getActivity());


        lunarSwitchIcon = (ImageView) rootView.findViewById(R.id.lunar_switch_icon);

        // The lunar switch icon matches calendarType; it is hidden, but its click handler still
        // toggles between "S" and "L" and writes the new type to the schedule.
        if (calendarType.equals("S")) {
            lunarSwitchIcon.setBackgroundResource(R.drawable.switch_solar);
        } else {
            lunarSwitchIcon.setBackgroundResource(R.drawable.switch_lunar);
        }
        lunarSwitchIcon.setVisibility(View.GONE);
        lunarSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarType.equals("S")) {
                    calendarType = "L";
                } else {
                    calendarType = "S";
                }

                schedule.setCalendarType(calendarType);

                if (calendarType.equals("S")) {
                    lunarSwitchIcon.setBackgroundResource(R.drawable.switch_solar);
                } else {
                    lunarSwitchIcon.setBackgroundResource(R.drawable.switch_lunar);
                }
            }
        });
        // The switch starts on only when the stored pinned id is set (not -1) and equals this
        // schedule's id; a new schedule has id 0.
        long currentScheduleId = schedule.getId();
        if (settings.getCountdownToTopId() != -1 && settings.getCountdownToTopId() == currentScheduleId) {
            topSwitchOn = true;
        } else {
            topSwitchOn = false;
        }
        ImageView topSwitchIcon = (ImageView) rootView.findViewById(R.id.top_switch_icon);
        if (topSwitchOn) {
            topSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon",R.drawable.switch_open_icon));
        } else {
            topSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon",R.drawable.switch_close_icon));
        }

        // Toggling changes only the local flag and icon; onLoad applies it to settings.
        topSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                topSwitchOn = !topSwitchOn;
                if (topSwitchOn) {
                    topSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon",R.drawable.switch_open_icon));
                } else {
                    topSwitchIcon.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon",R.drawable.switch_close_icon));
                }
            }
        });

        // Must be assigned before refreshAll runs, because the alarm and repeat rows are looked up
        // inside this layout.
        scheduleLayout = rootView.findViewById(R.id.schedule_linear_layout);


        alarmDescLayout = scheduleLayout.findViewById(R.id.alarm_desc_layout);

        noteEdit = (EditText) rootView.findViewById(R.id.note_edit_text);
        String content = schedule.getTitle();
        noteEdit.setText(content);
        noteEdit.setSelection(noteEdit.getText().length());



        // Limits the title to 10 characters, trimming any overflow and explaining the limit in a
        // dialog.
        noteEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = noteEdit.getSelectionStart();
                selectionEnd = noteEdit.getSelectionEnd();
                if (temp.length() > 10) {
                    // The overflow (length minus 10) is removed from just before the cursor; for
                    // example, 12 characters with the cursor at 12 deletes positions 10 to 12.
                    s.delete(selectionStart - (temp.length() - 10), selectionEnd);
                    int tempSelection = selectionStart;
                    noteEdit.setText(s);
                    noteEdit.setSelection(tempSelection);
                    CustomDialog.AlertDialogBuilder notesBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                    notesBuilder.setTitle("字数上限10字");
                    notesBuilder.setMessage("点击“更多-备注”在备注信息内添加更多内容");
                    notesBuilder.setPositiveButton("我知道了", null);
                    Dialog notesDialog = notesBuilder.create();
                    notesDialog.show();
                }

                // Runs after every change, trimmed or not, so the host hears about each edit.
                onTextEdited(s.toString());
            }
        });

        descEdit = (EditText) rootView.findViewById(R.id.desc_edit_text);
        descEdit.setText(schedule.getDescription());
        descEdit.setSelection(descEdit.getText().length());

        // Same trimming pattern as the title, with a 100-character limit and a toast instead of a
        // dialog.
        descEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            int selectionStart;
            int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = descEdit.getSelectionStart();
                selectionEnd = descEdit.getSelectionEnd();
                if (temp.length() > 100) {
                    s.delete(selectionStart - (temp.length() - 100), selectionEnd);
                    int tempSelection = selectionStart;
                    descEdit.setText(s);
                    descEdit.setSelection(tempSelection);

                    Toast.makeText(getContext(), "备注字数上限100字", Toast.LENGTH_LONG).show();
                }
                onTextEdited(s.toString());
            }
        });

        // Tapping the date opens a bottom-anchored date picker seeded with the schedule's start
        // date.
        startTimeText = rootView.findViewById(R.id.start_time_text);
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the picker.
                hideKeyboard(noteEdit);
                final Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(schedule.getStartTime().getTime());
                int tYear = tempCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, and the picker receives it that way.
                int tMonth = tempCalendar.get(Calendar.MONTH);
                int tDay = tempCalendar.get(Calendar.DAY_OF_MONTH);

                // The third argument is true when the schedule is solar, so the picker opens in
                // the matching mode.
                datePicker = new DatePickerDialog(getActivity(), true, schedule.getCalendarType().equals("S"), tYear, tMonth, tDay, true, false);

                Window window = datePicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogstyle);
                datePicker.show();
                // The confirm listener is attached after the first show, and show is called again
                // once it is set.
                datePicker.setDateListener(new DatePickerDialog.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirmed(DatePickerDialog datePicker) {
                        // dateChanged picks the result code on a confirmed update, and modified
                        // triggers the confirmation about clearing marks.
                        dateChanged = true;
                        modified = true;
                        schedule.setStartTime(datePicker.getCalendar().getTime());

                        schedule.setTimeZone(TimeZone.getDefault().getID());
                        schedule.setTimeOffset(0);
                        //有可能修改时区为当前时区，偏移量为0
                        if (datePicker.isLunar()) {
                            calendarType = "S";
                        } else {
                            calendarType = "L";
                        }
                        schedule.setCalendarType(calendarType);

                        // An end time earlier than the new start is dropped, so the range never
                        // ends before it begins.
                        if (schedule.getEndTime() != null && schedule.getStartTime().after(schedule.getEndTime())) {
                            schedule.setEndTime(null);
                        }

                        // Repeat anchors are recomputed from the new date before the rows are
                        // redrawn.
                        updateRepeatDate();
                        markChangedAndRefresh();
                    }
                });
                datePicker.show();
            }
        });
    }

    /**
     * Re-derives the repeat anchor fields from the start date so weekly, monthly, yearly and lunar
     * rules follow a moved date; any other repeat type, including 0, is left untouched.
     */
    private void updateRepeatDate() {

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule.getStartTime().getTime());
        Calendar tempCalendar;


        switch (schedule.getRepeatType()) {
            case 7:
                // weekly
                String code = ScheduleAlarmHelper.weekdayCode(calendar.get(Calendar.DAY_OF_WEEK));
                schedule.setWeekdays(code);
                break;
            case 31:
                // monthly
                schedule.setMonthDay(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                break;
            case 365:
                // yearly
                schedule.setMonthDay(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // The month is stored 0-based, straight from Calendar.MONTH.
                schedule.setMonth(calendar.get(Calendar.MONTH) + "");
                break;
            case 29:
                // lunar monthly
                tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(schedule.getStartTime().getTime());
                // Lunar repeats anchor on the lunar day (and, for yearly, the lunar month) of the
                // start date, as given by LunarDate.
                LunarDate lunarDate = new LunarDate(tempCalendar);
                schedule.setMonthDay(lunarDate.getDay() + "");
                break;
            case 354:
                // lunar yearly
                tempCalendar = Calendar.getInstance();
                tempCalendar.setTimeInMillis(schedule.getStartTime().getTime());
                LunarDate lunarDate1 = new LunarDate(tempCalendar);
                schedule.setMonthDay(lunarDate1.getDay() + "");
                schedule.setMonth(lunarDate1.getMonth() + "");
                break;
        }
    }

    /**
     * Builds one row per alarm with its label and a colon on the left and its fire time, formatted
     * yyyy-MM-dd HH:mm, on the right.
     */
    public void showAlarmList(){
        String str;
        SimpleDateFormat alarmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        alarmDescLayout.setVisibility(View.VISIBLE);
        alarmDescLayout.removeAllViews();
        // A fresh helper is given the whole alarm list before any label is built, unlike the
        // single-alarm path, which uses the field helper.
        AlarmHelper helper = new AlarmHelper();
        helper.setAlarms(alarms);
        for (int i = 0; i < alarms.size(); i++) {
            int alarm = alarms.get(i);
            str = helper.getAlarmText(alarm);
            View alarmItemView = layoutInflater.inflate(R.layout.schedule_alarm_desc_item_layout,null);
            TextView leftSet = (TextView) alarmItemView.findViewById(R.id.left_text);
            leftSet.setText(str + ':');
            TextView rightSet = (TextView) alarmItemView.findViewById(R.id.right_text);
            Date timeInMillis = AlarmScheduler.getAlarmTime(getActivity(), schedule, alarm);
            rightSet.setText(alarmFormat.format(timeInMillis));
            alarmDescLayout.addView(alarmItemView);

        }

    }
    /**
     * Solar schedules show dateFormat output; any other calendar type shows LunarDate's full date
     * for the same instant.
     */
    public void showStartTime(){
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(schedule.getStartTime());
        String calendarString;

        if (schedule.getCalendarType().equals("S")) {
            calendarString = dateFormat.format(schedule.getStartTime());
        } else {
            LunarDate lunarDate = new LunarDate(tempCalendar);
            calendarString = lunarDate.getFullDate();
        }
        startTimeText.setText(calendarString);

    }

    @Override
    public void onPrepare() {
        hideKeyboard(noteEdit);
        if (hasChanged == true) {
            CustomDialog.AlertDialogBuilder startTimeBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
            startTimeBuilder.setTitle("确认退出此次编辑？");
            startTimeBuilder.setMessage("本次编辑的内容将不保存");
            startTimeBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                    if (!isNewSchedule()) {
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });
            startTimeBuilder.setNegativeButton("取消", null);
            Dialog startTimeDialog = startTimeBuilder.create();
            startTimeDialog.show();

        } else {
            getActivity().finish();
            if (!isNewSchedule()) {
                getActivity().overridePendingTransition(0, 0);
            }

            super.onPrepare();
        }
    }

    @Override
    public void onLoad() {
        hideKeyboard(noteEdit);
        if (noteEdit.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.content_not_none), Toast.LENGTH_SHORT).show();
        } else {
            if (noteEdit.getText().toString().length() > MAX_DESC_LENGHT) {
                CustomDialog.AlertDialogBuilder netErrDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                netErrDialogBuilder.setTitleRes(R.string.wenzi_alert);
                netErrDialogBuilder.setMessage(getActivity().getString(R.string.richengneirongbunengchaoguo));
                netErrDialogBuilder.setPositiveButtonRes(R.string.i_know, null);
                Dialog netErrdialog = netErrDialogBuilder.create();
                netErrdialog.show();
            } else {
                // Without WRITE_EXTERNAL_STORAGE it requests both storage permissions and returns
                // without saving, so the user must save again once permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            12);
                } else {
                    if (descEdit.getText() != null) {
                        schedule.setDescription(descEdit.getText().toString());
                    }

                    schedule.setTitle(noteEdit.getText().toString());
                    // Title, description and normalised start time are written to the schedule
                    // before any persistence call.
                    applyTimeToSchedule();

                    if (!isNewSchedule()) {

                        // Existing schedules get sync state "u", new ones get "n" below.
                        schedule.setSyncState("u");
                        // If this schedule is not the pinned one, it becomes pinned only when the
                        // switch is on; if it is pinned, the pin is cleared to -1 only when the
                        // switch is off.
                        if (settings.getCountdownToTopId() == -1 || schedule.getId() != settings.getCountdownToTopId()) {
                            if (topSwitchOn) {
                                settings.setCountdownToTopId(schedule.getId());
                            }
                        } else {
                            if (!topSwitchOn) {
                                settings.setCountdownToTopId(-1);
                            }
                        }
                        // A date or repeat change on a marked, completed or pending schedule needs
                        // confirmation; confirming clears those marks and saves, while cancelling
                        // leaves the editor open and unsaved.
                        if (modified && (schedule.isMarked() || schedule.isCompleted() || schedule.isPending())) {
                            CustomDialog.AlertDialogBuilder updateDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());

                            updateDialogBuilder.setTitle("确定保存对日程的修改吗？");
                            updateDialogBuilder.setMessage("保存后，之前已标记完成的日程将变更为未标记。");

                            updateDialogBuilder.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    schedule.setCompleted(false);
                                    schedule.clearCompletedDates();
                                    schedule.setMarked(false);
                                    // Alarms are rewritten as a whole: all rows for this UUID are
                                    // deleted, the current list is added, then the schedule is
                                    // updated.
                                    scheduleManager.deleteAlarmsByScheduleUuid(getActivity(),
                                            schedule.getUuid());
                                    scheduleManager.addAlarms(getActivity(), alarms, schedule);
                                    scheduleManager.updateAndNotify(schedule);
                                    //如果运行正常立即同步
                                    if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
                                        List<Schedule> schedules = new ArrayList<>();
                                        schedules.add(schedule);
                                        new SyncManager<Schedule>(getContext()).pushItems(schedules, "calcountdown", "created");
                                    }
                                    // The caller gets RESULT_OK only if the date was changed in
                                    // this session.
                                    getActivity().setResult(dateChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                                    closeEditor();
                                }
                            });
                            updateDialogBuilder.setNegativeButtonRes(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            Dialog updateDialog = updateDialogBuilder.create();
                            updateDialog.show();
                        } else {
                            // Same delete, add and update sequence as the confirmed path, without
                            // clearing marks.
                            scheduleManager.deleteAlarmsByScheduleUuid(getActivity(),schedule.getUuid());
                            scheduleManager.addAlarms(getActivity(), alarms, schedule);
                            scheduleManager.updateAndNotify(schedule);
                            //如果运行正常立即同步
                            if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
                                List<Schedule> schedules = new ArrayList<>();
                                schedules.add(schedule);
                                new SyncManager<Schedule>(getContext()).pushItems(schedules, "calcountdown", "created");
                            }

                            // Hands the updated schedule back to the caller as the activity
                            // result.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(SCHEDULE, (Parcelable) schedule);
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);

                            HashMap<String, String> event = new HashMap<>();
                            event.put("uuid", schedule.getUuid());
                            event.put("title", schedule.getTitle());
                            event.put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(schedule.getStartTime()));
                            closeEditor();
                        }

                    } else {

                        // The value returned by the insert becomes the new id, the pinned id when
                        // the switch is on, and the trigger for the success toast when non-zero.
                        long result = scheduleManager.addSchedule(schedule);
                        if (result != 0) {
                            Toast.makeText(getActivity(), "倒数日创建成功", Toast.LENGTH_SHORT).show();
                        }
                        if (topSwitchOn) {
                            settings.setCountdownToTopId(result);
                        }
                        schedule.setSyncState("n");
                        // The id is set before addAlarms so the alarms and the detail screen refer
                        // to the saved row.
                        schedule.setId(result);

                        scheduleManager.addAlarms(getActivity(), alarms, schedule);
                        //如果运行正常立即同步
                        if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
                            List<Schedule> schedules = new ArrayList<>();
                            schedules.add(schedule);
                            new SyncManager<Schedule>(getContext()).pushItems(schedules, "calcountdown", "created");
                        }

                        // After creation the detail screen opens with the saved schedule and a
                        // save flag, then the editor closes.
                        Intent intent2 = new Intent(getActivity(), CountDownDetailActivity.class);
                        intent2.putExtra("schedule", (Parcelable) schedule);
                        intent2.putExtra("save", true);
                        getActivity().startActivity(intent2);
                        closeEditor();
                    }

                    // Runs after either save path, including while the update confirmation dialog
                    // is still open.
                    super.onLoad();
                }
            }
        }
    }

    @Override
    public void onRelease() {

        if (hasChanged) {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback)getActivity()).onResult(0, 3, null);
            }
        } else {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback)getActivity()).onResult(0, 2, null);
            }
        }

        super.onRelease();
    }

    /**
     * Both text watchers call this. The first text that differs from the schedule's stored title
     * sets hasChanged and redraws, and every call then reports the state to the host.
     */
    private void onTextEdited(String string) {
        if (!string.equals(schedule.getTitle()) && !hasChanged) {
            hasChanged = true;
            refreshAll();
        }
        onRelease();
    }
}
