/*
 * Edits one schedule, new or stored, and saves it. onCreate chooses the schedule from the
 * launching intent (a start time, a stored id, a JSON payload or none), onCreateView binds the
 * widgets through bindViews and fills the rows through setupViews, and the alarm, repeat,
 * description and category screens report back through onActivityResult, each ending in
 * markChanged. The schedule object, the alarms list and the calendar field holding the working end
 * time are shared by every handler, while hasChanged, modified and startTimeChanged record what
 * the user touched. onLoad checks the title, writes the schedule and its alarms to the repository,
 * pushes it through SyncManager when online and signed in, then closes the screen; onPrepare
 * closes it, asking first when edits are unsaved.
 */
package com.rallevel.calendar.schedule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.KeyboardFragment;
import com.rallevel.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.picker.DatePicker;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the KeyboardFragment hooks: onPrepare leaves, onLoad saves and onRelease reports the edit
 * state. The hasChanged flag it reads and writes is inherited from that base class, not declared
 * here.
 */
public class ScheduleEditFragment extends KeyboardFragment {

    /**
     * Layout inflated in onCreateView; bindViews and setupCategory look their widgets up in it, so
     * both need onCreateView to have run first.
     */
    View rootView;
    /**
     * Found inside rootView by bindViews; the alarm, repeat, description, all-day and colour rows
     * are all looked up under it, so setupViews cannot run before bindViews.
     */
    LinearLayout scheduleLayout;
    /**
     * Holds the title while typing; onLoad copies it into the schedule only at save time, and each
     * hideKeyboard call targets this box.
     */
    public EditText noteEditText;

    RelativeLayout startTimeLayout;
    RelativeLayout endTimeLayout;

    TextView startTimeText;
    TextView endTimeText;

    /**
     * Both pickers are created anew on each tap of their row, so no picker state carries over
     * between openings.
     */
    DatePicker startPicker;
    DatePicker endPicker;

    int state;
    /**
     * Working end time. bindViews, the all-day switch and both pickers keep it at start plus
     * duration, or at one day (all-day) or one hour (timed) past the start when no end is set;
     * updateDuration measures the duration from it.
     */
    Calendar calendar;

    public Schedule schedule;
    public ScheduleRepository scheduleRepository;
    public ScheduleAlarmHelper scheduleHelper;
    CalendarPreferences userSettings;
    public int minHeightPx;
    /**
     * Shared by the start and end labels, which each call applyPattern before formatting, so the
     * pattern given here is replaced on the first label update and every later use must set its
     * own pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "M" + "月" + "d" + "日 HH:mm", Locale.getDefault());
    /**
     * Turns one alarm value into its label for the single-alarm case of setupAlarm; the
     * multi-alarm list builds its own AlarmHelper.
     */
    AlarmHelper alarmFormatter;

    /**
     * Given a random UUID in onCreate and handed to new schedules by initNewSchedule; loading,
     * parsing or binding an existing schedule replaces it with that schedule's uuid.
     */
    String uuid = "";
    /**
     * True while no end is set. updateEndTimeText forces it true whenever the duration is 0, and
     * while it is true updateDuration stores a duration of 0 whatever the working end says.
     */
    boolean noEndTime = true;
    /**
     * Set by the start and end pickers and the repeat screen only. For a stored schedule it
     * decides, together with the completed, abandoned and marked flags, whether onLoad asks for
     * confirmation before clearing those flags.
     */
    public boolean modified = false;
    /**
     * Becomes the activity result on edit saves, RESULT_OK when the start moved and
     * RESULT_CANCELED otherwise; new schedules pass it to the preview screen as starttime_changed.
     * initNewSchedule sets it true, so a new schedule counts as moved.
     */
    public boolean startTimeChanged = false;

    /**
     * Copy of the schedule's category taken in setupCategory and read by the row's click handler
     * to preselect it in the category screen.
     */
    String category = "";
    /**
     * Working alarm list. initNewSchedule and setupAlarm put this same list into the schedule's
     * extension, and every save path creates alarms from this list rather than from the extension.
     */
    public ArrayList<Integer> alarms = new ArrayList<>();
    /**
     * Read from the launching intent in onCreate and forwarded unchanged to the preview screen
     * after a new schedule is inserted.
     */
    boolean widgetAddSchedule = false;
    @Override
    public int getPendingIndex() {
        return 0;
    }

    /**
     * Id 0 means the schedule has not been inserted yet; onLoad stores the id returned by
     * insertSchedule, so after a new save this turns false unless the insert returned 0.
     */
    public boolean isNewSchedule() {
        return schedule.getId() == 0;
    }

    /**
     * Swaps the schedule without touching uuid, alarms or the views; callers refresh those
     * themselves, as onCreate does with uuid right after.
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Leaves the editor. With unsaved edits a dialog asks first and its positive button finishes
     * the activity, while the negative button just closes the dialog; without edits the activity
     * finishes at once. Stored schedules close with no transition animation and new ones keep the
     * default. Only the no-edit path calls super.onPrepare.
     */
    @Override
    public void onPrepare() {
        hideKeyboard(noteEditText);

        if (hasChanged) {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setTitle("确认退出此次编辑？");
            builder.setMessage("本次编辑的内容将不保存");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    getActivity().finish();
                    if (!isNewSchedule()) {
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        } else {
            getActivity().finish();
            if (!isNewSchedule()) {
                getActivity().overridePendingTransition(0, 0);
            }
            super.onPrepare();
        }
    }

    /**
     * Common end of every save path: close without animation, then let afterFinish broadcast the
     * update.
     */
    private void finishEditing() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        afterFinish();
    }

