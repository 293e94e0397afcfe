/*
 * Drives the schedule screens the events tab opens: editor, repeat and reminder pickers, custom
 * repeat, preview, category, list and search. It checks what ScheduleRepository and
 * ScheduleAlarmHelper store. Screens are chained through Robolectric: next returns the activity a
 * screen started, and answer feeds a finished screen's result back to its caller, so each picker
 * is confirmed before answer is called. seedWeekly writes a schedule and its alarms the way the
 * editor saves them, and preview opens one occurrence, so later tests can start at the preview
 * without the editor. Dialog choices go through choose, which acts on the latest dialog.
 */
package com.rallevel.calendar.schedule;

import static com.rallevel.calendar.EventsTab.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.EventsTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleRepeatEdit;
import com.rallevel.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.RepeatCodec;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.ReminderTimeDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** The schedule jobs, from the screens MainTab opens. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    @ClassRule public static final StubServer server = new StubServer();

    /** Hands the result of `screen` back to the activity that started it. */
    static void answer(Activity caller, Activity screen) {
        // Gives the caller the screen's starting intent with its result code and data, as a return
        // from that screen would. The idle then runs whatever the caller posts while handling the
        // result.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addTimedWeeklyScheduleWithTwoRemindersFromEventsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllEdit edit = (AllEdit) EventsTab.open(R.id.add_schedule);
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("周会");

        edit.findViewById(R.id.repeat_layout).performClick();
        Activity repeat = next(edit);
        GridView grid = repeat.findViewById(R.id.gridview);
        // performItemClick takes view, position and id; position 2 of the repeat grid is the
        // weekly choice.
        grid.performItemClick(grid.getChildAt(2), 2, 2); // 每周
        repeat.findViewById(R.id.right_text).performClick();
        answer(edit, repeat);

        edit.findViewById(R.id.alarm_layout).performClick();
        Activity alarm = next(edit);
        grid = alarm.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(2), 2, 2); // 5分钟前
        // Both picks are kept, so reminders add up rather than replace one another.
        grid.performItemClick(grid.getChildAt(5), 5, 5); // 1小时前
        alarm.findViewById(R.id.right_text).performClick();
        answer(edit, alarm);
        // Only the leading two characters are compared; the rest of the summary is not checked.
        assertEquals("每周" , ((TextView) edit.findViewById(R.id.repeat_desc_text)).getText().toString().substring(0, 2));

        // Saving opens the preview, and its id extra is the key used to read the stored record
        // back.
        edit.findViewById(R.id.right_button).performClick();
        Activity preview = next(edit);
        assertTrue(preview instanceof SchedulePreviewActivity);
        Schedule stored = new ScheduleRepository(app).findById(preview.getIntent().getLongExtra("id", -1));
        assertEquals("周会", stored.getTitle());
        assertFalse(stored.isAllDay());
        // The weekly choice is stored as repeat type 7, the same value seedWeekly writes.
        assertEquals(7, stored.getRepeatType());
        // Alarms are stored as minutes before the start, in the order picked: 5, then 60.
        assertEquals(Arrays.asList(5, 60), stored.getExtension().getAlarms());
        // The helper holds one alarm row per reminder.
        assertEquals(2, new ScheduleAlarmHelper().getAlarmsByUuid(app, stored.getUuid()).size());
        // The preview shows it.
        assertEquals("周会", ((TextView) preview.findViewById(R.id.title_center_text)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.lay_type).findViewById(R.id.title_text)).getText().toString().startsWith("每周"));
        // The preview adds one child per reminder.
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.alarm_desc_layout)).getChildCount());
    }

    @Test
    public void customRepeatRoundTripsToTheEditorSummary() throws Exception {
        // The start-time extra makes the editor open at the current instant.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AllEdit.class).putExtra("starttime", System.currentTimeMillis());
        AllEdit edit = Robolectric.buildActivity(AllEdit.class, add).setup().get();
        edit.findViewById(R.id.repeat_layout).performClick();
        Activity repeat = next(edit);
        GridView grid = repeat.findViewById(R.id.gridview);
        // Item 8 is the custom choice. It starts the custom-repeat screen, and that screen at once
        // starts its type picker, hence the two next calls.
        grid.performItemClick(grid.getChildAt(8), 8, 8); // 自定义
        Activity custom = next(repeat);
        Activity type = next(custom);
        ListView types = type.findViewById(R.id.setup_list);
        // Item 8 of the type list is the Monday, Wednesday and Friday preset.
        types.performItemClick(types.getChildAt(8), 8, 8); // 周一、周三、周五
        answer(custom, type);
        custom.findViewById(R.id.title_right_button).performClick();
        // Results flow back one level at a time: type to custom, custom to repeat, then repeat to
        // editor, each after its screen is confirmed.
        answer(repeat, custom);
        String summary = ((TextView) repeat.findViewById(R.id.summary_text)).getText().toString();
        repeat.findViewById(R.id.right_text).performClick();
        answer(edit, repeat);
        // The summary built by the repeat screen must reach the editor unchanged.
        assertEquals(summary, ((TextView) edit.findViewById(R.id.repeat_desc_text)).getText().toString());
        assertTrue(summary, summary.contains("一") && summary.contains("三") && summary.contains("五"));
    }

    @Test
    public void weeklyRuleTurnedMonthlyAndAllDayReminderKeepTheirUnits() {
        RepeatRule weekly = new RepeatRule();
        // A fixed instant keeps the rule independent of the clock.
        weekly.setStartTime(new Date(1772412000000L));
        weekly.setDuration(3600);
        weekly.setRepeatType(7);
        weekly.setInterval(1);
        weekly.setWeekdays("MON");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatEdit.class)
                .putExtra("repeat", RepeatCodec.encode(weekly)).putExtra("alarms", new boolean[0]);
        ScheduleRepeatEdit custom = Robolectric.buildActivity(ScheduleRepeatEdit.class, open).setup().get();
        Intent type = shadowOf(custom).getNextStartedActivity();
        // The custom screen starts its type picker on creation; replying with selected 2 switches
        // the rule to monthly without building that picker.
        shadowOf(custom).receiveResult(type, Activity.RESULT_OK, new Intent().putExtra("selected", 2)); // 每月
        custom.findViewById(R.id.title_right_button).performClick();
        RepeatRule monthly = RepeatCodec.decode(shadowOf(custom).getResultIntent().getStringExtra("repeat"));
        // The monthly type is 31. The duration must survive the switch, while the weekday list
        // must be cleared (null or empty).
        assertEquals(31, monthly.getRepeatType());
        assertEquals(3600, monthly.getDuration());
        assertTrue(monthly.getWeekdays(), monthly.getWeekdays() == null || monthly.getWeekdays().isEmpty());

        Schedule allDay = new Schedule();
        allDay.setAllDay(true);
        allDay.setStartTime(new Date());
        allDay.setTimeZone(TimeZone.getDefault().getID());
        int[] picked = {-1};
        // 60 minutes is passed for an all-day schedule, which the dialog handles in whole days.
        ReminderTimeDialog dialog = new ReminderTimeDialog(custom, 60, allDay);
        dialog.setListener(minute -> picked[0] = minute);
        dialog.show();
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(0, picked[0]); // under a day is 0 days, not the hour count read as days
    }

    @Test
    public void aNinthCharacterOfACategoryNameIsCutAndTheCaretStaysAtTheEnd() {
        ScheduleCategoryActivity category = Robolectric.buildActivity(ScheduleCategoryActivity.class).setup().get();
        GridView grid = category.findViewById(R.id.gridview);
        // Clicks the last cell by position; the view is null and the id 10 is passed as written.
        grid.performItemClick(null, grid.getCount() - 1, 10); // 自定义
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edit);
        name.setText("12345678");
        name.setSelection(8);
        // append runs through the field's input filters, so a length limit applies to typed text.
        name.append("9"); // a ninth character typed at the end
        assertEquals("12345678", name.getText().toString());
        // After the cut, the caret must remain at the end of the kept eight characters.
        assertEquals(8, name.getSelectionStart());
    }

    @Test
    public void monthlyRepeatFromTheLastDayOfAMonth() {
        Calendar start = Calendar.getInstance();
        // Starts on the 31st, the last day of its month, so the last-day and fixed-date monthly
        // choices give different summaries.
        start.set(2027, Calendar.JANUARY, 31, 10, 0, 0);
        RepeatRule rule = new RepeatRule();
        rule.setStartTime(start.getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleRepeatActivity.class)
                .putExtra("repeat", RepeatCodec.encode(rule)).putExtra("allday", false);
        ScheduleRepeatActivity repeat = Robolectric.buildActivity(ScheduleRepeatActivity.class, intent).setup().get();
        GridView grid = repeat.findViewById(R.id.gridview);
        TextView summary = repeat.findViewById(R.id.summary_text);
        grid.performItemClick(null, 3, 3); // 每月
        // Index 1 of the monthly dialog's list.
        choose(1); // 每月最后一天重复
        assertEquals("每月最后一天重复", summary.getText().toString());

        grid.performItemClick(null, 8, 8); // 自定义, then cancelled
        Intent custom = shadowOf(repeat).getNextStartedActivity();
        // The repeat screen forwards its own allday extra; reading true here, the default, would
        // mean the extra was absent.
        assertFalse(custom.getBooleanExtra("allday", true));
        // A cancelled custom screen returns no data and must leave the last-day choice in place.
        shadowOf(repeat).receiveResult(custom, Activity.RESULT_CANCELED, null);
        assertEquals("每月最后一天重复", summary.getText().toString());

        grid.performItemClick(null, 1, 1); // 每天
        // After switching to daily and back, the monthly dialog opens on the fixed-date choice, so
        // confirming it gives the start's day, 31.
        grid.performItemClick(null, 3, 3); // 每月: the dialog opens on the fixed date
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("每月31日", summary.getText().toString());
    }

    /** A weekly timed schedule starting tomorrow at this whole hour, reminded 5 and 60 minutes before, as the editor saves it. */
    static Schedule seedWeekly(Context context, String title) {
        Calendar start = Calendar.getInstance();
        // Integer division by 3,600,000 ms cuts the time to the whole hour, and 86,400,000 ms adds
        // a day. For example, 10:47 today becomes 10:00 tomorrow (hours are cut in epoch time,
        // which matches local hours in whole-hour zones).
        start.setTimeInMillis(start.getTimeInMillis() / 3600000L * 3600000L + 86400000L);
        Schedule s = new Schedule();
        s.setTitle(title);
        s.setUuid(UUID.randomUUID().toString());
        s.setStartTime(start.getTime());
        s.setTimeZone(TimeZone.getDefault().getID());
        s.setCalendarType("S");
        s.setRepeatType(7);
        s.setInterval(1);
        // The rule repeats weekly on the start's own weekday, coded by
        // ScheduleAlarmHelper.weekdayCode.
        s.setWeekdays(ScheduleAlarmHelper.weekdayCode(start.get(Calendar.DAY_OF_WEEK)));
        s.setSyncState("n");
        List<Integer> alarms = new ArrayList<>(Arrays.asList(5, 60));
        s.getExtension().setAlarms(alarms);
        // insertSchedule returns the new row id, which is kept on the object for later lookups and
        // for preview intents.
        s.setId(new ScheduleRepository(context).insertSchedule(s));
        // Alarms are created once the schedule carries its id, and are found later through its
        // uuid.
        new ScheduleAlarmHelper().createAlarms(context, alarms, s);
        return s;
    }

    /** The preview of one occurrence, with the extras the calendar tab's day list gives (ScheduleNavigator). */
    static SchedulePreviewActivity preview(Schedule s, int weeksLater) {
        // Occurrence n lies n whole weeks after the start in milliseconds; both extras carry the
        // same instant.
        long occurrence = s.getStartTime().getTime() + weeksLater * 7 * 86400000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedulePreviewActivity.class)
                .putExtra("id", s.getId()).putExtra("REPEAT_START_TIME", occurrence).putExtra("EXTRA_CLICK_TIME", occurrence);
        return Robolectric.buildActivity(SchedulePreviewActivity.class, intent).setup().get();
    }

    /** Picks a choice of the open dialog and confirms it. */
    static void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // index is the position in the dialog's list. Confirming applies it, and the idle runs
        // what the click posts.
        ListView list = dialog.findViewById(R.id.dialog_list);
        list.performItemClick(null, index, index);
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editFromPreviewChangesTheTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Schedule s = seedWeekly(app, "周会");
        SchedulePreviewActivity preview = preview(s, 0);
        preview.findViewById(R.id.title_right_button2).performClick();
        // The second right title button opens the editor, which next returns.
        Activity edit = next(preview);
        assertEquals("周会", ((EditText) edit.findViewById(R.id.note_edit_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("周例会");
        // Saving from the edit path uses title_right_text, not the right_button used for a new
        // schedule.
        edit.findViewById(R.id.title_right_text).performClick();
        Schedule stored = new ScheduleRepository(app).findById(s.getId());
        assertEquals("周例会", stored.getTitle());
        assertEquals(7, stored.getRepeatType());
        // Editing only the title keeps exactly the two reminder rows, with none added.
        assertEquals(2, new ScheduleAlarmHelper().getAlarmsByUuid(app, s.getUuid()).size());
    }

    @Test
    public void markOneOccurrenceDone() {
        Application app = RuntimeEnvironment.getApplication();
        Schedule s = seedWeekly(app, "周会");
        // Opens the second occurrence, one week after the start.
        SchedulePreviewActivity preview = preview(s, 1);
        preview.findViewById(R.id.v_complete).performClick();
        choose(0); // 仅标记完成此条
        Schedule stored = new ScheduleRepository(app).findById(s.getId());
        assertTrue(stored.isCompletedOn(new Date(s.getStartTime().getTime() + 7 * 86400000L)));
        assertFalse(stored.isCompletedOn(s.getStartTime()));
        // Only that occurrence counts as done, not the first one or the whole series.
        assertFalse(stored.isCompleted());
    }

    @Test
    public void deleteOneOccurrenceThenTheSeries() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleRepository repository = new ScheduleRepository(app);
        Schedule s = seedWeekly(app, "周会");
        Date from = s.getStartTime();
        Date to = new Date(from.getTime() + 20 * 86400000L);
        // A 20-day range covers three weekly occurrences, at days 0, 7 and 14 after the start.
        assertEquals(3, repository.getSchedulesInRange(from, to).size());

        SchedulePreviewActivity preview = preview(s, 1);
        preview.findViewById(R.id.tv_delete).performClick();
        // Index 0 removes only the occurrence one week after the start, leaving two in range.
        choose(0); // 删除当前日程
        assertTrue(preview.isFinishing());
        assertEquals(2, repository.getSchedulesInRange(from, to).size());

        preview = preview(s, 2);
        preview.findViewById(R.id.tv_delete).performClick();
        // Removes the rest of the series along with its alarm rows.
        choose(2); // 删除所有日程
        assertTrue(repository.getSchedulesInRange(from, to).isEmpty());
        assertTrue(new ScheduleAlarmHelper().getAlarmsByUuid(app, s.getUuid()).isEmpty());
    }

    @Test
    public void listAllAndSearchByTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        seedWeekly(app, "周会");
        seedWeekly(app, "体检");
        Activity list = EventsTab.open(R.id.schedule_layout);
        assertTrue(list instanceof ScheduleList);
        String shown = texts(list.findViewById(R.id.recycler_view));
        // Up to 50 tries, 100 ms apart; texts idles the main looper on each try so finished loads
        // reach the list.
        for (int i = 0; i < 50 && !shown.contains("体检"); i++) { // the list loads on an AsyncTask
            Thread.sleep(100);
            shown = texts(list.findViewById(R.id.recycler_view));
        }
        assertTrue(shown, shown.contains("周会") && shown.contains("体检"));

        ScheduleSearchActivity search = Robolectric.buildActivity(ScheduleSearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.edit_text);
        // Search runs on each text change, without a submit step.
        text.setText("体");
        shown = texts(search.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("体检") && !shown.contains("周会"));
        text.setText("");
        // An empty query clears the results rather than listing everything.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        text.setText("没有的");
        // A query that matches nothing shows the empty-state layout.
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_schedule_layout).getVisibility());
    }

    /** The texts of the views shown under `root`, after a layout pass. */
    public static String texts(View root) {
        // Idles first so that posted adapter updates are applied.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 2000 px pass makes recycler views lay out and bind their rows; only rows
        // created by this pass are collected.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Texts are joined with '|' in depth-first order, and hidden views are included, unlike
        // CalendarViewTest.showsText.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
