/*
 * Checks the constellation lookup by birth date, both solar and lunar, and the pages reached from
 * its result. picker opens the date dialog from the query field and sets its three wheels. sign
 * confirms the dialog, runs the query and returns the sign text. The first test goes through a
 * solar date, a lunar date, the detail page and the scrolling sign picker. The second checks that
 * a lunar date with the year ignored is refused and that the earlier date stays in use.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The constellation of a birth date, solar or lunar, and its detail page. */
@RunWith(RobolectricTestRunner.class)
public class XzQueryActivityTest {

    /**
     * Year is shifted by 1901 and day by 1, but month is used as the wheel position unshifted, so
     * callers pass month as a wheel index.
     */
    private static Dialog picker(XzQueryActivity activity, int year, int month, int day) {
        click(activity.findViewById(R.id.edit_query));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1901);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
        return dialog;
    }

    private static String sign(XzQueryActivity activity, Dialog dialog) {
        click(dialog.findViewById(R.id.positive_button));
        click(activity.findViewById(R.id.quert_bt));
        return ((TextView) activity.findViewById(R.id.xz_text)).getText().toString();
    }

    @Test
    public void signOfASolarOrLunarBirthDate() {
        XzQueryActivity activity = Robolectric.buildActivity(XzQueryActivity.class).setup().get();
        assertTrue(sign(activity, picker(activity, 1990, 7, 15)).contains("狮子"));
        // Lunar 1990, ninth month, first day is October 19th.
        Dialog lunar = picker(activity, 1990, 7, 15);
        // After switching to lunar the three wheels are set again, so the earlier solar positions
        // play no part in this result.
        click(lunar.findViewById(R.id.lunar_select_layout));
        ((WheelView) lunar.findViewById(R.id.year)).setCurrentItem(1990 - 1901);
        ((WheelView) lunar.findViewById(R.id.month)).setCurrentItem(8);
        ((WheelView) lunar.findViewById(R.id.day)).setCurrentItem(0);
        // Month item 8 and day item 0 give the ninth month's first day named in the comment above.
        assertTrue(sign(activity, lunar).contains("天秤"));
        // The date line ends with the sign's element group, and 天秤 belongs to the air group (风象).
        assertTrue(((TextView) activity.findViewById(R.id.date_xz_text)).getText().toString().endsWith("风象星座"));

        click(activity.findViewById(R.id.more_text));
        // The detail page is built from the intent recorded by the more_text click, and must show
        // the same sign and its element.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        XzQueryDetailActivity page = Robolectric.buildActivity(XzQueryDetailActivity.class, detail).setup().get();
        assertEquals("天秤", ((TextView) page.findViewById(R.id.xz_text)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.sixiang)).getText().toString().contains("风"));

        // Tapping the next sign on the picker (Libra in the middle row) selects Scorpio.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one second of idling above runs delayed main-looper work before the picker's rows
        // are read.
        RecyclerView picker = activity.findViewById(R.id.scroll_picker);
        // Child 2 is the visible row after the middle one; the two seconds of idling let the
        // selection settle before desc_text is read.
        click(picker.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) activity.findViewById(R.id.desc_text)).getText().toString().startsWith("• 星座特点：神秘"));
    }

    @Test
    public void aLunarDateWithoutYearIsRefused() {
        XzQueryActivity activity = Robolectric.buildActivity(XzQueryActivity.class).setup().get();
        assertTrue(sign(activity, picker(activity, 1990, 7, 15)).contains("狮子"));
        String before = ((TextView) activity.findViewById(R.id.edit_query)).getText().toString();
        // Month item 8 and day item 0 are set here, but the date is never used because the lunar
        // choice without a year is refused.
        Dialog dialog = picker(activity, 1990, 8, 1);
        click(dialog.findViewById(R.id.lunar_select_layout));
        // year_select_layout marks the year as ignored, which lunar mode refuses with the toast
        // checked below.
        click(dialog.findViewById(R.id.year_select_layout));
        click(dialog.findViewById(R.id.positive_button));
        assertEquals("农历不能忽略年份", ShadowToast.getTextOfLatestToast());
        // The refused date must leave the query field's text as it was before the dialog opened.
        assertEquals(before, ((TextView) activity.findViewById(R.id.edit_query)).getText().toString());
        // the query still reads the date shown, not the refused one
        click(activity.findViewById(R.id.quert_bt));
        assertTrue(((TextView) activity.findViewById(R.id.xz_text)).getText().toString().contains("狮子"));
    }
}
