/*
 * Handles reminder rows for schedules and builds the Chinese text that describes schedules.
 * Reminder rows live in a content-provider table: toContentValues and cursorToAlarms map between
 * rows and ScheduleAlarm objects, and the insert, query, update and delete methods use them.
 * describeRepeatRule chooses between a long and a short description of a RepeatRule, and
 * describeTimeRange formats a start and duration. getMarks builds per-day flags for a month or
 * week view by OR-ing birthday marks with marks from two schedule sources. Those three sources are
 * kept in static fields and created on first use. createAlarms inserts rows on the calling thread,
 * then refreshes alarms on a background thread.
 */
package com.rallevel.calendar.scheduledata;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.scheduledata.expansion.MonthDayMarker;
import com.rallevel.calendar.scheduledata.expansion.RepeatRules;
import com.rallevel.calendar.scheduledata.expansion.UnboundedExpander;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleAlarmHelper
{
	/**
	 * These three fields are created lazily inside getMarks and then reused by every later call,
	 * whatever context that call passes.
	 */
	static BirthdayAlarmManager holidayProvider;
	static ScheduleDao scheduleLoader;
	static ScheduleRepository scheduleQuery;

	// Drops type 91/92 schedules that another type 91/92 schedule refers to by uuid
	public static List<Schedule> removeLinkedSchedules(Context context, List<Schedule> schedules) {
		List<Schedule> result = new ArrayList<Schedule>();
		for (Schedule schedule : schedules) {
			boolean linked = false;
			// Schedules of any other type are never dropped, and kept schedules stay in input
			// order. Because equals is called on their parent uuid, every type 91/92 schedule in
			// the list needs a non-null parent uuid.
			if (schedule.getType() == 92 || schedule.getType() == 91) {
				for (Schedule other : schedules) {
					if ((other.getType() == 92 || other.getType() == 91)
							&& other.getParentUuid().equals(schedule.getUuid())) {
						linked = true;
						break;
					}
				}
			}
			if (!linked) {
				result.add(schedule);
			}
		}
		return result;
	}

	/**
	 * Reads every row into a ScheduleAlarm and closes the cursor, so callers must not use it
	 * afterwards. A null cursor gives an empty list. Timestamps are stored as epoch milliseconds,
	 * so a stored 0 becomes a Date at the epoch, not null.
	 */
	private List<ScheduleAlarm> cursorToAlarms(Cursor cursor){
		List<ScheduleAlarm> alarms = new ArrayList<ScheduleAlarm>();

		if (cursor != null) {
			int idIndex = cursor.getColumnIndex("_id");
			int created = cursor.getColumnIndex("created");
			int modified = cursor.getColumnIndex("modified");
			int sync_state = cursor.getColumnIndex("sync_state");
			int schedule_id = cursor.getColumnIndex("schedule_id");
			int user_id = cursor.getColumnIndex("user_id");
			int alarm_id = cursor.getColumnIndex("alarm_id");
			int before_minutes = cursor.getColumnIndex("before_minutes");
			int next_alarm = cursor.getColumnIndex("next_alarm");
			int schedule_time = cursor.getColumnIndex("schedule_time");
			int schedule_uuid = cursor.getColumnIndex("schedule_uuid");

			// On an empty cursor moveToFirst leaves the position after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				ScheduleAlarm alarm = new ScheduleAlarm();

				alarm.setId(cursor.getLong(idIndex));
				alarm.setScheduleUuid(cursor.getString(schedule_uuid));
				alarm.setCreated(new Date(cursor.getLong(created)));
				alarm.setModified(new Date(cursor.getLong(modified)));
				alarm.setSyncState(cursor.getString(sync_state));
				alarm.setScheduleId(cursor.getLong(schedule_id));
				alarm.setUserId(cursor.getLong(user_id));
				alarm.setAlarmId(cursor.getLong(alarm_id));
				alarm.setBeforeMinutes(cursor.getInt(before_minutes));
				alarm.setNextAlarm(new Date(cursor.getLong(next_alarm)));
				alarm.setScheduleTime(new Date(cursor.getLong(schedule_time)));

				alarms.add(alarm);

				cursor.moveToNext();
			}
			cursor.close();
		}

		return alarms;
	}

	/**
	 * Produces the same columns cursorToAlarms reads, except _id, which the provider assigns on
	 * insert and which updates use only in their selection. created and modified must be non-null.
	 * A null next alarm or schedule time is stored as 0, which both getDueAlarms and getNextAlarms
	 * leave out.
	 */
	private ContentValues toContentValues(ScheduleAlarm alarm){
		ContentValues values = new ContentValues();
		values.put("created", alarm.getCreated().getTime());
		values.put("modified", alarm.getModified().getTime());
		values.put("sync_state", alarm.getSyncState());
		values.put("schedule_id", alarm.getScheduleId());
		values.put("user_id", alarm.getUserId());
		values.put("alarm_id", alarm.getAlarmId());
		values.put("schedule_uuid", alarm.getScheduleUuid());
		values.put("before_minutes", alarm.getBeforeMinutes());
		if(alarm.getNextAlarm()!=null)
			values.put("next_alarm", alarm.getNextAlarm().getTime());
		else
			values.put("next_alarm", 0);


		if(alarm.getScheduleTime() !=null)
			values.put("schedule_time", alarm.getScheduleTime().getTime());
		else
			values.put("schedule_time", 0);

		return values;
	}


	/**
	 * Builds the text in stages: a base phrase per repeat type, the interval inserted into it, a
	 * date detail per type, a weekday list, a monthly ordinal, then a start-date prefix and an end
	 * or count suffix. Type 0 returns early. An unknown type keeps an empty base but still gets
	 * the start and end parts.
	 */
	public static String describeRepeat(Context context, RepeatRule rule, boolean displayDuration) {
		String repeatDescription = new String();
		boolean displayWeekdays = false;

		switch (rule.getRepeatType()) {
			case 0: // no repeat
				return context.getString(R.string.get_none);
			case 1: // daily
				repeatDescription = context.getString(R.string.meitian);
				break;
			case 5: // workdays
				repeatDescription = context.getString(R.string.meigegongzuori);
				break;
			case 7: // weekly on chosen days
				displayWeekdays = true;
				List<Integer> onDays = RepeatRules.parseWeekdays(rule.getWeekdays());
				// Three fixed sets at interval 1 get their own phrase and turn the weekday list
				// off: five days with neither weekend day, Monday/Wednesday/Friday, and
				// Tuesday/Thursday. Any other set keeps the list on.
				if (onDays.size() == 5
						&& !onDays.contains(Calendar.SUNDAY)
						&& !onDays.contains(Calendar.SATURDAY)
						&& rule.getInterval() == 1) {
					displayWeekdays = false;
					repeatDescription = context.getString(R.string.zhouyidaozhouwu);
				} else if (onDays.size() == 3
						&& onDays.contains(Calendar.MONDAY)
						&& onDays.contains(Calendar.WEDNESDAY)
						&& onDays.contains(Calendar.FRIDAY)
						&& rule.getInterval() == 1) {
					displayWeekdays = false;
					repeatDescription = context.getString(R.string.meizhouyizhousanhezhouwu);
				} else if (onDays.size() == 2
						&& onDays.contains(Calendar.TUESDAY)
						&& onDays.contains(Calendar.THURSDAY)
						&& rule.getInterval() == 1) {
					displayWeekdays = false;
					repeatDescription = context.getString(R.string.meizhouerhesi);
				} else {
					repeatDescription = context.getString(R.string.meizhou);
				}
				break;
			case 29: // lunar monthly
				repeatDescription = context.getString(R.string.nongli) +
						context.getString(R.string.meiyue);
				break;
			case 31: // monthly
				repeatDescription = context.getString(R.string.meiyue);
				break;
			case 354: // lunar yearly
				repeatDescription = context.getString(R.string.nongli) + context.getString(R.string.meinian);
				break;
			case 365: // yearly
				repeatDescription = context.getString(R.string.meinian);
				break;
			default:
				break;

		}

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(rule.getStartTime());
		LunarDate luratime = new LunarDate(startTime);
		if (rule.getInterval() > 1) {
			// The split point is one character past where the R.string.mei text first occurs. If
			// that text is absent, indexOf gives -1 and the split is at 0, so the interval goes at
			// the front. Example: a four-character base with the match at 0 and interval 3 becomes
			// its first character, then 3, then the other three characters.
			int interval = repeatDescription.indexOf(context.getString(R.string.mei)) + 1;
			// Monthly and lunar monthly rules get the count followed by the R.string.ge text.
			// Every other type gets a literal character followed by the count.
			if(rule.getRepeatType() == 31
					|| rule.getRepeatType() == 29) {
				repeatDescription = repeatDescription.substring(0, interval) +
						rule.getInterval() + context.getString(R.string.ge) +
						repeatDescription.substring(interval);
			} else {
				repeatDescription = repeatDescription.substring(0, interval) + ""
						+ "隔" + rule.getInterval() + repeatDescription.substring(interval);
			}
		}

		if (rule.getRepeatType() == 354) {
			repeatDescription += " " + luratime.getLunarText();
		}

		if (rule.getRepeatType() == 365) {
			// Calendar.MONTH is zero-based, so 1 is added to get the month number shown.
			repeatDescription += " " + (startTime.get(Calendar.MONTH)+1) + context.getString(R.string.yue) +
					startTime.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.ri);
		}

		if (rule.getRepeatType() == 29) {
			repeatDescription += " " + LunarDate.getDayName(luratime.getDay());
		}

		if (displayWeekdays) {
			String weekdaysDescription = " ";
			// Weekdays are stored as colon-separated codes, the same ones weekdayCode produces. An
			// unrecognised code still gets the zhou prefix but no day character.
			String[] repeatDays = rule.getWeekdays().split(":");

			for (int j=0; j<repeatDays.length; j++) {
				weekdaysDescription += context.getString(R.string.zhou);

				if (repeatDays[j].equals("MON")) {
					weekdaysDescription += "一";
				} else if (repeatDays[j].equals("TUE")) {
					weekdaysDescription += "二";
				} else if (repeatDays[j].equals("WED")) {
					weekdaysDescription += "三";
				} else if (repeatDays[j].equals("THU")) {
					weekdaysDescription += "四";
				} else if (repeatDays[j].equals("FRI")) {
					weekdaysDescription += "五";
				} else if (repeatDays[j].equals("SAT")) {
					weekdaysDescription += "六";
				} else if (repeatDays[j].equals("SUN")) {
					weekdaysDescription += "日";
				}

				// A separator goes between entries but not after the last. For example, "MON:FRI"
				// yields two entries joined by one separator.
				if (repeatDays.length - j > 1) {
					weekdaysDescription += "、";
				}
			}

			repeatDescription += weekdaysDescription;
		}

		if(rule.getRepeatType()==31){
			// A stored month day is shown as it is. Otherwise the start date's week-in-month is
			// used, for example the 15th gives (15-1)/7+1 = 3, together with its weekday name.
			if(rule.getMonthDay()!=null&&rule.getMonthDay().length()>0){
				repeatDescription += ", " + context.getString(R.string.zaidi) + rule.getMonthDay()
						+ context.getString(R.string.tian);
			}else{
				int dayOfWeek = startTime.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				repeatDescription += ", " + context.getString(R.string.zaidi) + LunarDate.ordinal(dayOfWeek) +
						context.getString(R.string.ge) +
						TimeFormatter.weekdayName(startTime.get(Calendar.DAY_OF_WEEK)).
								replace("周", context.getString(R.string.zhou));
			}
		}

		String repeatTimes = "";
		SimpleDateFormat dateSDF0 = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat dateSDF1 = new SimpleDateFormat("yyyy年MM月dd日");
		String startTimeText = "";
		final Date firstLoopTime0 = rule.getStartTime();
		if (firstLoopTime0 != null) {
			Calendar firstDate = Calendar.getInstance();
			firstDate.setTime(rule.getStartTime());


			// The start date drops its year only when an end time exists and the start is in the
			// current year. Otherwise the full year is printed.
			if (rule.getEndTime() != null && DateUtils.isSameYear(firstDate, Calendar.getInstance())) {
				startTimeText = dateSDF0.format(firstDate.getTime());
			} else {
				startTimeText = dateSDF1.format(firstDate.getTime());
			}
			startTimeText += "起";
		}
		// An end time takes precedence over a count. With no end time and a count of 0 or less,
		// the end part stays empty.
		if (rule.getEndTime() != null) {
			Calendar D1 = Calendar.getInstance();
			D1.setTime(rule.getEndTime());
			if (DateUtils.isSameYear(D1, Calendar.getInstance())) {
				repeatTimes = "直至" + dateSDF0.format(D1.getTime()) + "结束";
			} else {
				repeatTimes = "直至" + dateSDF1.format(D1.getTime()) + "结束";
			}
		} else if (rule.getCount() > 0) {
			repeatTimes = "发生" + rule.getCount() + "次结束";
		}

		// With no start time the result begins with a space, because startTimeText is empty.
		repeatDescription = startTimeText+" "+repeatDescription + " 重复 " + repeatTimes;
		return repeatDescription;
	}

	/**
	 * Uses the long form when a repeat has an interval above 1, a count, an end time or several
	 * weekdays. It is also used for a monthly rule with no month day (the "3rd Tuesday" form). All other rules get
	 * the short form.
	 */
	public static String describeRepeatRule(Context context, RepeatRule rule, boolean compact) {
		// Type 0 can never reach the long form, since the second clause needs type 31. This test
		// also keeps describeRepeatShort's Integer.parseInt from running on an empty month day for
		// type 31.
		if ((rule.getRepeatType() != 0
				&& (rule.getInterval() > 1 || rule.getCount() != 0 || rule.getEndTime() != null
				|| RepeatRules.parseWeekdays(rule.getWeekdays()).size() > 1))
				|| (rule.getRepeatType() == 31 && StringUtils.isEmpty(rule.getMonthDay()))) {
			return describeRepeat(context, rule, compact);
		}

		return describeRepeatShort(context, rule, compact);
	}

	/**
	 * Returns 0 for a null schedule or when expansion yields nothing. A non-repeating schedule
	 * returns its own start.
	 */
	public static long getFirstOccurrenceTime(Schedule schedule) {
		if (schedule == null) {
			return 0;
		}

		if (schedule.getRepeatType() == 0) {
			return schedule.getStartTime().getTime();
		}

		List<Schedule> repeatingSchedule = new ArrayList<Schedule>();
		repeatingSchedule.add(schedule);

		// Expansion starts at local midnight of the start day, and the first element of the
		// expander's result is taken as the answer.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(schedule.getStartTime().getTime());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		UnboundedExpander expander = new UnboundedExpander();
		List<Schedule> expandedSchedules = expander.expand(repeatingSchedule, calendar.getTime());
		if (expandedSchedules.size() > 0) {
			return expandedSchedules.get(0).getStartTime().getTime();
		}

		return 0;
	}

	public static boolean[] getMonthMarks(Context mContext, Calendar mCurrentDate,long uid) {
		return getMarks(mContext, mCurrentDate, 0, uid);
	}

	/**
	 * With index 0 the range is the whole month of mCurrentDate. Otherwise it starts at that day's
	 * midnight and spans index days. Example: index 7 from a Monday runs to Sunday 23:59:59. The
	 * three sources are OR-ed into one 43-slot array.
	 */
	public static boolean[] getMarks(Context mContext, Calendar mCurrentDate,int mWeekViewCurrentIndex,long uid) {

		long current = System.currentTimeMillis();
		boolean[] dates;
		List<Schedule> monthDatas;

		Calendar D0 = (Calendar) mCurrentDate.clone();
		if (mWeekViewCurrentIndex==0) {
			D0.set(Calendar.DAY_OF_MONTH, 1);
		}

		D0.set(Calendar.HOUR_OF_DAY, 0);
		D0.set(Calendar.MINUTE, 0);
		D0.set(Calendar.SECOND, 0);
		D0.set(Calendar.MILLISECOND, 0);
		final Date firstDateTime = (Date) D0.getTime().clone();

		if (mWeekViewCurrentIndex==0) {
			D0.add(Calendar.MONTH, 1);
		}else{
			D0.add(Calendar.DATE, mWeekViewCurrentIndex);
		}
		// Stepping back one second makes the end the last moment of the range, not the first
		// moment of the next day or month.
		D0.add(Calendar.SECOND, -1);
		final Date lastDateTime = (Date) D0.getTime().clone();

		dates = new boolean[43];

		if (holidayProvider == null) {
			holidayProvider = BirthdayAlarmManager.getInstance(mContext);
		}

		boolean[] holidayMarks = holidayProvider.getBirthdayMarksBetween(firstDateTime, lastDateTime);
		// This loop and the next one bound themselves only by the source array's length, so those
		// arrays must have at most 43 slots. The third loop also caps at 43.
		for (int j = 0; j < holidayMarks.length; j++) {
			dates[j] |= holidayMarks[j];
		}

		MonthDayMarker monthDayMarker = new MonthDayMarker();

		if (scheduleLoader == null) {
			scheduleLoader = new ScheduleDao(mContext);
		}
		//得到该月的日程
		List<Schedule> scheduleDatas = scheduleLoader.getTimedSchedulesInRange(firstDateTime, lastDateTime);
		boolean[] scheduleMarks = monthDayMarker.markMonthDays(scheduleDatas, mCurrentDate.getTime(), mWeekViewCurrentIndex);
		for (int j = 0; j < scheduleMarks.length; j++) {
			dates[j] |= scheduleMarks[j];
		}

		if (scheduleQuery == null) {
			scheduleQuery = new ScheduleRepository(mContext);
		}

		monthDatas = scheduleQuery.getSchedulesInRange(firstDateTime, lastDateTime);
		boolean[] monthMarks = monthDayMarker.markMonthDays(monthDatas, mCurrentDate.getTime(), mWeekViewCurrentIndex);
		for (int j = 0; j < 43 && j < monthMarks.length; j++) {
			dates[j] |= monthMarks[j];
		}

		// The index is today's day of month, used only when today lies in the range. It is set when
		// any schedule in the range is already past (time state 3) and that day is not marked.
		Calendar c = Calendar.getInstance();
		if(!c.getTime().before(firstDateTime) && !c.getTime().after(lastDateTime)
				&& !dates[c.get(Calendar.DATE)]){//今日没有安排的话
			for (int i = 0; i < monthDatas.size(); i++) {
				Schedule datas = monthDatas.get(i);
				if(datas!=null&&datas.getTimeState(datas.getStartTime(), c.getTime())==3){
					dates[c.get(Calendar.DATE)] = true;
					break;
				}
			}
		}
		// Slot 0 is set on every call, whatever the sources held.
		dates[0] = true;

		return dates;

	}

	/**
	 * Gives a one-phrase form. Type 0 and unknown types fall to the default branch.
	 */
	public static String describeRepeatShort(Context context, RepeatRule rule, boolean displayDuration) {
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(rule.getStartTime());

		String repeatDescription = new String();
		LunarDate luratime = new LunarDate(startTime);

		switch (rule.getRepeatType()) {
			case 1: // daily
				repeatDescription = context.getString(R.string.meitian);
				break;
			case 5: // workdays
				repeatDescription = context.getString(R.string.meigegongzuori);
				break;
			case 7: // weekly on chosen days
				List<Integer> onDays = RepeatRules.parseWeekdays(rule.getWeekdays());
				// parseWeekdays yields Calendar constants, where SUNDAY is 1, so slot 0 is blank.
				// Only the first parsed day is shown, and at least one day is required or get(0)
				// throws.
				String[] weekdayz = {"", "日", "一", "二", "三", "四", "五", "六"};
				repeatDescription = context.getString(R.string.meizhou) + weekdayz[onDays.get(0)];
				break;
			case 29: // lunar monthly
				repeatDescription = context.getString(R.string.nongli) +
						context.getString(R.string.meiyue);
				repeatDescription += LunarDate.getDayName(luratime.getDay());
				break;
			case 31: // monthly
				// The month day must be numeric. A positive value names the day. -1 gives the
				// last-day phrase. Any other value, including 0, gives the counted-from-end phrase
				// with its absolute value, so -3 shows 3.
				int md = Integer.parseInt(rule.getMonthDay());
				if(md>0){
					repeatDescription = context.getString(R.string.meiyue) +
							rule.getMonthDay()+"日";
				}else if(md==-1){
					repeatDescription = "每月最后一天重复";
				}else{
					repeatDescription = "每月倒数第"+ Math.abs(md)+"日重复";
				}
				break;
			case 354: // lunar yearly
				repeatDescription = context.getString(R.string.nongli) + context.getString(R.string.meinian);
				repeatDescription += luratime.getLunarText();
				break;
			case 365: // yearly
				// The month is stored zero-based and 1 is added. Both parts are two digits, so
				// month "0" and day "5" become 01 and 05.
				repeatDescription = context.getString(R.string.meinian) + TimeFormatter.formatTwoDigits(Integer.parseInt(rule.getMonth())+1) + "月" +
						TimeFormatter.formatTwoDigits(Integer.parseInt(rule.getMonthDay()))+"日";
				break;
			default:
				repeatDescription = context.getString(R.string.get_none);
		}

		return repeatDescription;
	}

	/**
	 * The end is start plus the duration in seconds. A true weekday flag gives date-only text with
	 * day names, and false adds HH:mm times. Ranges inside the current year use a numeric date
	 * pattern; others use a pattern with year, month and day characters.
	 */
	public static String describeTimeRange(boolean weekday, RepeatRule rule) {
		StringBuilder text = new StringBuilder();
		SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
		Calendar now = Calendar.getInstance();
		Calendar start, end;
		start = Calendar.getInstance();
		end = Calendar.getInstance();
		start.setTime(rule.getStartTime());
		// Multiplying by 1000L makes the seconds-to-milliseconds product a long.
		end.setTimeInMillis(rule.getStartTime().getTime() + rule.getDuration() * 1000L);

		if(DateUtils.isSameYear(start,end)&&DateUtils.isSameYear(start,now)){
			// For the year, a three-letter field still prints the full year number. It is only
			// padded to a minimum of three digits.
			SimpleDateFormat formatMD = new SimpleDateFormat("yyy-MM-dd");
			text.append(formatMD.format(start.getTime()));
			text.append(" ");
			text.append(TimeFormatter.weekdayName(start.get(Calendar.DAY_OF_WEEK)));
			if(weekday){
				text.append(" ");
				if(DateUtils.isSameDay(start,end)){
					text.append("开始");
				}else {
					text.append("开始");
					text.append(" - ");
					text.append(formatMD.format(end.getTime()));
					text.append(" ");
					text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
					text.append(" 结束");
				}
			}else{
				if(DateUtils.isSameDay(start,end)) {
					// With zero duration only the start time is shown. A range ending on another
					// day puts the end date, weekday and time on a new line.
					if (start.getTimeInMillis() == end.getTimeInMillis()) {
						text.append(" ");
						text.append(formatHM.format(start.getTime()));
						text.append(" 开始");
					} else {
						text.append(" ");
						text.append(formatHM.format(start.getTime()));
						text.append("开始");
						text.append(" ~ ");
						text.append(formatHM.format(end.getTime()));
						text.append("结束");
					}
				}else{
					text.append(" ");
					text.append(formatHM.format(start.getTime()));
					text.append(" 开始");
					text.append("\n");
					text.append(formatMD.format(end.getTime()));
					text.append(" ");
					text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
					text.append(" ");
					text.append(formatHM.format(end.getTime()));
					text.append(" 结束");
				}
			}
		}else {
			SimpleDateFormat formatMD = new SimpleDateFormat("yyyy年MM月dd日");
			text.append(formatMD.format(start.getTime()));
			text.append(" ");
			text.append(TimeFormatter.weekdayName(start.get(Calendar.DAY_OF_WEEK)));
			if (DateUtils.isSameYear(start,end)) {
				if (weekday) {
					if (DateUtils.isSameMonth(start, end)) {
						if(DateUtils.isSameDay(start,end)){
							text.append(" 开始");
						}else {
							text.append(" 开始");
							// applyPattern changes formatMD, so afterwards it prints only the day.
							// Nothing else in this branch uses the full pattern after this line.
							formatMD.applyPattern("dd日");
							text.append(" - ");
							text.append(formatMD.format(end.getTime()));
							text.append(" ");
							text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
							text.append(" 结束");
						}
					} else {
						text.append(" 开始");
						text.append("\n");
						text.append(formatMD.format(end.getTime()));
						text.append(" ");
						text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
						text.append(" 结束");
					}

				}else{
					if(DateUtils.isSameDay(start,end)) {
						if (start.getTimeInMillis() == end.getTimeInMillis()) {
							text.append(" ");
							text.append(formatHM.format(start.getTime()));
							text.append("开始");
						} else {
							text.append(" ");
							text.append(formatHM.format(start.getTime()));
							text.append("开始");
							text.append(" - ");
							text.append(formatHM.format(end.getTime()));
							text.append("结束");
						}
					}else{
						text.append(" ");
						text.append(formatHM.format(start.getTime()));
						text.append(" 开始");
						text.append("\n");
						text.append(formatMD.format(end.getTime()));
						text.append(" ");
						text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
						text.append(" ");
						text.append(formatHM.format(end.getTime()));
						text.append(" 结束");
					}
				}
			} else {
				if(weekday){
					text.append(" 开始");
					text.append("\n");
					text.append(formatMD.format(end.getTime()));
					text.append(" ");
					text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
					text.append(" 结束");
				}else{
					text.append(" ");
					text.append(formatHM.format(start.getTime()));
					text.append(" 开始");
					text.append("\n");
					text.append(formatMD.format(end.getTime()));
					text.append(" ");
					text.append(TimeFormatter.weekdayName(end.get(Calendar.DAY_OF_WEEK)));
					text.append(" ");
					text.append(formatHM.format(end.getTime()));
					text.append(" 结束");
				}
			}
		}
		return text.toString();
	}

	/**
	 * A new Gson is built on each call, with ScheduleJsonAdapter handling every Schedule in the
	 * input.
	 */
	public  static Schedule parseSchedule(String jsonString){
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Schedule.class , new ScheduleJsonAdapter());
		Gson gson = builder.create();
		Schedule schedule = gson.fromJson(jsonString, Schedule.class);
		return schedule;
	}

	public void updateAlarmsAsync(Schedule schedule, Context context) {
		new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object... params) {
				// Parameters come back in the order execute was given them: schedule first, then
				// context.
				Schedule schedule = (Schedule) params[0];
				Context context = (Context) params[1];

				refreshAlarms(schedule, context);

				return null;
			}
		}.execute(schedule, context);
	}

	/**
	 * Makes one row per minutes value, with alarm id 2 and sync state "n". Next alarm and schedule
	 * time are left unset, so they are stored as 0. The schedule's id and uuid are copied as they
	 * are, so they must be assigned before this call for getAlarmsForSchedule and getAlarmsByUuid
	 * to find the rows. A null list still applies an empty batch and still triggers the refresh.
	 */
	public void createAlarms(Context context, List<Integer> alaramTimes, Schedule schedule) {

		List<ScheduleAlarm> alarms = new ArrayList<ScheduleAlarm>();
		if(alaramTimes!=null){
			for (int alarm : alaramTimes) {
				ScheduleAlarm e = new ScheduleAlarm();
				e.setBeforeMinutes(alarm);
				e.setCreated(Calendar.getInstance().getTime());
				e.setModified(Calendar.getInstance().getTime());
				e.setScheduleId(schedule.getId());
				e.setUserId(schedule.getOwnerId());
				e.setSyncState("n");
				e.setAlarmId(2L);
				e.setScheduleUuid(schedule.getUuid());
				alarms.add(e);
			}
		}
		// Insertion finishes on the calling thread before the background refresh is started.
		insertAlarms(context, alarms);

		updateAlarmsAsync(schedule, context);
	}

	/**
	 * All inserts go in one applyBatch call. RemoteException and OperationApplicationException are
	 * only printed, so the caller cannot tell a failure from success.
	 */
	public void insertAlarms(Context context, List<ScheduleAlarm> alarms){

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> ops =   new ArrayList<ContentProviderOperation>();
		for (ScheduleAlarm alarm : alarms) {
			values = toContentValues(alarm);
			ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
		}
		try {
			contentResolver.applyBatch(
					"com.rallevel.calendar.provider.database", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes rows whose next alarm is strictly after now, in ascending order, and keeps the
	 * earliest plus any within one second of it. Example: .000, .400 and 1.200 seconds past the
	 * same minute keep the first two. No rows gives an empty list.
	 */
	public List<ScheduleAlarm> getNextAlarms(Context context){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		String selection = "next_alarm" +" > "+ System.currentTimeMillis() ;
		String sortOrder = "next_alarm" + " ASC ";
		Cursor cursor = contentResolver.query(uri,null,selection,null,sortOrder);

		List<ScheduleAlarm> alarms = cursorToAlarms(cursor);

		List<ScheduleAlarm> nextAlarms = new ArrayList<ScheduleAlarm>();

		for (int i = 0; i < alarms.size(); i++) {
			if(i == 0){
				nextAlarms.add(alarms.get(i));
			}else{
				long next = alarms.get(i).getNextAlarm().getTime() -
						alarms.get(0).getNextAlarm().getTime();
				if(next < 1000){//两个提醒时间在一秒内
					nextAlarms.add(alarms.get(i));
				}
			}
		}
		return nextAlarms;
	}

	/**
	 * Due means a next alarm greater than 0 and before now, so rows stored with 0 are never due.
	 * Results are returned oldest first.
	 */
	public List<ScheduleAlarm> getDueAlarms(Context context){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		String selection = "next_alarm" +" > 0 AND "+ "next_alarm" + " < " + System.currentTimeMillis() ;
		String sortOrder = "next_alarm" + " ASC ";
		Cursor cursor = contentResolver.query(uri,null,selection,null,sortOrder);

		List<ScheduleAlarm> alarms = cursorToAlarms(cursor);

		return alarms;
	}

	public List<ScheduleAlarm> getAlarmsForSchedule(Context context, long scheduleId) {
		List<ScheduleAlarm> result = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		// The numeric id is written into the selection text, not passed as a selection argument.
		String selection = "schedule_id" + " = " + scheduleId;
		Cursor cursor = contentResolver.query(uri, null, selection, null, null);
		List<ScheduleAlarm> alarms = cursorToAlarms(cursor);

		return alarms;
	}

	public List<ScheduleAlarm> getAlarmsByUuid(Context context, String uuid) {
		List<ScheduleAlarm> result = new ArrayList<>();

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		// The uuid is passed as a selection argument, so it is bound as a value rather than
		// spliced into the SQL.
		String selection = "schedule_uuid" + " = ?";
		Cursor cursor = contentResolver.query(uri, null, selection, new String[]{uuid}, null);
		List<ScheduleAlarm> alarms = cursorToAlarms(cursor);

		return alarms;
	}

	public void deleteAlarmsByUuid(Context context, String uuid) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		String selection = "schedule_uuid" + " = ?";
		// Removes every reminder row for that uuid.
		contentResolver.delete(uri, selection, new String[]{uuid});
	}

	/**
	 * Runs on the caller's thread: it first sets this schedule's alarms, then refreshes all
	 * alarms. updateAlarmsAsync is the background wrapper for it.
	 */
	public void refreshAlarms(Schedule schedule, Context context){
		new AlarmScheduler().setAlarms(context, schedule);
		AlarmScheduler.refreshAlarms(context);
	}

	public void updateAlarm(Context context, ScheduleAlarm alarm){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		ContentValues values = new ContentValues();
		values = toContentValues(alarm);

		// created is still read inside toContentValues, so it must be non-null even though the
		// column is dropped here to keep the stored creation time.
		values.remove("created");

		String selection = "_id = '" + alarm.getId()+"'";
		contentResolver.update(uri, values, selection, null);
	}

	public void updateAlarms(Context context, List<ScheduleAlarm> alarms){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.rallevel.calendar.provider.database/name/schedule_alarm");
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> ops =   new ArrayList<ContentProviderOperation>();
		for (ScheduleAlarm alarm : alarms) {
			values = toContentValues(alarm);
			values.remove("created");
			// Each row is matched on its own id field. All updates go in one batch, with the same
			// failure handling as insertAlarms.
			ops.add(ContentProviderOperation.newUpdate(uri)
							.withValues(values)
							.withSelection("_id = " + alarm.id, null)
							.build()
			);
		}
		try {
			contentResolver.applyBatch(
					"com.rallevel.calendar.provider.database", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One copy of each schedule per reminder (rows of its uuid), carrying the time that reminder
	 * rings for the schedule's start; a schedule without rows stays as it is.
	 */
	public static List<Schedule> expandAlarmSchedules(Context context, List<Schedule> schedules) {
		List<Schedule> result = new ArrayList<Schedule>();
		ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
		for (Schedule schedule : schedules) {
			// One provider query runs per schedule.
			List<ScheduleAlarm> alarms = helper.getAlarmsByUuid(context, schedule.getUuid());
			boolean added = false;
			for (ScheduleAlarm alarm : alarms) {
				// Negative minute offsets are skipped. If every row is skipped, the schedule is
				// kept once, unchanged.
				if (alarm.getBeforeMinutes() < 0) {
					continue;
				}
				Schedule copy = (Schedule) schedule.clone();
				// Example: a 09:00 start with rows of 10 and 0 gives copies alarmed at 08:50 and
				// 09:00. The 60000L factor keeps the product in long arithmetic.
				copy.setAlarmTime(new Date(schedule.getStartTime().getTime() - alarm.getBeforeMinutes() * 60000L));
				result.add(copy);
				added = true;
			}
			if (!added) {
				result.add(schedule);
			}
		}
		return result;
	}

	/**
	 * Maps Calendar day constants to the codes parsed in describeRepeat. Any other value gives an
	 * empty string.
	 */
	public static String weekdayCode(int weekday) {
		String weekdayCode = "";
		switch (weekday) {
			case Calendar.SUNDAY:
				weekdayCode = "SUN";
				break;
			case Calendar.MONDAY:
				weekdayCode = "MON";
				break;
			case Calendar.TUESDAY:
				weekdayCode = "TUE";
				break;
			case Calendar.WEDNESDAY:
				weekdayCode = "WED";
				break;
			case Calendar.THURSDAY:
				weekdayCode = "THU";
				break;
			case Calendar.FRIDAY:
				weekdayCode = "FRI";
				break;
			case Calendar.SATURDAY:
				weekdayCode = "SAT";
				break;
			default:
				weekdayCode = "";
		}

		return weekdayCode;
	}
}
