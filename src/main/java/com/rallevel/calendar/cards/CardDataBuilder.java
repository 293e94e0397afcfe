/*
 * Builds the card models that a day view shows for one date: a date header with lunar, ganzhi and
 * yi/ji text, birthdays and anniversaries, up to three coming festivals, a weather summary, a
 * constellation fortune and the day's schedules. Each public build method takes a Context and a
 * Calendar and returns a new list of BaseInfo items. Each item carries an integer type and usually
 * an Intent that opens a detail screen. Schedule cards flow from getDaySchedules through
 * buildScheduleItems, which puts the all-day anniversary items from collectDayAnniversaries first
 * and formats times with fillScheduleTime. Static fields hold data helpers and the weather city
 * code, shared by every call.
 */
package com.rallevel.calendar.cards;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.rallevel.calendar.HolidayDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.XingZuoActivity;
import com.rallevel.calendar.alarm2.ConstellationLoader;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.birthday.dao.BirthdayAlarmDao;
import com.rallevel.calendar.config.AstroDateLoadTask;
import com.rallevel.calendar.config.HolidayInfo;
import com.rallevel.calendar.config.ZodiacData;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.huangli.data.HuangliQuery;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.ScheduleStartComparator;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.PinyinHelper;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.util.TimeRangeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardDataBuilder {

    /**
     * Replaced with a new WeatherPrefs on every buildWeatherItems call, so it only holds the
     * helper from the latest weather build.
     */
    static WeatherPrefs weatherCityHelper;
    /**
     * Created on the first getDaySchedules call and reused by later calls, whatever Context they
     * pass.
     */
    static ScheduleRepository scheduleDao;
    /**
     * Store for periodic schedules; created once by getDaySchedules and then shared like
     * scheduleDao.
     */
    static ScheduleDao periodicScheduleDao;
    /**
     * Reassigned on each buildConstellationItems call before it is read.
     */
    private static XingZuoPreferences constellationPrefs; // 星座

    /**
     * Turns a list of birthdays into AlarmInfo items of type 7 for one display date. The enabled
     * flag marks the kind: true for anniversaries (memorial == 1), false for birthdays. The caller
     * is expected to have sorted the list already.
     */
    public static ArrayList<BaseInfo> buildAnniversaryItems(Context context, java.util.List<Birthday> birthdays, Calendar displayDate) {
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        // An empty list skips the loop and returns an empty result.
        if (birthdays.size() > 0) {
            AlarmInfo alarmInfo;
            for (Birthday birthday : birthdays) {
                // The value from getAge is used as the number of days until the birthday: 0 means
                // the display date itself, and other values feed the countdown text below.
                int dayToAlarm = new BirthdayAgeCalculator(context, displayDate, birthday).getAge();
                alarmInfo = new AlarmInfo();
                alarmInfo.setId(birthday.getId());
                alarmInfo.setType(7);
                // The alarm time is the display date's own instant, not the birthday's date.
                alarmInfo.setAlarmTime(displayDate.getTimeInMillis());
                Calendar alarmTime = (Calendar) displayDate.clone();
                alarmTime.add(Calendar.DAY_OF_MONTH, dayToAlarm);
                if (birthday.getMemorial() == 1) {
                    alarmInfo.setEnabled(true);
                    alarmInfo.setDate("纪念日");
                    /*纪念日周岁数*/
                    int anniversaryAge = BirthdayUtils.calcAge(context, (Calendar) displayDate.clone(), birthday.getYear(),
                            birthday.getMonth(), birthday.getDay(), birthday.getLunar().equals("L"));
                    // The count comes from calcAge on the display date. For example, 3 gives name
                    // + "3周年纪念日", while 0 or less leaves the bare name.
                    if (anniversaryAge > 0) {
                        alarmInfo.setName(birthday.getName() + anniversaryAge + "周年纪念日");
                    } else {
                        alarmInfo.setName(birthday.getName());
                    }
                } else {
                    alarmInfo.setEnabled(false);
                    alarmInfo.setDate("生日");
                    // Only on the day itself does the name carry an age. On any other day it
                    // becomes a countdown, for example "距离" + name + "生日还有5天" when dayToAlarm is
                    // 5.
                    if (dayToAlarm == 0) {
                        // ignoreYear == 0 means the birth year is known, so an age can be
                        // computed. Otherwise the name only says it is a birthday.
                        if (birthday.getIgnoreYear() == 0) {
                            /*天数为0时计算周岁*/
                            int age = BirthdayUtils.calcAge(context, (Calendar) displayDate.clone(), birthday.getYear(),
                                    birthday.getMonth(), birthday.getDay(), birthday.getLunar().equals("L"));
                            // calcAge returns Integer.MIN_VALUE when it cannot give an age. In
                            // that case no name is set on the item.
                            if (age != Integer.MIN_VALUE) {
                                // An age of 0 means the display date is the birth date itself, so
                                // the text says "出生" and not "0岁生日".
                                if (age == 0) {
                                    alarmInfo.setName(birthday.getName() + "出生");
                                } else {
                                    alarmInfo.setName(birthday.getName() + age + "岁生日");
                                }
                            }
                        } else {
                            alarmInfo.setName(birthday.getName() + "生日");
                        }
                    } else {
                        alarmInfo.setName("距离" + birthday.getName() + "生日还有" + dayToAlarm + "天");
                    }
                }
                resultList.add(alarmInfo);
            }
        }
        return resultList;
    }

    /**
     * 全天显示的纪念日与生日条目
     */
    public static ArrayList<BaseInfo> buildAllDayAnniversaryItems(Context context, java.util.List<Birthday> birthdays, Calendar displayDate) {
        // Unlike buildAnniversaryItems, a null list is accepted. Every item shows "全天" as its date
        // and keeps its kind in the description. Only birthday items get an alarm time.
        ArrayList<BaseInfo> results = new ArrayList<BaseInfo>();
        if (birthdays != null && birthdays.size() > 0) {
            AlarmInfo item;
            for (Birthday birthday : birthdays) {
                int dayToAlarm = new BirthdayAgeCalculator(context, displayDate, birthday).getAge();
                item = new AlarmInfo();
                item.setId(birthday.getId());
                item.setType(7);
                item.setDate("全天");
                if (birthday.getMemorial() == 1) {
                    item.setEnabled(true);
                    item.setDescription("纪念日");
                    /*纪念日周岁数*/
                    int anniversaryAge = BirthdayUtils.calcAge(context, (Calendar) displayDate.clone(), birthday.getYear(),
                            birthday.getMonth(), birthday.getDay(), birthday.getLunar().equals("L"));
                    if (anniversaryAge > 0) {
                        item.setName(birthday.getName() + anniversaryAge + "周年纪念日");
                    } else {
                        item.setName(birthday.getName());
                    }
                } else {
                    item.setDescription("生日");
                    item.setEnabled(false);
                    // Birthdays get the display date's instant as alarm time. Anniversary items
                    // leave it unset.
                    item.setAlarmTime(displayDate.getTimeInMillis());
                    Calendar c = (Calendar) displayDate.clone();
                    c.add(Calendar.DAY_OF_MONTH, dayToAlarm);
                    // This compares full instants with the current moment. The countdown and age
                    // wording therefore appear only when displayDate lies after now. A past date,
                    // or today with an earlier time of day, gets the plain "name生日".
                    if (displayDate.after(Calendar.getInstance())) {
                        if (dayToAlarm == 0) {
                            if (birthday.getIgnoreYear() == 0) {
                                /*天数为0时计算周岁*/
                                int age = BirthdayUtils.calcAge(context, (Calendar) displayDate.clone(), birthday.getYear(),
                                        birthday.getMonth(), birthday.getDay(), birthday.getLunar().equals("L"));
                                // As in buildAnniversaryItems, Integer.MIN_VALUE means no age
                                // could be computed, and the name is then left unset.
                                if (age != Integer.MIN_VALUE) {
                                    if (age == 0) {
                                        item.setName(birthday.getName() + "出生");
                                    } else {
                                        // Here the age text ends in "周岁生日", while
                                        // buildAnniversaryItems uses "岁生日".
                                        item.setName(birthday.getName() + age + "周岁生日");
                                    }
                                }
                            } else {
                                item.setName(birthday.getName() + "生日");
                            }
                        } else {
                            item.setName("距离" + birthday.getName() + "生日还有" + dayToAlarm + "天");
                        }
                    } else {
                        item.setName(birthday.getName() + "生日");
                    }
                }
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Gathers the birthdays to show on one date and sorts them. The list holds those stored for
     * the date, plus four other groups. When the date is today, it adds coming birthdays within
     * seven days whose reminder lead reaches today. It adds lunar day-30 birthdays on the last day
     * of a shorter lunar month, and solar birthdays on the 29th on day 28 of a 28-day month.
     */
    public static java.util.List<Birthday> collectDayAnniversaries(Context context, Calendar calendar) {
        BirthdayAlarmManager manager = BirthdayAlarmManager.getInstance(context);
        java.util.List<Birthday> birthdays = manager.getBirthdaysByCalendar(calendar); //当天的生日

        // A null or empty result is replaced with a fresh ArrayList, so the add calls below have a
        // list they can grow.
        if (birthdays == null || birthdays.size() == 0) {
            birthdays = new ArrayList<Birthday>();
        }
        // A day count of 0 between the date and now means the caller asked about today. Only then
        // are reminders of later birthdays pulled forward.
        if (DateUtils.daysBetween(calendar, Calendar.getInstance()) == 0) { //如果查询的是今天
            BirthdayAlarmDao birthdayAlarmDao = BirthdayAlarmDao.getInstance(context);
            Calendar next_day = Calendar.getInstance(); //明天
            next_day.add(Calendar.DAY_OF_MONTH, 1);
            Calendar end = Calendar.getInstance();
            // The window runs from tomorrow to seven days from now. Birthdays falling today are
            // already in the list from getBirthdaysByCalendar.
            end.add(Calendar.DAY_OF_MONTH, 7);//从明天到七天以后
            java.util.List<Birthday> this_birthdays = manager.getBirthdaysBetween(next_day, end);//获取明天到七天以后的生日
            if (this_birthdays != null) {
                for (int i = 0; i < this_birthdays.size(); i++) {
                    Birthday this_brithday = this_birthdays.get(i);//遍历
                    java.util.List<Reminder> reminders = birthdayAlarmDao.getAlarmsByBirthdayUuid(
                            this_brithday.getUuid());//根据uuid获取所有提醒
                    for (int j = 0; j < reminders.size(); j++) {//遍历所有提醒
                        Reminder reminder = reminders.get(j);
                        Long beforeTime = reminder.getBeforeMinutes();//提前量
                        // Minutes become whole days by integer division, rounding down. For
                        // example 2880 → 48 → 2 days, and 1500 → 25 → 1 day.
                        beforeTime = beforeTime / 60 / 24;
                        int days = (int) (long) (beforeTime);//提前天数
                        int age = new BirthdayAgeCalculator(context, calendar,
                                this_brithday).getAge();//距离生日的天数
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.getInstance().get(Calendar.YEAR),
                                this_brithday.getMonth(), this_brithday.getDay());
                        // A birthday joins today's list when any one of its reminders starts early
                        // enough. For example, a 3-day lead covers a birthday 2 days away. The
                        // break stops at the first such reminder, so a birthday with several
                        // reminders is added only once.
                        if (days >= age) {//如果提前天数大于等于距离生日的天数
                            birthdays.add(this_brithday);//加入到当天列表
                            break;
                        }
                    }
                }
            }
        }

        // Converts the solar date to a lunar one. The +1 on the month shows that LunarDate numbers
        // months from zero here.
        LunarDate ld = new LunarDate(calendar); //转成农历日期
        final int lunar = ld.getYear();
        final int month = ld.getMonth() + 1;
        final int day = ld.getDay();

        //农历当月总天数
        int lunar_days = LunarDate.getMonthDays(ld.getYear(), month);
        // On the last day of a lunar month shorter than 30 days, a birthday on day 30 has no date
        // of its own that month. It is shown here instead, for example on day 29 of a 29-day
        // month.
        if (day != 30 && lunar_days == day) {//农历小月的最后一天，把次日（三十）的农历生日一并加入
            java.util.List<Birthday> next_day_brithdays = manager.getBirthdaysAfter(lunar, month, day + 1);
            if (next_day_brithdays != null) {
                for (int i = 0; i < next_day_brithdays.size(); i++) {
                    Birthday birthday = next_day_brithdays.get(i);
                    // Only lunar ("L") entries are taken from the day + 1 query. Solar entries for
                    // that day keep their own dates.
                    if (birthday.getLunar().equalsIgnoreCase("L")) {//农历生日
                        birthdays.add(birthday);//增加到当天数据中，但是没改变提醒时间
                    }
                }
            }
        }

        int year = calendar.get(Calendar.YEAR);
        int firstday = calendar.get(Calendar.DAY_OF_MONTH);
        int month2 = calendar.get(Calendar.MONTH) + 1;
        int day_solar = DateUtils.daysInMonth(year, month2);//求出阳历当月总天数
        int days2 = DateUtils.daysBetween(Calendar.getInstance(), calendar);

        // Day 28 of a 28-day month happens only in February of a common year. Solar birthdays on
        // the 29th are then shown on the 28th.
        if (firstday == 28 && day_solar == 28) {//当月只有28天，月末提醒2月29阳历日期的生日信息
            java.util.List<Birthday> yearlast_birthdays = manager.getBirthdaysOn(year, month2, firstday + 1);
            if (yearlast_birthdays != null) {
                for (int i = 0; i < yearlast_birthdays.size(); i++) {
                    Birthday birthday = yearlast_birthdays.get(i);
                    // Only solar ("S") entries count here, since the missing day is a solar date.
                    if (birthday.getLunar().equalsIgnoreCase("S")) {
                        birthdays.add(birthday);
                    }
                }
            }
        }

        // Sorts by days until the birthday, nearest first. Ties go by the pinyin of the name, so
        // two birthdays on the same day come in alphabetical pinyin order. The calculator runs
        // again on every comparison.
        Collections.sort(birthdays, new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                int a1 = new BirthdayAgeCalculator(context, calendar, lhs).getAge();
                int a2 = new BirthdayAgeCalculator(context, calendar, rhs).getAge();
                if (a1 == a2) {
                    return PinyinHelper.toPinyin(lhs.getName()).compareTo(PinyinHelper.toPinyin(rhs.getName()));
                } else {
                    return a1 - a2;
                }
            }
        });

        return birthdays;
    }

    /**
     * Fetches the stored birthdays for a date and, when the date is today, adds those whose
     * reminders reach into today, as collectDayAnniversaries does. It adds no month-end extras and
     * then formats the sorted list with buildAnniversaryItems. New entries are appended to the
     * list the manager returned.
     */
    public static ArrayList<BaseInfo> buildDayAnniversaryItems(Context context, Calendar calendar) {
        BirthdayAlarmManager manager = BirthdayAlarmManager.getInstance(context);
        java.util.List<Birthday> birthdays = manager.getBirthdaysByCalendar(calendar); //当天的生日

        if (DateUtils.daysBetween(calendar, Calendar.getInstance()) == 0) { //如果查询的是今天
            BirthdayAlarmDao birthdayAlarmDao = BirthdayAlarmDao.getInstance(context);
            Calendar next_day = Calendar.getInstance(); //明天
            next_day.add(Calendar.DAY_OF_MONTH, 1);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, 7);//从明天到七天以后
            java.util.List<Birthday> this_birthdays = manager.getBirthdaysBetween(next_day, end);//获取明天到七天以后的生日
            if (this_birthdays != null) {
                for (int i = 0; i < this_birthdays.size(); i++) {
                    Birthday this_brithday = this_birthdays.get(i);//遍历
                    java.util.List<Reminder> reminders = birthdayAlarmDao.getAlarmsByBirthdayUuid(
                            this_brithday.getUuid());//根据uuid获取所有提醒
                    for (int j = 0; j < reminders.size(); j++) {//遍历所有提醒
                        Reminder reminder = reminders.get(j);
                        Long beforeTime = reminder.getBeforeMinutes();//提前量
                        // Converts the reminder lead from minutes to whole days, rounding down,
                        // for example 4320 minutes → 3 days.
                        beforeTime = beforeTime / 60 / 24;
                        int days = (int) (long) (beforeTime);//提前天数
                        int age = new BirthdayAgeCalculator(context, calendar,
                                this_brithday).getAge();//距离生日的天数
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.getInstance().get(Calendar.YEAR),
                                this_brithday.getMonth(), this_brithday.getDay());
                        // A birthday is added once, at the first reminder whose lead in days is at
                        // least the days left until it.
                        if (days >= age) {//如果提前天数大于等于距离生日的天数
                            birthdays.add(this_brithday);//加入到当天列表
                            break;
                        }
                    }
                }
            }
        }

        // Same ordering as collectDayAnniversaries: nearest birthday first, then pinyin of the
        // name.
        Collections.sort(birthdays, new Comparator<Birthday>() {
            @Override
            public int compare(Birthday lhs, Birthday rhs) {
                int a1 = new BirthdayAgeCalculator(context, calendar, lhs).getAge();
                int a2 = new BirthdayAgeCalculator(context, calendar, rhs).getAge();
                if (a1 == a2) {
                    return PinyinHelper.toPinyin(lhs.getName()).compareTo(PinyinHelper.toPinyin(rhs.getName()));
                } else {
                    return a1 - a2;
                }
            }
        });

        return buildAnniversaryItems(context, birthdays, calendar);
    }

    /**
     * Builds one ReminderInfo card of type 3. It holds up to three festival items, found by
     * walking forward day by day from the display date for at most 100 days.
     */
    public static ArrayList<BaseInfo> buildFestivalItems(Context context, Calendar displayDate) {
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        ReminderInfo reminderInfo = new ReminderInfo();
        reminderInfo.setType(3);
        // Works on a copy so that stepping through days never moves the caller's displayDate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(displayDate.getTime());
        List<ReminderInfo.ReminderItem> items = new ArrayList<>();
        int count = 0;
        for (int i = 0; i <100; i++) {
            // count reaches 3 at most, so this stops the scan as soon as three items are
            // collected.
            if(count > 2) break;
            String flagText = new HolidayUtils().getHolidayFlag(context, calendar);
            if(!StringUtils.isEmpty(flagText)) {
                // Dog-day periods, the nine-nine counting days and Qingming are left out of this
                // card.
                if (flagText.contains("初伏") || flagText.contains("中伏")
                        || flagText.contains("末伏") || flagText.contains("一九")
                        || flagText.contains("二九") || flagText.contains("三九")
                        || flagText.contains("四九") || flagText.contains("五九")
                        || flagText.contains("六九") || flagText.contains("七九")
                        || flagText.contains("八九") || flagText.contains("九九")
                        || flagText.contains("清明")) {
                    // 伏、九九及清明不在这里展示
                } else {
                    ReminderInfo.ReminderItem ritemholi = buildHolidayItem(context, calendar, flagText);
                    // The count < 3 check also caps items found on the same day. For example, with
                    // two items collected and a day holding two festivals, only the first is
                    // added.
                    if (ritemholi != null && count<3) {
                        items.add(ritemholi);
                        count++;
                    }
                }
            }
            // Each day is checked in a fixed order: holiday flag, solar festival, week-based
            // festival, lunar festival. On a day with several festivals, the earlier sources win
            // the remaining slots.
            String festival = new HolidayUtils().getSolarFestival(calendar);
            if(!StringUtils.isEmpty(festival)) {
                ReminderInfo.ReminderItem ritem2 = buildHolidayItem(context, calendar, festival);
                if (ritem2 != null && count<3) {
                    items.add(ritem2);
                    count++;
                }
            }
            String weekFestival = new HolidayUtils().getFestivalOnDate(calendar);
            // Skipped when the week-based festival has the same text as the solar one, so one
            // festival does not take two slots.
            if(!StringUtils.isEmpty(weekFestival) && !weekFestival.equals(festival)) {
                ReminderInfo.ReminderItem ritem2 = buildHolidayItem(context, calendar, weekFestival);
                if (ritem2 != null && count<3) {
                    items.add(ritem2);
                    count++;
                }
            }
            String lunarFestival = new HolidayUtils().getLunarTextWithFlag(calendar);
            if(!StringUtils.isEmpty(lunarFestival)) {
                ReminderInfo.ReminderItem ritemholi = buildHolidayItem(context, calendar, lunarFestival);
                if (ritemholi != null && count<3) {
                    items.add(ritemholi);
                    count++;
                }
            }
            // Calendar.add rolls over month and year ends, so the scan can cross into the next
            // year.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        reminderInfo.setItems(items);
        resultList.add(reminderInfo);
        return resultList;
    }


        /**
         * Makes one festival entry with label, date, optional summary and a detail Intent. It
         * returns null for an empty name. The text may be "prefix,name". A prefix other than
         * "false" switches the date extra from solar to lunar text.
         */
        public static ReminderInfo.ReminderItem buildHolidayItem(
            Context context, Calendar calendar, String flagText) {
        if(StringUtils.isEmpty(flagText)) {
            return null;
        }
        ReminderInfo.ReminderItem item = new ReminderInfo.ReminderItem();
        String display = "false";
        if(flagText.contains(",")) {
            // For "true,春节" the prefix is "true" and the label "春节". For "春节," String.split drops
            // the trailing empty part and returns one element, so the name becomes empty.
            String[] arrays = flagText.split(",");
            if(arrays.length>1){
                display = arrays[0];
                flagText = arrays[1];
            } else {
                flagText = "";
            }
        }
        // The holiday's description is JSON. When present, it is parsed into HolidayInfo with
        // Gson, and malformed JSON makes fromJson throw here, with nothing catching it.
        Holiday holiday = new HolidayUtils().queryFestival(context, flagText);
        HolidayInfo holidayInfo = null;
        if (holiday != null) {
            String data = holiday.getDescription();
            if (!StringUtils.isEmpty(data)) {
                Gson gson = new GsonBuilder()
                        .enableComplexMapKeySerialization()
                        .disableHtmlEscaping()
                        .create();
                Type listType = new TypeToken<HolidayInfo>() {
                }.getType();
                holidayInfo = gson.fromJson(data, listType);
            }
        }
        // The summary is the first detail line of the first card. Each level is checked for null
        // or emptiness before indexing.
        if (null != holidayInfo && holidayInfo.getCards() != null && holidayInfo.getCards().size() > 0
                && holidayInfo.getCards().get(0).getDetail()!=null && holidayInfo.getCards().get(0).getDetail().size()>0) {
            item.setSummary(holidayInfo.getCards().get(0).getDetail().get(0));
        }
        item.setLabel(flagText);
        item.setTime(calendar.getTime());
        boolean isSolarTerm = false;
        // The name counts as a solar term only when it exactly matches an entry of
        // R.array.solar_term. The flag is passed on to the detail screen.
        String[] solars = context.getResources().getStringArray(R.array.solar_term);
        for(int i = 0; i< solars.length; i++) {
            if(solars[i].equals(flagText)) {
                isSolarTerm = true;
                break;
            }
        }
        Intent itn = new Intent(context, HolidayDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed for the Intent to start an activity from a Context that
        // is not an Activity.
        itn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itn.putExtra("name", flagText);
        itn.putExtra("is_from_mian", true);
        itn.putExtra("is_solar_term", isSolarTerm);
        if(display.equals("false")) {
            // Calendar months start at 0, hence the +1. For example, 5 March gives "3月5日".
            itn.putExtra("date", (calendar.get(Calendar.MONTH)+1)+
                    "月" + calendar.get(Calendar.DATE)  + "日"
            );
        } else {
            itn.putExtra("date", new LunarDate(calendar).getLunarText()
            );
        }
        item.setIntent(itn);
        return item;
    }

    /**
     * Builds the single header card, a DetailInfo of type 1, for a date. It sets lunar text, day
     * number, holiday note, ganzhi line, week of year and weekday, and yi/ji text from
     * HuangliQuery. Its Intent goes to the almanac view with the date in milliseconds.
     */
    public static ArrayList<BaseInfo> buildDateHeaderItem(Context context, Calendar calendar) {
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        DetailInfo titleItem = new DetailInfo();
        titleItem.setType(1);
        int solaryear = calendar.get(Calendar.YEAR);
        int solarmonth = calendar.get(Calendar.MONTH) + 1;
        int solarday = calendar.get(Calendar.DAY_OF_MONTH);
        LunarCalendar lunar = new LunarCalendar(context);
        // The url field gets year ganzhi with the zodiac animal in brackets, then month and day
        // ganzhi. Each part ends in its year, month or day suffix, and parts are joined by two
        // spaces.
        String nianZhi = LunarCalendar.getYearGanZhi(solaryear, solarmonth, solarday);
        String yueZhi = lunar.getMonthGanZhi(solaryear, solarmonth, solarday) + context.getResources().getString(R.string.yue);
        String riZhi = lunar.getDayGanZhi(solaryear, solarmonth, solarday) + context.getResources().getString(R.string.ri);
        String shengxiao = LunarCalendar.getZodiac(solaryear, solarmonth, solarday);
        titleItem.setSubheading(new LunarDate(calendar).getLunarText());
        titleItem.setTag(String.valueOf(solarday));
        String holiday2 = new HolidayUtils().getDateDescription(context, calendar);
        // A null or empty description becomes an empty note, so the note is never left null.
        if (holiday2 != null && !holiday2.equals("")) {
            titleItem.setNote(holiday2);
        } else {
            titleItem.setNote("");
        }
        DateUtils.describeDayFromToday(context, calendar).equals(context.getResources().getString(R.string.today));
        titleItem.setUrl(nianZhi + "(" + shengxiao + ")" +
                context.getResources().getString(R.string.nian)+"  "+
                yueZhi + "  " + riZhi );

        titleItem.setLocation(context.getResources().getString(R.string.di) +
                WeatherDateUtil.getWeekOfYear(context, calendar) + context.getResources().getString(R.string.zhou) + "  " +
                WeatherDateUtil.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK)));
        // The yi/ji lookup is skipped for the "xiaodu" channel. Title and summary then stay unset
        // instead of showing "暂无".
        String client = AppUtils.getBaiduChannel(context);
        if(StringUtils.isEmpty(client) || !client.equals("xiaodu")) {
            HuangliQuery query = new HuangliQuery();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String yiJi = query.queryYiJi(format.format(calendar.getTime()), context);
            // The "暂无" defaults stay when the lookup returns nothing or a string without "|".
            titleItem.setTitle("暂无");
            titleItem.setSummary("暂无");
            if (!StringUtils.isEmpty(yiJi)) {
                if(yiJi.contains("|")) {
                    // The pipe is escaped because split takes a regular expression. Text before
                    // the first "|" becomes the title and the text after it the summary. An empty
                    // part keeps its "暂无" default.
                    String[] yijis = yiJi.split("\\|");
                    if(yijis!=null){
                        if (yijis.length > 0) {
                            if (!StringUtils.isEmpty(yijis[0]))
                                titleItem.setTitle(yijis[0]);
                        }

                        if (yijis.length > 1) {
                            if (!StringUtils.isEmpty(yijis[1]))
                                titleItem.setSummary(yijis[1]);
                        }
                    }

                }

            }
        }
        // The date travels as epoch milliseconds under "date".
        Intent intent = new Intent("com.rallevel.calendar.goto.huangli");
        intent.putExtra("date", calendar.getTimeInMillis());
        titleItem.setIntent(intent);
        resultList.add(titleItem);
        return resultList;
    }

    /**
     * Wraps the day's schedule and anniversary items into one EventInfo card of type 2. It passes
     * a copy of the date to getDaySchedules, so the caller's Calendar object is not shared.
     */
    public static ArrayList<BaseInfo> buildScheduleCard(Context context, Calendar calendar) {
        ArrayList<BaseInfo> reminderList = new ArrayList<BaseInfo>();
        EventInfo eventInfo = new EventInfo();
        eventInfo.setType(2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(calendar.getTime());

        eventInfo.setReminders(getDaySchedules(context, calendar2));
        reminderList.add(eventInfo);
        return reminderList;
    }

    /**
     * Builds the weather card, an EventDetail of type 4. Conditions and forecasts are filled only
     * when the display date is 0 to 14 days from now. Any other date gets an item with only a
     * WeatherActivity Intent.
     */
    public static ArrayList<BaseInfo> buildWeatherItems(Context context, Calendar displayDate) {
        weatherCityHelper = new WeatherPrefs(context);
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        EventDetail weatherItem = new EventDetail();
        weatherItem.setType(4);
        Calendar calendar = Calendar.getInstance();
        // The count runs from now to the display date, so past dates and dates 15 or more days
        // ahead take the else branch.
        if (DateUtils.daysBetween(calendar, displayDate) < 15 && DateUtils.daysBetween(calendar, displayDate) >= 0) {
            WeatherData defaultCity = null;
            List<WeatherData> cities = WeatherStore.getAllCities(context);
            if (cities != null && cities.size() > 0) {
                defaultCity = cities.get(0);
            }
            // Stores the default weather city code in the static cityCode field, which keeps the
            // value after this call returns.
            cityCode = weatherCityHelper.getDefaultWeather();
            LocationPrefs locationPrefs = new LocationPrefs(context);
            // City choice follows a fixed order. A default code looks up that stored city. With no
            // code, the located city id is used unless it is "0". In each case, the first stored
            // city is the fallback.
            if (StringUtils.isEmpty(cityCode)) {
                if (!locationPrefs.getCityId().equals("0")) {
                    defaultCity = WeatherStore.getCity(context, locationPrefs.getCityId());
                    if (defaultCity == null && cities != null && cities.size() > 0) {
                        defaultCity = cities.get(0);
                    }
                } else {
                    if (cities != null && cities.size() > 0) {
                        defaultCity = cities.get(0);
                    }
                }
            } else {
                defaultCity = WeatherStore.getCity(context, cityCode);
                if (defaultCity == null && cities != null && cities.size() > 0) {
                    defaultCity = cities.get(0);
                }
            }

            // With no city found, the card is marked inactive and its Intent opens WeatherActivity
            // with an empty city id.
            if (defaultCity == null) {
                weatherItem.setActive(false);
                Intent intent = new Intent(context, WeatherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cityid", "");
                weatherItem.setIntent(intent);
                resultList.add(weatherItem);
                return resultList;
            }
            weatherItem.setActive(true);
            weatherItem.setEnabled(defaultCity.isChecked());
            // For a checked city, the title comes from LocationPrefs.getCityCn, not from the
            // stored city name.
            if (defaultCity.isChecked()) {
                weatherItem.setTitle(new LocationPrefs(context).getCityCn());
            } else {
                weatherItem.setTitle(defaultCity.getCityName());
            }
            CurrentConditions cc_live = defaultCity.getCurrentConditions();
            if (cc_live != null) {
                weatherItem.setLocation(cc_live.getWindDirect() + cc_live.getWindPower() + context.getResources().getString(R.string.ji_text));
                weatherItem.setNotes(context.getResources().getString(R.string.humidity_text) + cc_live.getHumidity() + "%");
                weatherItem.setSummary(cc_live.getWeather());
                weatherItem.setUrl(cc_live.getTemp());
                // The icon code is parsed as an int, so a non-numeric code throws
                // NumberFormatException here.
                weatherItem.setPriority(WeatherIconMapper.getWeatherIcon(Integer.parseInt(cc_live.getIcon())));
                weatherItem.setHint(cc_live.getValue());
            }
            List<ForecastCondition> forecasts = defaultCity.getForecastConditions();
            // Without forecasts, the card keeps the current conditions only and returns early with
            // an Intent for that city.
            if (forecasts == null || forecasts.size() == 0) {
                Intent intent = new Intent(context, WeatherActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("cityid", defaultCity.getCityId());
                weatherItem.setIntent(intent);
                resultList.add(weatherItem);
                return resultList;
            }
            for (int j = 0; j < forecasts.size(); j++) {
                ForecastCondition dayFc = forecasts.get(j);
                String cc = dayFc.getDate();
                if (StringUtils.isEmpty(cc)) {
                    continue;
                }
                // Dates are expected as year-month-day joined by "-". Entries without a dash or
                // with fewer than three parts are skipped.
                if (!cc.contains("-")) {
                    continue;
                }
                String[] sss = cc.split("-");
                if (sss.length <= 2) {
                    continue;
                }
                int ye = Integer.parseInt(sss[0]);
                int mo = Integer.parseInt(sss[1]);
                int da = Integer.parseInt(sss[2]);
                // Only year, month and day are set, so forecastDay keeps the current time of day.
                Calendar forecastDay = Calendar.getInstance();
                forecastDay.set(Calendar.YEAR, ye);
                forecastDay.set(Calendar.MONTH, mo - 1);
                forecastDay.set(Calendar.DATE, da);
                // The offset is counted from the display date, not from today. 0 fills the
                // low/high subject, for example "12°/20°". 1 fills the next-day fields and 2 the
                // fields for the day after.
                int days2 = DateUtils.daysBetween(displayDate, forecastDay);
                if (days2 == 0) {
                    weatherItem.setSubject(dayFc.getTempNight() + "°" + "/" + dayFc.getTempDay() + "°");
                } else if (days2 == 1) {
                    //通过判断当前时间是否处于sunrise和sunset之间（白天），还是之外（黑夜）
                    Boolean isday = TimeRangeUtils.isNowInRange(dayFc.getSunrise(), dayFc.getSunset());
                    String type = "";
                    String dir = "";
                    Integer value = 0;
                    if (!isday) {
                        //黑夜
                        value = Integer.valueOf(dayFc.getImgNight());
                        type = dayFc.getConditionNight();
                        dir = dayFc.getWindDirectNight() + dayFc.getWindPowerNight();
                    } else {
                        value = Integer.valueOf(dayFc.getImgDay());
                        type = dayFc.getConditionDay();
                        dir = dayFc.getWindDirectDay() + dayFc.getWindPowerDay();
                    }
                    // The icon for the next day goes into the age field, and the text into
                    // lunarText, solarText, timeText and dateText.
                    weatherItem.setAge(WeatherIconMapper.getNotifyIcon(value));
                    //明日天气
                    weatherItem.setLunarText(context.getResources().getString(R.string.tomorrow));
                    weatherItem.setSolarText(type);
                    weatherItem.setTimeText(dayFc.getTempNight() + "°" + "/" + dayFc.getTempDay() + "°");
                    weatherItem.setDateText(dir);
                } else if (days2 == 2) {
                    //通过判断当前时间是否处于sunrise和sunset之间（白天），还是之外（黑夜）
                    Boolean isday = TimeRangeUtils.isNowInRange(dayFc.getSunrise(), dayFc.getSunset());
                    String type = "";
                    String dir = "";
                    Integer value = 0;
                    if (!isday) {
                        //黑夜
                        value = Integer.valueOf(dayFc.getImgNight());
                        type = dayFc.getConditionNight();
                        dir = dayFc.getWindDirectNight() + dayFc.getWindPowerNight();
                    } else {
                        value = Integer.valueOf(dayFc.getImgDay());
                        type = dayFc.getConditionDay();
                        dir = dayFc.getWindDirectDay() + dayFc.getWindPowerDay();
                    }
                    // The fields for the day after are leftDays, owner, category, imageUrl and
                    // extra.
                    weatherItem.setLeftDays(WeatherIconMapper.getNotifyIcon(value));
                    //后天
                    weatherItem.setOwner(context.getResources().getString(R.string.day_after1));
                    weatherItem.setCategory(type);
                    weatherItem.setImageUrl(dayFc.getTempNight() + "°" + "/" + dayFc.getTempDay() + "°");

                    weatherItem.setExtra(dir);
                    // The loop stops at the first entry two days after the display date. Entries
                    // listed after it are not read.
                    break;
                }
            }
            Intent intent = new Intent(context, WeatherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cityid", defaultCity.getCityId());
            weatherItem.setIntent(intent);
            resultList.add(weatherItem);
        } else {
            // Out-of-range dates get no active flag and no data, only an Intent with an empty city
            // id.
            Intent intent = new Intent(context, WeatherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cityid", "");
            weatherItem.setIntent(intent);
            resultList.add(weatherItem);
        }
        return resultList;
    }

    /**
     * Builds the constellation card, a MediaInfo of type 5. The sign comes from saved preferences
     * or from the date, then the day's fortune is filled from ConstellationLoader. When that data
     * is missing, it starts a download if online and otherwise shows a toast. Either way the card
     * is returned with name and date range.
     */
    public static ArrayList<BaseInfo> buildConstellationItems(Context context, Calendar calendar) {
        constellationPrefs = new XingZuoPreferences(context);
        int position;
        // A saved position of -1 means no sign has been chosen yet. The sign is then derived from
        // the date and saved for later calls.
        if (constellationPrefs == null || constellationPrefs.getPosition() == -1) {
            position = ConstellationLoader.getConstellationIndex(calendar);
            constellationPrefs.setPosition(position);
        } else {
            position = constellationPrefs.getPosition();
            // A saved position outside 0 to 11 falls back to 0 for this call only and is not
            // written back.
            if (position < 0 || position > 11) {
                position = 0;
            }
        }
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        MediaInfo infoitem = new MediaInfo();
        infoitem.setType(5);
        // The same index selects the name, the date range and the data key from XingZuoActivity's
        // parallel arrays.
        infoitem.setCaption(XingZuoActivity.zodiacNames[position]); //星座名称
        infoitem.setBody(XingZuoActivity.dateRanges[position]); //日期
        ZodiacData zodiacData = ConstellationLoader.load(
                context,
                XingZuoActivity.zodiacKeys[position],
                1
        );
        if (zodiacData == null) {
            final String signName = XingZuoActivity.zodiacKeys[position];
            // Without a network, the user gets a toast, and the card keeps only name and date
            // range.
            boolean isOnline = NetworkUtils.isNetworkAvailable(context);
            if (isOnline) {
                // The card is not refilled here. A successful load that changed data only
                // broadcasts com.rallevel.calendar.xingzuo.data.update so listeners can rebuild.
                new AstroDateLoadTask(context,
                        false,
                        new AstroDateLoadTask.Callback() {
                            @Override
                            public void onSuccess(Boolean isChanged) {
                                if (isChanged) {
                                    Intent intent = new Intent("com.rallevel.calendar.xingzuo.data.update");
                                    context.sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        }).execute(signName, 1, "");

            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.please_check_network_status),
                        Toast.LENGTH_LONG
                ).show();
            }

        } else {
            // The today entry supplies lucky colour, lucky number, matching sign, overall rating
            // and fortune text. When it is null, these fields stay unset.
            ZodiacData.ZodiacDetail today = zodiacData.getToday(); //今日运势
            if (today != null) {
                infoitem.setLinkUrl(today.getLuckyColor()); //幸运色
                infoitem.setSource(today.getLuckyNumber()); //幸运数字
                infoitem.setFooter(today.getMatchSign());
                infoitem.setPrefix(today.getAllStar());
                String position_title = today.getAllText(); //运势描述
                infoitem.setTitle(position_title);
            }

        }
        Intent intent = new Intent(
                context,
                XingZuoActivity.class
        );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        infoitem.setIntent(intent);
        resultList.add(infoitem);

        return resultList;
    }

    /**
     * Collects the schedules for one day from both stores and adjusts spans that cross midnight.
     * It sorts them and turns them into card items, with the day's all-day anniversaries first.
     */
    public static java.util.List<BaseInfo> getDaySchedules(Context context, Calendar first) {
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        if (scheduleDao == null) {
            scheduleDao = new ScheduleRepository(context);
        }
        // Schedules from the main store go through removeLinkedSchedules before merging. The
        // periodic ones are appended as they are.
        java.util.List<Schedule> schedules = ScheduleAlarmHelper.removeLinkedSchedules(context,
                scheduleDao.getSchedulesOnDay(first.getTime()));
        if (periodicScheduleDao == null) {
            periodicScheduleDao = new ScheduleDao(context);
        }
        java.util.List<Schedule> periodicSchedules = periodicScheduleDao.getSchedulesOnDay(first.getTime());
        if (periodicSchedules != null && periodicSchedules.size() > 0) {
            if (schedules == null) {
                schedules = new ArrayList<Schedule>();
            }
            schedules.addAll(periodicSchedules);
        }
        for (Schedule schedule : schedules) {
            // The span is measured from the instance's own start: the expander gives each day the
            // span touches an occurrence time on that day.
            Date st = schedule.getStartTime();
            // Duration is in seconds, so 5400 gives an end 90 minutes after the start. A duration
            // of 0 means a point in time and skips the span handling.
            Date et = new Date(st.getTime() + schedule.getDuration() * 1000L);
            if (schedule.getDuration() != 0) {
                // A span that crosses midnight and is viewed on a day that is neither its start
                // day nor its end day is marked continued. On its end day, its begin time moves to
                // 00:00 of that day and its duration shrinks to match, so it still ends at et.
                if (!DateUtils.isSameDayDates(st, et)) {
                    if (!DateUtils.isSameDayDates(st, first.getTime())) {
                        if (!DateUtils.isSameDayDates(et, first.getTime())) {
                            schedule.setContinued(true);
                        } else {
                            // Example: a schedule from 22:00 Monday lasting 4 hours ends at 02:00
                            // Tuesday. Viewed on Tuesday, its occurrence becomes 00:00 Tuesday and
                            // its duration 7200 seconds.
                            Calendar sc = Calendar.getInstance();
                            sc.setTime(et);
                            sc.set(Calendar.HOUR_OF_DAY, 0);
                            sc.set(Calendar.MINUTE, 0);
                            sc.set(Calendar.SECOND, 0);
                            sc.set(Calendar.MILLISECOND, 0);
                            schedule.setOccurrenceTime(sc.getTime());
                            schedule.setDuration((int) ((et.getTime() - sc.getTimeInMillis()) / 1000));
                        }
                    }
                }
            }
        }
        // The comparator is told whether the viewed day is today. The order it produces decides
        // which item buildScheduleItems marks as next.
        Collections.sort(schedules, new ScheduleStartComparator(
                DateUtils.isSameDay(Calendar.getInstance(), first)
        ));
        // Passing true makes buildScheduleItems put the anniversary items for this day before the
        // schedules.
        List<BaseInfo> results = buildScheduleItems(context, schedules, first, true);
        resultList.addAll(results);
        return resultList;
    }

    /**
     * Turns sorted schedules into EventInfo items. When allDaySchedule is true, the result starts
     * with the day's anniversary items. It marks the next upcoming timed schedule or schedules as
     * selected, and marks timed items that share a start second with another open timed item as
     * expanded.
     */
    public static ArrayList<BaseInfo> buildScheduleItems(Context context, List<Schedule> schedules, Calendar first, boolean allDaySchedule) {
        ArrayList<BaseInfo> resultList = new ArrayList<BaseInfo>();
        Date now = new Date();
        if (allDaySchedule) {
            //纪念日
            ArrayList<BaseInfo> anniversaryItems = buildAllDayAnniversaryItems(context,
                    collectDayAnniversaries(context, first), first);
            resultList = anniversaryItems;
        }
        if (schedules != null) {
            int N = schedules.size();
            // Keeps the start of the last selected item, so several schedules starting in the same
            // second can all be selected.
            long lastBeginTime = 0;
            for (int i = 0; i < N; i++) {
                EventInfo scheduleItem = new EventInfo();
                scheduleItem.setType(2);
                Schedule schedule = schedules.get(i);
                // Type 15 items are countdown days and are described as "倒数日". Others use their
                // title, or "日程" when it is empty.
                if (schedule.getType() == 15) {
                    scheduleItem.setType(15);
                    scheduleItem.setDescription("倒数日");
                } else {
                    String subtitle = schedule.getTitle();
                    if (!StringUtils.isEmpty(subtitle)) {
                        scheduleItem.setDescription(subtitle);
                    } else {
                        scheduleItem.setDescription("日程");
                    }
                }
                Date st = new Date(schedule.getStartTime().getTime());
                Schedule prevSchedule = i > 0 ? schedules.get(i - 1) : null;
                // Selection example with now at 10:00 and items at 09:00, 14:00, 14:00 and 16:00.
                // The first 14:00 item is selected because the item before it started before now.
                // The second matches lastBeginTime. The 16:00 item is not selected.
                int distance = DateUtils.daysBetweenDates(now, st);
                if (distance == 0) {
                    if (st.after(now)) {
                        if (prevSchedule == null
                                || (new Date(prevSchedule.getStartTime().getTime()).before(now)
                                || st.getTime() / 1000 == lastBeginTime / 1000
                                || prevSchedule.isAllDay())) {
                            if (!schedule.isAllDay()) {
                                scheduleItem.setSelected(true);
                                lastBeginTime = st.getTime();
                            }
                        }
                    }
                }
                Date bt = schedule.getOccurrenceTime();
                Date today = Calendar.getInstance().getTime();
                if (!schedule.isAllDay()) {
                    // 状态为3时不标记同一时刻的日程
                    if (schedule.getTimeState(bt, today) != 3) {
                        // Starts are compared in whole seconds, in both directions through the
                        // list. One other timed, not-done schedule at the same second is enough to
                        // expand this item.
                        for (int j = i + 1; j < schedules.size(); j++) {
                            Schedule m = schedules.get(j);
                            if (m != null) {
                                if (st.getTime() / 1000 == m.getStartTime().getTime() / 1000) {
                                    if (!m.isAllDay()) {
                                        if (!m.isDone()) {
                                            scheduleItem.setExpanded(true);
                                        }
                                    }
                                }
                            }
                        }
                        for (int k = i - 1; k >= 0; k--) {
                            Schedule m = schedules.get(k);
                            if (m != null) {
                                if (st.getTime() / 1000 == m.getStartTime().getTime() / 1000) {
                                    if (!m.isAllDay()) {
                                        if (!m.isDone()) {
                                            scheduleItem.setExpanded(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String name = schedule.getTitle();
                if (name == null) {
                    name = "";
                }
                scheduleItem.setName(name);
                scheduleItem.setId(schedule.getId());
                scheduleItem.setStartTime(st.getTime());
                // The end time field receives the occurrence time from the schedule.
                scheduleItem.setEndTime(bt.getTime());
                scheduleItem.setLocation(schedule.getLocation());
                // On the item, the allDay field carries the done state and acknowledgeFlag carries
                // the all-day state. The isAllDay check below therefore tests completion.
                scheduleItem.setAllDay(schedule.isDone());
                scheduleItem.acknowledgeFlag(schedule.isAllDay());
                // The sort index holds the duration in seconds.
                scheduleItem.setSortIndex(schedule.getDuration());
                scheduleItem.setTag(schedule.getCategory());
                scheduleItem.setSubtitle(schedule.getDescription());

                // Sets the time text and end label. A done item then has its label replaced by
                // "已完成" and gets the done icon.
                fillScheduleTime(scheduleItem, schedule, first);

                if (scheduleItem.isAllDay()) {
                    scheduleItem.setRank(R.drawable.info_list_icon_note_done);
                    scheduleItem.setLabel("已完成");
                }
                // The count is the number of alarms in the schedule's extension, or 0 when it has
                // none.
                if (schedule.getExtension() != null && schedule.getExtension().getAlarms() != null) {
                    scheduleItem.setCount(schedule.getExtension().getAlarms().size());
                } else {
                    scheduleItem.setCount(0);
                }
                resultList.add(scheduleItem);
            }
        }
        return resultList;
    }

    /**
     * Sets an item's date field (start text) and label (end text) from the schedule's occurrence
     * time and duration, as seen from the viewed day. A missing occurrence time falls back to the
     * current moment.
     */
    private static void fillScheduleTime(EventInfo scheduleItem, Schedule schedule, Calendar first) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date startTime = schedule.getOccurrenceTime();
        if (startTime == null) {
            startTime = Calendar.getInstance().getTime();
        }
        Date endTime = new Date(startTime.getTime() + schedule.getDuration() * 1000L);
        SimpleDateFormat sdf2 = new SimpleDateFormat();
        // All-day items always show "全天". A label "MM-dd 结束" is added only when the span ends on
        // another day, and "yyyy-MM-dd" is used when it ends in another year.
        if (schedule.isAllDay()) {
            if (schedule.getDuration() != 0) {
                if (!DateUtils.isSameDayDates(first.getTime(), endTime)) {
                    if (!DateUtils.isSameYearDates(first.getTime(), endTime)) {
                        sdf2.applyPattern("yyyy-MM-dd");
                    } else {
                        sdf2.applyPattern("MM-dd");
                    }
                    scheduleItem.setDate("全天");
                    scheduleItem.setLabel(sdf2.format(endTime) + " 结束");
                } else {
                    scheduleItem.setDate("全天");
                    scheduleItem.setLabel("");
                }
            } else {
                scheduleItem.setDate("全天");
                scheduleItem.setLabel("");
            }
        } else {
            if (schedule.getDuration() != 0) {
                // Same-day example: an occurrence at 09:30 with duration 3600 gives "09:30" and
                // "10:30 结束".
                if (DateUtils.isSameDayDates(startTime, endTime)) {
                    scheduleItem.setDate(sdf.format(startTime));
                    String endTimeStr = sdf.format(new Date(startTime.getTime() + schedule.getDuration() * 1000));
                    scheduleItem.setLabel(endTimeStr + " 结束");
                } else {
                    if (!DateUtils.isSameYearDates(first.getTime(), endTime)) {
                        sdf2.applyPattern("yyyy-MM-dd");
                    } else {
                        sdf2.applyPattern("MM-dd");
                    }
                    // A span crossing midnight shows differently on each day. On its start day it
                    // shows the start time and end date. On its end day it shows "00:00" and the
                    // end time. On a day between, it shows "全天" and the end date.
                    if (DateUtils.isSameDayDates(startTime, first.getTime())) {
                        scheduleItem.setDate(sdf.format(schedule.getStartTime()));
                        scheduleItem.setLabel(sdf2.format(endTime) + " 结束");
                    } else {
                        if (DateUtils.isSameDayDates(endTime, first.getTime())) {
                            scheduleItem.setDate("00:00");
                            scheduleItem.setLabel(sdf.format(endTime) + " 结束");
                        } else {
                            scheduleItem.setDate("全天");
                            scheduleItem.setLabel(sdf2.format(endTime) + " 结束");
                        }
                    }
                }
            } else {
                // A timed item with no duration shows only its start time and an empty label.
                scheduleItem.setDate(sdf.format(startTime));
                scheduleItem.setLabel("");
            }
        }
    }

    /**
     * Holds the default weather city code from the latest buildWeatherItems call. It is empty
     * until that runs and when no default is set.
     */
    static String cityCode = "";

}
