/*
 * Checks that the holiday screen's title strip and its ViewPager stay in step in both directions,
 * with the stub server held for the whole class. The test builds the activity and collects the
 * title text views by walking the indicator's view tree. It clicks the second title and expects
 * the pager on page 1, with that title in the skin's main colour. It then moves the pager to page
 * 2 and, once the main looper has run, expects the colour to have moved with it.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The title strip of the holiday pages and its ViewPager move together. */
@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Depth-first walk that adds every view whose id is R.id.title, in child order, so list index
     * 1 is the second title in the strip.
     */
    private static void titles(View view, List<TextView> out) {
        if (view.getId() == R.id.title) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) titles(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aTitleMovesThePagerAndThePagerMovesTheMark() {
        HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        List<TextView> titles = new ArrayList<>();
        titles(activity.findViewById(R.id.magic_indicator_title), titles);
        assertEquals(3, titles.size());
        int selected = SkinManager.getInstance().getSkinColor("main_color", R.color.main_color);

        // The click goes to the nearest CommonPagerTitleView ancestor of the text view, not to the
        // text view found by id.
        View title = titles.get(1);
        while (!(title instanceof CommonPagerTitleView)) title = (View) title.getParent();
        click(title);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, titles.get(1).getCurrentTextColor());

        pager.setCurrentItem(2);
        // The colour change after setCurrentItem is only visible once the queued main-thread work
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(selected, titles.get(2).getCurrentTextColor());
        assertNotEquals(selected, titles.get(1).getCurrentTextColor());
    }
}
