/*
 * Works out which day-of-month slots are covered by schedule instances within a month or an N-day
 * span. markMonthDays allocates dayFlags, stores the window end in limitDate and runs the
 * inherited expandAndCollect. collectOccurrences walks each rule a day at a time and sets a flag
 * instead of building objects, so the answer comes back only through dayFlags.
 */
package com.rallevel.calendar.scheduledata.expansion;

import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算某月中有哪些天被重复计划霸占
 *
 */
public class MonthDayMarker extends RepeatExpander {
	/**
	 * One shared empty list is returned for every rule, so nothing may be added to it.
	 */
	private static final List<Object> NO_RESULTS = new ArrayList<>();

	boolean[] dayFlags;
	Date limitDate;


	@Override
	public List<Object> collectOccurrences(RepeatRule rule, Calendar first, Calendar last, boolean isDone) {
		Date date = (Date) rule.getStartTime().clone();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// "终点"为本次实例结束当天的次日零点
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(calendar.getTimeInMillis() + rule.getDuration() * 1000L);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.add(Calendar.DATE, 1);

		Date endDate = end.getTime();
		if (endDate.getTime() > limitDate.getTime())
			endDate = (Date) limitDate.clone();

		while (endDate.getTime() > calendar.getTimeInMillis()) {
			// Calendar.after and before compare instants strictly, so a day equal to either bound
			// is not marked.
			if (calendar.after(first) && calendar.before(last)) {
				// The index is the day number, 1 to 31, so slot 0 and slots 32 to 42 are never set
				// here.
				dayFlags[calendar.get(Calendar.DAY_OF_MONTH)] = true;
			}
			calendar.add(Calendar.DATE, 1);
		}

		return NO_RESULTS;
	}
	@Override
	public Map<String, Integer> getColorMap() {
		Map<String, Holiday> holidayMap = new HolidayUtils().loadHolidays();

		Map<String, Integer> map = new HashMap<>();
		if (holidayMap == null){
			return map;
		}

		for (Map.Entry<String, Holiday> entry : holidayMap.entrySet()) {
			map.put(entry.getKey(), entry.getValue().getStatus());
		}
		return map;
	}


	/**
	 * 计算某月中哪天被重复计划占用
	 * 
	 * @param schedules
	 *            计划列表
	 * @param startTime
	 *            开始时间，type 为 0 时取所在月的月初
	 * @param type
	 *            0 表示整月，否则为天数
	 * @return 每天是否被占用
	 */
	public boolean[] markMonthDays(List<Schedule> schedules, Date startTime, int type) {
		// Allocated fresh on each call, so flags from an earlier call do not carry over.
		dayFlags = new boolean[43];

		Calendar begin = Calendar.getInstance();
		begin.setTime(startTime);
		// Type 0 moves the start to day 1 of the month that contains startTime.
		if (type == 0) {
			begin.set(Calendar.DAY_OF_MONTH, 1);
		}
		begin.set(Calendar.HOUR_OF_DAY, 0);
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);

		Date beginDate = begin.getTime();

		Date limitBegin = (Date) beginDate.clone();

		Calendar end = Calendar.getInstance();
		end.setTime(beginDate);
		if (type == 0) {
			end.add(Calendar.MONTH, 1);
		}else {
			end.add(Calendar.DATE,type);
		}
		// Pulls the end back one second. For example, type 0 in March gives Mar 1 00:00:00 to Mar
		// 31 23:59:59, and type 7 from Mar 10 ends Mar 16 23:59:59.
		end.add(Calendar.SECOND, -1);
		Date endDate = end.getTime();

		limitDate = (Date) endDate.clone();

		List<RepeatRule> rules = new ArrayList<>();
		for (Schedule e : schedules) {
			rules.add(e);
		}

		// The returned list is ignored because collectOccurrences records its results in dayFlags.
		super.expandAndCollect(rules, beginDate, endDate);

		return dayFlags;
	}

}
