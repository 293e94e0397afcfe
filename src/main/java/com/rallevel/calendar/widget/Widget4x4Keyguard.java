/*
 * Renders a month calendar into app widget RemoteViews. It shows a 42-cell grid with solar day
 * numbers, lunar or festival labels, rest and work tags, schedule marks and a today highlight,
 * along with pending and done counts and weather for one chosen city. It also sets click targets
 * for the app, a new schedule, weather, month paging and refresh. Every broadcast enters
 * onReceive, which either sets refreshFlag or restores the shown month from WidgetPreferences and
 * pages it; updateAllWidgets then rebuilds each instance through updateWidget, buildViews,
 * refreshContent and bindClickIntents. The shown month, the chosen city and the holiday table live
 * in instance fields and preferences, so computeDayStatus must precede fillMonthGrid and
 * refreshContent must precede bindClickIntents. A refresh also starts a worker that waits four
 * seconds, updates the city's weather and posts message 1 to handler, which renders all instances
 * again.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.settings.WidgetPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.WeatherUpdateAlarm;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Widget4x4Keyguard extends AppWidgetProvider {
    /**
     * Grid style, reread in refreshContent from key tag of the widget4x3Share preferences with
     * default 1; 2 gives grey weekday headers and black schedule marks on days other than today,
     * and any other value keeps white headers and the normal mark.
     */
    private int styleTag = 1;
    /**
     * Set only by the refresh action in onReceive and cleared by refreshContent before it renders,
     * so one refresh click yields exactly one animated pass.
     */
    boolean refreshFlag = false;//标识锁屏刷新
    Context context;
    /**
     * Month being shown; onReceive overwrites it from the stored default time and pages it,
     * refreshContent persists it, and fillMonthGrid works on its own copy, so drawing the grid
     * never moves this field.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Replaced by onReceive, onUpdate and applyBackground; it also holds the stored default time
     * that carries the shown month from one broadcast to the next.
     */
    WidgetPreferences prefs;
    //天气界面
    String locationId = "";
    /**
     * Last located city id; used for the city choice and the click extra only when locationId is
     * empty, and ignored when it is empty or 0.
     */
    String lastCityId = "";
    /**
     * Channel name read in buildViews; the value xiaodu hides the weather section and skips the
     * weather update after a refresh.
     */
    String channelId;
    /**
     * City picked by fillMonthGrid; while it is null the weather click opens WeatherAddCity, and
     * sendWeatherBroadcast updates only this city. When the weather section is hidden or no city
     * is stored it keeps its earlier value.
     */
    WeatherData currentCity = null;
    private int skinType = 0;//皮肤类型,1:白色,3:无皮肤

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the provider; the worker in showRefreshAnimation posts to it to get the re-render
     * back onto that thread. Only what equal to 1 triggers work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                //锁屏界面刷新消失
                updateAllWidgets(context);
            }
            super.handleMessage(msg);
        }


    };

    /**
     * Reads the background choice afresh on each render and replaces the prefs field: 3 clears the
     * image with resource 0, 2 uses widget_4x4_bg, 1 the white background, and any other value
     * falls back to widget_bg_4x2.
     */
    private void applyBackground(RemoteViews rv, Context context) {
        prefs = new WidgetPreferences(context);
        skinType = prefs.getWidget4x4Bg();
        if (skinType == 3) {
            rv.setImageViewResource(R.id.img, 0);
        } else if (skinType == 2) {
            rv.setImageViewResource(R.id.img, R.drawable.widget_4x4_bg);
        } else if (skinType == 1)
            rv.setImageViewResource(R.id.img, R.drawable.widget_4x4_white_bg);
        else
            rv.setImageViewResource(R.id.img, R.drawable.widget_bg_4x2);
    }

    /**
     * Builds one complete widget tree. refreshContent runs first because fillMonthGrid, called
     * from it, sets currentCity, locationId and lastCityId, which bindClickIntents reads to aim
     * the weather click.
     */
    private RemoteViews buildViews(Context c) {
        this.context = c;
        channelId = AppUtils.getBaiduChannel(c);
        RemoteViews rv = new RemoteViews(c.getPackageName(),
                R.layout.widget_4x3_keyguard_layout);
        refreshContent(rv, c);
        bindClickIntents(rv, c);
        return rv;
    }

    /**
     * Holiday type per day of the shown month, indexed by day number from 1 with index 0 unused;
     * fillMonthGrid shows 1 as 休 and 2 as 班 in the main color and clears the tag otherwise. While
     * it is null no holiday text is written.
     */
    int[] dayStatus = null;

    /**
     * Fills a fresh month layout and adds it under R.id.month of rv. The five id tables are
     * parallel, with index r naming one cell of a 42-cell grid filled in order: leading blanks,
     * the days of the month, then trailing blanks. Each table has exactly 42 entries, which the
     * closing r < 42 loop relies on.
     */
    private void fillMonthGrid(RemoteViews rv, Context c, Date mDate) {
        int[] solarDateId = new int[]{R.id.solarDate0, R.id.solarDate1,
                R.id.solarDate2, R.id.solarDate3, R.id.solarDate4,
                R.id.solarDate5, R.id.solarDate6, R.id.solarDate7,
                R.id.solarDate8, R.id.solarDate9, R.id.solarDate10,
                R.id.solarDate11, R.id.solarDate12, R.id.solarDate13,
                R.id.solarDate14, R.id.solarDate15, R.id.solarDate16,
                R.id.solarDate17, R.id.solarDate18, R.id.solarDate19,
                R.id.solarDate20, R.id.solarDate21, R.id.solarDate22,
                R.id.solarDate23, R.id.solarDate24, R.id.solarDate25,
                R.id.solarDate26, R.id.solarDate27, R.id.solarDate28,
                R.id.solarDate29, R.id.solarDate30, R.id.solarDate31,
                R.id.solarDate32, R.id.solarDate33, R.id.solarDate34,
                R.id.solarDate35, R.id.solarDate36, R.id.solarDate37,
                R.id.solarDate38, R.id.solarDate39, R.id.solarDate40,
                R.id.solarDate41};
        int[] lunarDateId = new int[]{R.id.lunarDate0, R.id.lunarDate1,
                R.id.lunarDate2, R.id.lunarDate3, R.id.lunarDate4,
                R.id.lunarDate5, R.id.lunarDate6, R.id.lunarDate7,
                R.id.lunarDate8, R.id.lunarDate9, R.id.lunarDate10,
                R.id.lunarDate11, R.id.lunarDate12, R.id.lunarDate13,
                R.id.lunarDate14, R.id.lunarDate15, R.id.lunarDate16,
                R.id.lunarDate17, R.id.lunarDate18, R.id.lunarDate19,
                R.id.lunarDate20, R.id.lunarDate21, R.id.lunarDate22,
                R.id.lunarDate23, R.id.lunarDate24, R.id.lunarDate25,
                R.id.lunarDate26, R.id.lunarDate27, R.id.lunarDate28,
                R.id.lunarDate29, R.id.lunarDate30, R.id.lunarDate31,
                R.id.lunarDate32, R.id.lunarDate33, R.id.lunarDate34,
                R.id.lunarDate35, R.id.lunarDate36, R.id.lunarDate37,
                R.id.lunarDate38, R.id.lunarDate39, R.id.lunarDate40,
                R.id.lunarDate41};
        int[] markId = new int[]{R.id.scheduleFlag0, R.id.scheduleFlag1,
                R.id.scheduleFlag2, R.id.scheduleFlag3, R.id.scheduleFlag4,
                R.id.scheduleFlag5, R.id.scheduleFlag6, R.id.scheduleFlag7,
                R.id.scheduleFlag8, R.id.scheduleFlag9, R.id.scheduleFlag10,
                R.id.scheduleFlag11, R.id.scheduleFlag12, R.id.scheduleFlag13,
                R.id.scheduleFlag14, R.id.scheduleFlag15, R.id.scheduleFlag16,
                R.id.scheduleFlag17, R.id.scheduleFlag18, R.id.scheduleFlag19,
                R.id.scheduleFlag20, R.id.scheduleFlag21, R.id.scheduleFlag22,
                R.id.scheduleFlag23, R.id.scheduleFlag24, R.id.scheduleFlag25,
                R.id.scheduleFlag26, R.id.scheduleFlag27, R.id.scheduleFlag28,
                R.id.scheduleFlag29, R.id.scheduleFlag30, R.id.scheduleFlag31,
                R.id.scheduleFlag32, R.id.scheduleFlag33, R.id.scheduleFlag34,
                R.id.scheduleFlag35, R.id.scheduleFlag36, R.id.scheduleFlag37,
                R.id.scheduleFlag38, R.id.scheduleFlag39, R.id.scheduleFlag40,
                R.id.scheduleFlag41};
        int[] todayBgId = new int[]{R.id.todayBg0, R.id.todayBg1,
                R.id.todayBg2, R.id.todayBg3, R.id.todayBg4, R.id.todayBg5,
                R.id.todayBg6, R.id.todayBg7, R.id.todayBg8, R.id.todayBg9,
                R.id.todayBg10, R.id.todayBg11, R.id.todayBg12, R.id.todayBg13,
                R.id.todayBg14, R.id.todayBg15, R.id.todayBg16, R.id.todayBg17,
                R.id.todayBg18, R.id.todayBg19, R.id.todayBg20, R.id.todayBg21,
                R.id.todayBg22, R.id.todayBg23, R.id.todayBg24, R.id.todayBg25,
                R.id.todayBg26, R.id.todayBg27, R.id.todayBg28, R.id.todayBg29,
                R.id.todayBg30, R.id.todayBg31, R.id.todayBg32, R.id.todayBg33,
                R.id.todayBg34, R.id.todayBg35, R.id.todayBg36, R.id.todayBg37,
                R.id.todayBg38, R.id.todayBg39, R.id.todayBg40, R.id.todayBg41};

        int[] holidayId = new int[]{R.id.holiday0, R.id.holiday1,
                R.id.holiday2, R.id.holiday3, R.id.holiday4, R.id.holiday5,
                R.id.holiday6, R.id.holiday7, R.id.holiday8, R.id.holiday9,
                R.id.holiday10, R.id.holiday11, R.id.holiday12, R.id.holiday13,
                R.id.holiday14, R.id.holiday15, R.id.holiday16, R.id.holiday17,
                R.id.holiday18, R.id.holiday19, R.id.holiday20, R.id.holiday21,
                R.id.holiday22, R.id.holiday23, R.id.holiday24, R.id.holiday25,
                R.id.holiday26, R.id.holiday27, R.id.holiday28, R.id.holiday29,
                R.id.holiday30, R.id.holiday31, R.id.holiday32, R.id.holiday33,
                R.id.holiday34, R.id.holiday35, R.id.holiday36, R.id.holiday37,
                R.id.holiday38, R.id.holiday39, R.id.holiday40, R.id.holiday41};
        int[] weekId = new int[]{R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.five, R.id.six, R.id.seven};
        // This local calendar shadows the field, so the day changes below (to day 1, to the last
        // day, to each day i) never move the month that onReceive and refreshContent keep.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        RemoteViews month_remoteView = new RemoteViews(c.getPackageName(),
                R.layout.widget_4x3_month_keyguard_layout);
        /*****************************头部************************************************/
        month_remoteView.setTextViewText(R.id.title_center_button, calendar.get(Calendar.YEAR) + "-" + TimeFormatter.formatTwoDigits(calendar.get(Calendar.MONTH) + 1));
        // The header counts read the loader's state after filterEvents, so the filter call has to
        // come first.
        WidgetEventLoader eventLoader = new WidgetEventLoader();
        eventLoader.filterEvents(c, "1,2,3", 0, false);
        month_remoteView.setTextViewText(R.id.todo_num, String.valueOf(eventLoader.getPendingCount()));
        month_remoteView.setTextViewText(R.id.finish_num, String.valueOf(eventLoader.getDoneCount()));
        /*******************************************头部******************************************/
        if (!StringUtils.isEmpty(channelId)
                && channelId.equals("xiaodu")) {
            // For the xiaodu channel the weather section is hidden and no city is picked, so
            // currentCity keeps its earlier value, null on a fresh provider.
            month_remoteView.setViewVisibility(
                    R.id.weather_layout, View.GONE);
        } else {
            List<WeatherData> cityList = WeatherStore
                    .getAllCities(c);
            // With no stored cities the add-city text is set but the whole weather layout is
            // hidden; the click still leads to WeatherAddCity as long as currentCity is null.
            if (cityList == null || cityList.size() == 0) {
                month_remoteView.setTextViewText(R.id.temp,
                        c.getResources().getString(R.string.add_city));
                month_remoteView.setViewVisibility(
                        R.id.weather_layout, View.GONE);
            } else {
                month_remoteView.setViewVisibility(
                        R.id.weather_layout, View.VISIBLE);
                WeatherPrefs wPrefs = new WeatherPrefs(c);
                locationId = wPrefs.getDefaultWeather();
                LocationPrefs locPrefs = new LocationPrefs(c);
                lastCityId = locPrefs.getCityId();
                // City choice: with no default city, a located id other than empty or 0 is used
                // and the location icon shown, otherwise the first stored city with the icon
                // hidden; with a default, that city is used. A stored city that cannot be found
                // falls back to cityList.get(0), so default empty and located id 0 select the
                // first city.
                if (StringUtils.isEmpty(locationId)) {
                    if (!StringUtils.isEmpty(lastCityId)
                            && !lastCityId.equals("0")) {

                        currentCity = WeatherStore.getCity(c, lastCityId);
                        if (currentCity == null && cityList != null
                                && cityList.size() > 0) {
                            currentCity = cityList.get(0);
                        }

                        month_remoteView.setViewVisibility(R.id.location_img,
                                View.VISIBLE);
                    } else {
                        if (cityList != null
                                && cityList.size() > 0) {
                            currentCity = cityList.get(0);
                        }
                        month_remoteView.setViewVisibility(R.id.location_img,
                                View.GONE);
                    }
                } else {
                    currentCity = WeatherStore.getCity(c, locationId);
                    if (currentCity == null && cityList != null
                            && cityList.size() > 0) {
                        currentCity = cityList.get(0);
                    }
                    month_remoteView.setViewVisibility(R.id.location_img,
                            View.GONE);
                }

                if (currentCity != null
                        && !StringUtils.isEmpty(currentCity.getCityName())) {

                    // When isChecked is true the header shows the located city name from
                    // LocationPrefs instead of the stored name.
                    if (currentCity.isChecked()) {
                        month_remoteView.setTextViewText(R.id.city,
                                locPrefs.getCityCn());
                    } else {
                        month_remoteView.setTextViewText(R.id.city,
                                currentCity.getCityName());
                    }
                    CurrentConditions mWeather = currentCity
                            .getCurrentConditions();
                    if (mWeather != null) {
                        month_remoteView.setTextViewText(R.id.temp, mWeather.getTemp()
                                + c.getResources().getString(R.string.weather_c_du)
                                + "  " + mWeather.getWeather());

                        // The icon code has to be numeric, since a non-numeric value throws
                        // NumberFormatException out of this method; codes above 32 are drawn as
                        // icon 1, so 40 becomes 1 before WeatherIconMapper is asked.
                        int currIcon = Integer.parseInt(mWeather
                                .getIcon());
                        if (currIcon > 32)
                            currIcon = 1;
                        month_remoteView.setInt(R.id.weather_img, "setBackgroundResource",
                                WeatherIconMapper.getWeatherIcon(currIcon));

                    }
                }
            }

        }
        // Marks are read as mark[i] for day numbers i from 1 to the month length, independently of
        // the cell index r.
        ScheduleMarker scheduleMarker = new ScheduleMarker(c);
        boolean mark[] = scheduleMarker.getMarkedDays(calendar, c);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 获得第一天是星期几
        int startWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2; moving Sunday to 8 makes the week run Monday 2
        // to Sunday 8, so subtracting 2 further down gives the leading blanks of a Monday-first
        // grid, from 0 for Monday to 6 for Sunday.
        if (startWeekDay == 1)
            startWeekDay = 8;

        // first_day 1 selects a Sunday-first header, and the extra increment adds one blank, so a
        // month starting on Monday gets 1 blank and one starting on Sunday gets 7. Any other value
        // keeps the Monday-first layout.
        SharedPreferences spf = c.getSharedPreferences("first_day", c.MODE_PRIVATE);
        int first_day = spf.getInt("first_day", 0);
        if (first_day == 1) {
            startWeekDay++;
            month_remoteView.setTextViewText(R.id.one, "日");
            month_remoteView.setTextViewText(R.id.two, "一");
            month_remoteView.setTextViewText(R.id.three, "二");
            month_remoteView.setTextViewText(R.id.four, "三");
            month_remoteView.setTextViewText(R.id.five, "四");
            month_remoteView.setTextViewText(R.id.six, "五");
            month_remoteView.setTextViewText(R.id.seven, "六");
        } else {
            month_remoteView.setTextViewText(R.id.one, "一");
            month_remoteView.setTextViewText(R.id.two, "二");
            month_remoteView.setTextViewText(R.id.three, "三");
            month_remoteView.setTextViewText(R.id.four, "四");
            month_remoteView.setTextViewText(R.id.five, "五");
            month_remoteView.setTextViewText(R.id.six, "六");
            month_remoteView.setTextViewText(R.id.seven, "日");
        }
        // Style 2 greys the seven weekday headers; any other style keeps them white.
        if (styleTag == 2) {
            for (int i = 0; i < weekId.length; i++) {
                month_remoteView.setTextColor(weekId[i], Color.parseColor("#c3c9ce"));
            }
        } else {
            for (int i = 0; i < weekId.length; i++) {
                month_remoteView.setTextColor(weekId[i], Color.parseColor("#ffffff"));
            }
        }

        // Leading blanks: a month starting on Wednesday (DAY_OF_WEEK 4) gets 2 empty cells in the
        // Monday-first grid, or 3 in the Sunday-first grid after the increment above.
        startWeekDay -= 2;
        int r = 0;
        for (int i = 0; i < startWeekDay; i++) {
            month_remoteView.setTextViewText(solarDateId[r], "");
            month_remoteView.setTextViewText(lunarDateId[r], "");
            month_remoteView.setImageViewResource(markId[r],
                    android.R.color.transparent);
            r++;
        }

        LunarCalendar lunarCal = new LunarCalendar(c);
        // startDate and endDate are the lunar day numbers of the first and last solar day, and x
        // is the offset added to startDate to name the lunar day of each cell until the lunar
        // month changes. calendar goes to the last day and back, ending on day 1.
        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, length - 1);
        LunarDate lunarEndDate = new LunarDate(calendar);
        int endDate = lunarEndDate.getDay();
        calendar.add(Calendar.DAY_OF_MONTH, -(length - 1));

        LunarDate lunarStartDate = new LunarDate(calendar);
        int startDate = lunarStartDate.getDay();
        lunarStartDate.getMonthName();
        int nowWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int x = 0;
        //一个月中的日期
        for (int i = 1; i <= length; i++) {
            if (nowWeekday == 8)
                nowWeekday = 1;
            // 更新view
            Calendar curC = Calendar.getInstance();
            // Style 2 uses widget_mark only for today and widget_black_mark for other marked days;
            // other styles always use widget_mark, and unmarked days get a transparent image.
            if (mark[i]) {
                if (styleTag == 2) {
                    if (calendar.get(calendar.YEAR) == curC.get(curC.YEAR) && calendar.get(calendar.MONTH) == curC.get(curC.MONTH) && i == curC.get(calendar.DATE)) {
                        month_remoteView.setImageViewResource(markId[r], R.drawable.widget_mark);
                    } else
                        month_remoteView.setImageViewResource(markId[r], R.drawable.widget_black_mark);
                } else
                    month_remoteView.setImageViewResource(markId[r], R.drawable.widget_mark);
            } else
                month_remoteView.setImageViewResource(markId[r], android.R.color.transparent);
            if (dayStatus != null) {
                if (dayStatus[i] == 1) {
                    month_remoteView.setTextViewText(holidayId[r], "休");
                    month_remoteView.setTextColor(holidayId[r], c.getResources().getColor(R.color.main_color));
                } else if (dayStatus[i] == 2) {
                    month_remoteView.setTextViewText(holidayId[r], "班");
                    month_remoteView.setTextColor(holidayId[r], c.getResources().getColor(R.color.main_color));
                } else
                    month_remoteView.setTextViewText(holidayId[r], "");
            }
            // Today test, repeated below: the shown year and month equal the current ones and i
            // equals the current day of month. Today's cell gets widget_4x3_today_bg1, and every
            // cell keeps white date text.
            if (calendar.get(calendar.YEAR) == curC.get(curC.YEAR) && calendar.get(calendar.MONTH) == curC.get(curC.MONTH) && i == curC.get(calendar.DATE)) {
                month_remoteView.setInt(todayBgId[r], "setBackgroundResource", R.drawable.widget_4x3_today_bg1);
                month_remoteView.setTextColor(solarDateId[r], Color.parseColor("#ffffff"));
                month_remoteView.setTextColor(lunarDateId[r], Color.parseColor("#ffffff"));
            } else {
                month_remoteView.setInt(todayBgId[r], "setBackgroundResource", android.R.color.transparent);
                month_remoteView.setTextColor(solarDateId[r], Color.parseColor("#ffffff"));
                month_remoteView.setTextColor(lunarDateId[r], Color.parseColor("#ffffff"));
            }

            String day = i + "";
            month_remoteView.setTextViewText(solarDateId[r], day);
            // The label follows the order of writes, since a later setTextViewText on the same
            // cell replaces an earlier one: the lunar day name, or a special day name longer than
            // one character; on lunar day 1 without a special name, the LunarDate text; then a
            // solar festival, else a lunar festival. Special days and festivals use the main color
            // except on today, which stays white.
            if (lunarCal.getSpecialDayName(year, month + 1, i)
                    .length() > 1) {
                if (startDate + x == 1) {
                    calendar.set(year, month, i);
                    LunarDate currentDate = new LunarDate(calendar);
                    month_remoteView.setTextViewText(lunarDateId[r],
                            currentDate.toString());
                    currentDate.getMonthName();
                }
                month_remoteView.setTextViewText(
                        lunarDateId[r],
                        lunarCal.getSpecialDayName(year, month + 1, i));
                if (calendar.get(calendar.YEAR) == curC.get(curC.YEAR) && calendar.get(calendar.MONTH) == curC.get(curC.MONTH) && i == curC.get(calendar.DATE)) {
                    month_remoteView.setTextColor(lunarDateId[r], Color.parseColor("#ffffff"));
                } else {
                    month_remoteView.setTextColor(lunarDateId[r], c.getResources().getColor(R.color.main_color));
                }
            } else {
                month_remoteView.setTextViewText(lunarDateId[r],
                        LunarDate.getDayName(x + startDate));
                if (x + startDate == 1) {
                    calendar.set(year, month, i);
                    LunarDate currentDate = new LunarDate(calendar);
                    currentDate.getMonthName();
                    month_remoteView.setTextViewText(lunarDateId[r], currentDate.toString());
                }
            }
            // calendar is put on day i because the festival lookups below take the date from it;
            // year and month were captured before the loop, so these set calls keep the month
            // fixed.
            calendar.set(year, month, i);
            LunarDate lunarDate = new LunarDate(calendar);
            HolidayUtils holidayUtils = new HolidayUtils();
            String lunarHoliday = holidayUtils.getLunarFestivalByDate(lunarDate);
            String festival = holidayUtils.getFestivalOnDate(calendar);
            if (!festival.equals("")) {
                month_remoteView.setTextViewText(lunarDateId[r], festival);
                if (calendar.get(calendar.YEAR) == curC.get(curC.YEAR) && calendar.get(calendar.MONTH) == curC.get(curC.MONTH) && i == curC.get(calendar.DATE)) {
                    month_remoteView.setTextColor(lunarDateId[r], Color.parseColor("#ffffff"));
                } else {
                    month_remoteView.setTextColor(lunarDateId[r], c.getResources().getColor(R.color.main_color));
                }
            } else if (!lunarHoliday.equals("")) {
                month_remoteView.setTextViewText(lunarDateId[r], lunarHoliday);
                if (calendar.get(calendar.YEAR) == curC.get(curC.YEAR) && calendar.get(calendar.MONTH) == curC.get(curC.MONTH) && i == curC.get(calendar.DATE)) {
                    month_remoteView.setTextColor(lunarDateId[r], Color.parseColor("#ffffff"));
                } else {
                    month_remoteView.setTextColor(lunarDateId[r], c.getResources().getColor(R.color.main_color));
                }
            }
            x++;
            // Wraps x at the lunar month change: after solar day length - endDate, x becomes 1 -
            // startDate so the next cell shows lunar day 1. With startDate 15, endDate 14 and
            // length 30, x becomes -14 after day 16, day 17 shows lunar 1 and day 30 shows lunar
            // 14, matching endDate.
            if (x == length - endDate)
                x = 1 - startDate;
            // When the first day's lunar number exceeds the last day's by more than 10, the next
            // solar day's lunar number becomes startDate, x restarts at 0 and endDate grows by
            // one; the test runs again on every day.
            if (startDate - 10 > endDate) {
                //重新取得次日的农历日期
                calendar.set(year, month, i);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                lunarStartDate = new LunarDate(calendar);
                startDate = lunarStartDate.getDay();
                endDate = endDate + 1;
                x = 0;
            }
            nowWeekday++;
            r++;

        }
        // rStart counts the used cells, blanks plus days, and decides below whether the last row
        // is shown.
        int rStart = r;
        for (; r < 42; r++) {
            // 留空的天数设为空数据
            month_remoteView.setTextViewText(solarDateId[r], "");
            month_remoteView.setTextViewText(lunarDateId[r], "");
            month_remoteView.setImageViewResource(markId[r],
                    android.R.color.transparent);
        }
        // Seven blanks occur only with the Sunday-first header on a month starting on Sunday; the
        // first row is then empty and hidden.
        if (startWeekDay >= 7) {
            month_remoteView.setViewVisibility(R.id.start_row_layout, View.GONE);
        } else {
            month_remoteView.setViewVisibility(R.id.start_row_layout, View.VISIBLE);
        }
        // Cells 35 to 41 form the last row, hidden when no day reaches cell 35: 5 blanks plus 31
        // days gives 36 and keeps it, while 2 blanks plus 30 days gives 32 and hides it.
        if (rStart < 36) {
            month_remoteView.setViewVisibility(R.id.end_row_layout, View.GONE);
        } else {
            month_remoteView.setViewVisibility(R.id.end_row_layout, View.VISIBLE);
        }
        // refreshContent clears R.id.month before calling this, so repeated renders replace the
        // grid instead of stacking it.
        rv.addView(R.id.month, month_remoteView);

    }

    /**
     * Fills dayStatus from a clone so the shown calendar stays on its day. The array holds 52
     * entries and the bound is re-read from c after each add, so once c enters the next month that
     * month's length is the bound: for February, c reaches March 1 after 28 days and the loop runs
     * on to 31, putting March 1 to 3 into entries 29 to 31, which fillMonthGrid does not read.
     */
    private void computeDayStatus(Calendar calendar) {
        dayStatus = new int[32 + 20];
        HolidayUtils holidayUtils = new HolidayUtils();
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            this.dayStatus[i] = holidayUtils.getHolidayType(c);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The week area, month area and title open StartActivity with widget4x3_month set, and the add
     * button opens AllEdit for a new schedule. The weather target depends on currentCity, so this
     * must run after fillMonthGrid, and the three broadcast actions must match the strings
     * onReceive compares.
     */
    private void bindClickIntents(RemoteViews rv, Context c) {

        Intent openAppIntent = new Intent(c,
                StartActivity.class);
        openAppIntent.putExtra("widget4x3_month", true);
        openAppIntent.setAction(Intent.ACTION_VIEW);

        openAppIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(c, Widget4x4Keyguard.class,
                openAppIntent, rv, R.id.week_layout);
        ScheduleWidgetUtils.setActivityClickIntent(c, Widget4x4Keyguard.class,
                openAppIntent, rv, R.id.month_layout);
        ScheduleWidgetUtils.setActivityClickIntent(c, Widget4x4Keyguard.class,
                openAppIntent, rv, R.id.title_center_button);
        Intent addIntent = new Intent(c,
                AllEdit.class);
        // The start time is taken when the views are built, so it is the time of the last render,
        // not of the click, and it ignores the month being shown.
        addIntent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
        addIntent.putExtra("type", "schedule");

        addIntent.setAction(Intent.ACTION_VIEW);
        addIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(c, Widget4x4Keyguard.class, addIntent, rv, R.id.add_schedule);
        //天气部分的点击事件
        Intent weatherIntent = null;
        if (currentCity != null) {
            weatherIntent = new Intent(c, WeatherActivity.class);
            weatherIntent.setAction(Intent.ACTION_VIEW);
            // The cityid extra is the default city when set, else the last located id, which can
            // be empty or 0 when the first stored city was picked instead.
            if (StringUtils.isEmpty(locationId))
                weatherIntent.putExtra("cityid", lastCityId);
            else
                weatherIntent.putExtra("cityid", locationId);

            weatherIntent.putExtra("isFromWidget", true);
        } else {
            weatherIntent = new Intent(c, WeatherAddCity.class);
            weatherIntent.setAction(Intent.ACTION_VIEW);
            weatherIntent.putExtra("isFromWidget", true);
        }
        weatherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        weatherIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ScheduleWidgetUtils.setActivityClickIntent(c, Widget4x4Keyguard.class,
                weatherIntent, rv, R.id.weather_layout);
        //天气点击事件end

        ScheduleWidgetUtils.setBroadcastClickIntent(c, Widget4x4Keyguard.class,
                "com.rallevel.calendar.widget.Widget4x4Keyguard.last.month", rv, R.id.left_bt);
        ScheduleWidgetUtils.setBroadcastClickIntent(c, Widget4x4Keyguard.class,
                "com.rallevel.calendar.widget.Widget4x4Keyguard.next.month", rv, R.id.right_bt);
        // This action string has a different prefix from the paging ones and is matched exactly in
        // onReceive, which sets refreshFlag for it.
        ScheduleWidgetUtils.setBroadcastClickIntent(c, Widget4x4Keyguard.class,
                "com.rallevel.calendar.weather.widget.Widget4x4Keyguard.refresh",
                rv, R.id.refresh_layout);
    }

    /**
     * Swaps the refresh slot for the animation layout; a worker then waits four seconds, updates
     * the weather unless the channel is xiaodu, and posts message 1. handler then re-renders every
     * instance, and because refreshFlag is already false that pass shows the static refresh icon.
     */
    private void showRefreshAnimation(RemoteViews month_remoteView,
                                      Context context) {
        RemoteViews refresh_layout = new RemoteViews(
                context.getPackageName(), R.layout.widget_refresh_anim_layout);
        month_remoteView.removeAllViews(R.id.refresh_layout);
        month_remoteView.addView(R.id.refresh_layout, refresh_layout);
        if (!StringUtils.isEmpty(channelId) && channelId.equals("xiaodu")) {

        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();

                }
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(channelId) || !channelId.equals("xiaodu"))
                    sendWeatherBroadcast(context);
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = month_remoteView;
                handler.sendMessage(msg);

            }
        }).start();

    }

    private void refreshContent(RemoteViews month_remoteView,
                                Context context) {
        this.context = context;
        // styleTag is reread before the branch, so both the refresh pass and the normal pass use
        // the current style.
        SharedPreferences spf = context.getSharedPreferences(
                "widget4x3Share", Context.MODE_PRIVATE);
        styleTag = spf.getInt("tag", 1);
        // A refresh pass first fills the month grid and background as any pass does, which also
        // picks the weather city, then places the animation layout. The render is repeated when
        // the worker in showRefreshAnimation posts message 1. The flag is cleared first so that
        // both the inner pass and that later one take the normal branch.
        if (refreshFlag) {
            refreshFlag = false;
            refreshContent(month_remoteView, context);
            showRefreshAnimation(month_remoteView, context);
        } else if (!refreshFlag) {
            // prefs is still null when the refresh action reached a fresh provider, since only the
            // other actions create it in onReceive.
            if (prefs == null)
                prefs = new WidgetPreferences(this.context);
            if (calendar == null)
                calendar = Calendar.getInstance();
            // Persists the shown month so the next broadcast, possibly handled by a new provider
            // instance, restores it in onReceive.
            prefs.setDefaultTime(calendar.getTimeInMillis());
            // Clearing R.id.month here and R.id.refresh_layout below before each addView keeps one
            // child in each when the same RemoteViews is filled twice, as in the refresh branch.
            month_remoteView.removeAllViews(R.id.month);
            applyBackground(month_remoteView, context);
            // computeDayStatus must run before fillMonthGrid, which writes no holiday tags while
            // dayStatus is null.
            computeDayStatus(calendar);
            fillMonthGrid(month_remoteView, context, calendar.getTime());
            RemoteViews refresh_layout = new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_refresh_layout);
            month_remoteView.removeAllViews(R.id.refresh_layout);
            refresh_layout.setImageViewResource(R.id.new_refresh,
                    R.drawable.widget_refresh);
            month_remoteView.addView(R.id.refresh_layout, refresh_layout);
        }
    }

    /**
     * Runs on the refresh worker thread. The update time is saved first, even when no city is
     * chosen. On success the same intent is sent twice, first without a component and then aimed
     * at WidgetReceiver by class name. Any exception is printed and dropped, so the worker still
     * posts its re-render message.
     */
    private void sendWeatherBroadcast(Context c) {
        WeatherUpdateAlarm.saveUpdateTime(c,
                System.currentTimeMillis());
        try {
            if (currentCity != null) {
                List<String> cityIds = new ArrayList<String>();
                cityIds.add(currentCity.getCityId());
                WeatherData weatherData = WeatherStore
                        .updateWeather(c, cityIds,
                                System.currentTimeMillis());

                if (weatherData != null) {
                    Intent intent = new Intent("com.rallevel.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", weatherData.getCityId());
                    c.sendBroadcast(intent);
                    intent.setComponent(new ComponentName(c, "com.rallevel.calendar.receiver.WidgetReceiver"));
                    c.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh tree, so updateAllWidgets recomputes grid, events and weather once
     * per widget id.
     */
    public void updateWidget(Context context, AppWidgetManager am,
                             int appWidgetId) {
        am.updateAppWidget(appWidgetId, buildViews(context));
    }

    /**
     * Returns true only when at least one instance exists and every one was rebuilt; a null
     * context, a missing manager or any exception gives false, including one thrown while building
     * views. The component name is formed from the package name, so it matches this class only
     * when the package is com.rallevel.calendar.
     */
    public boolean updateAllWidgets(Context context) {
        if (context == null)
            return false;
        boolean found = false;
        try {
            ComponentName cn = new ComponentName(context, context
                    .getPackageName() + ".widget.Widget4x4Keyguard");
            AppWidgetManager am = AppWidgetManager
                    .getInstance(context);
            if (am == null)
                return false;
            int[] mAppWidgetIds = am.getAppWidgetIds(cn);
            int size = mAppWidgetIds.length;
            if (mAppWidgetIds == null)
                return false;
            for (int i = 0; i < size; i++) {
                updateWidget(context, am, mAppWidgetIds[i]);
            }
            if (size > 0)
                found = true;
        } catch (Exception ex) {
        }
        return found;
    }

    @Override
    public void onDisabled(Context context) {
        // Reached through super.onReceive at the end of onReceive, after context and prefs were
        // set there. The WidgetReceiver component is set to enabled, the same state onEnabled
        // sets, and the stored time of 0 makes the next onReceive start from the current month.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.rallevel.calendar",
                        "com.rallevel.calendar.receiver.WidgetReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        if (prefs == null)
            prefs = new WidgetPreferences(this.context);
        prefs.setDefaultTime(0);

    }

    @Override
    public void onEnabled(Context context) {
        // Logs a statistics event, then enables WidgetReceiver, the component that
        // sendWeatherBroadcast also addresses.
        StatService.onEvent(context, "添加月视图widget4x3",
                "添加月视图widget4x3");
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.rallevel.calendar",
                        "com.rallevel.calendar.receiver.WidgetReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action other than refresh, system widget broadcasts included, restores the stored
        // month and pages it only for the next and last month actions. All instances are then
        // rebuilt before super.onReceive dispatches the standard callbacks, so an update broadcast
        // renders twice, here and in onUpdate.
        this.context = context;
        if (intent
                .getAction()
                .equals("com.rallevel.calendar.weather.widget.Widget4x4Keyguard.refresh")) {

            refreshFlag = true;
            StatService.onEvent(context, "Widget4x3点击刷新",
                    "Widget4x3点击刷新");
        } else {
            refreshFlag = false;
            prefs = new WidgetPreferences(context);
            long oldTime = prefs.getDefaultTime();
            // A stored time of 0, as onDisabled leaves it, starts from the current date.
            if (oldTime == 0) {
                calendar = Calendar.getInstance();
            } else {
                // The stored day of month is kept and Calendar.add clamps it: January 31 paged
                // forward becomes February 28, or 29 in a leap year, and paging back from there
                // gives January 28.
                calendar.setTimeInMillis(oldTime);
            }
            if (intent
                    .getAction()
                    .equals("com.rallevel.calendar.widget.Widget4x4Keyguard.next.month")) {
                calendar.add(Calendar.MONTH, 1);
            } else if (intent
                    .getAction()
                    .equals("com.rallevel.calendar.widget.Widget4x4Keyguard.last.month")) {
                calendar.add(Calendar.MONTH, -1);
            }
            prefs.setDefaultTime(calendar.getTimeInMillis());
        }
        updateAllWidgets(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // One tree built from this instance's state is applied to all given ids; context and prefs
        // are set afterwards, but buildViews already stores the context itself.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
        this.context = context;
        prefs = new WidgetPreferences(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
