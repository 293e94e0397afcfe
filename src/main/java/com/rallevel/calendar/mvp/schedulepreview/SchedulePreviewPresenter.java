/*
 * Drives the schedule detail screen. It reads the schedule id and the tapped occurrence time from
 * the launching Intent and asks a loader for data. When the listener receives a
 * SchedulePreviewModel, it stores the schedule and reminders, and bindSchedule fills every section
 * of the view. The complete and delete buttons open choice dialogs, and onRepeatChosen and
 * onAlarmChosen act on the chosen index. Each change is saved through ScheduleRepository, alarms
 * are rebuilt, and with network and a logged-in account the record is pushed through SyncManager.
 */
package com.rallevel.calendar.mvp.schedulepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.schedule.ScheduleActivity;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SchedulePreviewPresenter implements SchedulePresenter {
    public SchedulePreviewView view;
    public Context context;
    public ViewAttachable loader;
    /**
     * Stays 0 when the Intent has no "id" extra; it is passed to the loader once, in the
     * constructor.
     */
    private long scheduleId;
    public Schedule schedule;
    public List<Integer> reminders;
    /**
     * Last model delivered to the loader's listener; schedule and reminders are copied out of it
     * on each delivery.
     */
    private SchedulePreviewModel data;
    /**
     * Time in milliseconds of the occurrence the screen was opened for, or Long.MIN_VALUE when the
     * extra is absent. It is compared with the schedule's start to choose which buttons and
     * choices apply, and it is the date that per-occurrence completion and exclusion act on.
     */
    private long repeatStartTime;
    private ScheduleRepository scheduleStore;
    private ScheduleAlarmHelper scheduleUpdater;
    /**
     * Starts at 0 and only changes for display modes 0, 2 and 3; showRepeatRule and
     * onCompleteClicked read it to show a countdown toast when it is 3.
     */
    private int repeatMode;


    public SchedulePreviewPresenter(SchedulePreviewView view, Context context, Intent intent) {
        this.view = view;
        this.context = context;
        // Registers this presenter with the view before any loading, so view callbacks can reach
        // it.
        this.view.setPresenter(this);
        scheduleStore = new ScheduleRepository(this.context);
        scheduleUpdater = new ScheduleAlarmHelper();
        if (intent != null) {
            if (intent.hasExtra("id")) {
                // With the extra present, getLongExtra falls back to Integer.MAX_VALUE if the
                // value cannot be read as a long; that value closes the screen and returns before
                // the loader is built.
                scheduleId = intent.getLongExtra("id", Integer.MAX_VALUE);
                if (scheduleId == Integer.MAX_VALUE) {
                    this.view.finish();
                    return;
                }
            }
            repeatStartTime = intent.getLongExtra("REPEAT_START_TIME", Long.MIN_VALUE);

        }
        // Fully qualified because the loader class shares this class's simple name; it is created
        // with whatever scheduleId holds, 0 if no id came in.
        loader = new com.rallevel.calendar.schedulepreview.presenter.SchedulePreviewPresenter(scheduleId, context);

        showPageTitle();
        loadSchedule();

        if (intent != null) {
            if (intent.hasExtra("starttime_changed") &&
                    intent.getBooleanExtra("starttime_changed", false)) {
                // Shadows the data field; this Intent carries the result back to the caller.
                Intent data = new Intent();
                // Reads the schedule field, which only loadSchedule's listener sets, so this needs
                // that listener to have run already.
                data.putExtra("RESULT_DATA_STARTTIME",
                        ScheduleAlarmHelper.getFirstOccurrenceTime(schedule));
                this.view.setResultAndClose(Activity.RESULT_OK, data);
            }
        }

        if (intent != null) {
            long clickTime = intent.getLongExtra("EXTRA_CLICK_TIME", Long.MIN_VALUE);
            if (clickTime != Long.MIN_VALUE) {
                Calendar now = Calendar.getInstance();
                Calendar startOn = (Calendar) now.clone();
                now.setTimeInMillis(clickTime);
                clearTime(now);
                startOn.setTime(schedule.getStartTime());
                clearTime(startOn);
                now.compareTo(startOn);
            }
        }

    }

    /**
     * Zeroes the time of day so two calendars differ only by date, e.g. 14:35:12.250 becomes
     * 00:00:00.000 of the same day.
     */
    private void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }


    private void updateRepeatMode() {
        // Display modes other than 0, 2 and 3 leave repeatMode at its previous value; a schedule
        // with mode 1 shown after one with mode 3 keeps 3.
        switch (schedule.getDisplayMode()) {
            case 0:
                repeatMode = 0;
                break;
            case 2:
                repeatMode = 2;
                break;
            case 3:
                repeatMode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Attaches a new listener on every call; onAlarmEditResult, onRepeatEditResult and onScheduleUpdated all come here.
     * onResult closes the screen. onError carries the loaded SchedulePreviewModel, and a null
     * model leaves the view as it was.
     */
    public void loadSchedule() {
        loader.attachView(new ResultListener() {

            @Override
            public void onResult(String action, String error) {
                view.finish();
            }

            @Override
            public void onError(Object result) {
                // The cast throws ClassCastException if the loader passes any other non-null type.
                data = (SchedulePreviewModel) result;
                if (data != null) {
                    schedule = data.getSchedule();
                    reminders = data.getReminders();
                    bindSchedule();
                }
            }
        });
    }

    public void bindSchedule() {
        // A delivered model without a schedule closes the screen instead of rendering empty
        // sections.
        if (schedule == null) {
            this.view.finish();
            return;
        }

        showCountdownStatus();
        showTitle();
        showNote();
        showLocation();
        showTime();
        showReminders();
        showRepeatRule();
        updateButtons();
        updateRepeatMode();
        showDeleteRow();


    }

    private void showPageTitle() {
        // The title text means "schedule details".
        this.view.setToolbarTitle("日程详情");
    }

    protected void showTitle() {
        view.showTitle(schedule.getTitle());
    }

    protected void showNote() {
        String note = schedule.getDescription();
        if (StringUtils.isEmpty(note)) {
            view.hideRepeatRow();
        } else {
            view.showContentText(note);
        }
    }

    protected void showLocation() {
        String location = schedule.getLocation();
        if (StringUtils.isEmpty(location)) {
            view.hideDescription();
        } else {
            view.showDescription(location);
        }
    }

    protected void showTime() {
        String time = ScheduleAlarmHelper.describeTimeRange(
                schedule.isAllDay(), schedule);
        view.showTime(time);
    }

    protected void showReminders() {
        List<AlarmDescItem> reminderDescs = new ArrayList<>();
        // With null reminders an empty list is still sent, so the view's alarm section is cleared
        // rather than left stale.
        if (reminders != null) {
            AlarmHelper helper = new AlarmHelper();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // Each stored reminder value gives one row: a label from AlarmHelper with ":"
            // appended, and the absolute alarm time AlarmScheduler computes for it, formatted as
            // "yyyy-MM-dd HH:mm".
            for (int i = 0; i < reminders.size(); i++) {
                int alarm = reminders.get(i);
                String remindBefore = helper.getAlarmText(alarm);
                String remindTime = dateFormat.format(AlarmScheduler.getAlarmTime(context, schedule, alarm));

                AlarmDescItem reminderDesc = new AlarmDescItem(remindBefore + ":", remindTime);
                reminderDescs.add(reminderDesc);
            }
        }
        view.showAlarms(reminderDescs);
    }

    protected void showRepeatRule() {
        // Repeat type 0 marks a one-off schedule, which has no repeat row.
        if (schedule.getRepeatType() == 0) {
            view.hideTypeRow();
        } else {
            String repeatType = ScheduleAlarmHelper.describeRepeatRule(
                    context, schedule, schedule.isAllDay());
            view.showTypeRow(repeatType);
            if (repeatMode == 3) {
                // The toast says recurring schedules do not support the countdown display.
                view.showToast("重复日程不支持倒计时显示");
            }
        }
    }

    protected void updateButtons() {
        // Type 95 schedules get no complete button at all.
        if (schedule.getType() == 95) {
            view.hideCompleteButton();
        } else if (schedule.isCompleted() ||
                (DateUtils.daysBetweenDates(schedule.getStartTime(), new Date(repeatStartTime)) >= 0 &&
                        schedule.isCompletedOn(new Date(repeatStartTime)))) {
            view.showCompletedStatus();
        } else {
            view.showRightButton();
        }
    }

    @Override
    public void onTimeEditResult() {
        // Closes with RESULT_OK and an empty Intent, unlike onScheduleEditResult, which returns
        // the first occurrence time.
        Intent data = new Intent();
        view.setResultAndClose(Activity.RESULT_OK, data);
    }

    @Override
    public void onAlarmEditResult() {
        loadSchedule();
    }

    @Override
    public void onScheduleUpdated(Intent extras) {
        loadSchedule();
    }

    @Override
    public void onAlarmChosen(int type) {
        // One-off schedule: any index deletes it. A thrown exception shows the delete_fail toast
        // and keeps the screen open.
        if (schedule.getRepeatType() == 0) {
            try {
                scheduleStore.deleteById(schedule.getId());
                if (NetworkUtils.isNetworkAvailable(context) && AccountRepository.isLoggedIn(context)) {
                    schedule.setSyncState("d");
                    List schedules = new ArrayList<>();
                    schedules.add(schedule);
                    new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                }
                AlarmScheduler.refreshAlarms(context);
                view.finish();
            } catch (Exception e) {
                e.printStackTrace();
                view.showToast(context.getString(R.string.delete_fail));
            }
        } else {
            // Indices follow onDeleteClicked's three choices: 0 this occurrence, 1 this and later,
            // 2 all. An unmatched index changes nothing but still closes the screen.
            int days = DateUtils.daysBetweenDates(schedule.getStartTime(), new Date(repeatStartTime));
            if (days > 0) {
                switch (type) {
                    case 2:
                        scheduleStore.deleteById(schedule.getId());
                        AlarmScheduler.refreshAlarms(context);
                        if (NetworkUtils.isNetworkAvailable(context)&& AccountRepository.isLoggedIn(context)) {
                            schedule.setSyncState("d");
                            List schedules = new ArrayList<>();
                            schedules.add(schedule);
                            new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                        }
                        break;
                    case 0:
                        // Drops only this occurrence by excluding its date, then marks the record
                        // "u" and rebuilds its alarms.
                        schedule.addExcludedDate(new Date(repeatStartTime));
                        schedule.setSyncState("u");
                        scheduleStore.updateById(schedule);
                        scheduleUpdater.updateAlarmsAsync(schedule, context);
                        break;
                    case 1:
                        // Ends the series the day before this occurrence while keeping the time of
                        // day: an occurrence on day 10 at 09:00 gives an end time of day 9 at
                        // 09:00.
                        Calendar dayBeforeRepeatDay = Calendar.getInstance();
                        dayBeforeRepeatDay.setTimeInMillis(repeatStartTime);
                        dayBeforeRepeatDay.add(Calendar.DAY_OF_MONTH, -1);
                        schedule.setSyncState("u");
                        schedule.setEndTime(dayBeforeRepeatDay.getTime());
                        scheduleStore.updateById(schedule);
                        scheduleUpdater.updateAlarmsAsync(schedule, context);
                        break;
                }
            } else {
                // On or before the start only "delete all" is offered, at index 0, so only that
                // index deletes the series.
                if (type == 0) {
                    scheduleStore.deleteById(schedule.getId());
                    if (NetworkUtils.isNetworkAvailable(context)&& AccountRepository.isLoggedIn(context)) {
                        schedule.setSyncState("d");
                        List schedules = new ArrayList<>();
                        schedules.add(schedule);
                        new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                    }
                    AlarmScheduler.refreshAlarms(context);
                }
            }
            view.finish();
        }
    }

    @Override
    public void onCompleteClicked() {
        if (schedule.getRepeatType() == 0) {
            // A one-off schedule toggles its completed flag directly, without a dialog, and
            // redraws the buttons from the new state.
            schedule.setCompleted(!schedule.isCompleted());
            schedule.setSyncState("u");
            scheduleStore.updateById(schedule);
            scheduleUpdater.updateAlarmsAsync(schedule, context);
            updateButtons();
            if (repeatMode == 3) {
                // The toast says schedules marked complete do not support the countdown display.
                view.showToast("标记完成的日程不支持倒计时显示");
            }
        } else {
            if (schedule.isCompleted()) {
                // A completed series offers only "unmark all", at index 0, which onRepeatChosen
                // handles in its isCompleted branch.
                String[] choices = { "取消全部标记完成" };
                view.showRepeatChoices(choices, -1);
            } else {
                if (DateUtils.daysBetweenDates(schedule.getStartTime(), new Date(repeatStartTime)) >= 0) {
                    boolean isFinished = schedule.isCompletedOn(new Date(repeatStartTime));
                    String[] choices = null;
                    if (isFinished) {
                        // "Unmark all" is offered only when more than one date is completed; with
                        // a single date only "unmark only this" appears.
                        if (schedule.getCompletedDates().size() > 1) {
                            choices = new String[] { "仅取消标记完成此条", "取消全部标记完成" };
                        } else {
                            choices = new String[] { "仅取消标记完成此条" };
                        }
                    } else {
                        // The choices mean "mark only this" and "mark all".
                        choices = new String[] { "仅标记完成此条", "全部标记完成" };
                    }
                    view.showRepeatChoices(choices, 0);
                } else {
                    String[] choices = { "全部标记完成" };
                    view.showRepeatChoices(choices, -1);
                }
            }
        }
    }

    @Override
    public void onDeleteClicked() {
        if (schedule.getRepeatType() == 0) {
            // One-off schedule: asks "delete this schedule?", warning that it cannot be restored
            // after deletion, with no choice list.
            view.showChoiceDialog("确定删除此日程？", "删除后日程信息将不能恢复。", null, -1);
        } else {
            int days = DateUtils.daysBetweenDates(schedule.getStartTime(), new Date(repeatStartTime));
            if (days > 0) {
                // The order is "delete this", "delete this and later" and "delete all", matching
                // the indices onAlarmChosen switches on.
                String[] choices = {
                        "删除当前日程",
                        "删除当前和后续日程",
                        "删除所有日程" };
                view.showChoiceDialog("删除后日程信息将不能恢复。", "此日程为重复日程", choices, -1);
            } else {
                // On or before the start only "delete all" remains, so its index is 0.
                String[] choices = { "删除所有日程" };
                view.showChoiceDialog("删除后日程信息将不能恢复。", "此日程为重复日程", choices, -1);
            }
        }
    }

    @Override
    public void onRepeatEditResult() {
        loadSchedule();
    }

    @Override
    public void onEditClicked() {
        Intent editIntent = new Intent(context, ScheduleActivity.class);
        editIntent.putExtra("type", "schedule");
        editIntent.putExtra("id", schedule.getId());
        // Passes the occurrence time along with the id, so the editor works on the occurrence this
        // screen was opened for.
        editIntent.putExtra("REPEAT_START_TIME", repeatStartTime);
        view.openEditor(editIntent);
    }

    @Override
    public void onRepeatChosen(int type) {
        if (schedule.getRepeatType() != 0) {
            if (schedule.isCompleted()) {
                // For a completed series only index 0 exists, and toggling sets completed to
                // false; the per-date completion list is left as it was.
                if (type == 0) {
                    schedule.setCompleted(!schedule.isCompleted());
                    schedule.setSyncState("u");
                    scheduleStore.updateById(schedule);
                    scheduleUpdater.updateAlarmsAsync(schedule, context);
                    updateButtons();

                    if (NetworkUtils.isNetworkAvailable(context)
                            && AccountRepository.isLoggedIn(context)) {
                        List schedules = new ArrayList<>();
                        schedules.add(schedule);
                        new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                    }
                }
            } else {
                // Read before the switch, so case 0 and case 1 act on the occurrence's state as it
                // was when the dialog opened.
                boolean isFinished = schedule.isCompletedOn(new Date(repeatStartTime));
                if (DateUtils.daysBetweenDates(schedule.getStartTime(), new Date(repeatStartTime)) >= 0) {
                    switch (type) {
                        case 0:
                            if (isFinished) {
                                // Index 0 toggles completion for this occurrence's date only.
                                schedule.removeCompletedDate(new Date(repeatStartTime));
                            } else {
                                schedule.addCompletedDate(new Date(repeatStartTime));
                            }
                            break;
                        case 1:
                            if (isFinished) {
                                // Index 1 either clears every completion, flag and dates, or marks
                                // the whole series completed.
                                schedule.setCompleted(false);
                                schedule.clearCompletedDates();
                            } else {
                                schedule.setCompleted(true);
                            }
                            break;
                        // Any other index still saves the record and pushes it without changes.
                        default:
                            break;
                    }

                    schedule.setSyncState("u");
                    scheduleStore.updateById(schedule);
                    scheduleUpdater.updateAlarmsAsync(schedule, context);
                    updateButtons();

                    if (NetworkUtils.isNetworkAvailable(context)
                            && AccountRepository.isLoggedIn(context)) {
                        List schedules = new ArrayList<>();
                        schedules.add(schedule);
                        new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                    }
                } else {
                    // Before the start only "mark all" was offered at index 0; the series is not
                    // completed here, so the toggle sets it to true.
                    if (type == 0) {
                        schedule.setCompleted(!schedule.isCompleted());
                        schedule.setSyncState("u");
                        scheduleStore.updateById(schedule);
                        scheduleUpdater.updateAlarmsAsync(schedule, context);
                        updateButtons();

                        if (NetworkUtils.isNetworkAvailable(context)
                                && AccountRepository.isLoggedIn(context)) {
                            schedule.setSyncState("u");
                            List schedules = new ArrayList<>();
                            schedules.add(schedule);
                            new SyncManager<>(context).pushItems(schedules, "calrecord", "created");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScheduleEditResult() {
        // Returns the schedule's first occurrence time under RESULT_DATA_STARTTIME and closes the
        // screen.
        Intent data = new Intent();
        data.putExtra("RESULT_DATA_STARTTIME",
                ScheduleAlarmHelper.getFirstOccurrenceTime(schedule));
        view.setResultAndClose(Activity.RESULT_OK, data);
    }

    public void showCountdownStatus() {
        view.showCountdownStatus();
    }

    public void showDeleteRow() {
        view.showDeleteRow();
    }
}
