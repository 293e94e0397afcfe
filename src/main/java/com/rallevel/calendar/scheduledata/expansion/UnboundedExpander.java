/*
 * Collects clones of schedules that start after a given time, with an optional skip of done ones.
 * expandInRange resets the shared results, rangeStart and excludeDone, derives an end from the
 * latest stop time and calls the inherited expandEach. collectOccurrences appends a matching clone
 * to results directly rather than returning it.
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
 * 无结束时间的重复日程展开
 *
 */
public class UnboundedExpander extends RepeatExpander {
	/**
	 * Replaced on every expandInRange call, so the list returned by one call is not touched by
	 * later calls.
	 */
	List<Schedule> results;

	Date rangeStart;
	boolean excludeDone;
	
	private Date endDateOf(Schedule e) {
		// A null return means the schedule has no stop time.
		if (e.getEndTime() != null)
			return (Date) e.getEndTime().clone();
		return null;
	}

	@Override
	public List<Object> collectOccurrences(RepeatRule rule, Calendar first, Calendar last, boolean isDone) {
		List<Object> occurrences = new ArrayList<>();
		
		// Done instances yield an empty list when excludeDone is set.
		if (isDone && excludeDone) 
			return occurrences;
		
		// Both bounds are strict, so a start equal to rangeStart or to last is not collected.
		if (rule.getStartTime().after(rangeStart) && rule.getStartTime().before(last.getTime())) {
			Schedule vs = (Schedule) rule.clone();
			if (isDone)
				vs.setDone(true);
			
			results.add(vs);
			// Returns null when a clone was added and an empty list otherwise.
			return null;
		}
		
		return occurrences;
		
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
	 * 展开begins开始以后的所有重复计划
	 *
	 * @param schedules 计划列表
	 * @param begin     查询起始时间
	 * @return 重复计划实例
	 */
	public List<Schedule> expand(List<Schedule> schedules, Date begin) {
		// Keeps done schedules.
		return expandInRange(schedules, begin, false);
	}
	
	public List<Schedule> expandInRange(List<Schedule> schedules, Date begin, boolean excludeDoneElements) {
		results = new ArrayList<>();
		rangeStart = (Date) begin.clone();
		excludeDone = excludeDoneElements;

		// end starts at begin and moves later only for stop times after begin.
		Date end = new Date(begin.getTime());
		boolean unbounded = false;

		List<RepeatRule> rules = new ArrayList<>();
		for (Schedule e : schedules) {
			// Done schedules are dropped here before expansion, and collectOccurrences also checks
			// excludeDone for instances flagged done.
			if (excludeDoneElements && e.isDone()) continue;
			rules.add(e);

			Date d = endDateOf(e);
			if (d == null)
				unbounded = true;
			// For example, with begin on Jan 1 and stop times of Mar 1 and none, unbounded becomes
			// true, so end becomes the later of Mar 1 and the 10000-day mark.
			if (d != null && d.after(end))
				end = d;
		}

		// If no stop time lies after begin, or a schedule has no stop time, the range is widened to at
		// least 10000 days: 10000 × 86,400,000 ms = 864,000,000,000 ms.
		if (end.getTime() == begin.getTime() || unbounded)
			end.setTime(Math.max(end.getTime(), begin.getTime() + 864000000000L /* 10000 days */));
		
		super.expandEach(rules, begin, end);

		return results;
	}

}
