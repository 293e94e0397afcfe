/*
 * Runs the app's download path in Robolectric against a StubServer. The splash button opens
 * MainTab with a url, DownLoadManagerService and DownLoadService download the APK, and the
 * finished file is offered through a FileProvider install intent. Two more cases check that queued
 * download broadcasts start DownLoadService one at a time, each with its own event link, and that
 * a failed download broadcasts its position and leaves no partial file. The app starts services
 * and activities from its own threads, so each step idles the main looper, reads the shadow
 * application's queues of started intents and sleeps briefly between tries.
 */
package com.rallevel.calendar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** A later start's splash offering an app: its button downloads the APK, saves it and offers it for installing. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    /**
     * The ClassRule starts one StubServer for the whole class, and each test sets the server
     * fields it needs.
     */
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void splashButtonDownloadsTheAppAndOffersToInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The agreement is marked as already shown, so StartActivity takes the path of a later
        // start.
        new CalendarPreferences(app).setShowAgreement(false);
        // The splash setting is made before the activity is built, because the activity is set up
        // on the next line.
        server.splash = 1;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View detail = start.findViewById(R.id.detail_bt);
        // Polls up to 50 times, 100 ms apart, until time_view turns visible. After that the detail
        // button is expected to be visible too.
        for (int i = 0; i < 50 && start.findViewById(R.id.time_view).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        // The click starts MainTab. Its url extra is used below to find where the APK was saved.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        // Robolectric only records a started service and does not run it. So each intent is taken
        // from the queue in the order the app starts them and run here by hand.
        Robolectric.buildService(DownLoadManagerService.class, started(app, DownLoadManagerService.class))
                .create().startCommand(0, 1);
        Robolectric.buildService(DownLoadService.class, started(app, DownLoadService.class)).create().startCommand(0, 1);
        // GrayInnerService is only checked as started and declared in the manifest; it is not run.
        started(app, DownLoadService.GrayInnerService.class);
        Intent install = null;
        // Waits up to about 10 s for the install activity, checking after each sleep and looper
        // idle.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.rallevel.calendar.fileProvider", install.getData().getAuthority());
        // The saved path comes from the download url, and the install uri's path must end with
        // that file's name.
        File saved = new File(DownLoadManagerService.findApkPath(app, main.getStringExtra("url")));
        assertTrue(install.getData().getPath().endsWith(saved.getName()));
        // Opening the file as a zip shows a whole archive was saved. Its name.txt asset tells
        // which file the server sent.
        try (ZipFile apk = new ZipFile(saved)) {
            assertEquals("official.apk", new String(apk.getInputStream(apk.getEntry("assets/name.txt"))
                    .readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void queuedDownloadsStartInTurnWithTheirOwnEventLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manager service is created before any broadcast, so its receivers are in place when
        // the requests arrive.
        Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1);
        // A completion with nothing queued is ignored.
        app.sendBroadcast(new Intent("com.rallevel.calendar.download.complete").putExtra("stopService", "over"));
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[]{"a", "b"}) {
            // Two requests arrive back to back, and only the first starts DownLoadService at once.
            app.sendBroadcast(new Intent("com.rallevel.calendar.download")
                    .putExtra("downloadUrl", "https://files.example/apk/" + name + ".apk")
                    .putExtra("eventUrl", "https://ad.example/" + name));
        }
        assertEquals("https://ad.example/a", started(app, DownLoadService.class).getStringExtra("eventUrl"));
        // A completion with "false" takes the next queued request and starts the service with its
        // url and event link.
        app.sendBroadcast(new Intent("com.rallevel.calendar.download.complete").putExtra("stopService", "false"));
        Intent next = started(app, DownLoadService.class);
        assertEquals("https://files.example/apk/b.apk", next.getStringExtra("downloadUrl"));
        assertEquals("https://ad.example/b", next.getStringExtra("eventUrl"));
    }

    @Test
    public void aMissingFileEndsInFailureAndLeavesNoPartFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The position extra must come back unchanged on the failure broadcast.
        Intent download = new Intent(app, DownLoadService.class)
                .putExtra("downloadUrl", "https://files.example/apk/missing.zip").putExtra("position", 3);
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        Intent failed = null;
        for (int i = 0; i < 100 && failed == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The broadcast list keeps every intent sent so far, so the loop looks for the first
            // one with the fail action.
            failed = shadowOf(app).getBroadcastIntents().stream()
                    .filter(b -> "com.rallevel.calendar.download.fail".equals(b.getAction())).findFirst().orElse(null);
        }
        assertEquals(3, failed.getIntExtra("position", 0));
        // In the APK directory, files ending in _false.apk count as partial downloads, and none
        // may remain. A directory that does not exist counts as zero.
        File[] left = DownLoadManagerService.getApkDir(app).listFiles((dir, name) -> name.endsWith("_false.apk"));
        assertEquals(0, left == null ? 0 : left.length);
    }

    /**
     * The next service started of that class, waited for while the app's background thread starts it; each service
     * started on the way must be declared.
     */
    private static Intent started(Application app, Class<?> service) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart. Started services of other classes are taken from
        // the queue and skipped, but any service that the package manager cannot resolve fails the
        // test at once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(10);
            else if (app.getPackageManager().resolveService(started, 0) == null) throw new AssertionError(started + " not declared");
            else if (started.getComponent().getClassName().equals(service.getName())) return started;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }
}
