/*
 * Drives each home-screen widget through Robolectric's ShadowAppWidgetManager. Widgets are
 * created, configured through their configure activities, read from the views the manager last
 * applied, and tapped, with the started intents checked. Before each test a proxy replaces the
 * manager's service, so views a provider sends to all its widgets reach the shadow and are also
 * kept in sentToProvider. Data comes from the app's DAOs and stores, and weather from StubServer,
 * whose recorded requests the tests count. Since background work reports through the main looper,
 * most steps idle the looper, and network-bound steps poll with sleeps.
 */
package com.rallevel.calendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.WidgetActivity;
import com.rallevel.calendar.WidgetWeatherScheduleSetup;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.birthday.dao.BirthdayDao;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.fragment.HolidayListFragment;
import com.rallevel.calendar.mvp.schedulepreview.SchedulePreviewActivity;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.stub.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

/** Each widget as the home screen runs it: placed, configured, drawn, and its buttons tapped. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The class rule starts the server once for every test in the class. Widget refreshes and the
     * holiday fetch talk to it, and its requests list lets tests count weather calls.
     */
    @ClassRule public static final StubServer server = new StubServer();

    static {
        // The gallery tells its listener of a selection after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real manager: createWidget places a widget, and getViewFor returns the view
     * built from the RemoteViews last applied to it.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
    /** The views last sent to a whole provider. */
    private RemoteViews sentToProvider;

    /** Robolectric has no widget service, so views sent to a provider are lost; a home screen applies them to its widgets. */
    @Before
    public void homeScreenTakesViewsSentToAProvider() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The manager talks to the system through its private mService field. Swapping in a proxy
        // is the only way to catch updateAppWidgetProvider here.
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        Class<?> type = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Any other service call does nothing and returns null.
        field.set(manager, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                // For updateAppWidgetProvider, args[0] is the provider's ComponentName and args[1]
                // the views. They are applied to every widget id of that provider, so text() and
                // tap() see them.
                sentToProvider = (RemoteViews) args[1];
                manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            }
            return null;
        }));
    }

    /** Places the widget, then runs its configure screen: a theme picked, OK, consent given. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure,
                      Consumer<Activity> pickTheme, int ok) {
        // The returned id is what the configure activity reads from EXTRA_APPWIDGET_ID below.
        int id = home.createWidget(provider, layout);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start, and resume, so the screen is laid out before the theme pick.
        Activity screen = Robolectric.buildActivity(configure, intent).setup().get();
        pickTheme.accept(screen);
        screen.findViewById(ok).performClick();
        // The consent dialog shows until the user has agreed once.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent.isShowing()) consent.findViewById(R.id.comment_dialog_positive).performClick();
        // A configure activity must finish with RESULT_OK, or a home screen drops the newly placed
        // widget.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return id;
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure,
                      int theme, int ok) {
        // Here the theme is a view id on the configure screen, picked by clicking it.
        return place(provider, layout, configure, screen -> screen.findViewById(theme).performClick(), ok);
    }

    /** A configure screen with a theme gallery. */
    private int placeWithGallery(Class<? extends AppWidgetProvider> provider, int layout,
                                 Class<? extends Activity> configure, int themeIndex) {
        return place(provider, layout, configure, screen -> {
            ((Gallery) screen.findViewById(R.id.gallery)).setSelection(themeIndex);
            idle();
        }, R.id.ok);
    }

    /** A user who allowed storage access: each configure screen (which then reads the wallpaper) shows its preview and saves. */
    @Test
    public void configureScreensWithStorageGrantedShowTheirPreviewAndSave() {
        // Granting both permissions lets each configure screen read the wallpaper for its preview.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each row holds a provider class, its widget layout, and its configure activity, in that
        // order.
        Object[][] widgets = {
                {WidgetCountdown2x2.class, R.layout.widget_countdown_2x2_layout, WidgetDountdown2x2Configure.class},
                {WidgetMemorial2x2.class, R.layout.widget_memorial_2x2_layout, WidgetMemorial2x2Configure.class},
                {WidgetDaysMatter4x2.class, R.layout.widget_days_matter_4x2_layout, WidgetDaysMatter4x2Configure.class},
                {WidgetMonth4x2.class, R.layout.widget_day_month_4x2_layout, WidgetMonth4x2Configure.class},
                {WidgetWeatherSchedule4x2.class, R.layout.widget_weather_schedule_clock_4x2_layout,
                        WidgetWeatherSchedule4x2Configure.class}};
        for (Object[] widget : widgets) {
            place((Class<? extends AppWidgetProvider>) widget[0], (int) widget[1], (Class<? extends Activity>) widget[2], screen -> {
                // Idling runs the preview work the screen posted on creation. Only then are the
                // theme name and the switcher background set.
                idle();
                assertTrue(((TextView) screen.findViewById(R.id.theme_name)).length() > 0);
                assertNotNull(screen.findViewById(R.id.imageswitcher).getBackground());
            }, R.id.ok);
        }
    }

    private static void idle() {
        // Runs every task posted to the main looper up to now, including delivered broadcasts and
        // AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int widgetId, int viewId) {
        // Reads the widget's current views, so the result reflects only updates already applied.
        return ((TextView) home.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Taps a view of the widget; returns the activity it started, if any. */
    private Intent tap(int widgetId, int viewId) {
        // The click fires the view's pending intent. Idling lets any resulting broadcast reach its
        // provider. getNextStartedActivity then returns the next recorded activity start and
        // removes it, or returns null if there is none.
        home.getViewFor(widgetId).findViewById(viewId).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String monthTitle(Calendar c) {
        // Calendar.MONTH is 0-based, so it is raised by one and padded to two digits. For example,
        // MONTH 8 gives "09".
        return c.get(Calendar.YEAR) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1);
    }

    @Test
    public void widget1x1ShowsTodayAndOpensTheApp() {
        // The 1x1 widget has no configure step, so it is only created and must draw itself at
        // once.
        int id = home.createWidget(Widget1x1.class, R.layout.widget_1x1_layout);
        assertEquals("" + Calendar.getInstance().get(Calendar.DATE), text(id, R.id.widget_day));
        assertEquals(StartActivity.class.getName(), tap(id, R.id.img).getComponent().getClassName());
    }

    /** A month widget placed with a theme: it opens on this month. */
    private int placeMonth(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure,
                           int themeRow, int theme) {
        // On month configure screens the title's right button serves as OK, and themeRow is the
        // view that picks the theme.
        int id = place(provider, layout, configure, themeRow, R.id.title_right_button);
        // The theme is saved as an index, which must equal the expected one: 2 for the third row
        // here, 1 for the second row in the keyguard test.
        assertEquals(theme, new WidgetPreferences(app).getWidget4x4Bg());
        assertEquals(monthTitle(Calendar.getInstance()), text(id, R.id.title_center_button));
        return id;
    }

    @Test
    public void widget4x4ShowsTheMonthPagesItAndCountsAScheduleAddedFromIt() throws Exception {
        // The city must be stored before placing, so the refresh later has a city to fetch.
        addCity();
        int id = placeMonth(Widget4x4.class, R.layout.widget_4x3_layout, Widget4x4Configure.class, R.id.third_selected, 2);
        Calendar month = Calendar.getInstance();
        // The count shown before adding is the baseline, since the store may already hold
        // schedules.
        int todo = Integer.parseInt(text(id, R.id.todo_num));

        // The add button opens the schedule editor; saving there redraws the widget.
        Intent add = tap(id, R.id.add_schedule);
        assertEquals(AllEdit.class.getName(), add.getComponent().getClassName());
        // AllEdit is granted storage access before it is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllEdit edit = Robolectric.buildActivity(AllEdit.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("买菜");
        edit.findViewById(R.id.right_button).performClick();
        // Saving triggers a widget redraw, and idling applies it before the count is read again.
        idle();
        assertEquals("" + (todo + 1), text(id, R.id.todo_num));

        tap(id, R.id.right_bt);
        // right_bt pages one month forward, so the expected title is this month plus one.
        month.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(month), text(id, R.id.title_center_button));

        // The refresh button fetches the city's weather and redraws the widget with it.
        String temp = refreshWeather(id, R.id.refresh_layout, R.id.temp);
        // The widget draws the temperature followed by ℃, possibly with more text after.
        assertTrue(text(id, R.id.temp).startsWith(temp + "℃"));
        refreshInANewProviderAsksTheServer(new Widget4x4(), "com.rallevel.calendar.weather.widget.Widget4x4.refresh");
    }

    private long weatherRequests() {
        // Counts recorded requests that hit the weather endpoint, whichever widget made them.
        return server.requests.stream().filter(r -> r.contains("getMoJiWeather")).count();
    }

    /** On a device each broadcast reaches a new provider: its refresh must still find the city and ask for its weather. */
    private void refreshInANewProviderAsksTheServer(AppWidgetProvider fresh, String refresh) throws Exception {
        // The count taken before the broadcast is the baseline to compare against.
        long asked = weatherRequests();
        fresh.onReceive(app, new Intent(refresh));
        // Polls at most 100 times at 100 ms, about 10 s, until a new weather request shows up.
        for (int i = 0; i < 100 && weatherRequests() == asked; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(weatherRequests() > asked);
    }

    @Test
    public void widget4x4KeyguardPagesBackAMonthAndRefreshesTheWeather() throws Exception {
        addCity();
        int id = placeMonth(Widget4x4Keyguard.class, R.layout.widget_4x3_keyguard_layout, Widget4x4ConfigureKeyguard.class,
                R.id.two_selected, 1);
        Calendar month = Calendar.getInstance();
        // left_bt pages one month back, so the title must match this month minus one.
        tap(id, R.id.left_bt);
        month.add(Calendar.MONTH, -1);
        assertEquals(monthTitle(month), text(id, R.id.title_center_button));
        refreshInANewProviderAsksTheServer(new Widget4x4Keyguard(), "com.rallevel.calendar.weather.widget.Widget4x4Keyguard.refresh");
    }

    /** Today's schedule in the list the home screen fills through the widget's RemoteViewsService. */
    private void checkScheduleList(RemoteViewsService service, String widgetClass) {
        // The factory is built from an empty intent, since the list rows come from the stores, not
        // from the intent.
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(new Intent());
        View row = null;
        // Rows are inflated one by one until one whose schedule text ends in the title added by
        // placeList is found. Rows that don't match are reset to null.
        for (int i = 0; i < rows.getCount() && row == null; i++) {
            RemoteViews item = rows.getViewAt(i);
            // As the home screen marks a list row (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD).
            ReflectionHelpers.callInstanceMethod(item, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
            row = item.apply(app, null);
            if (!((TextView) row.findViewById(R.id.schedule_text)).getText().toString().endsWith("开会")) row = null;
        }
        // The row's fill-in intent goes into the list's template: WidgetActivity opens the schedule.
        Intent fillIn = ReflectionHelpers.getField(row.findViewById(R.id.list_item_layout)
                .getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android")), "mFillIntent");
        Intent tapped = new Intent(app, WidgetActivity.class).setAction("widget.schedule_id");
        // fillIn with flags 0 keeps the template's action and adds the row's extras. The result is
        // the intent the home screen would send on a row tap.
        tapped.fillIn(fillIn, 0);
        // Creating WidgetActivity with that intent must forward to the schedule preview.
        Robolectric.buildActivity(WidgetActivity.class, tapped).setup();
        assertEquals(SchedulePreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The done tab lists no schedule.
        app.sendBroadcast(new Intent("com.rallevel.calendar.widget." + widgetClass + ".completed")
                .setClassName(app, "com.rallevel.calendar.widget." + widgetClass));
        idle();
        // The factory re-reads its data only on onDataSetChanged. Since no schedule is done, the
        // done tab has 0 rows.
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
        // Back to the open tab: the choice is kept in a static field.
        app.sendBroadcast(new Intent("com.rallevel.calendar.widget." + widgetClass + ".uncompleted")
                .setClassName(app, "com.rallevel.calendar.widget." + widgetClass));
        // The tab choice would otherwise outlive this call, so it is set back to the open tab.
        idle();
    }

    private void addScheduleNow(String title) {
        Schedule schedule = new Schedule();
        schedule.setTitle(title);
        // The title doubles as the uuid, so each title used in a test must be unique.
        schedule.setUuid(title);
        schedule.setCalendarType("S");
        // Starting now makes it a schedule of today, which the list widgets show.
        schedule.setStartTime(new Date());
        new ScheduleRepository(app).insertSchedule(schedule);
    }

    /** A 4x3 list widget placed with a theme: it counts and lists today's schedule. */
    private int placeList(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure,
                          int themeView, int theme, Class<? extends RemoteViewsService> service) {
        // The schedule is added before placing, so the first draw already counts and lists it.
        addScheduleNow("开会");
        int id = place(provider, layout, configure, themeView, R.id.title_right_button);
        // The 4x3 list widgets keep their theme index in this preferences file. The -1 default
        // fails the check if nothing was saved.
        assertEquals(theme, app.getSharedPreferences("widgetScheduleWeather4x3", 0).getInt("selectedPosition", -1));
        assertTrue(text(id, R.id.uncompleted_text).startsWith("未完成("));
        checkScheduleList(Robolectric.setupService(service), provider.getSimpleName());
        return id;
    }

    @Test
    public void weatherScheduleWidget4x3ListsTodaysScheduleAndOpensIt() {
        int id = placeList(WeatherScheduleWidget4x3.class, R.layout.widget_4x3_weather_schedule_layout_big,
                WeatherScheduleConfigure.class, R.id.blue_bg_setup, 2, MyRemoteViewsService.class);
        // The add button starts WidgetActivity, which in turn must start the schedule editor.
        Intent add = tap(id, R.id.right_add_schedule_bt);
        Robolectric.buildActivity(WidgetActivity.class, add).setup();
        assertEquals(AllEdit.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The setup button's screen changes the theme; the widget redraws in it.
        Intent setupIntent = tap(id, R.id.right_setup_bt);
        assertEquals(WidgetWeatherScheduleSetup.class.getName(), setupIntent.getComponent().getClassName());
        Activity setup = Robolectric.buildActivity(WidgetWeatherScheduleSetup.class, setupIntent).setup().get();
        setup.findViewById(R.id.white_bg_setup).performClick();
        setup.findViewById(R.id.title_right_button).performClick();
        idle();
        // The widget's image must now come from the white theme's drawable resource.
        assertEquals(R.drawable.widget_weather_schedule_4x3_white_uncompleted_bg,
                shadowOf(((ImageView) home.getViewFor(id).findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

        refreshKeepsTheContent(id, R.id.day_text);

        // Made two rows high, it keeps the two-row layout in the broadcasts after, each to a new provider.
        Bundle options = new Bundle();
        // 150 dp of minimum height is what this widget treats as two rows high.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
        // A fresh provider instance per call mirrors a device, where each broadcast may reach a
        // new object, so the chosen layout must be stored, not held in the instance.
        new WeatherScheduleWidget4x3().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, options);
        new WeatherScheduleWidget4x3().onReceive(app, new Intent("com.rallevel.calendar.widget.WeatherScheduleWidget4x3.uncompleted"));
        // The uncompleted broadcast redraws the provider's widgets through
        // updateAppWidgetProvider, whose views the proxy captured.
        assertEquals(R.layout.widget_4x3_weather_schedule_4x2_layout, sentToProvider.getLayoutId());
    }

    /** While the refresh spins, a home screen that redraws the widget from the views it was sent still shows the content. */
    private void refreshKeepsTheContent(int id, int content) {
        String shown = text(id, content);
        // the weather that a refresh loads in the background stays pending
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // The tap starts the refresh, which swaps in a spinner while the paused load never
        // finishes.
        tap(id, R.id.refresh_layout);
        // Re-applying the views sent so far checks that the refresh's partial update did not drop
        // the content.
        home.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(shown, text(id, content));
    }

    @Test
    public void weatherScheduleWidget4x3KeyguardListsTodaysSchedule() {
        int id = placeList(WeatherScheduleWidget4x3Keyguard.class, R.layout.widget_4x3_weather_schedule_layout_big_keyguard,
                WeatherScheduleConfigureKeyguard.class, R.id.white_bg_setup, 1, RemoteViewsServiceKeyguard.class);
        refreshKeepsTheContent(id, R.id.day_text);
    }

    private long addCountdown(String title, int daysFromToday) {
        // daysFromToday may be negative for a past day. The DAO returns the new row's id, which
        // the detail intent must carry.
        Schedule schedule = new Schedule();
        schedule.setTitle(title);
        schedule.setUuid(title);
        schedule.setCalendarType("S");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        schedule.setStartTime(day.getTime());
        return new ScheduleDao(app).addSchedule(schedule);
    }

    @Test
    public void countdown2x2ShowsTheNearestCountdownAndCyclesOnNext() {
        long exam = addCountdown("考试", 3);
        // One entry lies in the future and one in the past, so both the remaining and the elapsed
        // wording get checked.
        addCountdown("毕业", -10);
        int id = placeWithGallery(WidgetCountdown2x2.class, R.layout.widget_countdown_2x2_layout,
                WidgetDountdown2x2Configure.class, 3);
        assertEquals(3, new WidgetPreferences(app).getWidgetCountDown2x2Bg());
        assertEquals("考试", text(id, R.id.title_text));
        // The three views concatenate, for example tip, "3", and unit giving "还有3天" for the entry
        // 3 days ahead.
        assertEquals("还有3天", text(id, R.id.tip_text) + text(id, R.id.day_num_text) + text(id, R.id.day_text));
        Intent detail = tap(id, R.id.layout);
        assertEquals(CountDownDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(exam, detail.getLongExtra("id", 0));

        tap(id, R.id.next_bt);
        assertEquals("毕业", text(id, R.id.title_text));
        assertEquals("已经10天", text(id, R.id.tip_text) + text(id, R.id.day_num_text) + text(id, R.id.day_text));
        // With two entries, a second next wraps back to the first.
        tap(id, R.id.next_bt);
        assertEquals("考试", text(id, R.id.title_text));
    }

    @Test
    public void countdown2x2NextShowsTheSecondEntryAfterTheShownOneIsDeleted() {
        addCountdown("考试", 3);
        addCountdown("毕业", -10);
        long interview = addCountdown("面试", 20);
        int id = placeWithGallery(WidgetCountdown2x2.class, R.layout.widget_countdown_2x2_layout,
                WidgetDountdown2x2Configure.class, 3);
        tap(id, R.id.next_bt);
        // Two nexts reach the third entry, added 20 days ahead.
        tap(id, R.id.next_bt);
        assertEquals("面试", text(id, R.id.title_text));
        new ScheduleDao(app).deleteById(interview);
        // Refreshing after the shown entry is gone must fall back to the first entry, with next
        // moving on to the second.
        new WidgetCountdown2x2().refreshAll(app);
        idle();
        assertEquals("考试", text(id, R.id.title_text));
        tap(id, R.id.next_bt);
        assertEquals("毕业", text(id, R.id.title_text));
    }

    /**
     * month0 is 0-based, like Calendar.MONTH. lunar is "L" or "S", and memorial is the flag the
     * memorial widget filters on, 1 in its test.
     */
    private long addBirthday(String name, String lunar, int year, int month0, int day, int memorial) {
        Birthday birthday = new Birthday();
        birthday.setName(name);
        birthday.setUuid(name);
        birthday.setLunar(lunar);
        birthday.setYear(year);
        birthday.setMonth(month0);
        birthday.setDay(day);
        birthday.setMemorial(memorial);
        birthday.setSyncState("n");
        return new BirthdayDao(app).insertBirthday(birthday);
    }

    @Test
    public void memorial2x2ShowsDaysSinceALunarMemorialAndOpensIt() {
        // 正月初一 of lunar 2020 is 2020-01-25.
        long wedding = addBirthday("结婚", "L", 2020, 0, 1, 1);
        int id = placeWithGallery(WidgetMemorial2x2.class, R.layout.widget_memorial_2x2_layout,
                WidgetMemorial2x2Configure.class, 4);
        assertEquals(4, new WidgetPreferences(app).getWidgetMemorial2x2Bg());
        assertEquals("结婚", text(id, R.id.title_text));
        // The days are counted from the lunar date's solar equivalent to today.
        assertEquals("" + ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 25), LocalDate.now()), text(id, R.id.day_num_text));
        Intent edit = tap(id, R.id.layout);
        assertEquals(EditMemorialActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(wedding, edit.getLongExtra("id", 0));

        addBirthday("相识", "S", 2018, 4, 20, 1);
        // The update broadcast, scoped to the app's package, tells the widget to reload its
        // entries. idle() delivers it.
        app.sendBroadcast(new Intent("com.rallevel.calendar.action.birthday.update").setPackage(app.getPackageName()));
        idle();
        String first = text(id, R.id.title_text);
        tap(id, R.id.next_bt);
        // The test does not fix the order of the two memorials, only that next switches to the
        // other one.
        assertEquals(first.equals("结婚") ? "相识" : "结婚", text(id, R.id.title_text));
    }

    @Test
    public void daysMatter4x2CountsDownToTheNextStatutoryHoliday() throws Exception {
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Fetches next year's holiday list from the server. Completion is seen when
        // CalendarPreferences records that year.
        HolidayListFragment.fetchHolidays(app, next, false);
        CalendarPreferences prefs = new CalendarPreferences(app);
        // Polls at most 50 times at 100 ms, about 5 s, for the fetched year to be stored.
        for (int i = 0; i < 50 && prefs.getHolDescYear() != next; i++) {
            Thread.sleep(100);
            idle();
        }
        int id = placeWithGallery(WidgetDaysMatter4x2.class, R.layout.widget_days_matter_4x2_layout,
                WidgetDaysMatter4x2Configure.class, 1);
        assertEquals(1, new WidgetPreferences(app).getWidgetHoliday4x2Bg());
        assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.holiday_bottom_layout).getVisibility());
        assertEquals("元旦", text(id, R.id.holiday_text));
        assertEquals("1月1日-1月1日", text(id, R.id.holi_date));
        // The countdown is the day count from today to the first day of next year, the first
        // holiday expected.
        assertEquals("" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(next, 1, 1)), text(id, R.id.holiday_count_down));
        Intent open = tap(id, R.id.holiday_layout);
        assertEquals(MainTab.class.getName(), open.getComponent().getClassName());
        // The tap must open MainTab with gotoHoliday set, so it lands on the holiday list.
        assertTrue(open.getBooleanExtra("gotoHoliday", false));
    }

    /** Stores Beijing as the weather city, without weather yet. */
    private void addCity() {
        WeatherData city = new WeatherData();
        // City id "2" is the id the server maps to Beijing, so the refresh's weather request
        // targets a city it knows.
        city.setCityId("2");
        city.setCityName("北京");
        new WeatherStore(app).addCity(city);
    }

    /** Taps the weather refresh; waits until the stand-in's temperature is drawn in the given view, and returns it. */
    private String refreshWeather(int id, int refresh, int shown) throws Exception {
        tap(id, refresh);
        String temp = null;
        // Polls at most 300 times at 100 ms, about 30 s. It reads the stored current temperature
        // and stops once that value appears in the given view. If the wait times out, temp may
        // still be null.
        for (int i = 0; i < 300 && (temp == null || !text(id, shown).contains(temp)); i++) {
            Thread.sleep(100);
            idle();
            // The current conditions stay null until a refresh has stored fetched weather.
            WeatherData city = WeatherStore.getCurrentCity(app);
            temp = city.getCurrentConditions() == null ? null : city.getCurrentConditions().getTemp();
        }
        return temp;
    }

    @Test
    public void month4x2ShowsTodayAndTheWeatherFromTheServer() throws Exception {
        addCity();
        int id = placeWithGallery(WidgetMonth4x2.class, R.layout.widget_day_month_4x2_layout,
                WidgetMonth4x2Configure.class, 3);
        assertEquals(3, new WidgetPreferences(app).getWidgetDayMonth4x2Bg());
        // The current-temperature view must hold exactly the fetched value, with nothing appended.
        assertEquals(refreshWeather(id, R.id.refresh_layout, R.id.curr_temp), text(id, R.id.curr_temp));
        assertEquals("北京", text(id, R.id.city));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("getMoJiWeather")));
        assertEquals(MainTab.class.getName(), tap(id, R.id.month_layout).getComponent().getClassName());
        refreshKeepsTheContent(id, R.id.city);
    }

    @Test
    public void weatherSchedule4x2ShowsTodaysBirthdayAndTheWeather() throws Exception {
        Calendar today = Calendar.getInstance();
        // The birthday falls on today's month and day, so the widget lists it under today. The
        // memorial flag is 0, unlike the memorials above.
        addBirthday("小明", "S", 0, today.get(Calendar.MONTH), today.get(Calendar.DATE), 0);
        addCity();
        int id = placeWithGallery(WidgetWeatherSchedule4x2.class, R.layout.widget_weather_schedule_clock_4x2_layout,
                WidgetWeatherSchedule4x2Configure.class, 2);
        assertEquals(2, new WidgetPreferences(app).getWidgetWeatherSchedule4x2Bg());
        // The first argument is the failure message, so a mismatch prints the text actually shown.
        assertTrue(text(id, R.id.schedule_text), text(id, R.id.schedule_text).startsWith("今天:") && text(id, R.id.schedule_text).contains("小明"));
        String temp = refreshWeather(id, R.id.refresh_layout, R.id.curr_temp_condition);
        assertTrue(text(id, R.id.curr_temp_condition).contains(temp));
        Intent birthdays = tap(id, R.id.birthday_bt);
        assertEquals(BirthdayActivity.class.getName(), birthdays.getComponent().getClassName());
        // The birthday button must open BirthdayActivity with isBirthday set to true.
        assertTrue(birthdays.getBooleanExtra("isBirthday", false));
        refreshKeepsTheContent(id, R.id.schedule_text);
    }
}
