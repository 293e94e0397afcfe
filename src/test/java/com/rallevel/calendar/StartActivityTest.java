/*
 * Covers StartActivity's agreement dialog and its splash, with the stub server as the remote end
 * for the whole class. Agreeing must clear the preference flag, request the start config and start
 * MainTab. Cancelling must finish the activity and leave the flag set. A later start, with the
 * flag cleared and server.splash set to 0, must fetch the splash image and show a countdown that
 * ticks once a second, and tapping that countdown starts MainTab.
 */
package com.rallevel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The first start: the agreement, then the start config from the server, then the calendar; later starts' splash. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void agreeingOpensTheCalendar() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.dialog_ok).performClick();
        Intent next = null;
        // The start of MainTab is not immediate, so the loop runs the main looper and sleeps 100
        // ms between checks, for up to 50 tries (about 5 s).
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertFalse(new CalendarPreferences(start).isShowAgreement());
        // The stub records each request path; the config path must be among them.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/ddn_app/doWhat")));
    }

    @Test
    public void disagreeingClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(start.isFinishing());
        // Cancelling leaves the flag true, so the agreement is shown again on the next start.
        assertTrue(new CalendarPreferences(start).isShowAgreement());
    }

    @Test
    public void laterStartShowsTheServersSplashWithCountdownAndSkip() throws Exception {
        new CalendarPreferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        // splash is a field on the shared stub, so the finally block restores -1 for the other
        // tests in this class.
        server.splash = 0;
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Waits up to about 5 s for the countdown view to become visible; the image request is
            // checked after that.
            for (int i = 0; i < 50 && start.timeView.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/splash/official.png")));
            assertEquals("跳过 5", start.timeView.getText().toString());
            // idleFor advances Robolectric's clock by one second, so one tick takes the label from
            // 5 to 4 with no real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("跳过 4", start.timeView.getText().toString());
            // Tapping the countdown skips the remaining seconds and starts MainTab at once.
            start.timeView.performClick();
            assertEquals(MainTab.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.splash = -1;
        }
    }
}
