/*
 * Runs the app's request classes EncryptedRequestTask, HttpPostTask and HolidayUtils against the
 * StubServer and checks both ends. It compares the parameters the server recorded with what the
 * callbacks or the stored holidays hold. Each task is started with execute and waited on with get;
 * the main looper is then idled so the result reaches the callback, which writes result.
 */
package com.rallevel.calendar.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rallevel.calendar.account.crypto.RsaUtils;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's own request classes reach the stand-in server unchanged and read its replies. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    @ClassRule public static final StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Starts as none so a test can tell no callback at all apart from onFailure, which sets null.
     */
    private String result = "none";

    private final EncryptedRequestTask.Callback encryptedCallback = new EncryptedRequestTask.Callback() {
        @Override public void onSuccess(String body) { result = body; }
        @Override public void onFailure() { result = null; }
    };

    @Test
    public void encryptedRequestIsOpenedAndItsReplyDecrypted() throws Exception {
        // get waits up to ten seconds for the background part; the callback runs only once the
        // main looper is idled on the next line.
        new EncryptedRequestTask(context, false, encryptedCallback)
                .execute(UrlConfig.HOLIDAY_DESC_URL, "year=2026").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The last recorded request carries year 2026, which shows the server opened the encrypted
        // parameters.
        assertEquals("2026", server.params.get(server.params.size() - 1).get("year"));
        JSONObject reply = new JSONObject(result);
        assertEquals(0, reply.getInt("code"));
        // data holds a JSON array encoded as a string, so it is parsed a second time; the national
        // holiday is its last entry.
        JSONArray holidays = new JSONArray(reply.getString("data"));
        JSONObject national = holidays.getJSONObject(holidays.length() - 1);
        assertEquals("国庆节", national.getString("name"));
        assertEquals("10月1日-10月7日", national.getString("range"));
    }

    @Test
    public void unknownServiceEndsInFailure() throws Exception {
        // A path the server does not serve ends in onFailure, so result goes from none to null.
        new EncryptedRequestTask(context, true, encryptedCallback)
                .execute("https://member.service.example/auth/api/none", "year=2026").get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
    }

    @Test
    public void startConfigComesBackWithAKeyUnderTheServersKey() throws Exception {
        // The parameters are RSA-encrypted with encryptLong before sending; the apkname the server
        // records shows it decrypted them.
        new HttpPostTask(context, new HttpPostTask.Callback() {
            @Override public void onSuccess(String body) { result = body; }
            @Override public void onFailure() { result = null; }
        }, true).execute(ApiConfig.getDoWhatUrl(), "data=" + RsaUtils.encryptLong("aidx=43_&apkname=com.rallevel.calendar"))
                .get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.rallevel.calendar", server.params.get(server.params.size() - 1).get("apkname"));
        JSONObject reply = new JSONObject(result);
        // aesKey comes back encrypted, and decrypted with RsaUtils it is a 16-character key.
        assertEquals(16, RsaUtils.decryptString(reply.getString("aesKey")).length());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // extra holds an entry named calendar plus the current year.
        assertTrue(reply.getJSONObject("extra").has("calendar" + year));
    }

    @Test
    public void aYearsHolidaysAreFetchedAndStored() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // fetchHolidays works in the background, so the loop polls the stored data for the current
        // year, for about ten seconds at most, until it is not empty.
        new HolidayUtils().fetchHolidays(true, context);
        for (int i = 0; i < 100 && HolidayUtils.loadHolidayData(context, String.valueOf(year)).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, Holiday> holidays = HolidayUtils.loadHolidayData(context, String.valueOf(year));
        // Holidays are keyed by a year-MM-dd date string; status 1 marks a day off.
        Holiday national = holidays.get(year + "-10-03");
        assertEquals("国庆节", national.getName());
        assertEquals(1, national.getStatus());
        assertEquals(7, holidays.values().stream().filter(h -> h.getName().equals("国庆节") && h.getStatus() == 1).count());
        // Seven days off hold five weekdays, three of them statutory: two weekend days are worked.
        assertEquals(2, holidays.values().stream().filter(h -> h.getName().equals("国庆节") && h.getStatus() == 2).count());
    }
}
