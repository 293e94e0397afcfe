/*
 * Exercises the income clock from end to end. The settings screen checks and stores pay, start
 * time and working week through IncomePrefs, and the clock screens read those preferences to show
 * earnings and time left. The settings test drives pickers and popups in the order the screen
 * opens them, finding each through ShadowDialog or the latest popup window. The two clock tests
 * write IncomePrefs directly and must do so before the activity is built. Both depend on the
 * current time: one bounds the shown amount between readings taken before and after, the other
 * shifts the default time zone.
 */
package com.rallevel.calendar.income;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The income clock: pay entered on the settings screen, earnings counted per working second. */
@RunWith(RobolectricTestRunner.class)
public class IncomeClockActivityTest {

    /**
     * Opens the start-time wheel dialog and sets hour and minute by item index, where the index
     * equals the value. It then confirms and returns the latest toast's text, which carries the
     * rejection message when the time is refused.
     */
    private static String startAt(IncomeSettingActivity settings, int hour, int minute) {
        click(settings.findViewById(R.id.work_start_time_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(minute);
        click(picker.findViewById(R.id.positive_button));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payAndWorkingWeekAreSetAndAnEmptyPayRefused() {
        IncomeClockActivity clock = Robolectric.buildActivity(IncomeClockActivity.class).setup().get();
        click(clock.findViewById(R.id.setting_bt));
        IncomeSettingActivity settings = Robolectric.buildActivity(IncomeSettingActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        // Saving without a monthly pay must show the prompt and keep the screen open.
        click(settings.findViewById(R.id.save_bt));
        assertEquals("请先输入月薪", ShadowToast.getTextOfLatestToast());
        assertTrue(!settings.isFinishing());

        click(settings.findViewById(R.id.monthly_pay_layout));
        View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Types 8000 on the popup keypad, one digit per key.
        for (int key : new int[]{R.id.num_8, R.id.num_0, R.id.num_0, R.id.num_0}) click(keypad.findViewById(key));
        click(keypad.findViewById(R.id.ok_bt));
        // Work cannot start after the lunch break starts (12:00).
        assertEquals("上班时间不能在午休开始时间后面", startAt(settings, 13, 0));
        // 08:30 lies before the 12:00 lunch start, so it is accepted and no refusal is shown.
        startAt(settings, 8, 30);
        assertEquals("08:30", ((TextView) settings.findViewById(R.id.work_start_time_text)).getText().toString());
        // A custom working week: Monday and Wednesday.
        click(settings.findViewById(R.id.working_system_layout));
        // The fourth item of the working-system popup leads to a second popup with weekday
        // toggles, which is then fetched again as the latest window.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_layout4));
        View week = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(week.findViewById(R.id.mon_text));
        click(week.findViewById(R.id.wed_text));
        click(week.findViewById(R.id.ok_bt));
        assertEquals("每周一, 周三", ((TextView) settings.findViewById(R.id.working_system_text)).getText().toString());
        click(settings.findViewById(R.id.save_bt));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        IncomePrefs prefs = new IncomePrefs(settings);
        assertEquals("8000", prefs.getMonthlyPay());
        // Custom days are stored as day names, each followed by a comma, the last one included.
        assertEquals("周一,周三,", prefs.getWorkingCustomDay());
        // Start time is stored in seconds from midnight: 8 * 3600 + 30 * 60 = 30600.
        assertEquals(8 * 3600 + 30 * 60, prefs.getWorkStartTime());
    }

    @Test
    public void todayEarnsThePayOfEachWorkedSecond() throws Exception {
        // Every day a workday from 00:00 to 23:59, and a day's pay of 86340: one per second.
        Calendar now = Calendar.getInstance();
        IncomePrefs prefs = new IncomePrefs(RuntimeEnvironment.getApplication());
        // Multiplying by the days in the current month makes the daily share exactly 86340, which
        // equals 23 * 3600 + 59 * 60, the working seconds from 00:00 to 23:59.
        prefs.setMonthlyPay(String.valueOf(86340 * now.getActualMaximum(Calendar.DAY_OF_MONTH)));
        prefs.setWorkingType(3);
        // All seven day names, in the same comma-terminated form the first test reads back.
        prefs.setWorkingCustomDay("周一,周二,周三,周四,周五,周六,周日,");
        prefs.setWorkStartTime(0);
        prefs.setWorkEndTime(86340);
        prefs.setNooningSwitch(false);
        prefs.setHasSettingData(true);

        Calendar midnight = (Calendar) now.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Seconds since local midnight before the screens are built, capped at the 86340 end of
        // work; at one unit per second this is the lowest amount either screen may show.
        long before = Math.min(86340, (System.currentTimeMillis() - midnight.getTimeInMillis()) / 1000);
        IncomeClockActivity clock = Robolectric.buildActivity(IncomeClockActivity.class).setup().get();
        // The same count on the landscape clock.
        click(clock.findViewById(R.id.orientation_icon));
        Activity landscape = Robolectric.buildActivity(IncomeClockHorizontalActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getPackageManager()
                .getActivityInfo(landscape.getComponentName(), 0).screenOrientation);
        // The same reading after both screens exist, giving the upper bound.
        long after = Math.min(86340, (System.currentTimeMillis() - midnight.getTimeInMillis()) / 1000);

        double earned = 0;
        // Each screen's text must start with the yuan sign and fall between the two readings. The
        // portrait clock is read last, so earned keeps its value for the month check.
        for (Activity screen : new Activity[]{landscape, clock}) {
            String today = ((TextView) screen.findViewById(R.id.today_income_text)).getText().toString();
            assertTrue(today, today.startsWith("¥"));
            earned = Double.parseDouble(today.substring(1));
            assertTrue(today, earned >= before && earned <= after);
        }
        // The month adds a full day's pay for each day before today.
        double month = Double.parseDouble(((TextView) clock.findViewById(R.id.month_income_text)).getText().toString());
        // Tolerance 0.5 covers the rounding of shown amounts. For example, on day 3 with 40000
        // seconds earned today, the month should read 2 * 86340 + 40000 = 212680.
        assertEquals(86340.0 * (now.get(Calendar.DAY_OF_MONTH) - 1) + earned, month, 0.5);
    }

    @Test
    public void lessThanAnHourLeftRoundsUpToAWholeHour() {
        IncomePrefs prefs = new IncomePrefs(RuntimeEnvironment.getApplication());
        prefs.setMonthlyPay("8000");
        prefs.setWorkingType(3);
        prefs.setWorkingCustomDay("周一,周二,周三,周四,周五,周六,周日,");
        prefs.setNooningSwitch(false);
        prefs.setHasSettingData(true);
        // The clock's zone is set so that it reads 12:00:05 now and work ends at 13:00: 59 minutes
        // and some seconds are left, both at work (start 00:00) and before work starts (12:30).
        TimeZone zone = TimeZone.getDefault();
        try {
            for (boolean atWork : new boolean[]{true, false}) {
                for (Class<? extends Activity> screen : new Class[]{IncomeClockActivity.class, IncomeClockHorizontalActivity.class}) {
                    // The zone offset that makes local time read 12:00:05 is the target
                    // milliseconds into the day minus the current UTC milliseconds into the day.
                    // For example, at 03:00:00 UTC it is 43205000 - 10800000 = 32405000; the
                    // offset can also be negative. It is recomputed before each build so elapsed
                    // time does not drift the reading.
                    long offset = (12 * 3600 + 5) * 1000L - System.currentTimeMillis() % (24 * 3600 * 1000L);
                    TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
                    // A start of 00:00 puts the clock inside work hours and a start of 12:30 puts
                    // it before work; both cases count toward the 13:00 end.
                    prefs.setWorkStartTime(atWork ? 0 : (12 * 60 + 30) * 60);
                    prefs.setWorkEndTime(13 * 3600);
                    Activity clock = Robolectric.buildActivity(screen).setup().get();
                    // 59 minutes 55 seconds remain, and the screen shows this rounded up to one
                    // hour.
                    assertEquals("1小时", ((TextView) clock.findViewById(R.id.finish_work_time_text)).getText().toString());
                }
            }
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
