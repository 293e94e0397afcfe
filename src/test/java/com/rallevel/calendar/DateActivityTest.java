/*
 * Opens each of the four date tools of DateActivity as the tools tab does and drives them through
 * their pickers, inputs and popups. Each test finds its page by the title string, sets the picker
 * wheels by index and compares the result texts with dates worked out by hand.
 */
package com.rallevel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallevel.calendar.fragment.DateViewPagerFragment;
import com.rallevel.calendar.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The four date tools, each opened as the tools tab opens it (DateActivity with "position"). */
@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

    /**
     * Kept so a test can change the configuration or close the activity after opening it.
     */
    private ActivityController<DateActivity> controller;

    private View open(int position, int titleRes) {
        controller = Robolectric.buildActivity(DateActivity.class,
                new Intent().putExtra("position", position)).setup();
        // Running posted main-thread work lets the pager's pages exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        DateActivity activity = controller.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is taken to be a date page; the page whose type equals the title
            // string is returned, and no match fails the test.
            if (((DateViewPagerFragment) f).getDateType().equals(activity.getString(titleRes))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + activity.getString(titleRes));
    }

    /** Clicks a row, sets the wheels of the picker it opens (null leaves a wheel) and confirms. */
    static Dialog pick(View row, Integer... wheels) {
        click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Wheels are set in this order, and a year wheel index counts from 1901, so 2024 - 1901
        // selects 2024; month and day indexes start at 0.
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) ((WheelView) dialog.findViewById(ids[i])).setCurrentItem(wheels[i]);
        }
        click(dialog.findViewById(R.id.positive_button));
        return dialog;
    }

    /** ButterKnife's click listeners take one click until the main looper runs again. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void intervalBetweenTwoPickedTimes() {
        View page = open(1, R.string.unit_date_title_1);
        // The begin time is 2024-01-01 08:00 and the end time 2024-03-01 08:00, 31 + 29 = 60 days
        // apart.
        pick(page.findViewById(R.id.linearLayout_beginTime), 2024 - 1901, 0, 0, 8, 0);
        pick(page.findViewById(R.id.linear_end_time), 2024 - 1901, 2, 0, 8, 0);
        // 60 days are 8 weeks and 4 days, and 60 × 24 gives 1440 hours.
        assertEquals("60天", text(page, R.id.date_tv_day));
        assertEquals("0年2个月0天", text(page, R.id.date_tv_day1));
        assertEquals("8周4天", text(page, R.id.date_tv_week));
        assertEquals("1440小时", text(page, R.id.date_tv_hour));
        // Turned to landscape, the page stays; counting the end day too.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Counting the end day moves the end one day later, so 60 becomes 61.
        click(page.findViewById(R.id.contain_switch));
        assertEquals("61天", text(page, R.id.date_tv_day));
    }

    @Test
    public void solarAndLunarConvert() {
        View page = open(3, R.string.unit_date_title_2);
        // A solar date shows its lunar day.
        pick(page.findViewById(R.id.linearLayout_beginTime), 2024 - 1901, 1, 9);
        assertEquals("公历 2024年02月10日", text(page, R.id.date_tv_beginTime));
        assertTrue(text(page, R.id.date_tv_endTime), text(page, R.id.date_tv_endTime).contains("正月初一"));
        // A lunar date (the picker switched to lunar) shows its solar day: 腊月三十 of 2023, a year with 闰二月.
        click(page.findViewById(R.id.linearLayout_beginTime));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.lunar_select_layout));
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(2023 - 1901);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(11);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(29);
        click(dialog.findViewById(R.id.positive_button));
        assertEquals("公历 2024年02月09日", text(page, R.id.date_tv_endTime));
    }

    @Test
    public void dateMovedByDaysOrHoursAndEmptyInputRefused() {
        View page = open(2, R.string.unit_date_title_3);
        // The begin time is 2024-02-28 10:00.
        pick(page.findViewById(R.id.linearLayout_beginTime), 2024 - 1901, 1, 27, 10, 0);
        EditText input = page.findViewById(R.id.date_et_input);
        input.setText("2");
        click(page.findViewById(R.id.btn_calculation_result));
        // 2024 is a leap year, so 2 days after 28 February run through 29 February to Friday 1
        // March.
        assertEquals("2024年03月01日  星期五  10:00", text(page, R.id.tv_show_calculation_result));
        // In hours, chosen from the unit popup.
        click(page.findViewById(R.id.date_tv_choose_type));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_hour));
        // The hours are counted from the begin time, not from the last result: 10:00 on the 28th
        // minus 25 hours is 09:00 on Tuesday the 27th.
        input.setText("-25");
        click(page.findViewById(R.id.btn_calculation_result));
        assertEquals("2024年02月27日  星期二  09:00", text(page, R.id.tv_show_calculation_result));
        input.setText("");
        click(page.findViewById(R.id.btn_calculation_result));
        // Empty input shows a toast and leaves the last result as it was.
        assertEquals(page.getContext().getString(R.string.unit_date_title_4_5), ShadowToast.getTextOfLatestToast());
        assertEquals("2024年02月27日  星期二  09:00", text(page, R.id.tv_show_calculation_result));
    }

    @Test
    public void worldClockShowsTheChosenCitysTime() throws Exception {
        View page = open(0, R.string.unit_date_title_4);
        click(page.findViewById(R.id.linearLayout_country));
        // The city is chosen in a separate search activity, built here from the intent the page
        // started and then answered through receiveResult.
        Intent search = shadowOf(controller.get()).getNextStartedActivity();
        UniversalSearchActivity chooser = Robolectric.buildActivity(UniversalSearchActivity.class, search).setup().get();
        ((EditText) chooser.findViewById(R.id.search_edit)).setText("东京");
        android.widget.ListView list = chooser.findViewById(R.id.search_list);
        list.performItemClick(null, 0, 0);
        assertEquals(UniversalSearchActivity.RESULT_CITY, shadowOf(chooser).getResultCode());
        shadowOf(controller.get()).receiveResult(search, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals("东京", text(page, R.id.tv_other_country));
        String shown = "";
        // The time text is filled later, so the loop polls up to 50 times, 100 ms apart, before
        // giving up.
        for (int i = 0; i < 50 && shown.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = text(page, R.id.date_tv_standardTime);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // The shown text is read as Tokyo time and must lie within 5 seconds of now.
        assertTrue(shown, Math.abs(format.parse(shown).getTime() - System.currentTimeMillis()) < 5000);
        controller.pause().stop().destroy();
    }
}
