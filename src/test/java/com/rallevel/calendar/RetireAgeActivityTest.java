/*
 * Drives the retirement calculator from the input screen to the result screen and reads the result
 * text. The helper result picks a birth date in the date dialog, checks the date label, taps
 * calculate, and builds RetireAgeResultActivity from the intent that the input screen started. One
 * test clicks nv_item_layout and picks the second entry of the original-age wheel before
 * calculating. The other keeps the defaults and checks a retirement date that has already passed.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rallevel.calendar.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Gender, birth date and the original age give the retirement age and date. */
@RunWith(RobolectricTestRunner.class)
public class RetireAgeActivityTest {

    /**
     * year - 1901 and month - 1 turn the date into wheel positions, so for 1980 and 7 the year
     * wheel gets item 79 and the month wheel item 6. Day item 0 gives the 1st, which the label
     * check below confirms as 01日.
     */
    private static Activity result(RetireAgeActivity input, int year, int month) {
        click(input.findViewById(R.id.date_bt));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1901);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(0);
        click(picker.findViewById(R.id.positive_button));
        assertEquals(String.format("%d年%02d月01日", year, month),
                ((TextView) input.findViewById(R.id.date_text)).getText().toString());
        click(input.findViewById(R.id.start_calculator));
        // Robolectric does not start the next activity itself, so it is built here from the intent
        // recorded on the input screen.
        return Robolectric.buildActivity(RetireAgeResultActivity.class,
                shadowOf(input).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void womanBornIn1980RetiresAt57AndEightMonths() {
        RetireAgeActivity input = Robolectric.buildActivity(RetireAgeActivity.class).setup().get();
        click(input.findViewById(R.id.nv_item_layout));
        click(input.findViewById(R.id.age_layout));
        // Item 1 of the age wheel is the entry for the original 55 years, as the assertion after
        // the confirm click shows.
        Dialog ages = ShadowDialog.getLatestDialog();
        ((WheelView) ages.findViewById(R.id.wheelview)).setCurrentItem(1);
        click(ages.findViewById(R.id.positive_button));
        assertEquals("原法定55周岁", text(input, R.id.age_text));

        Activity result = result(input, 1980, 7);
        // 55 plus the 2 years 8 months increment gives 57 years 8 months, and 1980-07-01 plus that
        // is 2038-03-01, which the date check below reads.
        assertEquals("57", text(result, R.id.retire_age_text));
        assertEquals("岁(延迟退休+2年8个月)", text(result, R.id.retire_age_text1));
        assertTrue(text(result, R.id.retire_date_text).startsWith("2038年03月01日"));
    }

    @Test
    public void manBornIn1960HasRetired() {
        RetireAgeActivity input = Robolectric.buildActivity(RetireAgeActivity.class).setup().get();
        Activity result = result(input, 1960, 3);
        // With no gender or age chosen the age is 60, and 1960-03-01 plus 60 years is 2020-03-01,
        // already past, so the tip shows and progress reads 100%.
        assertEquals("60", text(result, R.id.retire_age_text));
        assertTrue(text(result, R.id.retire_date_text).startsWith("2020年03月01日"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.retire_tip).getVisibility());
        assertEquals("100%", text(result, R.id.progress_text));
    }
}
