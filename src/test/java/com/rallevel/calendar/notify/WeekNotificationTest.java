/*
 * Turns the week notification on from the settings tab and reads its RemoteViews back by applying
 * them to a FrameLayout. Stored preferences are set before the main screen starts: agreement
 * display off and the week notification off, so no notification exists at first and the switch
 * click turns it on. Today's column must be white and the next column not.
 */
package com.rallevel.calendar.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.NotifyPreferences;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The week notification, turned on in the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class WeekNotificationTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void turningItOnShowsThisWeekWithTodayMarked() {
        Application app = RuntimeEnvironment.getApplication();
        // The class keeps the preferences of the first context it saw; this test's app is a new one.
        ReflectionHelpers.setStaticField(WeekNotification.class, "weekHelper", null);
        new CalendarPreferences(app).setShowAgreement(false);
        // Starting from off makes the later switch click turn the notification on.
        new NotifyPreferences(app).setNotifyWeekCalendar(false);
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        // Drains posted work so that anything the tab posts has been posted before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNull(shadowOf(manager).getNotification(R.id.notify_week_calendar_id));

        main.findViewById(R.id.week_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(manager).getNotification(R.id.notify_week_calendar_id);
        // Applying the remote views inflates them, so their text and colour can be read like
        // ordinary views.
        View week = shown.contentView.apply(app, new FrameLayout(app));
        // Monday first: today's column, and another day's.
        Calendar today = Calendar.getInstance();
        // Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first column: Monday 2
        // gives (2 + 5) % 7 = 0, and Sunday 1 gives 6.
        int column = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int[] days = {R.id.solar_text1, R.id.solar_text2, R.id.solar_text3, R.id.solar_text4,
                R.id.solar_text5, R.id.solar_text6, R.id.solar_text7};
        TextView day = week.findViewById(days[column]);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), day.getText().toString());
        assertEquals(Color.WHITE, day.getCurrentTextColor());
        // The next column, wrapping from Sunday to Monday, must not be white, so white marks today
        // only.
        assertNotEquals(Color.WHITE, ((TextView) week.findViewById(days[(column + 1) % 7])).getCurrentTextColor());
    }
}
