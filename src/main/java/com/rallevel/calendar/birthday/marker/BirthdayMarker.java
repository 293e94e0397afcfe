/*
 * Builds a 43-slot array of day flags by merging two sources over one date range. One source is
 * the marks from BirthdayAlarmManager. The other is schedules in that range whose title equals a
 * fixed constant, laid onto days by MonthDayMarker. Index 0 is always set, so the chosen day
 * itself is marked.
 */
package com.rallevel.calendar.birthday.marker;

import android.content.Context;

import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.MonthDayMarker;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 生日标记，以及记事的标记
 */
public class BirthdayMarker {

    public static boolean[] markBirthdays(Context context, Calendar calendar, int offset) {
        boolean[] marks = new boolean[43];

        Calendar startCal = Calendar.getInstance();
        // With offset 0 the range starts at the current day and ignores the passed calendar;
        // otherwise it starts at the passed calendar's date.
        if (offset != 0) {
            startCal = (Calendar) calendar.clone();
        }
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        Date start = startCal.getTime();

        Date end;
        Calendar endCal = (Calendar) startCal.clone();
        // Example: offset 7 gives a start of 00:00:00 on the chosen day and an end of 23:59:59 on
        // the sixth day after it, once the one-second step back below is applied. With offset 0,
        // the end is one second before the time DateUtils.getTomorrow returns.
        if (offset != 0) {
            endCal.add(Calendar.DATE, offset);
        } else {
            endCal = DateUtils.getTomorrow();
        }
        // 选中的日期当天的枚举中，包含当天
        endCal.add(Calendar.SECOND, -1);
        end = (Date) endCal.getTime().clone();

        // 标记日程
        BirthdayAlarmManager manager = BirthdayAlarmManager.getInstance(context);
        boolean[] schedules = manager.getBirthdayMarks(startCal, endCal);
        for (int i = 0; i < schedules.length; i++) {
            marks[i] |= schedules[i];
        }

        // 查库，并处理生日的每个对应日期的日程。
        boolean[] b = birthdayMarks(context, calendar, offset, start, end);
        for (int i = 0; i < b.length; i++) {
            // The cap keeps a longer result from writing past the 43 slots.
            if(i>=43)break;
            marks[i] |= b[i];
        }

        // 标记具体选择的那天
        marks[0] = true;

        return marks;
    }

    /**
     * 查询区间内的生日日程，返回对应日期的标记
     *
     * @param offset   偏移量,天数
     */
    private static boolean[] birthdayMarks(Context context, Calendar calendar, int offset, Date start, Date end) {
        ScheduleRepository repo = new ScheduleRepository(context);
        List<Schedule> schedules = repo.getSchedulesInRange(start, end);
        // 将非生日的剔除
        List<Schedule> list = new ArrayList<>();
        for (Schedule s : schedules) {
            String title = s.getTitle();
            if (StringUtils.isEmpty(title)) {
                continue;
            }
            if (title.equals("\u751f\u65e5")) {
                list.add(s);
            }
        }
        // The repository's list is emptied and refilled with only the matching entries.
        // MonthDayMarker then receives the passed calendar's time, not start.
        schedules.clear();
        schedules.addAll(list);

        MonthDayMarker marker = new MonthDayMarker();
        return marker.markMonthDays(schedules, calendar.getTime(), offset);
    }
}
