package com.rallevel.calendar.cache;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.List;

/**
 * 生日相关的工具方法
 * 封装了年龄计算、日期文本生成等逻辑
 */
public class BirthdayUtils {

	/**
	 * 获取年龄（从当前日期计算）
	 *
	 * @param ctx 上下文
	 * @param year 生日年份
	 * @param month 生日月份
	 * @param day 生日日期
	 * @param lunar 是否为农历
	 * @return 年龄，年份无效时为 Integer.MIN_VALUE
	 */
	public static int getAge(Context ctx, int year, int month, int day, boolean lunar)
	{
		// calcAge changes the calendar it is given, so a fresh instance is passed.
		Calendar now = Calendar.getInstance();
		return calcAge(ctx, now, year, month, day, lunar);
	}

	/**
	 * 计算本次或下一次生日时的年龄
	 *
	 * @param ctx 上下文
	 * @param now 当前日期（会被设置为当天 23:59:59）
	 * @param year 生日年份
	 * @param month 生日月份
	 * @param day 生日日期
	 * @param lunar 是否为农历
	 * @return 年龄，或者 Integer.MIN_VALUE 表示年份无效
	 */
	public static int calcAge(Context ctx, Calendar now, int year, int month, int day, boolean lunar)
	{
		// A year of zero or less means the year is unknown; Integer.MIN_VALUE marks that, and
		// getAgeLabel shows the generic label for it.
		if (year <= 0) {
			return Integer.MIN_VALUE;
		}

		// Moving now to 23:59:59 means a birthday dated today is never after now, so the same-day
		// check below decides that case.
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);

		Calendar birth = Calendar.getInstance();

