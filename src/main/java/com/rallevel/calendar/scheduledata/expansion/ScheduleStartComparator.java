/*
 * Compares schedules for sorting. When both have time state 3, relative to the current time, they
 * are ordered by the number of days from now to their target date. When finishedLast is set, a
 * single state-3 schedule sorts after the other. After that, completed schedules sort after
 * uncompleted ones. Two completed schedules put a nonzero duration first and then order by end
 * time. Everything else orders by start time.
 */
package com.rallevel.calendar.scheduledata.expansion;

import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.utils.DateUtils;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 根据开始时间排序的比较器
 */

public class ScheduleStartComparator implements Comparator<Schedule> {
	boolean finishedLast = false;

	public ScheduleStartComparator() {
		finishedLast = false;
	}

	public ScheduleStartComparator(boolean finishLast) {
		this.finishedLast = finishLast;
	}

	@Override
	public int compare(Schedule lhs, Schedule rhs) {
		// The current time is read anew on every compare, so one sort can see slightly different
		// "now" values.
		Calendar  current_calendar = Calendar.getInstance();//获取默认时区和语言环境获得一个日历

		if (lhs.getTimeState(lhs.getTargetDate(),current_calendar.getTime())==3&&rhs.getTimeState(rhs.getTargetDate(),current_calendar.getTime())==3){
			long timeDiff_lhs = ((long)(DateUtils.daysBetweenDates(current_calendar.getTime(),lhs.getTargetDate())));
			long timeDiff_rhs = ((long)(DateUtils.daysBetweenDates(current_calendar.getTime(),rhs.getTargetDate())));
			if(timeDiff_lhs>timeDiff_rhs){
				return 1;
			}else if(timeDiff_lhs<timeDiff_rhs){
				return -1;
			}else{
				return 0;
			}
		}

        if (finishedLast) {
            // Only one side can be state 3 at this point, since the both-state-3 case has already
            // returned.
            if (lhs.getTimeState(lhs.getTargetDate(),current_calendar.getTime())==3) {
                return 1;
            }
            if (rhs.getTimeState(rhs.getTargetDate(),current_calendar.getTime())==3) {
                return -1;
            }
        }

		if (lhs.isCompleted() && rhs.isCompleted()) {
			// When both are completed, a schedule with a duration sorts before one whose duration
			// is zero.
			if (lhs.getDuration() != 0 && rhs.getDuration() == 0) return -1;
			if (lhs.getDuration() == 0 && rhs.getDuration() != 0) return 1;

			// End time is the start in milliseconds plus the duration times 1000.
			if (lhs.getStartTime().getTime() + lhs.getDuration() * 1000L > rhs.getStartTime().getTime() + rhs.getDuration() * 1000L)
				return 1;
			if (lhs.getStartTime().getTime() + lhs.getDuration() * 1000L < rhs.getStartTime().getTime() + rhs.getDuration() * 1000L)
				return -1;
			return 0;
		}

			// Reached with at most one side completed, and that side sorts last.
			if (lhs.isCompleted())
				return 1;

			if (rhs.isCompleted())
				return -1;

			if (lhs.getStartTime().getTime() > rhs.getStartTime().getTime())
				return 1;
			if (lhs.getStartTime().getTime() < rhs.getStartTime().getTime())
				return -1;
			return 0;
	}
}
