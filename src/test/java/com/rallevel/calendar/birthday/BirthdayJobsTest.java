/*
 * Drives the birthday and memorial screens through clicks the way a user would. It then checks
 * what reached the store through the BirthdayAlarmManager singleton, what the list rows show, and
 * what the alarm and notification shadows hold. Each test opens a list with EventsTab.open, clicks
 * a button, and takes the screen that started with next; fill, rows and fire wrap the editor, the
 * list's background loader and the AlarmManager. grant runs before each test, resets the singleton
 * and empties its birthdays, so every test starts with no rows. Contacts serves ContactsContract
 * data from an in-memory table for the import tests.
 */
package com.rallevel.calendar.birthday;

import static com.rallevel.calendar.EventsTab.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.calendar.EventsTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.activity.AlarmActivity;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.birthday.dao.BirthdayAlarmDao;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.view.picker.DatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Birthdays and memorials, from the events tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayJobsTest {
    @ClassRule public static final StubServer server = new StubServer();

    private Context app;
    /**
     * Fetched again in grant after the singleton is cleared, so it is bound to the current test's
     * Application.
     */
    private BirthdayAlarmManager dao;

    @Before
    public void grant() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // Granted for every test before any screen opens; the contacts import tests rely on
        // READ_CONTACTS being held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // The app's store is a singleton that keeps the first Application (its AlarmManager too); each test
        // has a new one. Its database outlives the test: start each job from an empty one.
        Field instance = BirthdayAlarmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new store on this
        // test's Application.
        instance.set(null, null);
        dao = BirthdayAlarmManager.getInstance(app);
        for (Birthday b : dao.getAllBirthdays()) dao.deleteBirthday(b.getUuid());
    }

    /** Waits for the list's loader thread and returns each row as name|other|left days|age. */
    static List<String> rows(Activity list, int count) {
        ListView view = list.findViewById(R.id.list);
        // Runs up to 100 rounds of EventsTab.sleep plus a main-looper idle, stopping as soon as
        // the adapter holds count rows. On timeout it reads whatever is there, so a wrong count
        // shows up in the caller's assert. Passing 0 waits for the list to empty.
        for (int i = 0; i < 100 && view.getAdapter().getCount() != count; i++) {
            EventsTab.sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Asks the adapter for each row's view directly, with no convertView, so every row is
            // read whatever is on screen.
            View row = view.getAdapter().getView(i, null, view);
            // Joining with | means an empty TextView leaves two bars side by side, which the
            // memorial-without-year test checks.
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.other) + "|" + text(row, R.id.left_days)
                    + "|" + text(row, R.id.age_text));
        }
        return rows;
    }

    static String text(View root, int id) {
        // The id must name a TextView or subclass inside root, or the cast or the lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** In the editor: types the name, picks the date (solar, or lunar by the picker's switch), ticks reminders, saves. */
    static void fill(Activity editor, int nameId, String name, Calendar solarDate, boolean lunar, int... reminderIds) {
        ((EditText) editor.findViewById(nameId)).setText(name);
        // Opens the date picker, which is then the most recent dialog, so
        // ShadowDialog.getLatestDialog returns it.
        editor.findViewById(R.id.birthday_header_right).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The lunar switch is clicked before setDate, and setDate always gets the solar year,
        // month and day. A lunar test compares the stored day with LunarDate of that same solar
        // date.
        if (lunar) picker.findViewById(R.id.lunar_select_layout).performClick();
        picker.setDate(solarDate.get(Calendar.YEAR), solarDate.get(Calendar.MONTH), solarDate.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.positive_button).performClick();
        for (int id : reminderIds) editor.findViewById(id).performClick();
        // right_button saves. The idle afterwards lets main-looper work queued by the save run
        // before the caller checks the store or the list.
        editor.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar shifted(int days, int years) {
        // Starts from now and adds days before years. For example, shifted(10, -28) is ten days
        // from today, 28 years back, so the next birthday is 10 days away and the age turns 28.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.add(Calendar.YEAR, years);
        return c;
    }

    private List<Long> reminderMinutes(String name) {
        List<Long> minutes = new ArrayList<>();
        // findBirthdays gives the first match by name; reloading by id through getBirthday is how
        // its reminders are read.
        for (Reminder r : dao.getBirthday(dao.findBirthdays(name).get(0).getId()).getReminders()) {
            minutes.add(r.getBeforeMinutes());
        }
        return minutes;
    }

    @Test
    public void solarAndLunarBirthdaysWithRemindersShowDaysLeftAndAge() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        list.findViewById(R.id.create_birthday).performClick();
        Activity editor = next(list);
        // Ticks the one-day-before reminder, stored as 1440 minutes next to a 0-minute entry that
        // the assert below expects without any click.
        fill(editor, R.id.name, "张三", shifted(10, -28), false, R.id.birthday_before_one_day);
        assertTrue(editor.isFinishing());
        // Kept so the stored lunar day can be checked against LunarDate of the same solar date
        // that was handed to the picker.
        Calendar lunarBorn = shifted(40, -20);
        list.findViewById(R.id.create_birthday).performClick();
        fill(next(list), R.id.name, "李四", lunarBorn, true, R.id.birthday_before_three_days);

        // 1440 = 24 × 60 minutes for one day, and 4320 = 3 × 1440 for three.
        assertEquals(List.of(0L, 1440L), reminderMinutes("张三"));
        assertEquals(List.of(0L, 4320L), reminderMinutes("李四"));
        Birthday li = dao.findBirthdays("李四").get(0);
        assertEquals("L", li.getLunar());
        assertEquals(new LunarDate(lunarBorn).getDay(), li.getDay());

        List<String> rows = rows(list, 2);
        // Ten days left and an age of 28 come straight from shifted(10, -28).
        assertTrue(rows.get(0), rows.get(0).startsWith("张三|") && rows.get(0).endsWith("|10|28岁生日"));
        // A lunar birthday's day count changes from year to year, so it is computed with the same
        // calculator at now rather than written out.
        int liDays = new BirthdayAgeCalculator(list, Calendar.getInstance(), li).getAge();
        assertTrue(rows.get(1), rows.get(1).startsWith("李四|") && rows.get(1).contains("|" + liDays + "|"));
    }

    @Test
    public void lunarBirthdayOnTheThirtiethOfAMonthAfterALeapMonthKeepsItsDay() {
        // Lunar 2023 has a leap second month; its fourth month has 30 days, the third only 29.
        Calendar born = Calendar.getInstance();
        // Only year, month and day are set, so born keeps the current time of day. LunarDate is
        // checked first, so the test stops early if the date is not a lunar 30th.
        born.set(2023, Calendar.JUNE, 17);
        LunarDate lunar = new LunarDate(born);
        assertEquals(30, lunar.getDay());
        Activity list = EventsTab.open(R.id.birthday_layout);
        list.findViewById(R.id.create_birthday).performClick();
        fill(next(list), R.id.name, "王五", born, true);
        Birthday wang = dao.findBirthdays("王五").get(0);
        // The month is compared with LunarDate's value, while the day must stay 30 and not drop to
        // the 29 of a shorter month.
        assertEquals(lunar.getMonth(), wang.getMonth());
        assertEquals(30, wang.getDay());
    }

    @Test
    public void memorialIsAddedAndCountsTheDays() {
        Activity list = EventsTab.open(R.id.memorial_layout);
        list.findViewById(R.id.create_birthday).performClick();
        // 400 days back with no year shift, so the other column counts 400 days since.
        fill(next(list), R.id.mem_name, "结婚", shifted(-400, 0), false);

        Birthday wedding = dao.findBirthdays("结婚").get(0);
        // A memorial value of 1 marks the entry as a memorial rather than a birthday, set by
        // saving from the memorial editor.
        assertEquals(1, wedding.getMemorial());
        List<String> rows = rows(list, 1);
        assertTrue(rows.get(0), rows.get(0).startsWith("结婚|已经有400天|"));
    }

    @Test
    public void memorialWithoutYearShowsNoDayCount() {
        Birthday met = new Birthday();
        met.setUuid("no-year");
        met.setName("相识");
        met.setMemorial(1);
        met.setMonth(2);
        met.setDay(3);
        // Built without a year and stored directly, bypassing the editor, since fill always hands
        // the picker a year.
        dao.insertBirthdayAndSchedule(met);
        List<String> rows = rows(EventsTab.open(R.id.memorial_layout), 1);
        // The name is followed by an empty other column: with no year there is no day count to
        // show.
        assertTrue(rows.get(0), rows.get(0).startsWith("相识||"));
    }

    @Test
    public void editOneDeleteOneThenDeleteSeveral() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        // Three birthdays five days out and ten years back, so the rows exist before any editing.
        for (String name : new String[]{"甲", "乙", "丙"}) {
            list.findViewById(R.id.create_birthday).performClick();
            fill(next(list), R.id.name, name, shifted(5, -10), false);
        }
        rows(list, 3);
        ListView view = list.findViewById(R.id.list);
        // performItemClick with a null view fires the list's item listener for position 0, which
        // opens that birthday's editor.
        view.performItemClick(null, 0, 0);
        Activity editor = next(list);
        ((EditText) editor.findViewById(R.id.name)).setText("丁");
        editor.findViewById(R.id.right_button).performClick();
        // One entry under the new name and still three in total: the edit updated the entry in
        // place rather than adding one.
        assertEquals(1, dao.findBirthdays("丁").size());
        assertEquals(3, dao.getAllBirthdaysWithAlarms().size());

        // Row 0 again, this time deleted from the editor and confirmed in the dialog.
        view.performItemClick(null, 0, 0);
        editor = next(list);
        editor.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(2, rows(list, 2).size());

        // The list's right_button opens a menu dialog whose delete_birthday entry starts the
        // multi-delete screen.
        list.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_birthday).performClick();
        Activity delete = next(list);
        ListView deleteList = delete.findViewById(R.id.delete_list);
        // The delete screen also loads in the background, so this waits until both remaining
        // birthdays are listed before selecting.
        for (int i = 0; i < 100 && deleteList.getAdapter().getCount() < 2; i++) {
            EventsTab.sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clicking positions 0 and 1 selects both, before right_button and the confirm dialog
        // delete them.
        deleteList.performItemClick(null, 0, 0);
        deleteList.performItemClick(null, 1, 1);
        delete.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The screen finishes once deletion is done, so that is polled before the store and the
        // list are checked.
        for (int i = 0; i < 100 && !delete.isFinishing(); i++) {
            EventsTab.sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dao.getAllBirthdaysWithAlarms().isEmpty());
        assertTrue(rows(list, 0).isEmpty());
    }

    /** The device's contacts: ContactsContract.Data rows (name rows and event rows by raw contact). */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so the contact rows live only as long as
            // the provider.
            db = SQLiteDatabase.create(null);
            // Columns follow ContactsContract.Data: raw_contact_id groups one contact's rows,
            // data1 holds the name or the event date, and data2 the event type.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, so every query on this authority reads the same data table with the
            // caller's projection, selection and order.
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row id appended; SQLiteDatabase.insert yields -1 on
            // failure, and that would be appended as is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void contactRow(int rawContact, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawContact);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        // Inserts through the content resolver, so the row lands in whichever provider is
        // registered for ContactsContract.AUTHORITY.
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** The import screen, from the birthday list's menu. */
    private Activity importScreen() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        // The list's right_button opens the menu dialog; import_birthday then starts the screen
        // that lists import sources.
        list.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.import_birthday).performClick();
        return next(list);
    }

    @Test
    public void twoBirthdaysImportFromContacts() {
        // Registers Contacts for ContactsContract.AUTHORITY, so the app's contact queries in this
        // test read the rows inserted below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        contactRow(1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "王五", null);
        contactRow(1, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "1990-05-20",
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
        contactRow(2, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "赵六", null);
        // A birthday in the yearless --MM-DD form that contacts can hold, which the asserts below
        // expect to become an ignoreYear entry.
        contactRow(2, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "--08-15",
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));
        // A contact with a name but no event row: it must not become an entry, so the list ends
        // with two rows.
        contactRow(3, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "无生日", null);

        Activity types = importScreen();
        ListView options = types.findViewById(R.id.list);
        // Item 0 of the source list is the contacts import, which ends on the birthday list.
        options.performItemClick(null, 0, 0);
        Activity list = next(types);

        assertTrue(list instanceof BirthdayActivity);
        Birthday wang = dao.findBirthdays("王五").get(0);
        assertEquals(1990, wang.getYear());
        // Months come back zero-based: 05 becomes 4, and 08 below becomes 7.
        assertEquals(4, wang.getMonth());
        assertEquals(20, wang.getDay());
        Birthday zhao = dao.findBirthdays("赵六").get(0);
        assertEquals(1, zhao.getIgnoreYear());
        assertEquals(7, zhao.getMonth());
        assertEquals(2, rows(list, 2).size());
    }

    @Test
    public void contactBirthdayWrittenWithDoubleDashKeepsYearAndMonth() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        contactRow(1, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "钱二", null);
        // Year and month are separated by two dashes here; the import still has to read 1995,
        // month 5 (June) and day 20.
        contactRow(1, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "1995--06-20",
                String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));

        Activity types = importScreen();
        ((ListView) types.findViewById(R.id.list)).performItemClick(null, 0, 0);
        next(types);
        Birthday qian = dao.findBirthdays("钱二").get(0);
        assertEquals(1995, qian.getYear());
        assertEquals(5, qian.getMonth());
        assertEquals(20, qian.getDay());
    }

    private void yearly(String title, int year, int month, int day) {
        Schedule s = new Schedule();
        // The uuid joins title and year, so two schedules with the same title stay distinct.
        s.setUuid(title + year);
        s.setTitle(title);
        s.setCalendarType("S");
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 9, 0, 0);
        s.setStartTime(c.getTime());
        // Repeat type 365 makes each schedule a yearly one, the kind this import reads.
        s.setRepeatType(365);
        new ScheduleRepository(app).addSchedule(s);
    }

    @Test
    public void birthdaysImportFromYearlySchedulesWithDuplicatesReviewed() {
        // Two schedules with one title in different years give the duplicate review screen
        // something to show, and both survive it.
        yearly("孙七", 1988, 2, 3);
        yearly("孙七", 1990, 6, 9);
        yearly("周八生日", 1992, 10, 11);

        Activity types = importScreen();
        ((ListView) types.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Activity filter = next(types);
        filter.findViewById(R.id.filter).performClick();
        Activity repeat = next(filter);
        repeat.findViewById(R.id.submission).performClick();
        Activity list = next(repeat);

        assertTrue(list instanceof BirthdayActivity);
        assertEquals(2, dao.findBirthdays("孙七").size());
        // A search by the short name finds the entry saved from the title 周八生日, because the 生日
        // suffix is not kept in the name.
        Birthday zhou = dao.findBirthdays("周八").get(0);
        assertEquals("周八", zhou.getName());
        assertEquals(10, zhou.getMonth());
        assertEquals(3, rows(list, 3).size());
    }

    @Test
    public void birthdayReminderFiresAndNotifies() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        list.findViewById(R.id.create_birthday).performClick();
        // Born 24 years ago on tomorrow's date, so the birthday is tomorrow. No reminder is
        // ticked, yet the notification below shows one is set.
        fill(next(list), R.id.name, "钱九", shifted(1, -24), false);
        long id = dao.findBirthdays("钱九").get(0).getId();

        // Fires this birthday's next-alarm alarm; the notification is looked up under the
        // birthday's id.
        Notification n = fire("com.rallevel.calendar.action.birthday.nextalarm", id);
        assertEquals("钱九" + app.getString(R.string.birthday_is_coming),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alert.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AlarmActivity.class, alert).setup().get();
        assertEquals("钱九", text(screen.getWindow().getDecorView(), R.id.name));
        // The alarm screen shows the days left as two digits, so one day reads 01.
        assertEquals("01", text(screen.getWindow().getDecorView(), R.id.num));
    }

    /** The reminder notification of the alarm with this action, fired as the AlarmManager would. */
    private Notification fire(String action, long birthdayId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates a copy, since firing an alarm may change the scheduled list while the loop
        // walks it.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Alarms set with a listener have no PendingIntent, so their operation is null and
            // they are skipped. Matching uses the action of the intent saved in the PendingIntent.
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(a);
            }
        }
        // Fired alarms deliver broadcasts through the main looper; idling runs the receiver before
        // the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the notification up under the birthday id cast to int; null comes back if nothing
        // was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) birthdayId);
    }

    @Test
    public void reminderMissedWhileOffFiresAfterBoot() {
        Calendar today = Calendar.getInstance();
        Birthday birthday = new Birthday();
        birthday.setUuid("boot");
        birthday.setName("孙十");
        birthday.setYear(1992);
        // Uses today's month and day, so the birthday falls today and the single reminder, with
        // before-minutes left unset, is due now.
        birthday.setMonth(today.get(Calendar.MONTH));
        birthday.setDay(today.get(Calendar.DAY_OF_MONTH));
        Reminder sameDay = new Reminder();
        birthday.getReminders().add(sameDay);
        dao.insertBirthdayAndSchedule(birthday);
        ContentValues missed = new ContentValues();
        // Moves the stored next alarm an hour into the past directly in the alarm table, as if the
        // device had been off when it came due.
        missed.put("next_alarm", System.currentTimeMillis() - 3600_000L);
        BirthdayAlarmDao.getInstance(app).updateAlarmById(dao.getBirthday(birthday.getId()).getReminders().get(0).getId(), missed);

        // The boot broadcast finds the past-due alarm and schedules the missed-alarm action that
        // fire then triggers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = fire("com.rallevel.calendar.action.birthday.missedalarm", birthday.getId());
        // A missed same-day reminder gets the is-now title, not the is-coming title of the
        // ordinary alarm.
        assertEquals("孙十" + app.getString(R.string.birthday_is_now),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void twoRemindersOfOneBirthdayMissedWhileOffBothMoveOnAfterBoot() {
        Calendar today = Calendar.getInstance();
        Birthday birthday = new Birthday();
        birthday.setUuid("boot-two");
        birthday.setName("周二");
        birthday.setYear(1992);
        birthday.setMonth(today.get(Calendar.MONTH));
        birthday.setDay(today.get(Calendar.DAY_OF_MONTH));
        Reminder dayBefore = new Reminder();
        dayBefore.setBeforeMinutes(1440);
        // One default reminder and one a day before, so one birthday has two alarm rows.
        birthday.getReminders().add(new Reminder());
        birthday.getReminders().add(dayBefore);
        dao.insertBirthdayAndSchedule(birthday);
        ContentValues missed = new ContentValues();
        missed.put("next_alarm", System.currentTimeMillis() - 3600_000L);
        // Both rows are set in the past, so after boot each one has to move on, not just the
        // first.
        for (Reminder r : dao.getBirthday(birthday.getId()).getReminders()) {
            BirthdayAlarmDao.getInstance(app).updateAlarmById(r.getId(), missed);
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        fire("com.rallevel.calendar.action.birthday.missedalarm", birthday.getId());
        List<Reminder> reminders = dao.getBirthday(birthday.getId()).getReminders();
        // Still two reminders: catching up neither dropped nor duplicated any.
        assertEquals(2, reminders.size());
        for (Reminder r : reminders) {
            assertTrue(r.getNextAlarm() > System.currentTimeMillis());
        }
    }

    @Test
    public void editorsTakeAPercentSignAndKeepTypedNamesOverAStop() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        list.findViewById(R.id.create_birthday).performClick();
        // The % in the name must reach the editor's title text unchanged.
        fill(next(list), R.id.name, "满分100%", shifted(5, -10), false);
        rows(list, 1);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Builds the editor by hand from the started intent instead of using next, so the test
        // holds its ActivityController and can drive it through a stop and restart.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<EditBirthdayActivity> birthday = Robolectric.buildActivity(EditBirthdayActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        assertEquals("满分100%的生日", text(birthday.get().getWindow().getDecorView(), R.id.title_text));
        ((EditText) birthday.get().findViewById(R.id.name)).setText("满分");
        // A full pause, stop, restart, start and resume cycle; the typed name must still be in the
        // field afterwards.
        birthday.pause().stop().restart().start().resume();
        assertEquals("满分", text(birthday.get().getWindow().getDecorView(), R.id.name));

        list = EventsTab.open(R.id.memorial_layout);
        list.findViewById(R.id.create_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same lifecycle check for the memorial editor, with its own name field.
        ActivityController<EditMemorialActivity> memorial = Robolectric.buildActivity(EditMemorialActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ((EditText) memorial.get().findViewById(R.id.mem_name)).setText("结婚");
        memorial.pause().stop().restart().start().resume();
        assertEquals("结婚", text(memorial.get().getWindow().getDecorView(), R.id.mem_name));
    }

    @Test
    public void emptyOrTooLongNameGetsAToast() {
        Activity list = EventsTab.open(R.id.birthday_layout);
        list.findViewById(R.id.create_birthday).performClick();
        Activity editor = next(list);
        // Saving with no name shows the input-name toast, keeps the editor open and stores
        // nothing.
        editor.findViewById(R.id.right_button).performClick();
        assertEquals(app.getString(R.string.birthday_input_name), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(dao.getAllBirthdaysWithAlarms().isEmpty());
        // The editor's input filter stops a name at 10 characters, below the validator's 20.
        EditText name = editor.findViewById(R.id.name);
        // Eleven characters typed: the filter keeps ten and shows its own toast.
        name.setText("一二三四五六七八九十一");
        assertEquals("不能超过10个字", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十", name.getText().toString());
    }

    @Test
    public void nameRules() {
        // 21 characters fail with the max-length toast and 20 pass, so the limit of 20 is
        // inclusive.
        assertFalse(BirthdayValidator.checkBirthdayName(app, "一二三四五六七八九十一二三四五六七八九十一"));
        assertEquals(app.getString(R.string.birthday_max_name_lengh), ShadowToast.getTextOfLatestToast());
        assertTrue(BirthdayValidator.checkBirthdayName(app, "一二三四五六七八九十一二三四五六七八九十"));
        // A name of a single space counts as empty for a memorial and gets the name-hint toast.
        assertFalse(BirthdayValidator.checkMemorialName(app, " "));
        assertEquals(app.getString(R.string.memorial_name_hint), ShadowToast.getTextOfLatestToast());
    }
}
