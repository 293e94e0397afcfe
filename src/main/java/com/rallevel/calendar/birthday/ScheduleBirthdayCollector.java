/*
 * Picks schedules that look like birthdays from the visible schedule list and turns each into a
 * {title, date string, flag} row in the format BirthdayImporter parses. A schedule is taken if any
 * enabled option matches: repeat type 354 or 365, repeat type 29 with at least one reminder, or a
 * title containing the escaped keyword or "birthday". Solar schedules are formatted directly from
 * their start time, while lunar ones are first converted to a lunar date. When the memorial option
 * is on, every row taken is written without a year.
 */
package com.rallevel.calendar.birthday;

import android.content.Context;

import com.rallevel.calendar.scheduledata.ScheduleAlarm;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleBirthdayCollector {

    private ScheduleRepository scheduleStore;

    private ScheduleAlarmHelper reminderStore;

    private Context context;

    public ScheduleBirthdayCollector(Context context) {
        this.context = context;
        scheduleStore = new ScheduleRepository(context);
        reminderStore = new ScheduleAlarmHelper();
    }

    private boolean hasReminder(Schedule bean) {
        // Any non-empty alarm list counts; a null or empty list means no reminder.
        List<ScheduleAlarm> reminders = reminderStore.getAlarmsByUuid(context, bean.getUuid());
        if (reminders != null && reminders.size() != 0) {
            return true;
        }
        return false;
    }

    private String truncateName(String name) {
        if(name != null && name.length() >= 50) {
            name = name.substring(0, 50);
        }
        return name;
    }

    public List<String[]> collectBirthdays(boolean memorial, boolean lunarAndReminder, boolean keyword) {

        List<String[]> datas = new ArrayList<String[]>();
        List<Schedule> eventList = scheduleStore.getVisibleSchedules();
        for (Schedule bean : eventList) {
            boolean add = false;
            int type = bean.getRepeatType();
            if (memorial) {
                // The options are combined with OR, so a schedule matching several of them still
                // yields one row.
                if (type == 354 || type == 365) {
                    add = true;
                }
            }
            if (lunarAndReminder) {
                if (type == 29 && hasReminder(bean)) {
                    add = true;
                }
            }
            if (keyword) {
                String content = bean.getTitle();
                // String.contains is case-sensitive, so a title with "Birthday" capitalised is not
                // matched by the English word.
                if (content.contains("\u751f\u65e5") || content.contains("birthday")) {
                    add = true;
                }
            }

            if (add) {
                String birthdayStr = "";
                String lunarStr = "";

                if (bean.getCalendarType().equals("S")) {
                    // 阳历的直接取
                    SimpleDateFormat sdf;
                    // The format follows the memorial option, not the reason the schedule matched,
                    // so keyword and reminder matches also lose their year while that option is
                    // on; "--MM-dd" is parsed as year 0.
                    if (memorial) {
                        sdf = new SimpleDateFormat("--MM-dd");
                    } else {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    }
                    // SimpleDateFormat uses the default locale and time zone.
                    birthdayStr = sdf.format(bean.getStartTime());
                    lunarStr = "S";
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(bean.getStartTime());
                    LunarDate lunarDate = new LunarDate(calendar);
                    int year = lunarDate.getYear();
                    int month = lunarDate.getMonth();
                    int day = lunarDate.getDay();
                    lunarStr = "L";
                    if (memorial) {
                        // Written without zero padding; e.g. a month of 7 and day 5 give "--8-5"
                        // after the +1, which parseDate reads as {0, 8, 5}.
                        birthdayStr = "--" + (month + 1) + "-" + day;
                    } else {
                        birthdayStr = year + "-" + (month + 1) + "-" + day;
                    }
                }
                // Titles are capped at 50 characters, as contact names are.
                datas.add(new String[]{truncateName(bean.getTitle()), birthdayStr, lunarStr});
            }
        }
        return datas;
    }
}
