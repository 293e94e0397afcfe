/*
 * Checks that the update checker reports an update only when the stub server's latest version is
 * above the app's version code. check() starts the checker with a callback that records which of
 * its two methods fired, then drives the main looper until one has. The test runs it with an equal
 * version and then one higher, and afterwards reads the saved version and the current version the
 * server received.
 */
package com.rallevel.calendar.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rallevel.calendar.settings.UpdatePreferences;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.utils.AppUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check (doWhat with the version form) offers an update only below the server's version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @ClassRule public static final StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private String outcome;

    private String check() throws InterruptedException {
        // Cleared so a result from an earlier call cannot end the wait at once.
        outcome = null;
        new UpdateChecker(context, false, new UpdateChecker.Callback() {
            @Override public void onUpdateAvailable(UpdateInfo result) { outcome = "update"; }
            @Override public void onNoUpdate() { outcome = "none"; }
        }).execute();
        // Waits up to 100 rounds of 100 ms, about ten seconds, and returns null if neither
        // callback fires; idling the main looper runs callbacks posted from the background.
        for (int i = 0; i < 100 && outcome == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void updateOfferedOnlyWhenTheServerHasANewerVersion() throws Exception {
        int current = AppUtils.getVersionCode(context);
        server.latestVersion = current;
        assertEquals("none", check());
        server.latestVersion = current + 1;
        assertEquals("update", check());
        assertEquals(String.valueOf(current + 1), new UpdatePreferences(context).getVersion());
        assertEquals(String.valueOf(current), server.params.get(server.params.size() - 1).get("currentversion"));
    }
}
