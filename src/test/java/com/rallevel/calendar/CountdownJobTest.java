/*
 * Drives the countdown flow end to end: it seeds one countdown, adds a second through the editor
 * with a picked date, pins it, then checks the detail screen, the stored rows, the pinned id and
 * the list order, and finally deletes the pinned one. The test works on the real schedule store,
 * so the counts it checks depend on the clearing done first.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.EventsTab.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.picker.DatePickerDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Countdowns (倒数日), from the events tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CountdownJobTest {
    /**
     * As a class rule the server is started once for every test in this class.
     */
    @ClassRule public static final StubServer server = new StubServer();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addPinAndDeleteACountdown() {
        // Storage permissions are granted up front so the screens do not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());
        // Clearing all visible schedules makes the counts below start from zero.
        for (Schedule s : dao.getVisibleSchedules()) dao.deleteById(s.getId());
        Schedule sooner = new Schedule();
        sooner.setUuid("sooner");
        sooner.setTitle("周末");
        sooner.setCalendarType("S");
        // The seeded countdown is 5 days away, sooner than the one added later, so only the pin
        // can put the new one first.
        Calendar in5 = Calendar.getInstance();
        in5.add(Calendar.DAY_OF_MONTH, 5);
        sooner.setStartTime(in5.getTime());
        dao.addSchedule(sooner);

        Activity list = EventsTab.open(R.id.count_down_layout);
        list.findViewById(R.id.add_bt).performClick();
        Activity editor = next(list);
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText("考试");
        editor.findViewById(R.id.start_time_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar in20 = Calendar.getInstance();
        in20.add(Calendar.DAY_OF_MONTH, 20);
        // The picker is set to the date 20 days from now, which the detail screen is expected to
        // show as 20 days left.
        picker.setDate(in20.get(Calendar.YEAR), in20.get(Calendar.MONTH), in20.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.positive_button).performClick();
        // This switch pins the new countdown; its id is then read back from CalendarPreferences.
        editor.findViewById(R.id.top_switch_icon).performClick();
        editor.findViewById(R.id.right_button).performClick();

        Activity detail = next(editor);
        assertEquals("余", text(detail, R.id.has_text));
        assertEquals("20", text(detail, R.id.left_days));
        assertEquals("天", text(detail, R.id.day_text));
        List<Schedule> saved = dao.getVisibleSchedules();
        // The seeded countdown and the new one make two rows.
        assertEquals(2, saved.size());
        long examId = new CalendarPreferences(list).getCountdownToTopId();

        ListView rows = list.findViewById(R.id.list);
        // The list reloads on its own; the loop waits at most 100 rounds, letting the main looper
        // run, until both rows are in and the pinned one is first.
        for (int i = 0; i < 100 && (rows.getAdapter().getCount() < 2
                || ((Schedule) rows.getAdapter().getItem(0)).getId() != examId); i++) {
            EventsTab.sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row view is built straight from the adapter, which combines "余", the days and "天"
        // into one text.
        TextView first = rows.getAdapter().getView(0, null, rows).findViewById(R.id.left_days);
        assertEquals("余20天", first.getText().toString());

        detail.findViewById(R.id.delete_layout).performClick();
        // Deleting asks for confirmation; after it the detail screen finishes, one countdown is
        // left and the pinned id falls back to -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(1, dao.getVisibleSchedules().size());
        assertEquals(-1, new CalendarPreferences(list).getCountdownToTopId());
    }
}