		int age;
		if (!lunar)
		{
			// 公历日期计算
			birth.set(year, month, day);
			int birthYear = birth.get(Calendar.YEAR);
			// In a non-leap year a Feb 29 birthday becomes Mar 1. Example: born 1990, now 2024:
			// birthday today or still ahead gives 34, already past gives 35.
			birth.set(Calendar.YEAR, now.get(Calendar.YEAR));

			// 检查今年的生日是否已过
			if (DateUtils.isSameDay(now, birth) || birth.after(now)) {
				// 生日就是今天或尚未到来
				age = now.get(Calendar.YEAR) - birthYear;
			} else {
				// 今年生日已过，按下一次生日计算
				age = now.get(Calendar.YEAR) - birthYear + 1;
			}
		}
		else
		{
			// 农历日期计算
			LunarDate ld = new LunarDate(now);
			// Today's lunar date counts as still ahead, so the result is the age at this or the
			// next birthday. Example: lunar year 1990 and lunar now 2024 give 34 or 35.
			if ((month == ld.getMonth() && day >= ld.getDay()) || month > ld.getMonth())
			{
				// 生日就是今天或尚未到来
				age = ld.getYear() - year;
			}
			else
			{
				// 今年生日已过，按下一次生日计算
				age = ld.getYear() - year + 1;
			}
		}
		return age;
	}

	/**
	 * 获取生日当天的文本描述
	 *
	 * @param ctx 上下文
	 * @param age 年龄
	 * @return 格式化的文本
	 */
	public static SpannableStringBuilder getBirthdayTodayText(Context ctx, int age)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		// Density turns 22 dp into pixels, for example 66 px at density 3.
		float d = ctx.getResources().getDisplayMetrics().density;
		if (age > 0) {
			text.append(String.format(ctx.getString(R.string.birthday_today_birthday_with_age), age));
			text.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			text.append(ctx.getString(R.string.birthday_today_birthday));
			text.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/**
	 * 获取年龄描述（带标签）
	 *
	 * @param ctx 上下文
	 * @param age 年龄
	 * @return 格式化的年龄字符串
	 */
	public static String getAgeLabel(Context ctx, int age)
	{
		// Zero means born this year. Negative values and Integer.MIN_VALUE get the plain birthday
		// label.
		return (age > 0) ? String.format(ctx.getString(R.string.birthday_age), age) : (age == 0) ? ctx.getString(R.string.birthday_birth) : ctx.getString(R.string.birthday_birthday);
	}

	/**
	 * 获取生日日期文本（农历或公历）
	 *
	 * @param ctx 上下文
	 * @param year 出生年份（0表示不计年份）
	 * @param month 出生月份（0-11）
	 * @param day 出生日期
	 * @param isLunar 是否为农历
	 * @return 格式化的日期字符串
	 */
	public static String getBirthdayDateText(Context ctx, int year, int month, int day, boolean isLunar)
	{
		String text = "";
		if (isLunar) {
			// A year of 0 means the year is ignored. Month is 0-11, so it is shifted to 1-12 for
			// the names.
			if (year == 0) {
				text = String.format(ctx.getString(R.string.birthday_lunar_date_ignore_year), LunarDate.getMonthName(month + 1, false), LunarDate.getDayName(day));
			} else {
				text = String.format(ctx.getString(R.string.birthday_lunar_date), "" + year, LunarDate.getMonthName(month + 1, false), LunarDate.getDayName(day));
			}
		} else {
			if (year == 0) {
				text = String.format(ctx.getString(R.string.birthday_solar_date_ignore_year), "" + (month + 1), "" + day);
			} else {
				text = String.format(ctx.getString(R.string.birthday_solar_date), "" + year, "" + (month + 1), "" + day);
			}
		}
		return text;
	}

	/**
	 * 获取指定天数后的日期（月、日）
	 *
	 * @param ctx 上下文
	 * @param days 天数（可正可负）
	 * @return 格式化的日期字符串
	 */
	public static String getMonthDayOfOffset(Context ctx, int days)
	{
		Calendar cal = Calendar.getInstance();
		// The add rolls over month and year ends, and a negative days value goes back in time.
		cal.add(Calendar.DAY_OF_MONTH, days);

		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return String.format(ctx.getString(R.string.birthday_date), month, day);
	}

	/**
	 * 获取天数偏移的文本描述
	 *
	 * @param ctx 上下文
	 * @param offset 天数偏移
	 * @return 格式化的文本：今天、明天或 X 天后
	 */
	public static SpannableStringBuilder getDayOffsetText(Context ctx, int offset)
	{
		SpannableStringBuilder str = new SpannableStringBuilder();
		float d = ctx.getResources().getDisplayMetrics().density;

		if (offset == 0)
		{
			str.append(ctx.getString(R.string.birthday_today));
			str.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (offset == 1)
		{
			str.append(ctx.getString(R.string.birthday_tomorrow));
			str.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			// Any other value, including negative ones, is shown as the number followed by the
			// days-after text.
			str.append("" + offset);
			str.append(ctx.getString(R.string.birthday_days_after));
			str.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return str;
	}

	/**
	 * 获取农历生日对应的公历时间（当天 9:00）的毫秒数
	 *
	 * @param ctx 上下文
	 * @param year 出生年份（0表示不计年份）
	 * @param month 出生月份（0-11）
	 * @param day 出生日期
	 * @return 毫秒数
	 */
	public static long getLunarBirthdayMillis(Context ctx, int year, int month, int day)
	{
		int y = year;
		// Without a year, the fixed year 2001 gives a concrete solar date.
		if (y == 0) {
			y = 2001;
			// 生日为三十时，向前找一个该月有三十天的年份
			if (day == 30) {
				while (LunarDate.getMonthDays(y, month + 1) != 30) {
					y--;
				}
			}
		}
		// dt holds the solar year, the 1-based month and the day.
		int[] dt = LunarConverter.lunarToSolar(y, month + 1, day);
		Calendar birth = Calendar.getInstance();
		birth.set(Calendar.YEAR, dt[0]);
		birth.set(Calendar.MONTH, dt[1] - 1);
		birth.set(Calendar.DATE, dt[2]);
		// Fixing the time at 9:00:00.000 makes the result the same for every call on the same
		// date.
		birth.set(Calendar.HOUR_OF_DAY, 9);
		birth.set(Calendar.MINUTE, 0);
		birth.set(Calendar.SECOND, 0);
		birth.set(Calendar.MILLISECOND, 0);
		long birthyms = birth.getTimeInMillis();
		return birthyms;
	}

	/**
	 * 获取公历生日（当天 9:00）的毫秒数
	 *
	 * @param ctx 上下文
	 * @param year 出生年份（0表示不计年份）
	 * @param month 出生月份（0-11）
	 * @param day 出生日期
	 * @return 毫秒数
	 */
	public static long getBirthdayMillis(Context ctx, int year, int month, int day)
	{
		int y = year;
		if (y == 0) {
			// 2000 is a leap year, so a Feb 29 birthday without a year stays on Feb 29.
			y = 2000;
		}
		Calendar birth = Calendar.getInstance();
		birth.set(Calendar.YEAR, y);
		birth.set(Calendar.MONTH, month);
		birth.set(Calendar.DATE, day);
		birth.set(Calendar.HOUR_OF_DAY, 9);
		birth.set(Calendar.MINUTE, 0);
		birth.set(Calendar.SECOND, 0);
		birth.set(Calendar.MILLISECOND, 0);
		long birthyms = birth.getTimeInMillis();
		return birthyms;
	}

	/**
	 * 按生日记录计算年龄（农历或公历）
	 *
	 * @param ctx 上下文
	 * @param year 出生年份（0表示不计年份）
	 * @param month 出生月份
	 * @param day 出生日期
	 * @param isLunar 是否为农历
	 * @return 年龄
	 */
	public static int getLunarAge(Context ctx, int year, int month, int day, boolean isLunar)
	{
		Birthday b = new Birthday();
		b.setYear(year);
		b.setMonth(month);
		b.setDay(day);
		// A year of zero or less sets the ignore-year flag. "L" marks lunar and "S" marks solar.
		b.setIgnoreYear(year <= 0 ? 1 : 0);
		b.setLunar(isLunar ? "L" : "S");

		Calendar now = Calendar.getInstance();
		// 到生日的天数偏移
		int until = new BirthdayAgeCalculator(ctx, now, b).getAge();
		Calendar.getInstance().add(Calendar.DAY_OF_MONTH, until);

		// The age is worked out against now, which calcAge moves to 23:59:59 today.
		int age = calcAge(ctx, now, year, month, day, isLunar);
		return age;
	}

	/**
	 * 获取纪念日的文本描述
	 *
	 * @param ctx 上下文
	 * @param years 距离年数
	 * @param offset 天数偏移
	 * @return 格式化的纪念日文本
	 */
	public static SpannableStringBuilder getAnniversaryText(Context ctx, int years, int offset)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		float d = ctx.getResources().getDisplayMetrics().density;
		if (years > 0) {
			text.append("距" + years + " ");
			text.append(ctx.getString(R.string.anniversary_text));
			text.append(getDayOffsetText(ctx, offset));
			text.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			text.append("距" + years + " ");
			text.append(ctx.getString(R.string.anniversary_text));
			text.append(getDayOffsetText(ctx, offset));
			text.setSpan(new AbsoluteSizeSpan((int) (22 * d)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/**
	 * 获取生日年龄描述（无日期前缀）
	 *
	 * @param ctx 上下文
	 * @param age 年龄
	 * @return 格式化的年龄字符串
	 */
	public static String getBirthdayAgeText(Context ctx, int age)
	{
		return (age > 0) ? String.format(ctx.getString(R.string.birthday_age), age) : ctx.getString(R.string.birthday_birthday);
	}

	/**
	 * 获取指定天数后的星期名称
	 *
	 * @param ctx 上下文
	 * @param days 天数（可正可负）
	 * @return 星期名称
	 */
	public static String getWeekdayName(Context ctx, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		int w = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 to 7 and is used as the index directly, so the array needs at
		// least 8 entries.
		return ctx.getResources().getStringArray(R.array.birthday_week)[w];
	}

	/**
	 * 判断是否有当天、提前1天、3天或7天的提醒
	 *
	 * @param b 生日对象
	 * @return true如果有这样的提醒
	 */
	public static boolean hasDayReminder(Birthday b)
	{
		List<Reminder> list = b.getReminders();
		if (list != null) {
			for (Reminder r : list) {
				long m = r.getBeforeMinutes();
				// Minutes before the event: 0 is on the day, 1440 is 1 day, 4320 is 3 days and
				// 10080 is 7 days. A null list gives false.
				if (m == 24 * 60 || m == 24 * 60 * 3 || m == 24 * 60 * 7 || m == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
