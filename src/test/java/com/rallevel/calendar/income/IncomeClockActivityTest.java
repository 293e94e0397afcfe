package com.rallevel.calendar.income;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rallevel.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The income clock: pay entered on the settings screen, earnings counted per working second. */
@RunWith(RobolectricTestRunner.class)
public class IncomeClockActivityTest {

    @Test
    public void payIsEnteredOnTheKeypadAndAnEmptyPayRefused() {
        IncomeClockActivity clock = Robolectric.buildActivity(IncomeClockActivity.class).setup().get();
        click(clock.findViewById(R.id.setting_bt));
        IncomeSettingActivity settings = Robolectric.buildActivity(IncomeSettingActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        click(settings.findViewById(R.id.save_bt));
        assertEquals("请先输入月薪", ShadowToast.getTextOfLatestToast());
        assertTrue(!settings.isFinishing());

        click(settings.findViewById(R.id.monthly_pay_layout));
        View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : new int[]{R.id.num_8, R.id.num_0, R.id.num_0, R.id.num_0}) click(keypad.findViewById(key));
        click(keypad.findViewById(R.id.ok_bt));
        click(settings.findViewById(R.id.save_bt));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("8000", new IncomePrefs(settings).getMonthlyPay());
    }

    @Test
    public void todayEarnsThePayOfEachWorkedSecond() {
        // Every day a workday from 00:00 to 23:59, and a day's pay of 86340: one per second.
        Calendar now = Calendar.getInstance();
        IncomePrefs prefs = new IncomePrefs(RuntimeEnvironment.getApplication());
        prefs.setMonthlyPay(String.valueOf(86340 * now.getActualMaximum(Calendar.DAY_OF_MONTH)));
        prefs.setWorkingType(3);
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
        long before = Math.min(86340, (System.currentTimeMillis() - midnight.getTimeInMillis()) / 1000);
        IncomeClockActivity clock = Robolectric.buildActivity(IncomeClockActivity.class).setup().get();
        long after = Math.min(86340, (System.currentTimeMillis() - midnight.getTimeInMillis()) / 1000);

        String today = ((TextView) clock.findViewById(R.id.today_income_text)).getText().toString();
        assertTrue(today, today.startsWith("¥"));
        double earned = Double.parseDouble(today.substring(1));
        assertTrue(today, earned >= before && earned <= after);
        // The month adds a full day's pay for each day before today.
        double month = Double.parseDouble(((TextView) clock.findViewById(R.id.month_income_text)).getText().toString());
        assertEquals(86340.0 * (now.get(Calendar.DAY_OF_MONTH) - 1) + earned, month, 0.5);
    }
}
