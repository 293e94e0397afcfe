/*
 * Exercises the weather features reached from MainTab against a StubServer: the located district's
 * card, the weather screen with its scrolled cards, adding a city by search, the detail,
 * air-quality and limit screens, reordering and deleting cities, the weather notification, the
 * share-image broadcast and the refresh alarm. Each test starts from a MainTab that has gained
 * focus and already shows the located district and a temperature. Each screen it opens is reached
 * by taking the next started intent and building that activity by hand. Background work is awaited
 * by idling the main looper in a polling loop, and stored cities are read back through
 * WeatherStore.
 */
package com.rallevel.calendar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.stub.StubServer;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The weather jobs from the calendar tab: the located city's card, the weather screen and its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WeatherActivityTest {
    /**
     * One StubServer serves the whole class. Its requests list is used at the end to count weather
     * fetches.
     */
    @ClassRule public static final StubServer server = new StubServer();

    private MainTab main;

    /** The device is in Haidian; the agreement was accepted; MainTab gains focus and locates. */
    @Before
    public void startMainTab() throws Exception {
        // The location comes from these system properties. They are set before MainTab is built
        // and given focus, which is when it locates.
        System.setProperty("location.latitude", "39.98");
        System.setProperty("location.longitude", "116.31");
        System.setProperty("location.province", "北京市");
        System.setProperty("location.city", "北京市");
        System.setProperty("location.district", "海淀区");
        new CalendarPreferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
        // Focus is given explicitly because locating starts when MainTab gains focus. Without it
        // the city never shows and the wait below fails.
        controller.windowFocusChanged(true);
        main = controller.get();
        // Waits until the card shows 海淀区 and a non-empty temperature, so each test starts with the
        // located city's weather stored.
        waitFor(() -> "海淀区".equals(text(main, R.id.city)) && !text(main, R.id.curr_temp).isEmpty());
    }

    /**
     * Polls up to 100 times, idling the main looper before each 100 ms sleep, then asserts. A
     * condition that is never met fails here with no message.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as empty text, so waitFor can poll before the view exists.
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Robolectric records a started activity without creating it. This builds the next one with
     * its own intent and takes it through setup to resumed. It throws a NullPointerException if
     * nothing was started.
     */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    private Activity openWeather() throws Exception {
        // Clicking the card starts the weather screen. The idle after follow delivers the work the
        // new screen posted during setup.
        main.findViewById(R.id.weather_layout).performClick();
        Activity weather = follow(main);
        shadowOf(Looper.getMainLooper()).idle();
        return weather;
    }

    /**
     * Collects the text of every TextView in depth-first order, including nested groups. It sees
     * only views that are currently attached, which is why callers scroll first.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void cardShowsTheLocatedCity() {
        // The located city is stored and looked up under id "2" in every test.
        CurrentConditions now = WeatherStore.getCity(main, "2").getCurrentConditions();
        assertEquals(now.getTemp(), text(main, R.id.curr_temp));
        assertEquals(now.getWeather(), text(main, R.id.curr_condition));
    }

    @Test
    public void weatherScreenShowsNowHoursDaysAirAndLimit() throws Exception {
        Activity weather = openWeather();
        WeatherData city = WeatherStore.getCity(weather, "2");
        assertEquals("海淀区", text(weather, R.id.city_name));
        assertEquals(city.getCurrentConditions().getTemp(), text(weather, R.id.current_temp));
        // Only a prefix is checked: the quality text begins with the current value.
        assertTrue(text(weather, R.id.quality_text).startsWith(city.getCurrentConditions().getValue()));
        RecyclerView cards = weather.findViewById(R.id.recycler_view);
        List<String> shown = new ArrayList<>();
        // The RecyclerView binds only the cards in view, so it is scrolled 800 px four times and
        // the texts are gathered after each step. Duplicates do no harm because only contains is
        // checked.
        for (int i = 0; i < 4; i++) {
            cards.scrollBy(0, 800);
            shadowOf(Looper.getMainLooper()).idle();
            texts(cards, shown);
        }
        assertTrue(shown.toString(), shown.contains("逐小时预报") && shown.contains("现在"));
        assertTrue(shown.contains("未来天气") && shown.contains("今天") && shown.contains("明天"));
        assertTrue(shown.contains(weather.getString(R.string.limit_text)));
    }

    /** The city search that `from` opened (WeatherAddCity): types the name, picks the first city found. */
    private static void pickCity(Activity from, String name) throws Exception {
        // The pending request is peeked and not removed, so follow can still take it. It is kept
        // so the result can be delivered back to the caller with receiveResult.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity add = follow(from);
        ((EditText) add.findViewById(R.id.query_edittext)).setText(name);
        ListView found = add.findViewById(R.id.city_list);
        // populateItems lays out the adapter's rows so that child 0 exists to click.
        shadowOf(found).populateItems();
        found.performItemClick(found.getChildAt(0), 0, 0);
        // Picking a city must finish the search screen, so its result code and intent are set when
        // they are read.
        assertTrue(add.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void addACitySearchedByNameAndSwitchToIt() throws Exception {
        Activity weather = openWeather();
        weather.findViewById(R.id.city_layout).performClick();
        ((EditText) follow(weather).findViewById(R.id.query_edittext)).setText("火星");
        assertEquals(weather.getString(R.string.weather_no_city), ShadowToast.getTextOfLatestToast());
        // A second click opens a new search screen for the real pick.
        weather.findViewById(R.id.city_layout).performClick();
        pickCity(weather, "上海");
        // After the pick, the city is stored under id "39". The wait lasts until its current
        // conditions have arrived too.
        waitFor(() -> WeatherStore.getCity(weather, "39") != null && WeatherStore.getCity(weather, "39").getCurrentConditions() != null);
        assertEquals("上海", text(weather, R.id.city_name));
        // Two cities are stored: the located one and the one just added.
        assertEquals(2, WeatherStore.getAllCities(weather).size());
    }

    @Test
    public void detailAndAirQualityPagesOpen() throws Exception {
        Activity weather = openWeather();
        WeatherData city = WeatherStore.getCity(weather, "2");
        weather.findViewById(R.id.tomorrow_layout).performClick();
        Activity detail = follow(weather);
        assertTrue(detail instanceof WeatherDetailActivity);
        // Forecast index 2 is the day opened by tomorrow_layout, and the detail page must show its
        // day condition.
        String tomorrow = city.getForecastConditions().get(2).getConditionDay();
        assertTrue(texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains(tomorrow));
        weather.findViewById(R.id.quality_layout).performClick();
        Activity aqi = follow(weather);
        assertTrue(aqi instanceof WeatherAqiActivity);
        assertEquals(city.getCurrentConditions().getPm25(), text(aqi, R.id.pm));
        assertTrue(texts(aqi.getWindow().getDecorView(), new ArrayList<>()).contains("PM2.5"));
    }

    @Test
    public void searchTextShowsTheClearButton() throws Exception {
        Activity weather = openWeather();
        weather.findViewById(R.id.city_layout).performClick();
        Activity add = follow(weather);
        EditText query = add.findViewById(R.id.query_edittext);
        query.setText("上海");
        View clear = add.findViewById(R.id.deleted);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", query.getText().toString());
    }

    /** A forecast day without its day part is left out of the detail pages. */
    @Test
    public void detailSkipsADateWithoutItsDay() throws Exception {
        WeatherData city = WeatherStore.getCity(main, "2");
        // One forecast gets a date with no day part and is stored again with addCity. The pager
        // must then have one page fewer than there are forecasts.
        city.getForecastConditions().get(0).setDate("2026-05");
        new WeatherStore(main).addCity(city);
        Activity detail = Robolectric.buildActivity(WeatherDetailActivity.class,
                new Intent(main, WeatherDetailActivity.class).putExtra("cityId", "2")).setup().get();
        ViewPager pages = detail.findViewById(R.id.view_pager);
        assertEquals(city.getForecastConditions().size() - 1, pages.getAdapter().getCount());
    }

    /** The odd/even restriction code "DT" is shown as its text. */
    @Test
    public void limitDialogShowsTheOddEvenRestriction() {
        // An empty detail list "[]" gives no days, so only the status text is checked.
        Intent open = new Intent(main, LivingIndexDialog.class).putExtra("name", main.getString(R.string.limit_text))
                .putExtra("status", "DT").putExtra("detail", "[]");
        Activity dialog = Robolectric.buildActivity(LivingIndexDialog.class, open).setup().get();
        assertEquals(main.getString(R.string.limit_dt), text(dialog, R.id.status));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. Returns null
     * if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The limit card's dialog leaves out a day whose date does not read, and shows "DT" as its text. */
    @Test
    public void limitCardDialogSkipsAnUnreadableDate() throws Exception {
        WeatherData city = WeatherStore.getCity(main, "2");
        // Every limit gets the prompt "DT", and only the last one gets a date that does not read.
        for (WeatherData.LifeLimit limit : city.getLimits()) limit.setPrompt("DT");
        city.getLimits().get(city.getLimits().size() - 1).setDate("1 May");
        new WeatherStore(main).addCity(city);
        RecyclerView cards = openWeather().findViewById(R.id.recycler_view);
        View limit = null;
        // Scrolls up to four steps until the limit card's title has been bound.
        for (int i = 0; i < 4 && limit == null; i++) {
            cards.scrollBy(0, 800);
            shadowOf(Looper.getMainLooper()).idle();
            limit = find(cards, main.getString(R.string.limit_text));
        }
        while (!(limit.getParent() instanceof RecyclerView)) limit = (View) limit.getParent();
        limit.performClick();
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.status);
        assertEquals(main.getString(R.string.limit_dt), status.getText().toString());
        // The days of the dialog's grid show it as its text too.
        RecyclerView days = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        // The dialog's grid binds its items on a looper pass, so the looper is idled before the
        // children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(days.getChildCount() > 0);
        for (int i = 0; i < days.getChildCount(); i++) {
            assertEquals(main.getString(R.string.limit_dt), ((TextView) days.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void reorderAndDeleteCities() throws Exception {
        Activity weather = openWeather();
        weather.findViewById(R.id.title_left_bt).performClick();
        Activity manager = follow(weather);
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        // Adds 上海 and then 广州 through the add button in the grid's last item. Each wait lasts
        // until the adapter holds more than count + 1 items, so it ends once there is at least one
        // more item than the city count plus that last item.
        for (String name : new String[]{"上海", "广州"}) {
            int count = WeatherStore.getAllCities(manager).size();
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_weather_layout).performClick();
            pickCity(manager, name);
            waitFor(() -> grid.getAdapter().getItemCount() > count + 1);
        }
        // The edit button turns edit mode on. It shows the drag handles and delete buttons that
        // the steps below use.
        manager.findViewById(R.id.edit_weather).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drag Shanghai by its handle onto Guangzhou (the located city stays first).
        View handle = grid.getChildAt(1).findViewById(R.id.drag);
        int[] at = new int[2];
        int[] gridAt = new int[2];
        handle.getLocationInWindow(at);
        grid.getLocationInWindow(gridAt);
        // Touch coordinates are relative to the grid: the handle's window position minus the
        // grid's, plus 1 px so the touch lands inside the handle.
        float x = at[0] - gridAt[0] + 1, y = at[1] - gridAt[1] + 1;
        // The drop point is 1 px inside the right edge of the grid's third item.
        float toX = grid.getChildAt(2).getRight() - 1;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, spread the drag over 200 ms. The looper is idled between moves
        // so the drag handling sees each step.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The order is read after edit mode is left. The city now at index 1 must have id "886".
        manager.findViewById(R.id.edit_weather).performClick();
        assertEquals("886", WeatherStore.getAllCities(manager).get(1).getCityId());

        // Edit mode is turned on again to delete the item now at index 2, confirmed through the
        // dialog's positive button.
        manager.findViewById(R.id.edit_weather).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(2).findViewById(R.id.deleted_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        List<WeatherData> left = WeatherStore.getAllCities(manager);
        assertEquals(2, left.size());
        // Two cities remain, and the one under id "39" is gone.
        assertEquals(null, WeatherStore.getCity(manager, "39"));
    }

    @Test
    public void notificationShowsTheCurrentWeather() {
        CurrentConditions now = WeatherStore.getCity(main, "2").getCurrentConditions();
        // The notification is looked up by R.id.notify_weather_id. Its title must contain the
        // current temperature followed by the weather_c_du string.
        Notification shown = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(R.id.notify_weather_id);
        assertTrue(shown.extras.getString(Notification.EXTRA_TITLE).contains(now.getTemp() + main.getString(R.string.weather_c_du)));
    }

    /** The share screen asks the weather page for its image; the page closing before the image is saved is no crash. */
    @Test
    public void shareImageOfAPageClosedMeanwhile() throws Exception {
        // The paused executor holds the AsyncTask work, so it runs only at runAll, after the
        // broadcast has been handled on the main looper.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        WeatherActivity weather = (WeatherActivity) openWeather();
        weather.sendBroadcast(new Intent("com.rallevel.calendar.get.share.img"));
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        // The fragment is removed after the background work has run but before its results reach
        // the main looper. The final idle delivers them to a fragment that is no longer attached,
        // and the test passes if nothing throws.
        weather.getSupportFragmentManager().beginTransaction().remove(weather.weatherFragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first start arms the 30-minute alarm once the located city's weather is stored; the alarm refreshes again. */
    @Test
    public void weatherRefreshesOnItsAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        // Polls until an alarm is scheduled. Its trigger time must equal the stored lasttime plus
        // 30 × 60 × 1000 ms.
        waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        SharedPreferences update = main.getSharedPreferences("weather_update", Context.MODE_PRIVATE);
        long last = update.getLong("lasttime", 0);
        assertEquals(last + 30 * 60 * 1000L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // Weather requests are counted before the alarm fires, so the wait below needs a new fetch
        // and not just a newer timestamp.
        long fetches = server.requests.stream().filter(r -> r.endsWith("/getMoJiWeather")).count();
        // Sending the alarm's PendingIntent by hand runs what the alarm would run when it goes
        // off.
        alarms.getScheduledAlarms().get(0).operation.send();
        waitFor(() -> update.getLong("lasttime", 0) > last
                && server.requests.stream().filter(r -> r.endsWith("/getMoJiWeather")).count() > fetches);
    }
}
