/*
 * Expands each schedule into one instance per calendar day it covers, limited to a query window.
 * expandBetween stores the window end in endLimit and passes the schedules to the inherited
 * expandAndCollect. collectOccurrences reads endLimit, so it must be set before that method runs.
 * Each instance is a clone of the rule taken after its occurrence time is set.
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
 * 根据指定时间段，进行重复展开。
 *
 */
public class DailyOccurrenceExpander extends RepeatExpander {
	Date endLimit;

	@Override
	public List<Object> collectOccurrences(RepeatRule rule, Calendar first, Calendar last, boolean isDone) {
		// Keeps a separate Date of the first start before any occurrence time is set on the rule.
		rule.setOriginalStartTime(new Date(rule.getStartTime().getTime()));
		
		List<Object> occurrences = new ArrayList<>();

		// Works on a clone so that stepping day by day does not move the rule's own start time.
		Date date = (Date) rule.getStartTime().clone();

		// "终点"为本次实例结束当天的次日零点
		Calendar end = Calendar.getInstance();
		// Duration is multiplied by 1000L, so the sum is done in long. For example, a 22:00 Monday
		// start with a duration of 7200 gives 00:00 Tuesday, which the next lines turn into
		// Wednesday 00:00, so Monday and Tuesday both get an instance.
		end.setTimeInMillis(date.getTime() + rule.getDuration() * 1000L);
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.add(Calendar.DATE, 1);

		Date endDate = end.getTime();
		// The stop point never reaches past the window end set by expandBetween.
		if (endDate.getTime() > endLimit.getTime())
			endDate = (Date) endLimit.clone();

		while (endDate.getTime() > date.getTime()) {
			// The bounds are strict, so a date exactly equal to first or last yields no instance.
			if (date.after(first.getTime()) && date.before(last.getTime())) {
				rule.setOccurrenceTime((Date) date.clone());
				Schedule vs = (Schedule) rule.clone();
				if (isDone)
					vs.setDone(true);
				
				occurrences.add(vs);
			}
			// Steps one calendar day, so the wall-clock time stays the same across a
			// daylight-saving change.
			Calendar next = Calendar.getInstance();
			next.setTime(date);
			next.add(Calendar.DATE, 1);
			date.setTime(next.getTimeInMillis());
		}

		return occurrences;
	}

	@Override
	public Map<String, Integer> getColorMap() {
		// Maps each holiday key to its status and returns an empty map when loadHolidays gives
		// null.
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
	 * 展开指定时间段内的所有重复计划
	 * 
	 * @param schedules
	 *            计划列表
	 * @param begin
	 *            查询起始时间
	 * @param end
	 *            查询结束时间
	 * @return 重复计划实例
	 */
	public List<Schedule> expandBetween(List<Schedule> schedules, Date begin, Date end) {
		List<Schedule> results = new ArrayList<>();

		List<RepeatRule> rules = new ArrayList<>();
		for (Schedule e : schedules) {
			rules.add(e);
		}


		Date beginDate = (Date) begin.clone();
		endLimit = (Date) end.clone();

		// The raw cast assumes every element of the base class's result is a Schedule.
		for (Schedule e : (List<Schedule>) (List) super.expandAndCollect(rules, begin, end)) {
			results.add(e);
		}

		return results;
	}

}
