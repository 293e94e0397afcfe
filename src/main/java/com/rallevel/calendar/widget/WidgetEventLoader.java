/*
 * Builds the rows a home-screen widget shows for today, tomorrow, two days or seven days, and
 * splits them by completion state. loadEvents walks forward day by day, collects birthdays,
 * memorial days and two kinds of schedules as EventItem records chosen by the comma-separated
 * code, and re-sorts the growing list after each code. buildEventText supplies birthday and
 * memorial wording that depends on the same option value. filterEvents is the instance entry
 * point: it calls loadEvents, keeps only done or only pending items, and stores the two counts
 * that getDoneCount and getPendingCount return, so those getters reflect the latest filterEvents
 * call.
 */
package com.rallevel.calendar.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/*
 * 加载桌面小部件事件列表
 *
 */
public class WidgetEventLoader {
    /**
     * 已完成的事件数量
     */
    private int doneCount = 0;
    /**
     * 待完成的事件数量
     */
    private int pendingCount = 0;

    /**
     * One widget row whose package-visible fields loadEvents fills directly; items built there
     * carry type 1 for birthdays, 6 for memorial days, 3 for code-1 schedules and 5 for code-4
     * schedules, with hasDeadline and deadline left at false and null.
     */
    public static class EventItem {

        /**
         * 对应的日期
         */
        Date date;

        /**
         * 存储的文本内容（事件摘要）
         */
        String text;

        /**
         * 类型：1生日，6纪念日，3、5日程类，2排序时放在最后
         */
        int type;

        /**
         * 关联的数据Id，生日和纪念日为-1
         */
        long sourceId;
        /**
         * 事件Id
         */
        long eventId;

        /**
         * 是否全天
         */
        boolean allDay;

        /**
         * 优先级
         */
        public int priority;

        /**
         * 相对今天的天数偏移
         */
        int dayOffset = 0;

        /**
         * 提醒时间
         */
        long reminderTime;

        /**
         * 是否完成
         */
        boolean done;

        /**
         * 是否过期
         */
        boolean expired;

        /**
         * 是否有截止日期
         */
        boolean hasDeadline = false;

        /**
         * 截止日期
         */
        Date deadline = null;

    }

