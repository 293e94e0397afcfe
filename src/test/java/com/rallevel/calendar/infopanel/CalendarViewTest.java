/*
 * Opens the main tab and reads the month grid's arrays (dayNumbers, inMonthFlags, dayLabels,
 * monthEvents) directly. It does so after jumping to a chosen month through the header's date
 * picker, or after saving a schedule through ScheduleRepository. Tests run on a tall 360 by 2400
 * dp screen. Work posted to the main looper is run by idling it, and the schedule mark, which
 * arrives later, is polled.
 */
package com.rallevel.calendar.infopanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.picker.LunarDatePickerDialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The calendar tab's month grid: its day labels, and a saved schedule's mark and card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CalendarViewTest {
    @ClassRule public static final StubServer server = new StubServer();

    private static CalendarView grid(Activity main) {
        // The pager is looked up by the numeric id 12, and its current page is the grid the tests
        // read.
        return ((CalendarPager) main.findViewById(12)).getCurrentView();
    }

    private static String label(CalendarView grid, int day) {
        // Only in-month cells are matched, because numbers of neighbouring-month days shown in the
        // grid can repeat. The method returns null when the day is absent.
        for (int i = 0; i < grid.dayNumbers.length; i++) {
            if (grid.inMonthFlags[i] && grid.dayNumbers[i].equals(String.valueOf(day))) return grid.dayLabels[i];
        }
        return null;
    }

    /**
     * Depth-first search for a shown TextView containing the text; views that are not shown, or
     * that sit under a hidden parent, are skipped through isShown.
     */
    static boolean showsText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void monthPickedInTheHeaderLabelsFestivalAndSolarTerm() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.weeks).getVisibility()); // the grid draws its own weekday row
        main.findViewById(R.id.top_month_text).performClick();
        LunarDatePickerDialog picker = (LunarDatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is Calendar's 0-based constant, as the picker takes it.
        picker.setDate(2024, Calendar.SEPTEMBER, 1);
        picker.findViewById(R.id.positive_button).performClick();
        // Runs posted work for one simulated second so the grid is rebuilt for the picked month.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CalendarView grid = grid(main);
        assertEquals("中秋节", label(grid, 17));
        assertEquals("秋分", label(grid, 22));
        // A day with no festival or term is labelled with its lunar day name.
        assertEquals("十七", label(grid, 19));
    }

    @Test
    public void savedScheduleMarksItsDayAndShowsInTheDaysCard() throws Exception {
        Calendar today = Calendar.getInstance();
        Schedule schedule = new Schedule();
        schedule.setTitle("项目评审");
        schedule.setUuid("uuid-review");
        schedule.setStartTime(today.getTime());
        schedule.setDuration(3600);
        // Stored before the activity is built so the first load finds it; it lasts one hour from
        // now.
        new ScheduleRepository(RuntimeEnvironment.getApplication()).insertSchedule(schedule);

        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The day's card list must show the schedule's title.
        assertTrue(showsText(main.findViewById(R.id.recycler_view), "项目评审"));

        // In the full-month view the day's cell lists its schedules.
        main.findViewById(R.id.change_month_style).performClick();
        List<BaseInfo> marks = null;
        // Tries up to 50 times, 100 ms apart, draining the main looper each time, because the
        // month's events are filled in later; marks stays null until then.
        for (int i = 0; i < 50 && marks == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // monthEvents is indexed directly by the day of the month.
            marks = grid(main).monthEvents[today.get(Calendar.DAY_OF_MONTH)];
            if (marks == null) Thread.sleep(100);
        }
        assertEquals("项目评审", marks.get(0).getName());
    }
}
