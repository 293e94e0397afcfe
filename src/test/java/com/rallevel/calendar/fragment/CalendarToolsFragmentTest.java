package com.rallevel.calendar.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rallevel.calendar.ClockActivity;
import com.rallevel.calendar.DateActivity;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.RetireAgeActivity;
import com.rallevel.calendar.WoodenFishActivity;
import com.rallevel.calendar.XzQueryActivity;
import com.rallevel.calendar.ZodiacQueryActivity;
import com.rallevel.calendar.income.IncomeClockActivity;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tools tab of the main screen opens each tool. */
@RunWith(RobolectricTestRunner.class)
public class CalendarToolsFragmentTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void eachEntryOpensItsTool() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.tab_tools_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object[][] entries = {
                {R.id.world_time_layout, DateActivity.class, 0},
                {R.id.date_interva_layout, DateActivity.class, 1},
                {R.id.date_calculation_layout, DateActivity.class, 2},
                {R.id.lunar_conversion_layout, DateActivity.class, 3},
                {R.id.clock_layout, ClockActivity.class, -1},
                {R.id.zodiac_query_layout, ZodiacQueryActivity.class, -1},
                {R.id.xz_query_layout, XzQueryActivity.class, -1},
                {R.id.age_layout, RetireAgeActivity.class, -1},
                {R.id.income_clock_layout, IncomeClockActivity.class, -1},
                {R.id.wooden_fish_layout, WoodenFishActivity.class, -1},
        };
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            // ButterKnife takes the next click once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            assertEquals(entry[2], started.getIntExtra("position", -1));
        }
    }
}
