/*
 * Downloads a sign's horoscope for day index 1 from the StubServer, loads it back from the app's
 * saved copy and checks its fields. A second download of the same sign and day must give the same
 * star count.
 */
package com.rallevel.calendar.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevel.calendar.config.ZodiacData;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sign's horoscope of the day comes from the stand-in server and is kept for the day. */
@RunWith(RobolectricTestRunner.class)
public class ConstellationLoaderTest {
    @ClassRule public static final StubServer server = new StubServer();

    @Test
    public void aSignsDayIsDownloadedAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ConstellationLoader.download(context, "leo", 1));
        ZodiacData data = ConstellationLoader.load(context, "leo", 1);
        assertEquals("狮子座", data.getName());
        // The star count arrives as a string and is parsed here; a non-numeric value would fail
        // with NumberFormatException.
        int stars = Integer.parseInt(data.getToday().getAllStar());
        assertTrue(stars >= 1 && stars <= 5);
        assertTrue(data.getToday().getAllText().startsWith("狮子座今日整体运势"));
        assertEquals(5, data.getNewsItems().size());
        // The same sign and day give the same stars.
        assertTrue(ConstellationLoader.download(context, "leo", 1));
        assertEquals(String.valueOf(stars), ConstellationLoader.load(context, "leo", 1).getToday().getAllStar());
    }
}
