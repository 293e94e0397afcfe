/*
 * Builds the two-part text an alarm screen shows for a reminder: the start time or date, and a
 * phrase for how far the reminder time lies from now. For timed schedules the offset in minutes
 * comes from the current clock and the reminder's time. For all-day schedules it is bucketed from
 * the reminder's lead minutes. The offset then picks either a fixed phrase or a day, hour and
 * minute breakdown, and the two parts are joined with a comma for the caller to split.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.content.Context;

import com.rallevel.calendar.R;
import com.rallevel.calendar.config.Reminder;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlertTimeFormatter {

    //Ex: in 1 hour
    //Ex: 1 day ago
    public static String formatAlarmText(Context context, Reminder ScheduleAlarm,Schedule schedule) {
        // Despite its name this calendar holds the current time, not the schedule's, so offsets
        // below are measured from now and date strings count from today.
        Calendar scheduleCalendar = Calendar.getInstance();
        String scheduleDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Start time as HH:mm; for timed schedules more than an hour away the date is prepended
        // later.
        scheduleDate = dateFormat.format(schedule.getStartTime());
        // For reminders built from schedule alarms this holds the lead minutes before the start,
        // which parseAlarms copies into repeatDays.
        int ignoreMinutes=ScheduleAlarm.getRepeatDays();
        Calendar alarmCalendar = Calendar.getInstance();
        // The reminder's time, which parseAlarms sets to the schedule start.
        alarmCalendar.setTimeInMillis(ScheduleAlarm.getTime().getTime());
        int alarmIgnoreMinutes = 0;
        if (!schedule.isAllDay()) {
            int alarmDays=com.rallevel.calendar.utils.DateUtils.daysBetween(scheduleCalendar,alarmCalendar);
            // Minutes from now until the reminder time: whole days from daysBetween plus the
            // difference in minute of day. With alarmDays 0, now 9:00 (540) and a reminder time of
            // 10:30 (630), the offset is 90; a time already passed gives a negative value.
            alarmIgnoreMinutes = alarmDays*24*60+alarmCalendar.get(Calendar.HOUR_OF_DAY) * 60
                    + alarmCalendar.get(Calendar.MINUTE) -
                    (scheduleCalendar.get(Calendar.HOUR_OF_DAY) * 60 + scheduleCalendar
                            .get(Calendar.MINUTE));
        } else {
            // All-day schedules use only three buckets of the lead time: 0, one day or three days.
            if(ignoreMinutes==0){
                alarmIgnoreMinutes=0;
            }else{
                // Leads from 1440 up to 2879 map to one day, and 4320 or more map to three days;
                // any other lead, such as 30 or 2880, stays 0.
                if(24*60<=ignoreMinutes&&ignoreMinutes<2*24*60){
                    alarmIgnoreMinutes = 1 * 24 * 60;
                }else if(3*24*60<=ignoreMinutes){
                    alarmIgnoreMinutes = 3 * 24 * 60;
                }
            }
        }
        // The date is year-month-day without zero padding, with the month shifted by one because
        // Calendar months count from 0. It is today's date unless the offset is exactly one or
        // three days, in which case that many days are added, so an offset of 1440 yields
        // tomorrow's date.
        String date="";
        if (alarmIgnoreMinutes == 1 * 24 * 60) {
            scheduleCalendar.add(Calendar.DATE, 1);
            date = scheduleCalendar.get(Calendar.YEAR) + "-"
                    + (scheduleCalendar.get(Calendar.MONTH) + 1) + "-"
                    + scheduleCalendar.get(Calendar.DAY_OF_MONTH);
        } else if (alarmIgnoreMinutes == 3 * 24 * 60) {
            scheduleCalendar.add(Calendar.DATE, 3);
            date = scheduleCalendar.get(Calendar.YEAR) + "-"
                    + (scheduleCalendar.get(Calendar.MONTH) + 1) + "-"
                    + scheduleCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            date = scheduleCalendar.get(Calendar.YEAR) + "-"
                    + (scheduleCalendar.get(Calendar.MONTH) + 1) + "-"
                    + scheduleCalendar.get(Calendar.DAY_OF_MONTH);
        }


        String time = "";
        String remindTime = "";
        // The bucketing above leaves only 0, 1440 or 4320 here, so one of the three branches
        // always sets both parts.
        if (schedule.isAllDay()) {//提醒项是全天事件
            if (alarmIgnoreMinutes == 0) {
                time = getStringRes(context, R.string.today) + "全天日程";
                remindTime = getStringRes(context, R.string.schedule_about_to_begin);
            } else if (alarmIgnoreMinutes == 1 * 24 * 60) {
                time = date + "(明天)";
                remindTime = getStringRes(context, R.string.tomorrow);
            } else if (alarmIgnoreMinutes == 3 * 24 * 60) {
                time = date + "(三天后)";
                remindTime = getStringRes(context, R.string.three_days_later);
            }
        } else {
            // Timed schedules more than an hour away get the date string placed before HH:mm.
            if (alarmIgnoreMinutes > 1 * 60) {
                scheduleDate = date + " " + scheduleDate;
            }
            // Exact common offsets map to fixed phrases. These checks run before the range
            // branches, so an offset of exactly 60 or 1440 never reaches the breakdowns below.
            if (alarmIgnoreMinutes == 0) {
                remindTime = getStringRes(context, R.string.schedule_about_to_begin);
            } else if (alarmIgnoreMinutes == 5) {
                remindTime = getStringRes(context, R.string.after_five_minutes);
            } else if (alarmIgnoreMinutes == 10) {
                remindTime = getStringRes(context, R.string.after_ten_minutes);
            } else if (alarmIgnoreMinutes == 30) {
                remindTime = getStringRes(context, R.string.half_an_hour_later);
            } else if (alarmIgnoreMinutes == 1 * 60) {
                remindTime = getStringRes(context, R.string.an_hour_later);
            } else if (alarmIgnoreMinutes == 1 * 24 * 60) {
                remindTime ="1天后";
            } else if (alarmIgnoreMinutes == 3 * 24 * 60) {
                remindTime = getStringRes(context, R.string.three_days_later);
            } else if (alarmIgnoreMinutes < 0) {//alarm ring in current schedule
                // The reminder time has passed, so the code works on the magnitude and phrases it
                // with the "ago" strings.
                alarmIgnoreMinutes = -alarmIgnoreMinutes;
                // More than a day past splits into days, hours and minutes: -1500 becomes 1 day, 1
                // hour and 0 minutes, and uses the day-plus-hours-ago form.
                if (1 * 24 * 60 < alarmIgnoreMinutes) {
                    int day = alarmIgnoreMinutes / (24 * 60);
                    alarmIgnoreMinutes -= day * 24 * 60;
                    int hour = alarmIgnoreMinutes / 60;
                    alarmIgnoreMinutes %= 60;
                    if (hour > 0 && alarmIgnoreMinutes > 0) {
                        remindTime = day + getStringRes(context, R.string.tian) + hour + getStringRes(context, R.string.hour) + alarmIgnoreMinutes +getStringRes(context, R.string.minutes_ago);
                    } else if (hour > 0 && alarmIgnoreMinutes == 0) {
                        remindTime = day + getStringRes(context, R.string.tian) + hour + getStringRes(context, R.string.hour_ago);
                    } else if (hour == 0 && alarmIgnoreMinutes > 0) {
                        remindTime = day + getStringRes(context, R.string.tian) + alarmIgnoreMinutes + getStringRes(context, R.string.minutes_ago);
                    } else {
                        remindTime = day+ getStringRes(context, R.string.day_ago);
                    }
                } else if (alarmIgnoreMinutes >= 60) {
                    // From 60 up to exactly 1440 minutes past, the offset is shown as hours with
                    // any leftover minutes: 90 gives 1 hour 30 minutes ago, and 1440 gives 24
                    // hours ago.
                    int hour = alarmIgnoreMinutes / 60;
                    alarmIgnoreMinutes %= 60;
                    if (alarmIgnoreMinutes > 0) {
                        remindTime = hour + context.getResources().getString(R.string.hour) + alarmIgnoreMinutes + context.getResources().getString(R.string.minutes_ago);
                    } else {
                        remindTime = hour + context.getResources().getString(R.string.hour_ago);
                    }
                } else if (alarmIgnoreMinutes == 30) {
                    remindTime = context.getResources().getString(
                            R.string.half_an_hour_age);
                } else {
                    // The remaining past offsets, 1 to 59 minutes except 30, are shown as plain
                    // minutes.
                    remindTime = alarmIgnoreMinutes +context.getResources().getString(R.string.minutes_ago);
                }
            }
            else if (1 * 24 * 60 < alarmIgnoreMinutes) {
                // Future offsets over a day split the same way: 1530 gives 1 day, 1 hour (90 minus
                // 60) and 30 minutes, using the minutes-after form.
                int day = alarmIgnoreMinutes / (24 * 60);
                alarmIgnoreMinutes -= day * 24 * 60;
                int hour = alarmIgnoreMinutes / 60;
                alarmIgnoreMinutes %= 60;
                if (hour > 0 && alarmIgnoreMinutes > 0) {
                    remindTime = day + getStringRes(context, R.string.tian) + hour + getStringRes(context, R.string.hour) + alarmIgnoreMinutes + getStringRes(context, R.string.minutes_after);
                } else if (hour > 0 && alarmIgnoreMinutes == 0) {
                    remindTime = day + getStringRes(context, R.string.tian) + hour + getStringRes(context, R.string.hour_after);
                } else if (hour == 0 && alarmIgnoreMinutes > 0) {
                    remindTime = day + getStringRes(context, R.string.tian) + alarmIgnoreMinutes + getStringRes(context, R.string.minutes_after);
                } else {
                    remindTime = day+ getStringRes(context, R.string.day_after);
                }
            } else if (alarmIgnoreMinutes > 1 * 60) {
                // Offsets between 61 and 1439 minutes ahead become hours and minutes, so 135 gives
                // 2 hours 15 minutes after.
                int hour = alarmIgnoreMinutes / 60;
                alarmIgnoreMinutes %= 60;
                if (alarmIgnoreMinutes > 0) {
                    remindTime = hour + getStringRes(context, R.string.hour) + alarmIgnoreMinutes + getStringRes(context, R.string.minutes_after);
                } else {
                    remindTime = hour + getStringRes(context, R.string.hour_after);
                }
            } else {
                // What is left here is 1 to 59 minutes ahead, other than the exact values matched
                // above.
                remindTime = alarmIgnoreMinutes + getStringRes(context, R.string.minutes_after);
            }

            // For timed schedules the first part is the HH:mm time, with the date prefixed if one
            // was added.
            time = scheduleDate;
        }

        // The caller splits on commas and reads the first two pieces, so the string resources used
        // here must not contain a comma.
        return time + "," + remindTime;
    }

    private static String getStringRes(Context context, int id) {
        return context.getResources().getString(id);
    }
}