    /**
     * 按原始数据加载事件列表
     *
     * @param context 上下文
     * @param code    要显示的事件编码，逗号分隔：1、4日程，2生日，3纪念日
     * @param option  0今天，1明天，2七天，3两天
     * @return 事件列表
     */
    public static List<EventItem> loadEvents(Context context, String code, int option) {
        List<EventItem> eventItems = new ArrayList<>();
        eventItems.clear();

        // A null or empty code yields an empty mutable list rather than null, so callers can
        // iterate without a check.
        if (StringUtils.isEmpty(code)) {
            return eventItems;
        }

        //option 2加载7天，3加载2天，其余1天
        int loop = 1;
        if (option == 2) {
            loop = 7;
        } else if (option == 3) {
            loop = 2;
        }

        // Codes are compared by exact string equality, so "1, 2" leaves " 2" matching nothing, an
        // unknown code adds nothing, and a repeated code such as "2,2" adds the same birthdays
        // twice.
        String[] codeList = code.split(",");
        // calendar is the day being loaded and is moved forward in place, keeping the current time
        // of day; todayCal stays at the current moment and is read only by the comparator as the
        // reference for deadline distances.
        Calendar calendar = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();

        //相对今天的天数，非0时日期向后推一天
        int dayOffset = option == 1 ? 1 : 0;

        // Example for option 2: pass 0 has dayOffset 0 and stays on today, and each later pass
        // sets dayOffset to i and adds one day, so pass 6 reaches today plus six; for option 1
        // dayOffset stays 1, so the single pass moves to tomorrow first.
        for (int i = 0; i < loop; i++) {
            if (option == 2 || option == 3) {
                dayOffset = i;
            }

            // Because the move depends on dayOffset being non-zero, the first pass of options 2
            // and 3 stays on today while option 1 still advances.
            if (dayOffset != 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Everything in this loop, including the sort at its end, runs once per code per day,
            // so the list is re-sorted each time a code adds items.
            for (int j = 0; j < codeList.length; j++) {
                //附加生日和纪念日
                List<Birthday> birthdays = BirthdayAlarmManager.getInstance(context).getBirthdaysByCalendar(calendar);
                // Code 2 takes entries whose memorial flag is anything other than 1 and code 3
                // takes those equal to 1, so the same lookup feeds both without overlap.
                if (codeList[j].equals("2") && birthdays != null && birthdays.size() > 0) {
                    for (int b = 0, len = birthdays.size(); b < len; b++) {
                        Birthday birthday = birthdays.get(b);
                        if (birthday.getMemorial() != 1) {
                            EventItem eventItem = new EventItem();
                            // Birthday rows take the loaded day at the current time of day, not
                            // the birthday's own date, and their wording comes from buildEventText
                            // with the widget option.
                            eventItem.date = calendar.getTime();
                            eventItem.type = 1;
                            eventItem.text = buildEventText(birthday, context, option);
                            eventItem.sourceId = -1;
                            eventItem.allDay = true;
                            eventItem.eventId = birthday.getId();
                            eventItem.dayOffset = dayOffset;
                            eventItem.done = false;
                            eventItem.expired = false;
                            eventItem.deadline = null;
                            eventItems.add(eventItem);
                        }
                    }
                }
                if (codeList[j].equals("3") && birthdays != null && birthdays.size() > 0) {
                    for (int b = 0, len = birthdays.size(); b < len; b++) {
                        Birthday birthday = birthdays.get(b);
                        if (birthday.getMemorial() == 1) {
                            EventItem eventItem = new EventItem();
                            eventItem.date = calendar.getTime();
                            // Memorial rows use type 6, which filterEvents splits by done state;
                            // since done is false here they always count as pending.
                            eventItem.type = 6;
                            eventItem.text = buildEventText(birthday, context, option);
                            eventItem.sourceId = -1;
                            eventItem.allDay = true;
                            eventItem.eventId = birthday.getId();
                            eventItem.dayOffset = dayOffset;
                            eventItem.done = false;
                            eventItem.expired = false;
                            eventItem.deadline = null;
                            eventItems.add(eventItem);
                        }
                    }
                }

                //附加编码4的日程
                if (codeList[j].equals("4")) {
                    // Code 4 reads through ScheduleDao and code 1 through ScheduleRepository, each
                    // asked for schedules on dayStart; the rows they produce differ only in the
                    // type tag, 5 versus 3.
                    ScheduleDao scheduleDao = new ScheduleDao(context);
                    Date dayStart = calendar.getTime();
                    List<Schedule> memoryList = scheduleDao.getSchedulesOnDay(dayStart);
                    if (memoryList != null && memoryList.size() > 0) {
                        for (int m = 0; m < memoryList.size(); m++) {
                            Schedule memory = memoryList.get(m);

                            EventItem eventItem = new EventItem();
                            eventItem.type = 5;
                            // Schedule rows carry the schedule's own start time, which the
                            // comparator uses to order timed entries within a day.
                            eventItem.date = memory.getStartTime();
                            eventItem.text = memory.getTitle();
                            eventItem.allDay = memory.isAllDay();
                            eventItem.eventId = memory.getId();
                            eventItem.priority = memory.getPriority();
                            eventItem.dayOffset = dayOffset;
                            eventItem.reminderTime = memory.getReminderTime();
                            eventItem.done = memory.isDone();
                            eventItem.expired = false;
                            eventItem.deadline = null;
                            eventItems.add(eventItem);
                        }
                    }
                }

                //附加日程
                if (codeList[j].equals("1")) {
                    ScheduleRepository scheduleRepository = new ScheduleRepository(context);
                    Date dayStart = calendar.getTime();
                    List<Schedule> scheduleList = scheduleRepository.getSchedulesOnDay(dayStart);
                    if (scheduleList != null && scheduleList.size() > 0) {
                        for (int m = 0; m < scheduleList.size(); m++) {
                            Schedule schedule = scheduleList.get(m);

                            EventItem eventItem = new EventItem();
                            eventItem.type = 3;
                            eventItem.date = schedule.getStartTime();
                            eventItem.text = schedule.getTitle();
                            eventItem.allDay = schedule.isAllDay();
                            eventItem.eventId = schedule.getId();
                            eventItem.priority = schedule.getPriority();
                            eventItem.dayOffset = dayOffset;
                            eventItem.reminderTime = schedule.getReminderTime();
                            eventItem.done = schedule.isDone();
                            eventItem.expired = false;
                            eventItem.deadline = null;
                            eventItems.add(eventItem);
                        }
                    }

                }
                //排序
                if (eventItems.size() > 0) {
                    // Order: smaller dayOffset first; within a day, items without a deadline come
                    // first with all-day ones ahead of timed ones and timed ones by start time,
                    // then deadlined items by days left, then type 2 last. Example: an all-day
                    // birthday sorts before a 09:00 schedule, which sorts before a 14:00 one.
                    // Collections.sort is stable, so two all-day items keep their insertion order.
                    Collections.sort(eventItems, new Comparator<EventItem>() {
                        @Override
                        public int compare(EventItem lhs, EventItem rhs) {
                            if (lhs.dayOffset != rhs.dayOffset) {
                                return lhs.dayOffset < rhs.dayOffset ? -1 : 1;
                            } else {
                                if (lhs.type == 2 && rhs.type == 2) {
                                    return 0;
                                }

                                //类型2排在最后
                                if (lhs.type == 2) {
                                    return 1;
                                } else if (rhs.type == 2) {
                                    return -1;
                                } else if (lhs.hasDeadline && rhs.hasDeadline) {
                                    // Days from now to each deadline are compared, and the item
                                    // with fewer days left comes first.
                                    long lv = DateUtils.daysBetweenDates(todayCal.getTime(), lhs.deadline);
                                    long rv = DateUtils.daysBetweenDates(todayCal.getTime(), rhs.deadline);
                                    if (lv > rv) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                } else if (lhs.hasDeadline && lhs.type != 2) {
                                    return 1;
                                } else if (rhs.hasDeadline && rhs.type != 2) {
                                    return -1;
                                } else if (lhs.allDay && rhs.allDay) {
                                    return 0;
                                } else {
                                    if (lhs.allDay)
                                        return -1;
                                    else if (rhs.allDay)
                                        return 1;
                                    else if (lhs.date.getTime() > rhs.date.getTime())
                                        return 1;
                                    else if (lhs.date.getTime() < rhs.date.getTime())
                                        return -1;
                                    else
                                        return 0;
                                }
                            }
                        }
                    });
                }
            }

        }

        // The result is sorted by day and then by the rules above, and is empty when no code
        // matched anything.
        return eventItems;
    }

    /**
     * 格式化生日记录的显示文本
     *
     * @param birthday 生日提醒对象
     * @param context  上下文
     * @return 格式化后的文字
     */
    private static String buildEventText(Birthday birthday, Context context, int option) {
        // A lunar flag of "L" in either case selects lunar age calculation; getLunar must return
        // non-null because equalsIgnoreCase is called on it.
        boolean isLunar = birthday.getLunar().equalsIgnoreCase("L");
        int year = birthday.getYear();
        int month = birthday.getMonth();
        int day = birthday.getDay();

        Calendar calendar = Calendar.getInstance();//获取当前日期
        // fixAge, computed against the current date, gates option 0: only when it is 0 does
        // today's view get text, otherwise the result is an empty string.
        BirthdayAgeCalculator ageCalculator = new BirthdayAgeCalculator(context, calendar, birthday);
        int fixAge = ageCalculator.getAge();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String name = birthday.getName();
        if (option == 0 && fixAge == 0) {
            // The age picks one of three templates: a positive value gives the name-and-age
            // message, 0 the born-today message, and a negative value the name-only message.
            int age = BirthdayUtils.getAge(context, year, month, day, isLunar);
            if (age > 0) {
                builder.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age), name, age));
            } else if (age == 0) {
                builder.append(String.format(context.getString(R.string.birthday_today_born_with_name), name));
            } else {
                builder.append(String.format(context.getString(R.string.birthday_today_birthday_with_name), name));
            }
        }
        // Option 1 uses the same three templates as option 0 but without the fixAge gate.
        if (option == 1) {
            int age = BirthdayUtils.getAge(context, year, month, day, isLunar);
            if (age > 0) {
                builder.append(String.format(context.getString(R.string.birthday_today_birthday_with_name_and_age), name, age));
            } else if (age == 0) {
                builder.append(String.format(context.getString(R.string.birthday_today_born_with_name), name));
            } else {
                builder.append(String.format(context.getString(R.string.birthday_today_birthday_with_name), name));
            }
        }

        if (option == 2) {
            builder.append(name);
            // Four spaces, then month plus one and day, so name A with stored month 4 and day 9
            // reads "A    5月9日" followed by the memorial or birthday suffix; the stored month is
            // therefore zero-based.
            builder.append("    " + (month + 1) + "月" + day + "日");
            if (birthday.getMemorial() == 1) {
                builder.append(context.getString(R.string.memorial_text));
            } else {
                builder.append(context.getString(R.string.birthday_birthday));
            }
        }
        // Option 3 shows the name and suffix without the date.
        if (option == 3) {
            builder.append(name);
            if (birthday.getMemorial() == 1) {
                builder.append(context.getString(R.string.memorial_text));
            } else {
                builder.append(context.getString(R.string.birthday_birthday));
            }
        }
        // Any option other than 0 to 3 yields an empty string.
        return builder.toString();
    }

    /**
     * 返回已完成的事件数量
     */
    public int getDoneCount() {
        return doneCount;
    }

    /**
     * 筛选事件信息（根据显示方案和事件状态）
     *
     * @param context 上下文
     * @param code 显示方案编码，逗号分隔：1、4日程，2生日，3纪念日
     * @param option 0今天，1明天，2七天，3两天
     * @param showDone true只显示已完成,false只显示未完成
     * @return 事件信息列表
     */
    public List<EventItem> filterEvents(Context context, String code, int option, boolean showDone) {
        List<EventItem> eventItems = new ArrayList<>();

        // The list is reloaded on every call and both counters are reset first, so they cover
        // every loaded item, whether or not it is returned.
        List<EventItem> sourceList = loadEvents(context, code, option);

        pendingCount = 0;//待完成的内容
        doneCount = 0;
        for (int i = 0; i < sourceList.size(); i++) {
            EventItem event = sourceList.get(i);
            // Null entries are skipped and counted nowhere.
            if(event==null){
                continue;
            }
            if (event.type == 2) {
                if (event.done && showDone) {
                    eventItems.add(event);
                } else if (!event.done && !showDone) {
                    eventItems.add(event);
                }
                if (event.done) {
                    doneCount++;
                } else {
                    pendingCount++;
                }
            } else if (event.type == 1) {
                // Birthdays have no done state: they appear only in the pending view and always
                // add to pendingCount.
                if (!showDone) {
                    eventItems.add(event);
                }
                pendingCount++;
            } else if (event.type == 5) {
                //日程完成状态定义：已完成则归属到已完成，否则归属到待完成
                if (event.done && showDone) {
                    eventItems.add(event);
                } else if (!event.done && !showDone) {
                    eventItems.add(event);
                }
                if (!event.done) {
                    pendingCount++;
                } else {
                    doneCount++;
                }
            } else {
                // The remaining types, 3 and 6 from loadEvents, follow the same rule as type 5.
                // Example: with showDone false, a done schedule, a pending schedule and a birthday
                // give a list of two items, doneCount 1 and pendingCount 2.
                if (event.done && showDone) {
                    eventItems.add(event);
                } else if (!event.done && !showDone) {
                    eventItems.add(event);
                }
                if (!event.done) {
                    pendingCount++;
                } else {
                    doneCount++;
                }
            }
        }
        return eventItems;
    }

    /**
     * 返回待完成的事件数量
     */
    public int getPendingCount() {
        return pendingCount;
    }
}