    private void afterFinish() {
        // Widgets and open screens redraw with the saved schedule.
        getActivity().sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update").setPackage(getActivity().getPackageName()));
    }

    /**
     * Called after every change made outside the title box. It rebuilds every row through
     * setupViews, so labels follow the schedule object, and then reports the new edit state to the
     * host through onRelease.
     */
    public void markChanged() {
        hasChanged = true;
        setupViews();
        onRelease();
    }

    // 开始时间变更后，按新的开始时间同步重复规则中的日期
    private void updateRepeatRule() {
        // Reads the new start as a Calendar so its weekday, day of month, month and lunar date can
        // be copied into the repeat fields that match the current repeat type.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(schedule.getStartTime().getTime());
        int repeatType = schedule.getRepeatType();
        // Type 7 stores only a weekday code built from the start's DAY_OF_WEEK; the other fields
        // stay as they were.
        if (repeatType == 7) {
            schedule.setWeekdays(ScheduleAlarmHelper.weekdayCode(startCalendar.get(Calendar.DAY_OF_WEEK)));
        } else if (repeatType == 29) {
            // Types 29 and 354 take the day from the lunar date of the start; type 354 also stores
            // the lunar month.
            LunarDate lunarDate = new LunarDate(startCalendar);
            schedule.setMonthDay("" + lunarDate.getDay());
        } else if (repeatType == 31) {
            schedule.setMonthDay(String.valueOf(startCalendar.get(Calendar.DAY_OF_MONTH)));
        } else if (repeatType == 354) {
            LunarDate lunarDate = new LunarDate(startCalendar);
            schedule.setMonthDay("" + lunarDate.getDay());
            schedule.setMonth("" + lunarDate.getMonth());
        } else if (repeatType == 365) {
            schedule.setMonthDay("" + startCalendar.get(Calendar.DAY_OF_MONTH));
            schedule.setMonth("" + startCalendar.get(Calendar.MONTH));
        }
    }

