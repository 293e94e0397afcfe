/*
 * Drives the settings tab under Robolectric. Each test reaches it through settingsTab(), which
 * accepts the start screen's agreement dialog, builds MainTab from the intent that follows and
 * switches to the fourth tab. Rows are clicked with click(), which idles the main looper and
 * returns the next started intent; open() asserts that intent's target before building it, and
 * await() polls for results produced on background threads. The tests cover the theme, the all-day
 * reminder time and its alarms, choosing a local ring, the first weekday, backup and restore of
 * the schedule database, the calendar card list, and rows that open other screens.
 */
package com.rallevel.calendar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.BackupsActivity;
import com.rallevel.calendar.CalShowSetting;
import com.rallevel.calendar.FeedBackActivity;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleAlertSetup;
import com.rallevel.calendar.SetupAlarmRingsActivity;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.WebViewActivity;
import com.rallevel.calendar.adapter.SwitchAdapter;
import com.rallevel.calendar.accounts.activity.LoginActivity;
import com.rallevel.calendar.infopanel.CalendarScrollView;
import com.rallevel.calendar.infopanel.InfoPanel;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.provider.DatabaseProvider;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.NotifyPreferences;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.picker.WheelView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The settings tab, reached from the start (agreement, MainTab), and what its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * A class rule, so one stub server serves all tests of this class.
     */
    @ClassRule public static final StubServer server = new StubServer();

    /** Polls the main looper (and the background threads' results) until the value is there. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // A null value or a Boolean false means not ready, so a Supplier<Boolean> waits for
            // its condition to turn true, while any other value is returned as soon as it appears.
            // The whole wait is at most 50 × 100 ms, about five seconds.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** StartActivity → agreement → MainTab → the settings tab. */
    static MainTab settingsTab() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Accepting the agreement dialog lets StartActivity go on to start the next screen, which
        // await then waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent next = await(() -> shadowOf(start).getNextStartedActivity());
        // MainTab is built from the intent StartActivity produced, so any extras set there reach
        // the main screen.
        MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
        // goto_four_layout is the tab button that shows the settings page.
        main.findViewById(R.id.goto_four_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Intent click(Activity activity, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity. The shadow removes the intent from its
        // queue, so a later call sees only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Fails with a class-name mismatch before building the wrong activity; a null intent
        // throws a NullPointerException here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void clickDialog(int id) {
        // Acts on the most recently shown dialog, so callers must open the dialog first; the idle
        // lets work posted by its click handlers run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, Predicate<View> match) {
        // Searches depth-first in pre-order: the root is tested first, then each child subtree in
        // order. The first match is returned, or null when nothing matches.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void blackThemeChangesTheMainScreenAndBack() throws Exception {
        MainTab main = settingsTab();
        TextView settingTab = main.findViewById(R.id.tab_setting_text);
        // The settings tab label's colour under the default theme, kept so the test can check that
        // switching back restores it.
        int normal = settingTab.getCurrentTextColor();
        main.findViewById(R.id.theme_item).performClick();
        clickDialog(R.id.black_theme);
        // The new colour is applied asynchronously, so this waits until it differs from the
        // original before checking the exact value.
        await(() -> settingTab.getCurrentTextColor() != normal);
        assertEquals(0xFFE0A43A, settingTab.getCurrentTextColor()); // black skin's main_color
        assertEquals("深色主题", ((TextView) main.findViewById(R.id.theme_type_text)).getText().toString());

        main.findViewById(R.id.theme_item).performClick();
        clickDialog(R.id.default_theme);
        // Choosing the default theme restores the original colour without waiting and stores theme
        // type 0.
        assertEquals(normal, settingTab.getCurrentTextColor());
        assertEquals(0, new CalendarPreferences(main).getThemeType());
    }

    @Test
    public void allDayReminderAt0830ArmsTheAllDaySchedule() throws Exception {
        MainTab main = settingsTab();
        // Two days ahead at midnight, so the 08:30 reminder on that day is still in the future
        // whatever the current time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Schedule schedule = new Schedule();
        schedule.setTitle("体检");
        schedule.setUuid("uuid-allday");
        schedule.setAllDay(true);
        schedule.setStartTime(day.getTime());
        // 86400 is 24 × 3600, a whole day for an all-day schedule.
        schedule.setDuration(86400);
        schedule.setId(new ScheduleRepository(main).insertSchedule(schedule));
        // The schedule is armed with a single reminder entry of 0 before the default time changes,
        // so the final check shows that changing the setting re-arms existing all-day schedules.
        new ScheduleAlarmHelper().createAlarms(main, new ArrayList<>(Arrays.asList(0)), schedule);

        View alarmRow = main.findViewById(R.id.alarm_layout);
        Intent toSetup = click(main, alarmRow.findViewById(R.id.top_layout));
        ScheduleAlertSetup setup = open(ScheduleAlertSetup.class, toSetup);
        // The setup screen was started for a result with request code 2; the result fed back later
        // uses the same intent.
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        setup.findViewById(R.id.top_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
        // Confirms 08:30 in the picker; the title bar's right button then saves and closes the
        // setup screen.
        picker.findViewById(R.id.positive_button).performClick();
        setup.findViewById(R.id.title_right_button).performClick();
        // isFinishing returns false until the save completes, and await treats false as not ready.
        await(setup::isFinishing);
        // Stored as seconds from midnight: 8 × 3600 + 30 × 60 = 30600.
        assertEquals(8 * 3600 + 30 * 60, new AlarmPrefs(main).getDefaultTime());
        // Delivers RESULT_OK to MainTab as if the setup screen had returned, so the alarm row
        // refreshes its time text.
        shadowOf(main).receiveResult(toSetup, Activity.RESULT_OK, null);
        assertEquals("08:30", ((TextView) alarmRow.findViewById(R.id.more_item_right_first_text)).getText().toString());

        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The trigger must equal that day at exactly 08:30:00.000; seconds and milliseconds were
        // set to zero above, so an exact match is required.
        long expected = day.getTimeInMillis();
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == expected));
    }

    /** A MediaStore audio table with one local song, as the device's media scanner would give it. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort order and returns one row laid out in the caller's
         * projection. MatrixCursor.addRow rejects a row whose length differs from the column
         * count, so the query must ask for exactly three columns.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            cursor.addRow(new Object[]{"晨曲", "/sdcard/Music/morning.mp3", 400000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void localRingIsChosenForReminders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the authority "media", which MediaStore URIs use, so the
        // ring list's query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Grants storage read permission up front so the ring screen's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainTab main = settingsTab();
        Intent intent = click(main, main.findViewById(R.id.alarm_layout).findViewById(R.id.bottom_layout));
        SetupAlarmRingsActivity rings = open(SetupAlarmRingsActivity.class, intent);
        // Switches to the second page without animation, so it is laid out after one idle.
        rings.<androidx.viewpager.widget.ViewPager>findViewById(R.id.view_pager).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the pager's second child view for the list; the provider's single row gives
        // exactly one item.
        ListView list = (ListView) find(((ViewGroup) rings.findViewById(R.id.view_pager)).getChildAt(1), ListView.class::isInstance);
        assertEquals(1, list.getCount());
        // Clicking position 0 picks that song, and its name and path are saved as the reminder
        // ring.
        list.performItemClick(null, 0, 0);
        AlarmPrefs prefs = new AlarmPrefs(main);
        assertEquals("晨曲", prefs.getAlertRingName());
        assertEquals("/sdcard/Music/morning.mp3", prefs.getAlertRingPath());
    }

    @Test
    public void mondayOrSundayFirstReachesTheCalendar() throws Exception {
        MainTab main = settingsTab();
        View row = main.findViewById(R.id.week_first_day_layout);
        // Turns the switch on. The stored value 1 marks Sunday as the first day, and the
        // description text says so.
        row.findViewById(R.id.switcher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSharedPreferences("first_day", Context.MODE_PRIVATE).getInt("first_day", 0));
        assertEquals("已设置周日为周首日", ((TextView) row.findViewById(R.id.week_desc)).getText().toString());
        // Searches the whole window for the calendar view, then takes its first TextView reading 一
        // or 日, the first weekday header, which must now read 日.
        View calendar = find(main.getWindow().getDecorView(), CalendarScrollView.class::isInstance);
        TextView firstLabel = (TextView) find(calendar, v -> v instanceof TextView
                && Arrays.asList("一", "日").contains(((TextView) v).getText().toString()));
        assertEquals("日", firstLabel.getText().toString());
    }

    @Test
    public void backupDeleteRestoreBringsTheScheduleBack() throws Exception {
        // Registers a shared storage directory so Environment.getExternalStorageDirectory resolves
        // to a real path for the backup folder.
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainTab main = settingsTab();
        // as on a device: all-files access follows the permission until the user allows it
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:manage_external_storage",
                main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Inserted through the repository, so the row is in the database file that the backup
        // copies.
        ScheduleRepository repository = new ScheduleRepository(main);
        Schedule schedule = new Schedule();
        schedule.setTitle("备份的日程");
        schedule.setUuid("uuid-backup");
        schedule.setStartTime(Calendar.getInstance().getTime());
        long id = repository.insertSchedule(schedule);

        BackupsActivity backups = open(BackupsActivity.class, click(main, main.findViewById(R.id.backups_layout)));
        // Without all-files access, the backup button first opens the system settings page for
        // that access instead of backing up.
        Intent allFiles = click(backups, backups.findViewById(R.id.backups_bt));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.getAction());
        // there the user allows access to all files
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Returning from that page with access granted makes the screen show its confirm dialog,
        // and confirming writes the backup.
        shadowOf(backups).receiveResult(allFiles, Activity.RESULT_OK, null);
        clickDialog(R.id.dialog_positive);
        // The schedule is deleted after the backup, so finding it again can only come from the
        // restore.
        repository.deleteById(id);
        assertNull(repository.findByTitle("备份的日程"));

        main.findViewById(R.id.recover_layout).performClick();
        // The first positive button confirms the restore; the second confirms the restart that
        // follows it.
        clickDialog(R.id.dialog_positive);
        clickDialog(R.id.dialog_positive); // 重启
        // After a restore the app relaunches StartActivity and kills its own process, so the old
        // database connections are not reused.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the restarted process opens the restored database afresh
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.rallevel.calendar.provider.database");
        // The schedule deleted after the backup is back.
        assertNotNull(new ScheduleRepository(main).findByTitle("备份的日程"));
    }

    /** As on current devices, the schedule store keeps its latest changes in its write-ahead log: the backup holds them too. */
    @Test
    public void backupHoldsChangesStillInTheWriteAheadLog() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainTab main = settingsTab();
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:manage_external_storage",
                main.getApplicationInfo().uid, main.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A second connection to the schedule database file. It stays open until the end, so
        // closing other connections does not checkpoint the log into the main file.
        SQLiteDatabase walMode = SQLiteDatabase.openDatabase(main.getDatabasePath("ddnDatabase").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // rawQuery runs its statement only when the cursor is moved, so moveToFirst is what
        // switches the journal mode to WAL.
        Cursor mode = walMode.rawQuery("PRAGMA journal_mode=WAL", null);
        mode.moveToFirst();
        mode.close();
        Schedule schedule = new Schedule();
        schedule.setTitle("日志里的日程");
        schedule.setUuid("uuid-wal");
        schedule.setStartTime(Calendar.getInstance().getTime());
        // With WAL on, this insert lands in the write-ahead log, so the row reaches the copy only
        // if the backup brings the log's contents along.
        new ScheduleRepository(main).insertSchedule(schedule);

        BackupsActivity backups = open(BackupsActivity.class, click(main, main.findViewById(R.id.backups_layout)));
        backups.findViewById(R.id.backups_bt).performClick();
        clickDialog(R.id.dialog_positive);
        // Opens the backup copy in the backup folder on shared storage and counts the row there; a
        // count of 1 means the logged change reached the copy.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/日历数据备份与恢复/ddnDatabase",
                null, SQLiteDatabase.OPEN_READWRITE);
        Cursor found = copy.rawQuery("select count(*) from schedule where title = ?", new String[] {"日志里的日程"});
        found.moveToFirst();
        assertEquals(1, found.getInt(0));
        found.close();
        copy.close();
        walMode.close();
    }

    @Test
    public void restoreThatCannotReadTheBackupKeepsTheDatabase() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // MODE_DEFAULT makes all-files access follow the permission, which is granted next.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Schedule schedule = new Schedule();
        schedule.setTitle("留下的日程");
        schedule.setUuid("uuid-kept");
        schedule.setStartTime(Calendar.getInstance().getTime());
        new ScheduleRepository(app).insertSchedule(schedule);
        // a folder where the backup file should be, so the copy fails
        File unreadable = new File(Environment.getExternalStorageDirectory(), "日历数据备份与恢复/ddnDatabase");
        assertTrue(unreadable.mkdirs());

        // Built directly, without going through the settings tab; its restore button is the one
        // under test.
        BackupsActivity backups = Robolectric.buildActivity(BackupsActivity.class).setup().get();
        backups.findViewById(R.id.recover_bt).performClick();
        clickDialog(R.id.dialog_positive);
        // The failed read must be reported with the failure toast.
        assertEquals("恢复失败", ShadowToast.getTextOfLatestToast());
        // The live database file still has content, so the failed restore left it in place.
        assertTrue(app.getDatabasePath("ddnDatabase").length() > 0);
        unreadable.delete();
    }

    @Test
    public void restoreWithoutABackupKeepsTheData() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainTab main = settingsTab();
        Schedule schedule = new Schedule();
        schedule.setTitle("没备份的日程");
        schedule.setUuid("uuid-kept");
        schedule.setStartTime(Calendar.getInstance().getTime());
        new ScheduleRepository(main).insertSchedule(schedule);
        // Records whether the birthday database existed before, so the test can check that the
        // restore leaves it as it was.
        boolean birthdays = main.getDatabasePath("birthdaydb").exists();

        main.findViewById(R.id.recover_layout).performClick();
        clickDialog(R.id.dialog_positive);
        // With no backup file present, the schedule database file must still exist after the
        // confirmed restore.
        assertTrue(main.getDatabasePath("ddnDatabase").exists());
        assertEquals(birthdays, main.getDatabasePath("birthdaydb").exists());
        // Re-registers the provider so the repository opens the file as it is on disk now and
        // finds the kept schedule.
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.rallevel.calendar.provider.database");
        assertNotNull(new ScheduleRepository(main).findByTitle("没备份的日程"));
    }

    @Test
    public void hiddenWeatherAndFestivalFirstReachTheCalendarTab() throws Exception {
        MainTab main = settingsTab();
        // The card display settings screen, opened from the show row, lists the calendar tab's
        // cards, each with a switch.
        CalShowSetting show = open(CalShowSetting.class, click(main, main.findViewById(R.id.show_layout)));
        RecyclerView cards = show.findViewById(R.id.recycler_view);
        // stored order 2,3,4,5,1: 黄历, 天气, 日程提醒, 节日, 星座运势
        cards.getChildAt(1).findViewById(R.id.switch_bt).performClick();
        // The sort button enters ordering mode. Pressing it again below ends that mode, after
        // which the new order and switch states reach the calendar tab.
        show.findViewById(R.id.sort_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchAdapter) cards.getAdapter()).onCityMoved(3, 0); // 节日 dragged to the top
        show.findViewById(R.id.sort_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding 天气 is stored as a preference.
        assertFalse(new CalendarPreferences(main).isShowWeather());
        // Finds the calendar tab's info panel in the same window; its adapter must reflect the
        // change without MainTab being rebuilt.
        RecyclerView.Adapter<?> panel = ((RecyclerView) find(main.getWindow().getDecorView(), InfoPanel.class::isInstance)
                .findViewById(R.id.recycler_view)).getAdapter();
        // The festival card's view type leads and the weather type appears in no row, so both the
        // order and the visibility carried over.
        assertEquals(3, panel.getItemViewType(0)); // 节日
        for (int i = 0; i < panel.getItemCount(); i++) assertTrue(panel.getItemViewType(i) != 4); // no 天气
    }

    @Test
    public void atLeastTwoCardsStayShown() {
        // Built directly, so every card starts from its stored default switch state.
        CalShowSetting show = Robolectric.buildActivity(CalShowSetting.class).setup().get();
        RecyclerView cards = show.findViewById(R.id.recycler_view);
        // Clicks the switch of every laid-out card in turn; any click that would leave fewer than
        // two cards shown is refused.
        for (int i = 0; i < cards.getChildCount(); i++) cards.getChildAt(i).findViewById(R.id.switch_bt).performClick();
        CalendarPreferences p = new CalendarPreferences(show);
        // Counts the five card flags still true; exactly two must remain, and the refusal is
        // reported with a toast.
        long shown = java.util.stream.Stream.of(p.isXingzuoShow(), p.isShowHuangli(), p.isShowWeather(), p.isShowSchedule(),
                p.isShowJieri()).filter(b -> b).count();
        assertEquals(2, shown);
        assertTrue(ShadowToast.showedToast("至少保留显示两个"));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainTab main = settingsTab();
        // The profile row opens a dialog whose login button starts LoginActivity.
        click(main, main.findViewById(R.id.user_edit_layout));
        clickDialog(R.id.login_reg);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        int[] rows = {R.id.feedback_layout, R.id.privacy_layout, R.id.agreement_layout, R.id.third_party_info_layout,
                R.id.personal_infor_layout, R.id.record_number_text};
        // Each row starts one activity: the feedback row starts FeedBackActivity, and every other
        // row starts WebViewActivity.
        for (int row : rows) {
            Intent intent = click(main, main.findViewById(row));
            assertEquals(row == R.id.feedback_layout ? FeedBackActivity.class.getName() : WebViewActivity.class.getName(),
                    intent.getComponent().getClassName());
        }
        Intent market = click(main, main.findViewById(R.id.comment_layout));
        // The rating row opens the store's details page for this package through a market: URI.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

        // weekly and weather notifications: switches of their own settings
        NotifyPreferences notify = new NotifyPreferences(main);
        // Each switch is compared with the value read before the click, so the check holds from
        // either starting state.
        boolean week = notify.isNotifyWeekCalendar(), weather = notify.isNotifyWeather();
        main.findViewById(R.id.week_switch).performClick();
        main.findViewById(R.id.weather_switch).performClick();
        assertEquals(!week, notify.isNotifyWeekCalendar());
        assertEquals(!weather, notify.isNotifyWeather());

        main.findViewById(R.id.check_update_layout).performClick();
        // The update check runs against the stub server; the test expects the server's version not
        // to be newer, so the no-update toast must appear within await's wait.
        await(() -> ShadowToast.showedToast(main.getString(R.string.no_update)));
    }
}
