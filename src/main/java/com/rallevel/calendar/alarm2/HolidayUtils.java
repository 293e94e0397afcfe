/*
 * Names Chinese festivals for calendar days and caches official holiday statuses. Fixed solar and
 * lunar tables and a few rules, such as the second Sunday of May or the Qingming formula, give
 * each day its festival name. Holiday statuses arrive from a remote request, are parsed into
 * Holiday objects keyed by their id, and are serialized with Gson into the "holidayData"
 * preferences under a year key. Constructing an instance reloads the static cache from the
 * previous, current and next year's entries, and getHolidayStatus answers from that cache.
 * getHolidayList and getSolarTermList build StatusInfo rows for list screens. The description
 * methods join solar, special-day and lunar names into display strings, some of them prefixed with
 * a "true" or "false" flag.
 */
package com.rallevel.calendar.alarm2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.EncryptedRequestTask;
import com.rallevel.calendar.config.StatusInfo;
import com.rallevel.calendar.config.UrlConfig;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.BaseApplication;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayUtils {

    /**
     * Each entry is four digits of lunar month and day, a space, then the name. getHolidayList
     * splits on the space and reads characters 0–2 and 2–4, so new entries must keep that shape.
     * The last entry must stay 除夕, because getHolidayList handles the final index specially for
     * years whose twelfth month has only 29 days.
     */
    public static final String[] lunarFestivals = new
            String[]{
            "0101 春节", "0115 元宵节", "0202 龙抬头", "0303 上巳节", "0505 端午节",
                    "0707 七夕", "0715 中元节", "0815 中秋节", "0909 重阳节", "1001 寒衣节",
                    "1208 腊八节", "1216 尾牙", "1223 北方小年", "1224 南方小年", "1230 除夕"
    };

    /**
     * Uses the same "MMdd name" shape as lunarFestivals and feeds only getHolidayList. Duplicate
     * dates such as 0701 and 1111 each become a separate row there. The per-day name lookups use
     * their own switch tables, which do not match this array entry for entry.
     */
    public static final String[] solarFestivals = new
            String[]{
            "0101 元旦", "0210 气象节", "0214 情人节", "0303 爱耳日", "0308 妇女节",
                    "0312 植树节", "0314 圆周率日", "0315 消费者权益日", "0322 世界水日", "0401 愚人节",
                    "0422 世界地球日", "0426 世界知识产权日", "0501 劳动节", "0504 青年节", "0508 世界微笑日",
                    "0519 中国旅游日", "0512 护士节", "0515 国际家庭日", "0531 无烟日", "0601 儿童节",
                    "0605 世界环境保护日", "0606 爱眼日", "0623 国际奥林匹克日", "0626 反毒品日",
                    "0701 建党节", "0701 香港回归纪念日", "0707 七七事变纪念日", "0711 中国航海日",
                    "0801 建军节", "0815 日本投降纪念日", "0818 购物节", "0826 全国律师咨询日",
                    "0903 抗日战争胜利纪念日", "0910 教师节", "0918 九一八纪念日", "0920 爱牙日",
                    "0928 孔子诞辰纪念日", "0930 中国烈士纪念日", "1001 国庆节", "1010 辛亥革命纪念日",
                    "1013 世界保健日", "1016 粮食日", "1024 联合国日", "1031 万圣节", "1108 记者日",
                    "1111 双十一购物节", "1111 光棍节", "1117 大学生节", "1201 艾滋病日", "1210 人权日",
                    "1213 南京大屠杀公祭日", "1220 澳门回归纪念日", "1224 平安夜", "1225 圣诞节"
    };

    /**
     * Returns the April day of Qingming for the year by the formula above, truncated to int. year
     * / 100 - 17 picks the century coefficient. Example for 2024: y = 24, v = 24 × 0.2422 +
     * array1[3] = 5.8128 + 4.82 = 10.6328. y / 4 is integer division giving 6, and (int) 4.6328 =
     * 4, so the result is April 4.
     */
    public static int getQingMingDay(int year) {
        //清明节的计算公式为[Y×0.2422＋C] - INT(Y/4)
        //其中Y为年数的后两位，C按世纪从1700年起依次取数组中的值
        double[] array1 = new double[]{5.15, 5.37, 5.59, 4.82, 5.02, 5.26, 5.48, 4.70, 4.92, 5.135, 5.36,
                4.600, 4.81, 5.04, 5.26};

        if (year == 2232) {
            return 4;
        }
        // These range checks run after the 2232 case and keep the index into array1 within bounds:
        // 1700 maps to index 0 and 3099 to index 13. The RuntimeException propagates to
        // getFestivalName and getHolidayList.
        if (year < 1700) {
            throw new RuntimeException("1700年以前暂时不支持");
        }
        if (year >= 3100) {
            throw new RuntimeException("3100年以后暂时不支持");
        }

        int y = year % 100;
        double v = y * 0.2422 + array1[year / 100 - 17];
        int i = (int) (v - y / 4);

        return i;
    }

    /**
     * The cache is static, so every instance shares it. It holds date-keyed statuses for three
     * years and is replaced wholesale each time a HolidayUtils is constructed.
     */
    private static Map<String, Holiday> holidayCache;
    /**
     * Formats lookup keys for holidayCache. A lookup only hits when the stored id strings use this
     * same yyyy-MM-dd shape.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Data saved later by saveHolidaysFromJson becomes visible to getHolidayStatus only once
     * another instance is constructed and reloads the shared cache.
     */
    public HolidayUtils() {
        holidayCache = loadHolidays();
    }

    /**
     * Reads the JSON array written by saveHolidayNames from the "holiday" preferences for the year
     * and merges every key/value of every object into one map, with later objects overwriting
     * earlier keys. A missing year yields the empty default string, which JSONArray rejects with
     * JSONException. That exception and any other parse error are swallowed, so the caller gets an
     * empty or partly filled map instead of an error.
     */
    public static Map<String, String> loadHolidayNames(Context context, String year) {
        Map<String, String> result = new HashMap();
        SharedPreferences sp = context.getSharedPreferences("holiday", Context.MODE_PRIVATE);
        String data = sp.getString(year, "");
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray names = object.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String key = names.getString(j);
                        String value = object.getString(key);
                        result.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Returns the Gson-decoded map stored for the year in "holidayData". When the key is missing
     * or its value is empty, it returns the new empty map instead. It uses the same Gson
     * configuration as saveHolidaysFromJson, so the map round-trips.
     */
    public static Map<String, Holiday> loadHolidayData(Context context, String year) {
        Map<String, Holiday> holidays = new HashMap();
        SharedPreferences sp = context.getSharedPreferences("holidayData", Context.MODE_PRIVATE);
        if (sp.contains(year)) {
            String data = sp.getString(year, "");
            if (!StringUtils.isEmpty(data)) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().
                        disableHtmlEscaping().create();
                Type type = new TypeToken<Map<String, Holiday>>() {}.getType();
                holidays = gson.fromJson(data, type);
            }
        }
        return holidays;
    }


    /**
     * Builds a map keyed by each element's id string. Elements without a non-null id and status
     * are skipped, and a repeated id keeps the last element. remark is read with getString, so an
     * accepted element lacking remark throws JSONException and aborts the whole parse.
     */
    public static Map<String, Holiday> parseHolidayItems(JSONArray array) throws JSONException {
        Map<String, Holiday> holidays = new HashMap();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.has("id") && !object.isNull("id") &&
                    object.has("status") && !object.isNull("status")) {
                Holiday holiday = new Holiday();
                holiday.setDate(object.getString("id"));
                holiday.setStatus(object.getInt("status"));
                holiday.setName(object.getString("remark"));
                // Each Holiday is stamped with the time of parsing, not with any time from the
                // server data.
                long timestamp = Calendar.getInstance().getTimeInMillis();
                holiday.setTimestamp(timestamp);
                String key = object.getString("id");
                holidays.put(key, holiday);
            }
        }
        return holidays;
    }

    /**
     * Writes all pairs into one JSON object wrapped in a one-element array, the shape
     * loadHolidayNames reads back. A pair that JSONObject.put rejects is dropped silently.
     */
    public static void saveHolidayNames(Context context, String year, Map<String, String> holidays) {
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, String>> it = holidays.entrySet().iterator();

        JSONObject object = new JSONObject();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        array.put(object);
        SharedPreferences.Editor editor = context.getSharedPreferences("holiday", Context.MODE_PRIVATE).edit();
        editor.putString(year, array.toString());
        editor.commit();
    }

    /**
     * Replaces any earlier value for the year. commit writes synchronously, so a loadHolidayData
     * call right after sees the new string.
     */
    public static void saveHolidayData(Context context, String year, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences("holidayData", Context.MODE_PRIVATE).edit();
        editor.putString(year, data);
        editor.commit();
    }

    private SQLiteDatabase database;
    private Cursor cursor;

    /**
     * Sorts in place by the date that DateUtils.parseDate returns. When either date fails to
     * parse, the pair compares equal. Collections.sort is stable, so such items keep their
     * relative input order.
     */
    public void sortHolidayItems(List<Holiday> goodsInfoList) {
        Collections.sort(goodsInfoList, new Comparator<Holiday>() {
            @Override
            public int compare(Holiday a, Holiday b) {
                Date da = DateUtils.parseDate(a.getDate());
                Date db = DateUtils.parseDate(b.getDate());
                if (da == null || db == null) {
                    return 0;
                } else {
                    return da.compareTo(db);
                }
            }
        });
    }

    /**
     * Parses the array, re-serializes the resulting map with Gson and stores it under the year. It
     * then broadcasts the holiday-update and schedule-update actions so other components can
     * reload. If the text is not a JSON array or an element is malformed, the stack trace is
     * printed and nothing is stored or broadcast. An empty array still stores "{}" and broadcasts,
     * replacing that year's earlier data.
     */
    public void saveHolidaysFromJson(int year, String holidaysStr) {
        Map<String, Holiday> holidays = new HashMap();
        try {
            JSONArray array = new JSONArray(holidaysStr);
            Map<String, Holiday> temp = parseHolidayItems(array);
            if (temp != null && temp.size() > 0) {
                holidays.putAll(temp);
            }
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().
                    disableHtmlEscaping().create();

            String data = gson.toJson(holidays);
            HolidayUtils.saveHolidayData(BaseApplication.getAppContext(), String.valueOf(year), data);
            // The static holidayCache is not touched here; it refreshes only through the
            // constructor.
            BaseApplication.getAppContext().sendBroadcast(new Intent("com.rallevel.calendar.action.holiday.update"));
            BaseApplication.getAppContext().sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the upcoming-festival list from today's date. Every solar entry, the four rule-based
     * solar festivals and every lunar entry is placed at its next occurrence and filed under
     * either the current year or the next year. The result holds a header row (name = year, count
     * 0), then that year's items sorted by date (count 1, url = yyyy-MM-dd date, enabled = lunar
     * flag), then the same for next year. A year with no items gets no header.
     */
    public List<StatusInfo> getHolidayList() {
        List<StatusInfo> holidays = new ArrayList();
        List<Holiday> holidaysTemp = new ArrayList();//本年度的节假日信息
        List<Holiday> holidaysNextYears = new ArrayList();//下一年度的节假日信息

        //阳历节假日
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < HolidayUtils.solarFestivals.length; i++) {
            String temp = HolidayUtils.solarFestivals[i];
            String[] ss = temp.split(" ");
            String date = ss[0];
            String name = ss[1];
            // Each festival is first parsed as a date in the current year. A ParseException leaves
            // d null, and the entry is skipped.
            String dd = "" + year + "-" + date.substring(0, 2) + "-" + date.substring(2, 4);
            Date d = null;
            try {
                d = format.parse(dd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (d != null) {
                Holiday item = new Holiday();
                item.setLunar(false);
                item.setName(name);
                dd = "";
                Calendar festivalCalendar = DateUtils.calendarFromDate(d);
                int moth = festivalCalendar.get(Calendar.MONTH) + 1;
                int date1 = festivalCalendar.get(Calendar.DAY_OF_MONTH);
                // A festival earlier in the year than today moves to next year, while one falling
                // today stays in the current year. Example: today March 10 and entry 0308 give
                // month 3 equal to 3 and 10 > 8, so the date becomes next year's 03-08.
                if (moth < month || (moth == month && day > date1)) {
                    dd = "" + (year + 1) + "-" + date.substring(0, 2) + "-" + date.substring(2, 4);
                    item.setDate(dd);
                    holidaysNextYears.add(item);
                } else {
                    dd = "" + year + "-" + date.substring(0, 2) + "-" + date.substring(2, 4);
                    item.setDate(dd);
                    holidaysTemp.add(item);
                }
            }
        }

        //母亲节
        Calendar calendarTemp = Calendar.getInstance();
        // Month index 4 is May. The second Sunday always falls on day 8–14, so the loop breaks
        // inside that range.
        calendarTemp.set(year, 4, 1);
        for (int i = 8; i < 16; i++) {
            calendarTemp.set(Calendar.DAY_OF_MONTH, i);
            if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            }
        }
        boolean b = true;
        // A negative day count from today to the computed date counts as past, so the same search
        // is repeated one year later. b records which year's list receives the item.
        if (DateUtils.daysBetween(calendar, calendarTemp) < 0) {
            //已经过了
            calendarTemp.add(Calendar.YEAR, 1);
            for (int i = 8; i < 16; i++) {
                calendarTemp.set(Calendar.DAY_OF_MONTH, i);
                if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    break;
                }
            }
            b = false;
        }
        Holiday item = new Holiday();
        item.setLunar(false);
        item.setName("母亲节");
        item.setDate(format.format(calendarTemp.getTime()));
        if (b) {
            holidaysTemp.add(item);
        } else {
            holidaysNextYears.add(item);
        }

        //父亲节
        calendarTemp = Calendar.getInstance();
        // Month index 5 is June. The loop finds the third Sunday, which lies on day 15–21.
        calendarTemp.set(year, 5, 1);
        for (int i = 15; i < 23; i++) {
            calendarTemp.set(Calendar.DAY_OF_MONTH, i);
            if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            }
        }
        b = true;
        if (DateUtils.daysBetween(calendar, calendarTemp) < 0) {
            //已经过了
            calendarTemp.add(Calendar.YEAR, 1);
            for (int i = 15; i < 23; i++) {
                calendarTemp.set(Calendar.DAY_OF_MONTH, i);
                if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    break;
                }
            }
            b = false;
        }
        item = new Holiday();
        item.setLunar(false);
        item.setName("父亲节");
        item.setDate(format.format(calendarTemp.getTime()));
        if (b) {
            holidaysTemp.add(item);
        } else {
            holidaysNextYears.add(item);
        }

        //感恩节
        calendarTemp = Calendar.getInstance();
        // Month index 10 is November. The loop finds the fourth Thursday, which lies on day 22–28.
        calendarTemp.set(year, 10, 1);
        for (int i = 22; i < 30; i++) {
            calendarTemp.set(Calendar.DAY_OF_MONTH, i);
            if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                break;
            }
        }
        b = true;
        if (DateUtils.daysBetween(calendar, calendarTemp) < 0) {
            //已经过了
            calendarTemp.add(Calendar.YEAR, 1);
            for (int i = 22; i < 30; i++) {
                calendarTemp.set(Calendar.DAY_OF_MONTH, i);
                if (calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    break;
                }
            }
            b = false;
        }
        item = new Holiday();
        item.setLunar(false);
        item.setName("感恩节");
        item.setDate(format.format(calendarTemp.getTime()));
        if (b) {
            holidaysTemp.add(item);
        } else {
            holidaysNextYears.add(item);
        }

        //清明节
        calendarTemp = Calendar.getInstance();
        // Month index 3 is April, and the day comes from the formula in getQingMingDay.
        calendarTemp.set(year, 3, HolidayUtils.getQingMingDay(year));
        b = true;
        if (DateUtils.daysBetween(calendar, calendarTemp) < 0) {
            //已经过了
            calendarTemp.add(Calendar.YEAR, 1);
            // For next year the day is set to 4, then 5, stopping when it equals
            // getQingMingDay(year + 1). A result other than 4 or 5 leaves the day at 5.
            int date = getQingMingDay(year + 1);
            for (int i = 4; i < 6; i++) {
                calendarTemp.set(Calendar.DAY_OF_MONTH, i);
                if (calendarTemp.get(Calendar.DAY_OF_MONTH) == date) {
                    break;
                }
            }
            b = false;
        }
        item = new Holiday();
        item.setLunar(false);
        item.setName("清明节");
        item.setDate(format.format(calendarTemp.getTime()));
        if (b) {
            holidaysTemp.add(item);
        } else {
            holidaysNextYears.add(item);
        }

        //农历节假日
        LunarDate lunarDate = new LunarDate(calendar);
        // From here month, day and lunarYear hold today's lunar date; getMonth is zero-based,
        // hence the + 1.
        month = lunarDate.getMonth() + 1;
        day = lunarDate.getDay();
        int lunarYear = lunarDate.getYear();

        for (int i = 0; i < HolidayUtils.lunarFestivals.length; i++) {
            String temp = HolidayUtils.lunarFestivals[i];
            String[] ss = temp.split(" ");
            String date = ss[0];
            String name = ss[1];

            String monthTemp = date.substring(0, 2);
            String dayTemp = date.substring(2, 4);
            //处理monthTemp和dayTemp在以0开头的情况
            if (!StringUtils.isEmpty(monthTemp)) {
                String temp1 = monthTemp.substring(0, 1);
                if (temp1 != null && temp1.equals("0")) {
                    monthTemp = monthTemp.substring(1, 2);
                }
            }
            if (!StringUtils.isEmpty(dayTemp)) {
                String temp1 = dayTemp.substring(0, 1);
                if (temp1 != null && temp1.equals("0")) {
                    dayTemp = dayTemp.substring(1, 2);
                }
            }
            int m = Integer.parseInt(monthTemp);
            int d = Integer.parseInt(dayTemp);
            // For the last entry, lunar 12/30 is converted to solar and back. If that lands on
            // lunar 1/1, the twelfth month has only 29 days, so the eve is moved to 12/29.
            if (i == HolidayUtils.lunarFestivals.length - 1) {
                //除夕情况处理
                int[] solar = LunarConverter.lunarToSolar(lunarYear, m, d);
                calendarTemp = Calendar.getInstance();
                // solar holds year, 1-based month and day, so the month is shifted down for
                // Calendar and the time of day is set to midnight.
                calendarTemp.set(solar[0], solar[1] - 1, solar[2], 0, 0, 0);
                LunarDate lunarDateTemp = new LunarDate(calendarTemp);
                int monthT = lunarDateTemp.getMonth() + 1;
                int dayT = lunarDateTemp.getDay();
                if (monthT == 1 && dayT == 1) {
                    //说明无腊月三十
                    m = 12;
                    d = 29;
                }
            }
            // When today's lunar date is past the festival, the festival is first computed for
            // year, the solar year number passed as the lunar year, and then for year + 1 if that
            // date is already before now. Otherwise year - 1 is tried first, then year. Example:
            // today lunar 1/11 with entry 0115 gives 11 < 15, so year - 1's date is tried, lies in
            // the past, and year's date is used.
            if (month > m || (month == m && day > d)) {
                int[] solar = LunarConverter.lunarToSolar(year, m, d);
                calendarTemp = Calendar.getInstance();
                calendarTemp.set(solar[0], solar[1] - 1, solar[2], 0, 0, 0);
                if (calendarTemp.getTime().before(new Date())) {
                    //该农历节假日已经过了
                    solar = LunarConverter.lunarToSolar(year + 1, m, d);
                    calendarTemp = Calendar.getInstance();
                    calendarTemp.set(solar[0], solar[1] - 1, solar[2], 0, 0, 0);
                }
                Holiday item1 = new Holiday();
                item1.setLunar(true);
                item1.setDate(format.format(calendarTemp.getTime()));
                item1.setName(name);
                // The list is chosen from the solar year of the final date, so a lunar festival
                // falling in January of next year goes to next year's group.
                if (calendarTemp.get(Calendar.YEAR) > year) {
                    holidaysNextYears.add(item1);
                } else {
                    holidaysTemp.add(item1);
                }
            } else {
                int[] solar = LunarConverter.lunarToSolar(year - 1, m, d);
                calendarTemp = Calendar.getInstance();
                calendarTemp.set(solar[0], solar[1] - 1, solar[2], 0, 0, 0);
                if (calendarTemp.getTime().before(new Date())) {
                    //该农历节假日已经过了
                    solar = LunarConverter.lunarToSolar(year, m, d);
                    calendarTemp = Calendar.getInstance();
                    calendarTemp.set(solar[0], solar[1] - 1, solar[2], 0, 0, 0);
                }
                Holiday item1 = new Holiday();
                item1.setLunar(true);
                item1.setDate(format.format(calendarTemp.getTime()));
                item1.setName(name);
                if (calendarTemp.get(Calendar.YEAR) > year) {
                    holidaysNextYears.add(item1);
                } else {
                    holidaysTemp.add(item1);
                }
            }
        }
        //本年度的节假日
        if (holidaysTemp.size() > 0) {
            StatusInfo nameItem = new StatusInfo();
            nameItem.setName(year + "");
            nameItem.setCount(0);
            holidays.add(nameItem);

            // Sorting happens after all groups are added, so rule-based and lunar festivals
            // interleave by date with the fixed solar ones.
            sortHolidayItems(holidaysTemp);
            for (Holiday goodsInfo : holidaysTemp) {
                StatusInfo item1 = new StatusInfo();
                item1.setName(goodsInfo.getName());
                item1.setUrl(goodsInfo.getDate());
                item1.setEnabled(goodsInfo.isLunar());
                item1.setCount(1);
                holidays.add(item1);
            }
        }
        //下一年度的节假日
        if (holidaysNextYears.size() > 0) {
            StatusInfo nameItem = new StatusInfo();
            nameItem.setName(year + 1 + "");
            nameItem.setCount(0);
            holidays.add(nameItem);

            sortHolidayItems(holidaysNextYears);
            for (Holiday goodsInfo : holidaysNextYears) {
                StatusInfo item1 = new StatusInfo();
                item1.setName(goodsInfo.getName());
                item1.setUrl(goodsInfo.getDate());
                item1.setEnabled(goodsInfo.isLunar());
                item1.setCount(1);
                holidays.add(item1);
            }
        }
        return holidays;
    }

    /**
     * Returns 24 rows: indices 2 to 23 of the current year's solar term dates, then indices 0 and
     * 1 of next year's dates. Names come from the R.array.solar_term resource, which must hold at
     * least 24 items indexed like getSolarTermDates. Each row's url holds the date as month 月 day
     * 日, with both numbers passed through TimeFormatter.formatTwoDigits, and enabled is false.
     */
    public List<StatusInfo> getSolarTermList(Context context) {
        List<StatusInfo> solarTerms = new ArrayList();
        String[] solarTerm = context.getResources().getStringArray(R.array.solar_term);

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        Calendar[] calendars = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));

        for (int i = 2; i < 24; i++) {
            String da = TimeFormatter.formatTwoDigits(calendars[i].get(Calendar.MONTH) + 1) + "月" +
                    TimeFormatter.formatTwoDigits(calendars[i].get(Calendar.DAY_OF_MONTH)) + "日";
            final StatusInfo item = new StatusInfo();
            item.setName(solarTerm[i]);
            item.setUrl(da);
            item.setEnabled(false);
            item.setCount(1);
            solarTerms.add(item);
        }

        calendars = LunarCalendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);
        for (int i = 0; i < 2; i++) {
            String da = TimeFormatter.formatTwoDigits(calendars[i].get(Calendar.MONTH) + 1) + "月" +
                    TimeFormatter.formatTwoDigits(calendars[i].get(Calendar.DAY_OF_MONTH)) + "日";
            final StatusInfo item = new StatusInfo();
            item.setName(solarTerm[i]);
            item.setUrl(da);
            item.setEnabled(false);
            item.setCount(1);
            solarTerms.add(item);
        }
        return solarTerms;
    }

    /**
     * Merges the stored maps for year - 1, year and year + 1 in that order, so on a duplicate key
     * the later year's entry wins. Years never saved contribute nothing.
     */
    public Map<String, Holiday> loadHolidays() {
        Map<String, Holiday> holidays = new HashMap();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        Map<String, Holiday> holidays1 = loadHolidayData(BaseApplication.getAppContext(), String.valueOf(year - 1));
        holidays.putAll(holidays1);

        holidays1 = loadHolidayData(BaseApplication.getAppContext(), String.valueOf(year));
        holidays.putAll(holidays1);

        holidays1 = loadHolidayData(BaseApplication.getAppContext(), String.valueOf(year + 1));
        holidays.putAll(holidays1);

        return holidays;
    }

    /**
     * Opens the festival database through FestivalDbHelper, runs queryFestivalCursor and fills a
     * Holiday from the first matching row only, using festival_name and festival_desc. Returns
     * null when getDatabase gives null, when the query throws SQLException, or when no row
     * matches. The query has no ordering, so with several matches the database decides which row
     * comes first.
     */
    public Holiday queryFestival(Context context, String name) {
        Holiday item = null;
        FestivalDbHelper dbHelper = new FestivalDbHelper(context);
        database = dbHelper.openDatabase();
        SQLiteDatabase db = dbHelper.getDatabase();
        if (db == null) {
            return item;
        }
        cursor = null;
        try {
            cursor = queryFestivalCursor(name,
                    database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                item = new Holiday();
                cursor.moveToFirst();

                int nameIndex = cursor.getColumnIndex("festival_name");
                String value = cursor.getString(nameIndex);
                item.setName(value);

                int descIndex = cursor.getColumnIndex("festival_desc");
                value = cursor.getString(descIndex);
                item.setDescription(value);
            }
            cursor.close();
        }
        dbHelper.close();
        return item;

    }

    /**
     * 返回"标记,描述"格式的节日描述，特殊日子的标记为false
     */
    public String getDateDescriptionWithFlag(Context context, Calendar calendar) {
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        boolean flag = true;
        String date = lunarCalendar.getSpecialDayName(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (!StringUtils.isEmpty(date)) {
            return "false," + date;
        }

        // flag stays true only when both a solar festival and a lunar festival exist, and the two
        // are joined by a space. Example: a day that is both 国庆节 and 中秋节 gives "true,国庆节 中秋节", and
        // only 国庆节 gives "false,国庆节". A day with neither gives an empty string with no flag.
        String description = "" + getFestivalText(calendar);
        String lunarDescription = getLunarFestival(new LunarDate(calendar));
        if (lunarDescription.length() > 0 && description.length() > 0)
            description += " ";
        else
            flag = false;
        description += lunarDescription;

        if (!StringUtils.isEmpty(description))
            description = flag + "," + description;
        return description;
    }

    /**
     * Requests holiday data for this year (current true) or next year through
     * EncryptedRequestTask, then hands the data field to saveHolidaysFromJson under that year. A
     * response is used only when status is absent or 200, code is present and 0, and data is
     * non-empty text other than "null". onFailure is empty, so failed requests leave the stored
     * data unchanged.
     */
    public void fetchHolidays(boolean current, final Context context) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        if (!current) {
            year = year + 1;
        }
        // Copied into a final local so the anonymous callback can read it after this method
        // returns.
        final int targetYear = year;

        new EncryptedRequestTask(context, true, new EncryptedRequestTask.Callback() {

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(String body) {
                if (!StringUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.has("status") && jsonObject.optInt("status") != 200) {
                            return;
                        }
                        if (jsonObject.has("code")) {
                            int errorno = jsonObject.getInt("code");
                            if (errorno == 0) {
                                if (jsonObject.has("data")) {
                                    // optString returns the value as text, so a JSON array in data
                                    // arrives as its serialized string, which saveHolidaysFromJson
                                    // parses again.
                                    Object data = jsonObject.optString("data");
                                    if (data == null || StringUtils.isEmpty(data.toString())
                                            || data.toString().equals("null")) {
                                        return;
                                    }
                                    String holidays = data.toString();
                                    saveHolidaysFromJson(targetYear, holidays);
                                } else {
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).execute(UrlConfig.HOLIDAYS_URL, "year=" + year);
    }

    /**
     * Matches any festival_name containing name by wrapping it in % and binding it as a LIKE
     * argument. A % or _ inside name acts as a LIKE wildcard. The caller owns the returned cursor
     * and must close it.
     */
    public Cursor queryFestivalCursor(String name, SQLiteDatabase database)
            throws SQLException {
        String sql = "festival_name like ?";
        Cursor cursor = database.query("festivalDetail",
                new String[]{"festival_name",
                        "festival_desc",
                        "festival_date",
                        "is_lunar"}, sql, new String[]{"%" + name + "%"}, null, null, null,
                null);
        return cursor;
    }

    /**
     * Joins the solar festival text, LunarCalendar's special-day name and the lunar festival with
     * single spaces, skipping empty parts. Example: solar 国庆节, no special day and lunar 中秋节 give
     * "国庆节 中秋节". Unlike getDateDescriptionWithFlag, it adds no flag and does not stop at a special
     * day.
     */
    public String getDateDescription(Context context, Calendar calendar) {
        String description = "";
        String lunarDescription = "";

        description = getFestivalText(calendar);

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String date = lunarCalendar.getSpecialDayName(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (date.length() > 0 && description.length() > 0)
            description += " " + date;
        else
            description += date;

        lunarDescription = getLunarFestival(new LunarDate(calendar));
        if (lunarDescription.length() > 0 && description.length() > 0)
            description += " " + lunarDescription;
        else
            description += lunarDescription;

        return description;
    }

    /**
     * Returns the name from getFestivalName if it finds one, whether from a fixed date or the
     * Mother's Day, Father's Day, Thanksgiving or Qingming rules. Otherwise it returns the lunar
     * festival name, or an empty string. The two names are never combined.
     */
    public String getFestivalOrLunarText(Context context, Calendar calendar) {
        String description = "";

        description = getFestivalOnDate(calendar);
        if (!StringUtils.isEmpty(description)) {
            return description;
        }
        //该节假日为阴历节假日
        String lunarDescription = getLunarFestival(new LunarDate(calendar));

        return lunarDescription;
    }

    /**
     * Gives the same value as getHolidayStatus for the calendar's instant.
     */
    public int getHolidayType(Calendar calendar) {
        return  getHolidayStatus(calendar.getTime());
    }

    /**
     * 根据日期判断节假日信息
     *
     * @param date          查询的日期
     * @return 缓存中该日期的节假日状态，未找到时返回0
     */
    public int getHolidayStatus(Date date) {
        //去节假日缓存中查找
        int holidayType = 0;
        if (holidayCache != null && holidayCache.size() > 0) {
            // The key is the date formatted in the default time zone, so a Date on 1 October looks
            // up "yyyy-10-01" with its year.
            Holiday holiday = holidayCache.get(dateFormat.format(date));
            if (holiday != null) {
                holidayType = holiday.getStatus();
            }
        }
        return holidayType;
    }

    /**
     * Returns "false,<name>" for a LunarCalendar special day and an empty string otherwise, the
     * same prefix getDateDescriptionWithFlag uses for special days.
     */
    public String getHolidayFlag(Context context, Calendar calendar) {
        String flag = "";
        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String date = lunarCalendar.getSpecialDayName(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        if (!StringUtils.isEmpty(date))
            flag = false + "," + date;

        return flag;
    }

    /**
     * Returns "true,<lunar festival>" when the lunar date has a festival, and an empty string
     * otherwise.
     */
    public String getLunarTextWithFlag(Calendar calendar) {
        String description = "";
        boolean lunar = false;

        description = getLunarFestival(new LunarDate(calendar));
        if (!StringUtils.isEmpty(description))
            lunar = true;
        else
            description = "";
        if (!StringUtils.isEmpty(description))
            description = lunar + "," + description;
        return description;
    }

    /**
     * Encodes the lunar date as month × 100 + day, with getMonth zero-based, and maps it through
     * the festival table. Day 29 of the twelfth month is recoded as 1230 when that month has only
     * 29 days, so 除夕 lands on the year's last day. With a 29-day month, 12/29 gives 1229, becomes
     * 1230, and returns 除夕. For a leap twelfth month, the leap month's length decides.
     */
    public String getLunarFestival(LunarDate lunarDate) {
        String description = "";
        int date = (lunarDate.getMonth() + 1) * 100 + lunarDate.getDay();

        if ((lunarDate.getMonth() + 1) == 12 && lunarDate.getDay() == 29) {
            int days = 0;
            if (lunarDate.isLeapMonth()) {
                days = LunarDate.getLeapMonthDays(lunarDate.getYear());
            } else {
                days = LunarDate.getMonthDays(lunarDate.getYear(),
                        (lunarDate.getMonth() + 1));
            }
            if (days == 29) {
                date = (lunarDate.getMonth() + 1) * 100 + 30;
            }
        }
        switch (date) {
            case 101:
                description += "春节";
                break;
            case 202:
                description += "龙抬头";
                break;
            case 505:
                description += "端午节";
                break;
            case 115:
                description += "元宵节";
                break;
            case 707:
                description += "七夕";
                break;
            case 715:
                description += "中元节";
                break;
            case 815:
                description += "中秋节";
                break;
            case 909:
                description += "重阳节";
                break;
            case 1001:
                description += "寒衣节";
                break;
            case 1208:
                description += "腊八节";
                break;
            case 1216:
                description += "尾牙";
                break;
            case 1224:
                description += "南方小年";
                break;
            case 1223:
                description += "北方小年";
                break;
            case 1230:
                description += "除夕";
                break;
            default:
                break;
        }
        return description;
    }

    /**
     * Uses the same month × 100 + day key on the solar calendar, so October 1 gives 1001 and
     * returns 国庆节. This table lacks 0314, 0519, 0801, 0818, 0928, 1013 and 1031 compared with
     * getFestivalName, and names 1111 双十一购物节 rather than 光棍节. getFestivalText falls back to
     * getFestivalName for the missing dates.
     */
    public String getSolarFestival(Calendar calendar) {
        String description = "";

        int date = (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        switch (date) {
            case 101:
                description += "元旦";
                break;
            case 210:
                description += "气象节";
                break;
            case 214:
                description += "情人节";
                break;
            case 303:
                description += "爱耳日";
                break;
            case 308:
                description += "妇女节";
                break;
            case 312:
                description += "植树节";
                break;
            case 315:
                description += "消费者权益日";
                break;
            case 322:
                description += "世界水日";
                break;
            case 401:
                description += "愚人节";
                break;
            case 422:
                description += "世界地球日";
                break;
            case 426:
                description += "世界知识产权日";
                break;
            case 501:
                description += "劳动节";
                break;
            case 504:
                description += "青年节";
                break;
            case 508:
                description += "世界微笑日";
                break;
            case 512:
                description += "护士节";
                break;
            case 515:
                description += "国际家庭日";
                break;
            case 531:
                description += "无烟日";
                break;
            case 601:
                description += "儿童节";
                break;
            case 605:
                description += "世界环境保护日";
                break;
            case 606:
                description += "爱眼日";
                break;
            case 623:
                description += "国际奥林匹克日";
                break;
            case 626:
                description += "反毒品日";
                break;
            case 701:
                description += "香港回归纪念日";
                break;
            case 707:
                description += "七七事变纪念日";
                break;
            case 711:
                description += "中国航海日";
                break;
            case 815:
                description += "日本投降纪念日";
                break;
            case 826:
                description += "全国律师咨询日";
                break;
            case 903:
                description += "抗日战争胜利纪念日";
                break;
            case 910:
                description += "教师节";
                break;
            case 918:
                description += "九一八纪念日";
                break;
            case 920:
                description += "爱牙日";
                break;
            case 930:
                description += "中国烈士纪念日";
                break;
            case 1001:
                description += "国庆节";
                break;
            case 1010:
                description += "辛亥革命纪念日";
                break;
            case 1016:
                description += "粮食日";
                break;
            case 1024:
                description += "联合国日";
                break;
            case 1108:
                description += "记者日";
                break;
            case 1111:
                description += "双十一购物节";
                break;
            case 1117:
                description += "大学生节";
                break;
            case 1201:
                description += "艾滋病日";
                break;
            case 1210:
                description += "人权日";
                break;
            case 1213:
                description += "南京大屠杀公祭日";
                break;
            case 1220:
                description += "澳门回归纪念日";
                break;
            case 1224:
                description += "平安夜";
                break;
            case 1225:
                description += "圣诞节";
                break;
            default:
                break;
        }
        return description;

    }

    /**
     * Looks up the month length only on day 29 of the twelfth month, leap or regular as the date
     * says, and otherwise passes 0, which getLunarFestivalName never treats as 29. The result
     * matches getLunarFestival for the same date.
     */
    public String getLunarFestivalByDate(LunarDate lunarDate) {
        int days = 0;
        if ((lunarDate.getMonth() + 1) == 12 && lunarDate.getDay() == 29) {
            if (lunarDate.isLeapMonth()) {
                days = LunarDate.getLeapMonthDays(lunarDate.getYear());
            } else {
                days = LunarDate.getMonthDays(lunarDate.getYear(),
                        (lunarDate.getMonth() + 1));
            }
        }
        return getLunarFestivalName(lunarDate.getMonth(), lunarDate.getDay(), days);
    }

    /**
     * month is Calendar's zero-based month, so 3 is April, 4 May, 5 June and 10 November. Fixed
     * dates are checked first, so a rule festival falling on a fixed date loses: Mother's Day on
     * 12 May returns 护士节. The rule checks find the second Sunday of May (day 8–14), the third
     * Sunday of June (15–21) and the fourth Thursday of November (22–28). weekDay must use
     * Calendar's DAY_OF_WEEK constants.
     */
    public String getFestivalName(int year, int month, int day, int weekDay) {
        int date = (month + 1) * 100 + day;
        switch (date) {
            case 101:
                return "元旦";
            case 210:
                return "气象节";
            case 214:
                return "情人节";
            case 303:
                return "爱耳日";
            case 308:
                return "妇女节";
            case 312:
                return "植树节";
            case 314:
                return "圆周率日";
            case 315:
                return "消费者权益日";
            case 322:
                return "世界水日";
            case 401:
                return "愚人节";
            case 422:
                return "世界地球日";
            case 426:
                return "世界知识产权日";
            case 501:
                return "劳动节";
            case 504:
                return "青年节";
            case 508:
                return "世界微笑日";
            case 512:
                return "护士节";
            case 515:
                return "国际家庭日";
            case 519:
                return "中国旅游日";
            case 531:
                return "无烟日";
            case 601:
                return "儿童节";
            case 605:
                return "世界环境保护日";
            case 606:
                return "爱眼日";
            case 623:
                return "国际奥林匹克日";
            case 626:
                return "反毒品日";
            case 701:
                return "香港回归纪念日";
            case 707:
                return "七七事变纪念日";
            case 711:
                return "中国航海日";
            case 801:
                return "建军节";
            case 815:
                return "日本投降纪念日";
            case 818:
                return "购物节";
            case 826:
                return "全国律师咨询日";
            case 903:
                return "抗日战争胜利纪念日";
            case 910:
                return "教师节";
            case 918:
                return "九一八纪念日";
            case 920:
                return "爱牙日";
            case 928:
                return "孔子诞辰纪念日";
            case 930:
                return "中国烈士纪念日";
            case 1001:
                return "国庆节";
            case 1010:
                return "辛亥革命纪念日";
            case 1013:
                return "世界保健日";
            case 1016:
                return "粮食日";
            case 1024:
                return "联合国日";
            case 1031:
                return "万圣节";
            case 1108:
                return "记者日";
            case 1111:
                return "光棍节";
            case 1117:
                return "大学生节";
            case 1201:
                return "艾滋病日";
            case 1210:
                return "人权日";
            case 1213:
                return "南京大屠杀公祭日";
            case 1220:
                return "澳门回归纪念日";
            case 1224:
                return "平安夜";
            case 1225:
                return "圣诞节";
            default:
                break;
        }

        if (month == 4 && weekDay == Calendar.SUNDAY && day > 7 && day < 15)
            return "母亲节";

        if (month == 5 && weekDay == Calendar.SUNDAY && day > 14 && day < 22)
            return "父亲节";

        if (month == 10 && weekDay == Calendar.THURSDAY && day > 21 && day < 29)
            return "感恩节";
        // Every date without an earlier match reaches this call, so a year outside 1700–3099 makes
        // getQingMingDay throw here.
        int qingMIng = HolidayUtils.getQingMingDay(year);
        if (month == 3 && day == qingMIng)
            return "清明节";

        return "";
    }


    /**
     * month is zero-based and days is the length of the month the date lies in. Only 12/29 with
     * days equal to 29 is recoded to 1230. Example: (11, 29, 29) gives 1229, which becomes 1230
     * and returns 除夕. With days 30 the key stays 1229 and the result is empty.
     */
    public String getLunarFestivalName(int month, int day, int days) {
        String value = "";
        int date = (month + 1) * 100 + day;
        if ((month + 1) == 12 && day == 29 && days == 29) {
            date = (month + 1) * 100 + 30;
        }
        switch (date) {
            case 101:
                return "春节";
            case 202:
                return "龙抬头";
            case 505:
                return "端午节";
            case 115:
                return "元宵节";
            case 707:
                return "七夕";
            case 715:
                return "中元节";
            case 815:
                return "中秋节";
            case 909:
                return "重阳节";
            case 1001:
                return "寒衣节";
            case 1208:
                return "腊八节";
            case 1216:
                return "尾牙";
            case 1224:
                return "南方小年";
            case 1223:
                return "北方小年";
            case 1230:
                return "除夕";
            default:
                break;
        }

        return value;
    }

    public String getFestivalOnDate(Calendar calendar) {
        // Passes the calendar's fields straight through, keeping MONTH zero-based as
        // getFestivalName expects.
        return getFestivalName(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK));
    }


    /**
     * 获取阳历节日，优先展示固定日期的节日，再按日期规则查找
     */
    public String getFestivalText(Calendar calendar) {
        String description = "";

        description = getSolarFestival(calendar);
        // Example: August 1 is missing from getSolarFestival's table, so the fallback returns 建军节.
        // May 12 stops at 护士节, and the Mother's Day rule is never checked.
        if (StringUtils.isEmpty(description)) {
            description += getFestivalOnDate(calendar);
        }

        return description;
    }
}
