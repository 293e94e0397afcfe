package com.rallevel.calendar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

/** An app download as StartActivity asks for one: saved, then offered for installing. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void downloadSavesTheFileAndOffersToInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1);
        String url = "https://files.example/apk/com.example.game-3.apk";
        app.sendBroadcast(new Intent("com.rallevel.calendar.download").putExtra("downloadUrl", url)
                .putExtra("new", "yes").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(DownLoadService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileProvider", install.getData().getAuthority());
        File saved = new File(DownLoadManagerService.findApkPath(app, url));
        assertTrue(install.getData().getPath().endsWith(saved.getName()));
        try (ZipFile apk = new ZipFile(saved)) {
            assertEquals("com.example.game-3.apk", new String(apk.getInputStream(apk.getEntry("assets/name.txt"))
                    .readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
