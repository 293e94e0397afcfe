/*
 * Drives schedule cloud sync end to end against the StubServer. Each test logs in with an SMS
 * code, puts records into the server's list for that member, then starts a sync and polls until
 * both sides have changed. Both tests share the class-wide server and its maps, so each uses its
 * own phone number and therefore its own member list. The await helper idles the main looper
 * between sleeps, so callbacks posted by background work get delivered.
 */
package com.rallevel.calendar.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.stub.StubServer;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Cloud sync of schedules once the member page is loaded: the new local one goes up, the server's comes down. */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Polls at most 100 times at 100 ms, about ten seconds in all, idling the main looper each
     * round. On timeout it returns quietly, and the asserts that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loggingInPushesNewItemsAndPullsTheServers() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        ScheduleRepository schedules = new ScheduleRepository(main);
        Schedule local = new Schedule();
        local.setUuid("local-1");
        local.setTitle("本机日程");
        // Rounds down to a whole minute, so 125_432 ms becomes 120_000. The equality checks below
        // then compare a start with no seconds or milliseconds.
        long start = System.currentTimeMillis() / 60000 * 60000;
        local.setStartTime(new Date(start));
        schedules.addSchedule(local);

        AccountRepository accounts = new AccountRepository(main);
        SimpleActionListener none = new SimpleActionListener() {
            @Override public void onSuccess() { }
            @Override public void onFailure() { }
        };
        String phone = "13800138002";
        // Registers the code the server will match for this phone; it has to be in place before
        // login sends it.
        server.smsCodes.put(phone, "246810");
        accounts.login(phone, "", null, "246810", "sms", none);
        await(() -> AccountRepository.isLoggedIn(main));
        // computeIfAbsent returns the same list the server serves for this member's records, so
        // adding to it seeds the cloud side. It is filled after login, once a member id exists,
        // and before loadAccount starts the sync.
        List<JSONObject> cloud = server.backups.computeIfAbsent(accounts.getCurrentAccount().getMemberId() + "/calrecord", k -> new ArrayList<>());
        cloud.add(new JSONObject().put("uuid", "server-1").put("title", "云端日程").put("startTime", start)
                .put("created", 1L).put("syncState", "n").put("serverUpdateTime", 1L));
        accounts.loadAccount(new AccountActionListener() {
            @Override public void onStart() { }
            @Override public void onAccountReady(Account account) { }
            @Override public void onFinish() { }
        });

        // Two entries means the seeded record at index 0 plus the pushed local one at index 1,
        // which is why the checks below read cloud.get(1).
        await(() -> cloud.size() == 2 && schedules.findByUuid("server-1") != null);
        assertEquals(start, cloud.get(1).getLong("startTime"));
        assertEquals("本机日程", cloud.get(1).getString("title"));
        Schedule pulled = schedules.findByUuid("server-1");
        assertNotNull(pulled);
        assertEquals("云端日程", pulled.getTitle());
        assertEquals(start, pulled.getStartTime().getTime());
    }

    @Test
    public void aServerScheduleWithAnUnreadableStartIsSkippedWithoutCrashing() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        AccountRepository accounts = new AccountRepository(main);
        String phone = "13800138003";
        server.smsCodes.put(phone, "135790");
        accounts.login(phone, "", null, "135790", "sms", new SimpleActionListener() {
            @Override public void onSuccess() { }
            @Override public void onFailure() { }
        });
        await(() -> AccountRepository.isLoggedIn(main));
        server.backups.computeIfAbsent(accounts.getCurrentAccount().getMemberId() + "/calrecord", k -> new ArrayList<>())
                .add(new JSONObject().put("uuid", "server-bad").put("title", "坏日程").put("startTime", "明天")
                        .put("created", 1L).put("syncState", "n").put("serverUpdateTime", 1L));

        new SyncManager<>(main).pullRecords(false);
        // When a record is skipped there is nothing to observe, so this waits the full ten seconds
        // for the background pull before checking that no schedule was stored.
        await(() -> false);
        assertNull(new ScheduleRepository(main).findByUuid("server-bad"));
    }
}
