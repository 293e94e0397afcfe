/*
 * Turns flat lists of birthdays or schedules into day groups and maps tag labels to tag
 * backgrounds. Both grouping methods walk the input once, collecting a run of consecutive items
 * that fall on the same day. Each run is flushed into a DayEvents through CardDataBuilder whenever
 * the day changes, and once more after the loop. Runs that build no events are dropped, and the
 * groups are then sorted by date, earliest first. Same-day items share a group only when they are
 * adjacent in the input.
 */
package com.rallevel.calendar.schedule;

import android.content.Context;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.ScheduleStartComparator;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduleUtils {

    public static List<DayEvents> buildDayGroups(Context context, List<Birthday> list) {
        // A null list gives null, while an empty list gives an empty one.
        if (list == null) {
            return null;
        }

        List<DayEvents> lists = new ArrayList<>();

        List<Birthday> birthdays = new ArrayList<>();
        List<DayEvents> daysList = new ArrayList<>();

        Calendar currentDate = Calendar.getInstance();
        Calendar nextDate = Calendar.getInstance();
        for (Birthday birthday : list) {
            if (birthdays.size() > 0) {
                // The run's last item is compared with the incoming one. For birthdays on days A,
                // A, B, the run [A, A] is flushed when B arrives, and [B] is flushed after the
                // loop.
                nextDate.setTimeInMillis(birthdays.get(birthdays.size() - 1).getBirthdayTime());
                currentDate.setTimeInMillis(birthday.getBirthdayTime());
                if (!DateUtils.isSameDay(nextDate, currentDate)) {
                    DayEvents dayGroup = new DayEvents();
                    dayGroup.date = Calendar.getInstance();
                    // The group is dated with the time of the run's last item.
                    dayGroup.date.setTimeInMillis(nextDate.getTimeInMillis());
                    dayGroup.events = CardDataBuilder.buildAllDayAnniversaryItems(context, birthdays, dayGroup.date);
                    if (dayGroup.events.size() > 0) {
                        daysList.add(dayGroup);
                    }
                    birthdays.clear();
                }
            }
            birthdays.add(birthday);
        }

        // Flushes the final run, which the loop never closes.
        if (birthdays.size() > 0) {
            DayEvents dayGroup = new DayEvents();
            dayGroup.date = Calendar.getInstance();
            dayGroup.date.setTimeInMillis(birthdays.get(birthdays.size() - 1).getBirthdayTime());
            dayGroup.events = CardDataBuilder.buildAllDayAnniversaryItems(context, birthdays, dayGroup.date);
            if (dayGroup.events.size() > 0) {
                daysList.add(dayGroup);
            }
            birthdays.clear();
        }

        lists.addAll(daysList);

        Collections.sort(lists, new Comparator<DayEvents>() {
            @Override
            public int compare(DayEvents o1, DayEvents o2) {
                // Sorts in ascending time order; Collections.sort is stable, so groups with equal
                // times keep their input order, and null entries compare equal to anything.
                if (o1 != null && o2 != null && o1.date.getTimeInMillis() > o2.date.getTimeInMillis()) {
                    return 1;
                } else if (o1 != null && o2 != null && o1.date.getTimeInMillis() < o2.date.getTimeInMillis()) {
                    return -1;
                }
                return 0;
            }
        });

        return lists;
    }

    /**
     * Eight fixed labels map to tag shapes, and two of them share schedule_life_shape_corner. Any
     * other label, or one that StringUtils.isEmpty accepts, gets schedule_zdy_shape_corner.
     */
    public static int getTagBackground(String tag) {
        if (!StringUtils.isEmpty(tag)) {
            if (tag.equals("生活")) {
                return R.drawable.schedule_life_shape_corner;
            }

            if (tag.equals("娱乐")) {
                return R.drawable.schedule_yl_shape_corner;
            }

            if (tag.equals("生日")) {
                return R.drawable.schedule_sr_shape_corner;
            }

            if (tag.equals("工作")) {
                return R.drawable.schedule_gz_shape_corner;
            }

            if (tag.equals("学习")) {
                return R.drawable.schedule_xx_shape_corner;
            }

            if (tag.equals("日程")) {
                return R.drawable.schedule_rc_shape_corner;
            }
            
            if (tag.equals("纪念日")) {
                return R.drawable.schedule_life_shape_corner;
            }
            if (tag.equals("倒数日")) {
                return R.drawable.schedule_daoshuri_shape_corner;
            }
        }

        return R.drawable.schedule_zdy_shape_corner;
    }

    /**
     * 对日程进行分组
     */
    public static List<DayEvents> groupScheduleList(Context context, List<Schedule> list) {

        // The list must be non-null, since there is no null check before the loop. Runs are split
        // by start day, not occurrence time, and the loop fills missing occurrence times on the
        // input objects themselves.
        List<DayEvents> lists = new ArrayList<>();
        List<Schedule> schedules = new ArrayList<>();
        List<DayEvents> daysList = new ArrayList<>();

        for (Schedule schedule : list) {
            // Rows read straight from the table (search results) have no occurrence yet: they show on
            // their start.
            if (schedule.getOccurrenceTime() == null) {
                schedule.setOccurrenceTime(schedule.getStartTime());
            }
            if (schedules.size() > 0) {
                if (!DateUtils.isSameDayDates(schedules.get(schedules.size()-1).getStartTime(), schedule.getStartTime())) {

                    // Each run is sorted before its items are built, with the comparator told
                    // whether the run's day is today.
                    Collections.sort(schedules, new ScheduleStartComparator(DateUtils.isSameDayDates(schedules.get(schedules.size()-1).getStartTime(), Calendar.getInstance().getTime())));
                    DayEvents dayGroup = new DayEvents();
                    dayGroup.date = Calendar.getInstance();
                    // Sorting keeps the run on one day, so the group is dated on that day.
                    dayGroup.date.setTimeInMillis(schedules.get(schedules.size()-1).getStartTime().getTime());
                    dayGroup.events = CardDataBuilder.buildScheduleItems(context, schedules, dayGroup.date, false);
                    if (dayGroup.events.size() > 0) {
                        daysList.add(dayGroup);
                    }
                    schedules.clear();
                }
            }
            schedules.add(schedule);
        }

        if (schedules.size() > 0) {
            // The final run is sorted with the no-argument comparator, without the today flag.
            Collections.sort(schedules, new ScheduleStartComparator());
            DayEvents dayGroup = new DayEvents();
            dayGroup.date = Calendar.getInstance();
            dayGroup.date.setTimeInMillis(schedules.get(schedules.size()-1).getStartTime().getTime());
            dayGroup.events = CardDataBuilder.buildScheduleItems(context, schedules, dayGroup.date, false);
            if (dayGroup.events.size() > 0) {
                daysList.add(dayGroup);
            }
            schedules.clear();
        }

        lists.addAll(daysList);

        // Uses the same ascending, stable date order as buildDayGroups.
        Collections.sort(lists, new Comparator<DayEvents>() {
            @Override
            public int compare(DayEvents o1, DayEvents o2) {
                if (o1 != null && o2 != null && o1.date.getTimeInMillis() > o2.date.getTimeInMillis()) {
                    return 1;
                } else if (o1 != null && o2 != null && o1.date.getTimeInMillis() < o2.date.getTimeInMillis()) {
                    return -1;
                }
                return 0;
            }
        });

        return lists;
    }
}
