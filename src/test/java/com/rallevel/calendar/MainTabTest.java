/*
 * Exercises the main tab screen with the class-wide stub server: tab switching, handling of the
 * restore intent, and the first location lookup. The tab test clicks five tab views in a fixed
 * order. After each click it checks that exactly one fragment in the support fragment manager is
 * not hidden and that it has the expected class. The restore test inserts a schedule between a
 * backups intent and a plain one, and checks that its sync state is unchanged. The weather test
 * focuses the window and polls the stored city list.
 */
package com.rallevel.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.rallevel.calendar.fragment.CalendarFragment;
import com.rallevel.calendar.fragment.CalendarToolsFragment;
import com.rallevel.calendar.fragment.EventsFragment;
import com.rallevel.calendar.fragment.SettingFragment;
import com.rallevel.calendar.huangli.HuangLiDetail;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.weather.entities.WeatherStore;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** The five tabs of the main screen, each showing its fragment alone. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void tappingTabsSwitchesFragments() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        // Tab ids and the classes in shown pair by index; the last tap goes back to the calendar
        // tab.
        int[] tabs = {R.id.goto_two_layuot, R.id.goto_three, R.id.tab_tools_layout, R.id.goto_four_layout, R.id.goto_one_layuot};
        Class<?>[] shown = {HuangLiDetail.class, EventsFragment.class, CalendarToolsFragment.class,
                SettingFragment.class, CalendarFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Taps closer than 200 ms (by the wall clock) count as one.
            Thread.sleep(250);
            main.findViewById(tabs[i]).performClick();
            Fragment visible = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    // A second non-hidden fragment fails here, so the loop proves that only one is
                    // shown; a null visible after the loop fails at getClass().
                    assertEquals(null, visible);
                    visible = f;
                }
            }
            assertEquals(shown[i], visible.getClass());
        }
    }

    @Test
    public void restoreResyncRunsOnlyForTheIntentThatAsksForIt() {
        ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class).setup();
        // The backups intent is handled before the schedule row exists, so only the plain intent
        // below can touch that row.
        main.newIntent(new Intent().putExtra("backups", true));
        ScheduleRepository repository = new ScheduleRepository(main.get());
        Schedule later = new Schedule();
        later.setTitle("复诊");
        later.setUuid("later");
        later.setStartTime(new Date());
        later.setCalendarType("S");
        // Sync state "n" is the value that must survive the plain intent that follows.
        later.setSyncState("n");
        long id = repository.insertSchedule(later);
        main.newIntent(new Intent());
        assertEquals("n", repository.findById(id).getSyncState());
    }

    /** A failed location fix with no located city stored asks for no weather and stores no nameless city. */
    @Test
    public void failedFixWithoutAStoredCityStoresNoCity() throws Exception {
        // Puts the preferences in the state that agreeing leaves them in; StartActivityTest checks
        // that agreeing sets this flag to false.
        new CalendarPreferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class).setup();
        main.windowFocusChanged(true);
        // Polls up to 50 times, 100 ms apart (about 5 s), and stops early only if a city appears,
        // which would fail the assertion below, so a passing run always waits the full time.
        for (int i = 0; i < 50 && WeatherStore.getAllCities(main.get()).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(0, WeatherStore.getAllCities(main.get()).size());
    }
}