    /**
     * Saves the schedule. A blank title stops with a toast; more than 1000 characters shows a
     * dialog and saves nothing. Without storage write permission it requests both storage
     * permissions and returns, so nothing is saved until the user taps save again after granting.
     */
    @Override
    public void onLoad() {
        hideKeyboard(noteEditText);
        if (noteEditText.getText().toString().trim().equals("")) {
            Toast.makeText(this.getActivity(), getString(R.string.content_not_none), Toast.LENGTH_SHORT).show();

            return;
        }
        if (noteEditText.getText().toString().length() > 1000) {

            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.wenzi_alert);
            builder.setMessage(getActivity().getString(R.string.richengneirongbunengchaoguo));
            builder.setPositiveButton(R.string.i_know, null);
            builder.create().show();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        12);
                return;
            }
            // The title is copied only here, so typing alone never changes the schedule object and
            // onNoteTextChanged compares against the stored title.
            schedule.setTitle(noteEditText.getText().toString());

            // A negative calendar id takes the default calendar, but only when a non-negative
            // default is configured; otherwise it stays negative.
            if (schedule.getCalendarId() < 0 && userSettings.getDefaultCalendarId() >= 0) {
                schedule.setCalendarId(userSettings.getDefaultCalendarId());
            }
            // Normalizes the start before storing: milliseconds are cleared and, for all-day
            // schedules, the time of day comes from AlarmPrefs.
            updateScheduleTime();

            if (!isNewSchedule()) {//是编辑行为
                if (modified) {//经过手动修改

                    // Stored schedules edited through the pickers or repeat screen that carry a
                    // completed, abandoned or marked flag need confirmation, because saving clears
                    // those flags; the cancel button saves nothing and leaves the screen open.
                    if (schedule.isCompleted() || schedule.isAbandoned() || schedule.isMarked()) {
                        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                        alertDialogBuilder.setTitle("确定保存对日程的修改吗？");
                        alertDialogBuilder.setMessage("保存后，之前已标记完成的日程将变更为未标记。");
                        alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            // 点击事件
                            public void onClick(DialogInterface dialog, int which) {
                                schedule.setCompleted(false);
                                schedule.clearAbandoned();
                                schedule.setMarked(false);
                                schedule.setSyncState("u");

                                // Alarms are removed by uuid before being created again from the
                                // working list, so an edit does not leave the previous alarms next
                                // to the new ones.
                                scheduleHelper.deleteAlarmsByUuid(getActivity(), schedule.getUuid());

                                scheduleHelper.createAlarms(getActivity(), alarms, schedule);
                                scheduleRepository.updateById(schedule);
                                // Pushing happens only with a network and a signed-in account;
                                // otherwise the row is just stored locally with its sync state.
                                if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {

                                    List<Schedule> scheduleList = new ArrayList<>();
                                    scheduleList.add(schedule);
                                    SyncManager<Schedule> syncManager = new SyncManager<>(getContext());
                                    syncManager.pushItems(scheduleList, "calrecord", "created");
                                }

                                getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                                finishEditing();
                            }
                        });
                        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            // 点击事件
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialogBuilder.create().show();
                    }else {

                        // Same save sequence as the confirm dialog, without touching the status
                        // flags.
                        schedule.setSyncState("u");

                        scheduleHelper.deleteAlarmsByUuid(getActivity(), schedule.getUuid());

                        scheduleHelper.createAlarms(getActivity(), alarms, schedule);
                        scheduleRepository.updateById(schedule);
                        if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {

                            List<Schedule> scheduleList = new ArrayList<>();
                            scheduleList.add(schedule);
                            SyncManager<Schedule> syncManager = new SyncManager<>(getContext());
                            syncManager.pushItems(scheduleList, "calrecord", "created");
                        }

                        getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("uuid", schedule.getUuid());
                        eventMap.put("title", schedule.getTitle());
                        eventMap.put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(schedule.getStartTime()));
                        finishEditing();
                    }
                } else {//没有经过手动修改


                    // Edits that only changed the title, colour, alarms, description or category
                    // arrive here because those do not set modified; they are still written in
                    // full.
                    schedule.setSyncState("u");

                    scheduleHelper.deleteAlarmsByUuid(getActivity(), schedule.getUuid());

                    scheduleHelper.createAlarms(getActivity(), alarms, schedule);
                    scheduleRepository.updateById(schedule);

                    if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {

                        List<Schedule> eventSimpleDataList = new ArrayList<>();
                        eventSimpleDataList.add(schedule);
                        SyncManager<Schedule> syncManager = new SyncManager<>(getContext());
                        syncManager.pushItems(eventSimpleDataList, "calrecord", "created");
                    }
                    getActivity().setResult(startTimeChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("uuid", schedule.getUuid());
                    eventMap.put("title", schedule.getTitle());
                    eventMap.put("startTime", new SimpleDateFormat("yyyy-MM-dd").format(schedule.getStartTime()));
                    finishEditing();
                }
            } else {
                // New schedules are inserted with sync state "n"; the returned row id becomes the
                // schedule id, which the alarm creation and the preview screen both use.
                schedule.setSyncState("n");
                long result = scheduleRepository.insertSchedule(schedule);
                // Only a nonzero id shows the success toast, but the id is stored and the
                // remaining steps run either way.
                if (result != 0)
                    Toast.makeText(getActivity(), R.string.schedule_create_success,
                            Toast.LENGTH_SHORT).show();
                schedule.setId(result);
                scheduleHelper.createAlarms(getActivity(), alarms, schedule);
                if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {

                    List<Schedule> eventSimpleDataList = new ArrayList<>();
                    eventSimpleDataList.add(schedule);
                    SyncManager<Schedule> syncManager = new SyncManager<>(getContext());
                    syncManager.pushItems(eventSimpleDataList, "calrecord", "created");
                }
                // Opens the preview of the saved schedule. FLAG_ACTIVITY_FORWARD_RESULT hands the
                // preview's result to whoever started this editor, and this path calls no
                // setResult of its own.
                Intent intent = new Intent(getActivity(), SchedulePreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("id", schedule.getId());
                intent.putExtra("starttime_changed", startTimeChanged);
                intent.putExtra("widget4x3_add_schedule", widgetAddSchedule);
                intent.putExtra("rate", true);
                getActivity().startActivity(intent);
                finishEditing();
            }
            super.onLoad();
        }
    }

    /**
     * Tells a host activity that implements ResultCallback whether edits exist, sending 3 with
     * unsaved changes and 2 without. It runs from onCreate, on restore, from markChanged and after
     * title and colour edits.
     */
    @Override
    public void onRelease() {

        if (hasChanged) {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback) getActivity()).onResult(0, 3, null);
            }
        } else {
            if (getActivity() instanceof ResultCallback) {
                ((ResultCallback) getActivity()).onResult(0, 2, null);
            }
        }
        super.onRelease();
    }

    /**
     * The first text that differs from the stored title sets hasChanged and redraws the rows;
     * typing the original text back does not clear it, while onRelease runs on every change.
     */
    private void onNoteTextChanged(String noteStr) {
        if (!(noteStr.equals(schedule.getTitle())) && !hasChanged) {
            hasChanged = true;
            setupViews();
        }

        onRelease();
    }

    /**
     * Wires the alarm row to ScheduleAlarmActivity under request 1, passing the schedule, the
     * working list and the all-day flag. The summary then takes one of three forms: no alarm, a
     * count with one detail line per alarm, or the single alarm's label with its computed time.
     */
    public void setupAlarm() {

        View alarm_layout = scheduleLayout.findViewById(R.id.alarm_layout);
        alarm_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ScheduleAlarmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("schedule", schedule);
                bundle.putIntegerArrayList("alarms", alarms);
                bundle.putBoolean("allday",schedule.isAllDay());
                intent.putExtras(bundle);
                ScheduleEditFragment.this.startActivityForResult(intent, 1);
            }
        });

        // The detail list starts hidden and only showAlarmDescriptions reopens it, so it
        // disappears once the count drops to one or zero.
        scheduleLayout.findViewById(R.id.alarm_desc_line).setVisibility(View.GONE);
        LinearLayout alarm_desc_layout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
        alarm_desc_layout.setVisibility(View.GONE);
        TextView alarm_text = (TextView) scheduleLayout.findViewById(R.id.alarm_text);
        TextView desc_text = (TextView) alarm_layout.findViewById(R.id.alarm_desc_text);
        if (alarms.size() == 0) {
            alarm_text.setText("提醒");
            desc_text.setText("不提醒");
        } else if (alarms.size() > 1) {
            alarm_text.setText("提醒次数");
            desc_text.setText(alarms.size() + "次");
            showAlarmDescriptions();
        } else {
            SimpleDateFormat inputsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Reached only with exactly one alarm, so this loop runs once.
            for (int i = 0; i < alarms.size(); i++) {

                int al = alarms.get(i);
                alarm_text.setText(alarmFormatter.getAlarmText(al));
                desc_text.setText(inputsdf.format(
                        AlarmScheduler.getAlarmTime(getActivity(), schedule, al)));
            }
        }

        // Puts the working list back into the schedule's extension so the schedule passed on as a
        // Parcelable carries the current alarms.
        schedule.getExtension().setAlarms(alarms);
    }

    /**
     * An empty category shows as uncategorized. The cached category goes to
     * ScheduleCategoryActivity under request 8, and onActivityResult applies the reply only when a
     * non-null name comes back.
     */
    private void setupCategory() {

        RelativeLayout category_layout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
        TextView category_text = (TextView) category_layout.findViewById(R.id.category);
        TextView category_desc_text = (TextView) category_layout.findViewById(R.id.category_text);

        category = schedule.getCategory();
        if (StringUtils.isEmpty(category)) {
            category_desc_text.setText("未分类");
            category_text.setText("类别");
        } else {
            category_text.setText("类别");
            category_desc_text.setText(category);
        }

        category_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),
                        ScheduleCategoryActivity.class);
                if (!StringUtils.isEmpty(category))
                    intent.putExtra("tag_cat", category);
                ScheduleEditFragment.this.startActivityForResult(intent,
                        8);
            }
        });
    }

    /**
     * The description screen gets the current text under request 3; the detail line is hidden when
     * the description is empty and shows the full text otherwise.
     */
    private void setupDescription() {
        View desc_layout = scheduleLayout.findViewById(R.id.desc_layout);
        desc_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ScheduleDescriptionActivity.class);
                intent.putExtra("des", schedule.getDescription());
                ScheduleEditFragment.this.startActivityForResult(intent, 3);
            }
        });

        TextView desc_text = (TextView) scheduleLayout.findViewById(R.id.desc_text);
        TextView desc_detail_text = (TextView) desc_layout.findViewById(R.id.desc_detail_text);
        if (StringUtils.isEmpty(schedule.getDescription())) {
            desc_text.setText("备注");
            desc_detail_text.setVisibility(View.GONE);
        } else {
            desc_text.setText("备注");
            desc_detail_text.setVisibility(View.VISIBLE);
            desc_detail_text.setText(schedule.getDescription());
        }
    }

    /**
     * The repeat screen gets the rule encoded by RepeatCodec plus the all-day flag and replies
     * under request 2, where the reply is decoded back into the schedule. Repeat type 0 is shown
     * as no repetition; every other type is described by describeRepeatRule.
     */
    private void setupRepeat() {

        View repeat_layout = scheduleLayout.findViewById(R.id.repeat_layout);
        repeat_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ScheduleRepeatActivity.class);
                intent.putExtra("repeat", RepeatCodec.encode(schedule));
                intent.putExtra("allday", schedule.isAllDay());
                ScheduleEditFragment.this.startActivityForResult(intent, 2);
            }
        });

        TextView repeat_text = (TextView) scheduleLayout.findViewById(R.id.repeat_text);
        repeat_text.setText("重复");

        TextView repeat_desc_text = (TextView) repeat_layout.findViewById(R.id.repeat_desc_text);
        if (schedule.getRepeatType() == 0) {
            repeat_desc_text.setText("不重复");
        } else {
            repeat_desc_text.setText(ScheduleAlarmHelper.describeRepeatRule(this.getActivity(), schedule, schedule.isAllDay()));
        }
    }

    /**
     * Refreshes every row from the schedule object. It relies on the widgets and fields bindViews
     * sets up, so bindViews must run first.
     */
    public void setupViews() {
        setupDescription();
        setupAllDaySwitch();
        setupAlarm();
        setupRepeat();
        setupCategory();
    }

    /**
     * Shows the switch state and, through updateStartTimeText and updateEndTimeText, the start and
     * end labels in date or date-time form.
     */
    public void setupAllDaySwitch() {

        ImageView allday_switcher = (ImageView) scheduleLayout.findViewById(R.id.allday_switcher);

        if (schedule.isAllDay()) {
            allday_switcher.setBackground(SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
        } else {
            allday_switcher.setBackground(SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        allday_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(noteEditText);
                // Toggling recomputes the working end from the start: a set duration is kept,
                // while a zero duration gives one day for all-day or one hour for timed.
                schedule.setAllDay(!schedule.isAllDay());
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(schedule.getStartTime().getTime());

                if (schedule.isAllDay()) {//转 全天兆日
                    if (schedule.getDuration() == 0) {
                        calendar.add(Calendar.DATE, 1);
                    } else {
                        calendar.add(Calendar.SECOND, schedule.getDuration());
                    }
                } else {
                    if (schedule.getDuration() == 0) {
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                    } else {
                        calendar.add(Calendar.SECOND, schedule.getDuration());
                    }
                }

                // All-day schedules drop every alarm value below 60*24 and add 0; timed ones drop
                // the value 0 and add 10. For example a list of 10 and 1440 becomes 1440 and 0
                // when switching to all-day, and 1440 and 10 when switching back.
                if (schedule.isAllDay()) {
                    Iterator<Integer> iterator = alarms.iterator();
                    while (iterator.hasNext()) {
                        int integer = iterator.next();
                        if (integer < 60 * 24) {
                            iterator.remove();
                        }
                    }
                    alarms.add(0);
                } else {
                    alarms.remove(Integer.valueOf(0));
                    alarms.add(10);
                }
                // updateDuration re-derives the stored duration for the new mode before
                // markChanged redraws the rows.
                updateDuration();
                markChanged();
            }
        });

        updateStartTimeText();
        updateEndTimeText();
    }

    /**
     * The duration in seconds is the working end minus the start, or 0 while no end is set.
     * All-day durations clamp negatives to 0 and round down to whole days: 90000 seconds becomes
     * 86400 and 3600 becomes 0. Timed durations are stored unrounded.
     */
    public void updateDuration() {

        int duration = 0;
        if (!noEndTime) {
            duration = (int) ((calendar.getTimeInMillis() - schedule.getStartTime().getTime()) / 1000);
        }

        if (!schedule.isAllDay()) {
            schedule.setDuration(duration);
        } else if (schedule.isAllDay()) {
            if (duration <= 0) {
                duration = 0;
            }
            duration = duration / 86400 * 86400;
            schedule.setDuration(duration);
        }
    }

    /**
     * AlarmPrefs gives the all-day time as seconds after midnight: 30600 yields hour 8 and minute
     * 30 with seconds zeroed. Timed schedules keep their hour, minute and second; milliseconds are
     * cleared in both cases, and the device time zone is recorded.
     */
    public void updateScheduleTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(schedule.getStartTime());
        calendar.set(Calendar.MILLISECOND, 0);

        if (schedule.isAllDay()) {

            int secondsOffset = new AlarmPrefs(getContext()).getDefaultTime();
            int hour = secondsOffset / 3600;
            int minute = (secondsOffset % 3600) / 60;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

        }
        schedule.setStartTime(calendar.getTime());
        schedule.setTimeZone(TimeZone.getDefault().getID());
    }

    /**
     * Loads by id. The uuid field follows the stored schedule, an empty colour gets the fixed
     * default, and the stored alarms are appended to the working list.
     */
    public void loadSchedule(long id) {
        schedule = scheduleRepository.findById(id);
        if (schedule == null) {
            // The schedule is gone: the screen closes, with a blank one to bind the views to.
            getActivity().finish();
            initNewSchedule(System.currentTimeMillis(), 0);
            return;
        }
        uuid = schedule.getUuid();
        if (StringUtils.isEmpty(schedule.getColor())) {
            schedule.setColor("#719cff");
        }
        alarms.addAll(schedule.getExtension().getAlarms());
    }

    /**
     * Builds a timed schedule with duration 0, the uuid field, the user's default colour and the
     * working alarm list, then marks the start as changed.
     */
    public void initNewSchedule(long time, long starttime) {

        schedule = new Schedule();
        schedule.setAllDay(false);
        schedule.setDuration(0);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, 0);
        // Keeps the date of time but takes the hour from the current clock with minutes and
        // seconds zero; after the one-hour step a day picked while the clock reads 14:37 starts at
        // 15:00 on that day.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, 0);

        calendar.add(Calendar.HOUR_OF_DAY, 1);

        schedule.setStartTime(calendar.getTime());

        schedule.setTimeZone(TimeZone.getDefault().getID());
        schedule.setCalendarType("S");
        schedule.setUuid(uuid);

        schedule.setColor(userSettings.getScheduleColor());
        schedule.getExtension().setAlarms(alarms);

        startTimeChanged = true;
    }

    /**
     * Builds a two-line label: the prefix, then either a not-set notice or the end (start plus
     * duration) as a date or date-time. A zero duration forces noEndTime true. The value span
     * starts at prefix.length()+1 to skip the newline, so a 4-character prefix and a 16-character
     * date-time colour positions 5 to 21.
     */
    @SuppressLint("SuspiciousIndentation")
    public void updateEndTimeText() {
        String prefix = schedule.isAllDay() ? "结束日期" : "结束时间";
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);

        if (schedule.getDuration() == 0 || noEndTime) {
            noEndTime = true;
            builder.append("\n").append("尚未设置");
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The working end is also reset to start plus duration here. The 1000L keeps the sum
            // in long: 30 days is 2592000 seconds, and times 1000 that exceeds the int maximum of
            // 2147483647.
            calendar.setTimeInMillis(schedule.getStartTime().getTime() + schedule.getDuration() * 1000L);
            Date endDate = new Date(schedule.getStartTime().getTime() + schedule.getDuration() * 1000L);
            if (schedule.isAllDay()) {
                builder.setSpan(new AbsoluteSizeSpan(14, true), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                dateFormat.applyPattern("yyyy-MM-dd");
                String text = dateFormat.format(endDate);
                builder.append("\n").append(text);
                builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color)), prefix.length() + 1, prefix.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new AbsoluteSizeSpan(14, true), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                dateFormat.applyPattern("yyyy-MM-dd HH:mm");
                String text = dateFormat.format(endDate);

                builder.append("\n").append(text);
                builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color)), prefix.length() + 1, prefix.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }
        }
        endTimeText.setText(builder);
    }

    /**
     * Same two-line layout as the end label, for the start; it has no not-set case because a start
     * always exists.
     */
    public void updateStartTimeText() {

        String prefix = schedule.isAllDay() ? "开始日期" : "开始时间";
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);


        if (schedule.isAllDay()) {
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            dateFormat.applyPattern("yyyy-MM-dd");
            String text = dateFormat.format(schedule.getStartTime());
            builder.append("\n").append(text);
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color)), prefix.length() + 1, prefix.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            dateFormat.applyPattern("yyyy-MM-dd HH:mm");
            String text = dateFormat.format(schedule.getStartTime());
            builder.append("\n").append(text);
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color)), prefix.length() + 1, prefix.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        startTimeText.setText(builder);
    }

    @Override
    public void setUserVisible(boolean visible) {

    }

    /**
     * Rebuilds the detail list: old rows are removed, then each alarm gets one row with its label
     * and the time AlarmScheduler computes for this schedule. This AlarmHelper receives the whole
     * list before labelling.
     */
    public void showAlarmDescriptions() {
        SimpleDateFormat inputsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        scheduleLayout.findViewById(R.id.alarm_desc_line).setVisibility(View.VISIBLE);
        LinearLayout alarm_desc_layout = (LinearLayout) scheduleLayout.findViewById(R.id.alarm_desc_layout);
        alarm_desc_layout.setVisibility(View.VISIBLE);
        alarm_desc_layout.removeAllViews();
        AlarmHelper alarmHelper = new AlarmHelper();
        alarmHelper.setAlarms(alarms);

        for (int i = 0; i < alarms.size(); i++) {
            int al = alarms.get(i);
            String alarmDesc = alarmHelper.getAlarmText(al);

            View view = inflater.inflate(
                    R.layout.schedule_alarm_desc_item_layout, null);
            ((TextView) view.findViewById(R.id.left_text)).setText(alarmDesc +
                    ":");
            ((TextView) view.findViewById(R.id.right_text)).setText(inputsdf.format(
                    AlarmScheduler.getAlarmTime(getActivity(), schedule, al)));
            alarm_desc_layout.addView(view);
        }
    }

    /**
     * Request codes match the screens started above: 1 alarms, 2 repeat, 3 description, 8
     * category. A cancelled alarm screen still redraws the alarm row, other cancels change
     * nothing, and only the repeat reply sets modified.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    alarms.clear();
                    // The returned list replaces the working list wholesale rather than merging
                    // with it.
                    alarms.addAll(data.getIntegerArrayListExtra("alarms"));
                    markChanged();
                } else {
                    setupAlarm();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    modified = true;
                    RepeatRule rule = RepeatCodec.decode(data.getStringExtra("repeat"));
                    RepeatCodec.apply(schedule, rule);
                    // Repeat types 29 and 354 switch the schedule to calendar type "L", every
                    // other type to "S"; both pickers read this type when they open.
                    if (schedule.getRepeatType() == 29 || schedule.getRepeatType() == 354) {
                        schedule.setCalendarType("L");
                    } else {
                        schedule.setCalendarType("S");
                    }
                    markChanged();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    schedule.setDescription(data.getStringExtra("des"));
                    markChanged();
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    String cate_name = data.getStringExtra("category");
                    if (cate_name != null) {
                        schedule.setCategory(cate_name);
                        markChanged();
                    }
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setRetainInstance keeps this fragment and its fields through configuration changes. A
     * default all-day schedule starting now is built before any intent parsing, so an intent
     * without extras leaves the editor on that schedule.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getActivity().getIntent().hasExtra("widget4x3_add_schedule")) {

            widgetAddSchedule = getActivity().getIntent().getBooleanExtra("widget4x3_add_schedule", false);
        }
        String fileDir = FileUtils.getStoragePath(getContext()) + "/doudou/schedule/";

        userSettings = new CalendarPreferences(getContext());
        scheduleRepository = new ScheduleRepository(getActivity());
        scheduleHelper = new ScheduleAlarmHelper();
        schedule = new Schedule();
        schedule.setStartTime(new Date());
        schedule.setTimeZone(TimeZone.getDefault().getID());
        schedule.setCalendarType("S");
        schedule.setAllDay(true);

        // 64 dp converted to pixels: at density 2.0 this is 128.
        minHeightPx = (int) (64 * getResources().getDisplayMetrics().density);
        AppUtils.initSdk(getActivity());
        alarmFormatter = new AlarmHelper();
        this.uuid = UUID.randomUUID().toString();
        // With a saved state the intent is ignored and onCreateView restores the schedule instead.
        if (savedInstanceState == null) {

            Intent intent = getActivity().getIntent();

            if (intent == null || intent.getExtras() == null) {
                return;
            }

            // The order of checks matters: a type extra other than "schedule" starts a new
            // schedule now, then an explicit starttime, then an id; with neither, a new schedule
            // starts at the current time.
            if (intent.hasExtra("type")
                    && (StringUtils.isEmpty(intent.getStringExtra("type")) || !"schedule".equals(intent.getStringExtra("type")))) {
                initNewSchedule(System.currentTimeMillis(), 0);
            } else if (intent.hasExtra("starttime")) {
                initNewSchedule(intent.getLongExtra("starttime", System.currentTimeMillis()), 0);
            } else if (intent.hasExtra("id")) {

                long id = intent.getLongExtra("id", -1);
                // A non-empty json extra wins over the id: the schedule is parsed from its
                // "schedule" field and the stored row is not read. A JSONException is only
                // printed, leaving the default schedule. An id of -1 without json leaves the
                // default too.
                String json = intent.getStringExtra("json");
                if (StringUtils.isEmpty(json)) {
                    if (id == -1) {
                        return;
                    }
                    loadSchedule(id);
                } else {
                    try {
                        JSONObject object = new JSONObject(json);
                        Schedule schedule1 = ScheduleAlarmHelper.parseSchedule(object.getString("schedule"));
                        if (schedule1 == null) {
                            // The screen closes, with a blank schedule to bind the views to.
                            getActivity().finish();
                            initNewSchedule(System.currentTimeMillis(), 0);
                            return;
                        }
                        setSchedule(schedule1);


                        if (schedule != null) {
                            this.uuid = schedule.getUuid();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                initNewSchedule(intent.getLongExtra("starttime", System.currentTimeMillis()), 0);
            }

            // Reports the initial edit state to the host once the schedule is chosen.
            onRelease();

        }
    }

    /**
     * bindViews runs first on the schedule chosen in onCreate; with a saved state, schedule, state
     * and hasChanged are then replaced and setupViews redraws the rows from the restored schedule.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.schedule_fragment_layout, null);
        bindViews();
        if (savedInstanceState != null) {

            schedule = savedInstanceState.getParcelable("schedule");
            state = savedInstanceState.getInt("state");
            hasChanged = savedInstanceState.getBoolean("edit");
            onRelease();

            setupViews();
        } else {
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keys match those read in onCreateView: schedule, state, and edit for hasChanged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("schedule", schedule);
        outState.putInt("state", state);
        outState.putBoolean("edit", hasChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化页面
     */
    public void bindViews() {
        // Derives uuid, noEndTime and the working end from the schedule before any widget is
        // bound; the end picker and both labels read these values.
        if (schedule != null) {
            uuid = schedule.getUuid();
        }
        if (schedule.getDuration() == 0) {
            noEndTime = true;
        } else {
            noEndTime = false;
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(schedule.getStartTime().getTime());

        if (schedule.isAllDay()) {//转 全天兆日
            if (schedule.getDuration() == 0) {
                calendar.add(Calendar.DATE, 1);
            } else {
                calendar.add(Calendar.SECOND, schedule.getDuration());
            }
        } else {
            if (schedule.getDuration() == 0) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                calendar.add(Calendar.SECOND, schedule.getDuration());
            }
        }
        LayoutInflater.from(getActivity());

        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_linear_layout);

        noteEditText = (EditText) rootView.findViewById(R.id.note_edit_text);
        String note = schedule.getTitle();
        noteEditText.setText(note);
        // The cursor goes to the end of the loaded title.
        noteEditText.setSelection(noteEditText.getText().length());
        // Caps the title at 1000 characters while typing, then hands each result to
        // onNoteTextChanged.
        noteEditText.addTextChangedListener(new TextWatcher() {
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

                selectionStart = noteEditText.getSelectionStart();
                selectionEnd = noteEditText.getSelectionEnd();

                // The excess is cut just before the cursor: with 1003 characters and the cursor at
                // 500, characters 497 to 499 are deleted, leaving 1000, and the cursor is then
                // placed back at 500.
                if (temp.length() > 1000) {
                    s.delete(selectionStart - (temp.length() - 1000), selectionEnd);
                    int tempSelection = selectionStart;
                    noteEditText.setText(s);
                    noteEditText.setSelection(tempSelection);


                    CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder
                            (getActivity());
                    alertDialogBuilder.setTitle("字数上限1000字");
                    alertDialogBuilder.setMessage("点击“更多-备注”在备注信息内添加更多内容");
                    alertDialogBuilder.setPositiveButton("我知道了", null);
                    alertDialogBuilder.create().show();
                }
                // Runs after every edit, including the trimmed text set above.
                onNoteTextChanged(s.toString());
            }
        });

        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.start_time_layout);
        startTimeText = (TextView) rootView.findViewById(R.id.start_time_allday_text);
        // The picker opens on the current start in the schedule's calendar type, passing true when
        // that type is "S".
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(noteEditText);
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(schedule.getStartTime().getTime());
                startPicker = new DatePicker(getActivity(),
                        schedule.getCalendarType().equals("S"),
                        schedule.isAllDay(),
                        time,
                        true);
                // All-day is set by the editor's own switch; the picker's box is not read here.
                startPicker.findViewById(R.id.all_day_check).setVisibility(View.GONE);
                Window window = startPicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(com.rallevel.calendar.R.style.dialogstyle); //添加动画

                startPicker.show();
                startPicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {//第一个是开始时间监听器
                    @Override
                    public void onDateSet(DatePicker datePicker) {
                        // Any picked start marks both the start and the schedule as changed, which
                        // affects the save result and the confirmation in onLoad.
                        startTimeChanged = true;
                        modified = true;

                        schedule.setStartTime(datePicker.getCalendar().getTime());
                        schedule.setTimeZone(TimeZone.getDefault().getID());

                        // With no end set only the working end default moves, to one day or one
                        // hour after the new start; the duration stays 0.
                        if (noEndTime) {
                            calendar.setTimeInMillis(schedule.getStartTime().getTime());

                            if (schedule.isAllDay()) {//转 全天兆日
                                calendar.add(Calendar.DATE, 1);
                            } else {
                                calendar.add(Calendar.HOUR_OF_DAY, 1);
                            }

                        } else {
                            //设置新的开始时间时，如果结束时间比开始时间早，自动把结束时间设置为未设置，否则按原结束时间重新计算时长
                            if (schedule.getStartTime().after(calendar.getTime())) {
                                schedule.setDuration(0);
                                noEndTime = true;

                                calendar.setTimeInMillis(schedule.getStartTime().getTime());
                                if (schedule.isAllDay()) {//转 全天兆日
                                    calendar.add(Calendar.DATE, 1);
                                } else {
                                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                                }

                            } else {
                                // The kept end fixes the new duration: an end at 12:00 with a new
                                // start at 11:00 gives 3600 seconds.
                                schedule.setDuration((int) ((calendar.getTimeInMillis() - schedule.getStartTime().getTime()) / 1000));
                            }
                        }

                        if (schedule.getEndTime() != null && schedule.getStartTime().after(schedule.getEndTime())) {//开始时间晚于重复截止时间时，清空截止时间
                            schedule.setEndTime(null);
                        }
                        // The repeat fields follow the new start before the redraw shows them.
                        updateRepeatRule();
                        markChanged();
                    }
                });


                startPicker.show();


            }
        });

        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.end_time_layout);
        endTimeText = (TextView) rootView.findViewById(R.id.end_time_allday_text);
        // The picker opens on the working end, not on the start, and can also return a no-end
        // choice.
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(noteEditText);
                endPicker = new DatePicker(getActivity(),
                        schedule.getCalendarType().equals("S"),
                        schedule.isAllDay(),
                        calendar,
                        false);
                endPicker.findViewById(R.id.all_day_check).setVisibility(View.GONE);
                Window window = endPicker.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.dialogstyle); //添加动画

                endPicker.show();
                endPicker.setOnDateSetListener(new DatePicker.OnDateSetListener() {//第二个是结束时间
                    @Override
                    public void onDateSet(DatePicker datePicker) {

                        modified = true;
                        noEndTime = datePicker.isNoEndTime();
                        // Choosing no end clears the duration and keeps the picked time as the
                        // working end.
                        if (datePicker.isNoEndTime()) {
                            calendar.setTimeInMillis(datePicker.getCalendar().getTimeInMillis());
                            schedule.setDuration(0);
                            markChanged();
                            updateEndTimeText();
                        } else {

                            long newDate = datePicker.getCalendar().getTimeInMillis();
                            // Start and end are compared in whole seconds, so the end must fall in
                            // a later second: a start at 10:00:00.500 and an end at 10:00:00.900
                            // share a second and are rejected.
                            if (schedule.getStartTime().getTime() / 1000 < (newDate / 1000)) {
                                int duration = (int) ((newDate - schedule.getStartTime().getTime()) / 1000);
                                schedule.setDuration(duration);
                                calendar.setTimeInMillis(datePicker.getCalendar().getTimeInMillis());
                                markChanged();
                            } else {
                                CustomDialog.AlertDialogBuilder alertDialogBuilder =
                                        new CustomDialog.AlertDialogBuilder(getActivity());
                                alertDialogBuilder.setTitle("结束时间有问题哦");
                                alertDialogBuilder.setMessage
                                        ("结束时间不能早于或等于开始时间");
                                alertDialogBuilder.setPositiveButton("我知道了", null);
                                alertDialogBuilder.create().show();
                                // A rejected pick changes nothing in the schedule; the label is
                                // redrawn from the unchanged values.
                                updateEndTimeText();
                            }
                        }
                    }
                });


                endPicker.show();
            }
        });

        // The more button toggles the extra rows and flips the arrow icon to match their
        // visibility.
        scheduleLayout.findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View more_layout = scheduleLayout.findViewById(R.id.more_layout);
                ImageView more_image = (ImageView) scheduleLayout.findViewById(R.id.more_image);
                if (more_layout.getVisibility() == View.VISIBLE) {

                    more_layout.setVisibility(View.GONE);
                    more_image.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_edit_item_arrow_down", R.drawable.schedule_edit_item_arrow_down));

                } else {

                    more_layout.setVisibility(View.VISIBLE);
                    more_image.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_edit_item_arrow_up", R.drawable.schedule_edit_item_arrow_up));
                }

            }
        });
        RelativeLayout scheduleColorLayout = scheduleLayout.findViewById(R.id.schedule_color_layout);
        TextView scheduleColor = scheduleLayout.findViewById(R.id.schedule_color);
        // An empty colour is drawn with the same default loadSchedule stores; only the swatch uses
        // it, the schedule keeps its own value.
        String initialColor = schedule.getColor();
        if (StringUtils.isEmpty(initialColor)) {
            initialColor = "#719cff";
        }
        scheduleColor.setBackgroundColor(Color.parseColor(initialColor));
        String finalInitialColor = initialColor;
        scheduleColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the colour read when the views were bound.
                ScheduleColorDialog scheduleColorDialog = new ScheduleColorDialog(getContext(), finalInitialColor);
                scheduleColorDialog.setColorListener(new ScheduleColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String color) {
                        scheduleColor.setBackgroundColor(Color.parseColor(color));
                    }

                    @Override
                    public void onColorConfirmed(String color) {
                        scheduleColor.setBackgroundColor(Color.parseColor(color));
                        schedule.setColor(color);
                        hasChanged = true;
                        onRelease();
                    }
                });
                scheduleColorDialog.show();
            }
        });
    }
}
