package com.rallevel.calendar.cache;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.rallevel.calendar.R;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.Calendar;

/**
 * 纪念日工具类
 * 封装了年份差计算、纪念日文本生成等逻辑
 */
public class MemorialUtils {

	/**
	 * 获取年份差（从当前日期计算）
	 *
	 * @param ctx 上下文
	 * @param year 纪念日年份
	 * @param month 纪念日月份
	 * @param day 纪念日日期
	 * @param lunar 是否为农历
	 * @return 年份差，如果年份无效则返回 Integer.MIN_VALUE
	 */
	public static int getYearDiff(Context ctx, int year, int month, int day, boolean lunar)
	{
		// calcYearDiff changes the calendar it is given, so a fresh instance is passed.
		Calendar now = Calendar.getInstance();
		return calcYearDiff(ctx, now, year, month, day, lunar);
	}

	/**
	 * 计算已满的年数
	 *
	 * @param ctx 上下文
	 * @param now 当前日期（会被设置为当天 23:59:59）
	 * @param year 纪念日年份
	 * @param month 纪念日月份
	 * @param day 纪念日日期
	 * @param lunar 是否为农历
	 * @return 年份差，如果年份无效则返回 Integer.MIN_VALUE
	 */
	public static int calcYearDiff(Context ctx, Calendar now, int year, int month, int day, boolean lunar)
	{
		// A year of zero or less means the year is unknown, and Integer.MIN_VALUE marks that.
		if (year <= 0) {
			return Integer.MIN_VALUE;
		}

		// Moving now to 23:59:59 means a date earlier today counts as reached. Unlike calcAge,
		// this counts completed years.
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);

		Calendar birth = Calendar.getInstance();

		int diff;
		if (!lunar)
		{
			// 公历日期计算
			birth.set(year, month, day);
			int birthYear = birth.get(Calendar.YEAR);
			birth.set(Calendar.YEAR, now.get(Calendar.YEAR));

			// 如果纪念日在后面，说明还没到纪念日
			if (birth.after(now)) {
				diff = now.get(Calendar.YEAR) - birthYear - 1;
			} else {
				diff = now.get(Calendar.YEAR) - birthYear;
			}
		}
		else
		{
			// 农历日期计算
			LunarDate ld = new LunarDate(now);
			// The strict comparison counts today's lunar date as reached.
			if ((month == ld.getMonth() && day > ld.getDay()) || month > ld.getMonth())
			{
				// 还没到纪念日
				diff = ld.getYear() - year - 1;
			}
			else
			{
				// 纪念日就是今天或已经过了
				diff = ld.getYear() - year;
			}
		}
		return diff;
	}

	/**
	 * 获取纪念日当天的文本描述
	 *
	 * @param ctx 上下文
	 * @param yeardiff 年份差（纪念的年数）
	 * @return 格式化的文本
	 */
	public static SpannableStringBuilder getMemorialTodayText(Context ctx, int yeardiff)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		// Zero, negative values and Integer.MIN_VALUE get the plain memorial text.
		if (yeardiff > 0) {
			text.append(String.format(ctx.getString(R.string.anniversary_today_anniversary_with_age), yeardiff));
		} else {
			text.append(ctx.getString(R.string.memorial_today_memorial));
		}
		return text;
	}

	/**
	 * 获取纪念日年数描述（带标签）
	 *
	 * @param ctx 上下文
	 * @param yeardiff 年份差
	 * @return 格式化的纪念年数字符串
	 */
	public static String getMemorialAgeLabel(Context ctx, int yeardiff)
	{
		return (yeardiff > 0) ? String.format(ctx.getString(R.string.memorial_age), yeardiff) : ctx.getString(R.string.memorial_text);
	}

	/**
	 * 获取纪念日期文本（农历或公历）
	 *
	 * @param ctx 上下文
	 * @param year 纪念日年份（0表示不计年份）
	 * @param month 纪念日月份（0-11）
	 * @param day 纪念日日期
	 * @param isLunar 是否为农历
	 * @return 格式化的日期字符串
	 */
	public static String getMemorialDateText(Context ctx, int year, int month, int day, boolean isLunar)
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
	 * 获取纪念日天数偏移的文本描述
	 *
	 * @param ctx 上下文
	 * @param offset 天数偏移
	 * @return 格式化的文本：今天、明天或 X 天后
	 */
	public static SpannableStringBuilder getMemorialDayOffsetText(Context ctx, int offset)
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
	 * 计算到下一次纪念日那天时的年份差（农历或公历）
	 *
	 * @param ctx 上下文
	 * @param year 纪念日年份（0表示不计年份）
	 * @param month 纪念日月份
	 * @param day 纪念日日期
	 * @param isLunar 是否为农历
	 * @return 年份差
	 */
	public static int getLunarYearDiff(Context ctx, int year, int month, int day, boolean isLunar)
	{
		Birthday b = new Birthday();
		b.setYear(year);
		b.setMonth(month);
		b.setDay(day);
		b.setIgnoreYear(year <= 0 ? 1 : 0);
		b.setLunar(isLunar ? "L" : "S");

		Calendar now = Calendar.getInstance();
		// 到纪念日的天数偏移
		int until = new BirthdayAgeCalculator(ctx, now, b).getAge();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, until);

		int diff = calcYearDiff(ctx, cal, year, month, day, isLunar);
		return diff;
	}

	/**
	 * 获取纪念日的文本描述（带周年数）
	 *
	 * @param ctx 上下文
	 * @param years 纪念年数
	 * @param offset 天数偏移
	 * @return 格式化的纪念日文本，年数不大于0时为空
	 */
	public static SpannableStringBuilder getAnniversaryText(Context ctx, int years, int offset)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		// A years value of zero or less returns an empty builder.
		if (years > 0) {
			text.append("距" + years);
			text.append(ctx.getString(R.string.anniversary_text));
			// String concatenation turns the offset text into plain text, so its size span is not
			// kept.
			text.append("还有" + getMemorialDayOffsetText(ctx, offset));
		}
		return text;
	}

	/**
	 * 获取纪念日年份描述（无日期前缀）
	 *
	 * @param ctx 上下文
	 * @param yeardiff 年份差
	 * @return 格式化的年份字符串
	 */
	public static String getMemorialAgeText(Context ctx, int yeardiff)
	{
		return (yeardiff > 0) ? String.format(ctx.getString(R.string.memorial_age), yeardiff) : ctx.getString(R.string.memorial_text);
	}
}
