/*
 * Opens the main screen and checks the notification it posts for the current day. There is none
 * when HolidayUtils gives an empty description; otherwise the notification's tap intent opens
 * HolidayDetailActivity with the day's name. Because the expectation comes from HolidayUtils for
 * the same day, the test holds on any date.
 */
package com.rallevel.calendar.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The day's festival or solar term notification, posted when the main screen first opens that day. */
@RunWith(RobolectricTestRunner.class)
public class HolidayNotificationTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void mainScreenNotifiesTodaysFestival() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        // The app reads the wall clock, so the expectation is built from the same day.
        String today = new HolidayUtils().getDateDescriptionWithFlag(main, Calendar.getInstance());
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4843231);
        if (today.isEmpty()) {
            assertNull(shown);
            return;
        }
        // The saved intent is the one wrapped by the notification's content PendingIntent.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The description is comma-separated, and its second field is the name sent as the "name"
        // extra.
        assertEquals(today.split(",")[1], open.getStringExtra("name"));
        assertEquals(HolidayDetailActivity.class.getName(), open.getComponent().getClassName());
    }
}
