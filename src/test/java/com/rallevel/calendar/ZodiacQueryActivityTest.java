/*
 * Checks the Chinese zodiac lookup in both directions and its lower year limit. A year typed into
 * the query field gives its animal and an age that counts the birth year as 1. Turning the animal
 * wheel fills rows of birth years 12 apart, each with its age. A year before 1900 is refused with
 * a toast, and the result area stays gone.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.calendar.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The Chinese zodiac of a birth year, and the birth years of an animal on the wheel. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacQueryActivityTest {

    private static String text(ZodiacQueryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void animalOfAYearAndYearsOfAnAnimal() {
        ZodiacQueryActivity activity = Robolectric.buildActivity(ZodiacQueryActivity.class).setup().get();
        int now = Calendar.getInstance().get(Calendar.YEAR);
        ((EditText) activity.findViewById(R.id.edit_query)).setText("1990");
        click(activity.findViewById(R.id.quert_bt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quert_result_layout).getVisibility());
        assertEquals("马", text(activity, R.id.zodica_text));
        // Age counts the birth year as year 1, so ten years after 1990 the label reads 11 岁.
        assertEquals("1990年出生        今年" + (now - 1990 + 1) + "岁", text(activity, R.id.date_age_text));
        // The wheel on the dragon: its latest year not after this one, then every 12 years back.
        ((WheelView) activity.findViewById(R.id.wheel_view)).setCurrentItem(4);
        // The inner % is negative for years before 2024, so adding 12 and taking % 12 again brings
        // the offset into 0..11 before it is subtracted. For now = 2023, (-1 % 12 + 12) % 12 = 11,
        // giving 2012.
        int dragon = now - ((now - 2024) % 12 + 12) % 12;
        assertEquals("• 出生于" + dragon, text(activity, R.id.birthday_date_text));
        // The row with suffix 7 is seven steps of 12 years back, 84 years before the first row.
        assertEquals("• 出生于" + (dragon - 84), text(activity, R.id.birthday_date_text7));
        // Its age is also inclusive: now - (dragon - 84) + 1 = now - dragon + 85.
        assertEquals((now - dragon + 85) + "岁", text(activity, R.id.birthday_age_text7));
    }

    @Test
    public void aYearBefore1900IsRefused() {
        ZodiacQueryActivity activity = Robolectric.buildActivity(ZodiacQueryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_query)).setText("1899");
        click(activity.findViewById(R.id.quert_bt));
        // 1899 is refused with a toast, and the result layout stays GONE.
        assertEquals("查询年份要大于1900", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.quert_result_layout).getVisibility());
    }
}
