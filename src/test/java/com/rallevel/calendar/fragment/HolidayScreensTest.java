/*
 * Opens the holidays screen from the events tab and checks its three pages. The first lists the
 * upcoming festivals, the second the 24 solar terms with the next one marked, and the third
 * statutory holidays that load in the background and show their make-up workday text. A second
 * test opens a festival's detail page from the list and pages it forward. page() finds each page's
 * fragment through the support fragment manager, and the tests read the fragments' fields
 * directly.
 */
package com.rallevel.calendar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.EventsTab;
import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.config.Schedule2;
import com.rallevel.calendar.config.StatusInfo;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.utils.DateUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** From the events tab: the holidays screen's three pages, and a festival's detail page paging on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HolidayScreensTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Returns the first attached fragment of the given type, or null when none is attached yet;
     * the isInstance test makes the cast hold.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    @Test
    public void holidaysScreenListsFestivalsSolarTermsAndStatutoryHolidays() throws Exception {
        Activity screen = EventsTab.open(R.id.holiday_solarterm_layout);
        // The festivals of the coming year, from today on.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        Calendar midAutumn = null;
        for (StatusInfo festival : page(screen, PublicHolidayFragment.class).holidays) {
            // Takes only entries with count 1 named 中秋节, and a later match replaces an earlier
            // one. The festival's date is stored in its url as yyyy-MM-dd.
            if (festival.getCount() == 1 && festival.getName().equals("中秋节")) {
                midAutumn = Calendar.getInstance();
                midAutumn.setTime(ymd.parse(festival.getUrl()));
            }
        }
        // The Mid-Autumn date must fall between today and 365 days ahead, which shows the list
        // starts today and spans about a year.
        int days = DateUtils.daysBetween(Calendar.getInstance(), midAutumn);
        assertTrue(days >= 0 && days < 366);

        SolarTermFragment terms = page(screen, SolarTermFragment.class);
        assertEquals(24, terms.terms.size());
        Schedule2 next = null;
        for (Schedule2 term : terms.terms) {
            // next becomes the first term not before today. isDone must be true for that one term
            // and false for every other: with terms on days -3, 5 and 20 from today, only the
            // day-5 term is done.
            if (next == null && DateUtils.daysBetween(Calendar.getInstance(), term.getTime()) >= 0) next = term;
            assertEquals(term == next, term.isDone());
        }

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Holiday springFestival = null;
        // HolidayListFragment.holidays is a static list filled off the main thread, so this polls
        // up to 50 times, about five seconds, idling the looper between checks.
        for (int i = 0; i < 50 && springFestival == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Holiday h : HolidayListFragment.holidays) {
                if (h.getName().equals("春节")) springFestival = h;
            }
            if (springFestival == null) Thread.sleep(100);
        }
        assertEquals("8", springFestival.getDays());
        assertFalse(springFestival.getExchange().isEmpty());
        RecyclerView list = page(screen, HolidayListFragment.class).recyclerView;
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        // Only rows currently laid out are children of the RecyclerView, so the exchange text must
        // be visible among them; the tall screen qualifier on the class leaves room for more rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView exchange = list.getChildAt(i).findViewById(R.id.tiaoxiu_des);
            shown |= exchange.isShown() && exchange.getText().toString().equals(springFestival.getExchange());
        }
        assertTrue(shown);
    }

    @Test
    public void festivalDetailPagesToTheNextFestival() {
        Activity screen = EventsTab.open(R.id.holiday_solarterm_layout);
        RecyclerView list = page(screen, PublicHolidayFragment.class).recyclerView;
        // Clicks the second laid-out row. The detail page is built from the very intent the list
        // started, so its name must match that intent's name extra.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(HolidayDetailActivity.class, detail).setup().get();
        TextView name = page.findViewById(R.id.curr_name);
        assertEquals(detail.getStringExtra("name"), name.getText().toString());
        String next = ((TextView) page.findViewById(R.id.next_text)).getText().toString();
        assertFalse(next.isEmpty());
        // The right button moves the page to the following festival, whose name next_text showed
        // beforehand.
        page.findViewById(R.id.right_bt).performClick();
        assertEquals(next, name.getText().toString());
    }
}
