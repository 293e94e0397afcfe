/*
 * Turns a date into string resource IDs for its Chinese zodiac sign and its Western constellation.
 * The zodiac path asks LunarCalendar for an index and maps it to a name resource with a switch.
 * The constellation path finds its index by checking the month and day against a table of twelve
 * date ranges set in the current year, then maps it the same way. getConstellationDates gives the
 * matching range as text for an index.
 */
package com.rallevel.calendar.cache;

import android.content.Context;

import com.rallevel.calendar.R;
import com.rallevel.calendar.huangli.LunarCalendar;

import java.util.Calendar;

/**
 * 属相和星座工具类
 * 处理属相（生肖）和星座的信息显示和计算
 */
public class ZodiacUtils {

	/**
	 * 根据日期计算属相索引（0-11）
	 * 0=鼠，1=牛，2=虎，3=兔，4=龙，5=蛇，6=马，7=羊，8=猴，9=鸡，10=狗，11=猪
	 *
	 * @param ctx 上下文
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @return 属相索引
	 */
	public static int getChineseZodiacIndex(Context ctx, int year, int month, int day)
	{
		// The instance is built with the context and then dropped, so its constructor runs before
		// the static index lookup.
		new LunarCalendar(ctx);
		return LunarCalendar.getZodiacIndex(year, month, day);
	}

	/**
	 * 获取属相名称的资源ID
	 *
	 * @param ctx 上下文
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @return 属相名称的String资源ID
	 */
	public static int getChineseZodiacNameRes(Context ctx, int year, int month, int day)
	{
		// Stays the default when the returned index falls outside 0 to 11.
		int chinesehorocoperesid = R.string.birthday_chinese_horoscope_default;

		int horocopeid = getChineseZodiacIndex(ctx, year, month, day);

		switch (horocopeid)
		{
			case 0:
				chinesehorocoperesid = R.string.birthday_mouse;
				break;
			case 1:
				chinesehorocoperesid = R.string.birthday_cow;
				break;
			case 2:
				chinesehorocoperesid = R.string.birthday_tiger;
				break;
			case 3:
				chinesehorocoperesid = R.string.birthday_rabbit;
				break;
			case 4:
				chinesehorocoperesid = R.string.birthday_dragon;
				break;
			case 5:
				chinesehorocoperesid = R.string.birthday_snake;
				break;
			case 6:
				chinesehorocoperesid = R.string.birthday_horse;
				break;
			case 7:
				chinesehorocoperesid = R.string.birthday_sheep;
				break;
			case 8:
				chinesehorocoperesid = R.string.birthday_monkey;
				break;
			case 9:
				chinesehorocoperesid = R.string.birthday_cock;
				break;
			case 10:
				chinesehorocoperesid = R.string.birthday_dog;
				break;
			case 11:
				chinesehorocoperesid = R.string.birthday_pig;
				break;
		}
		return chinesehorocoperesid;
	}

	/**
	 * 根据月日计算星座索引（0-11）
	 * 0=摩羯座，1=水瓶座，2=双鱼座，3=白羊座，4=金牛座，5=双子座
	 * 6=巨蟹座，7=狮子座，8=处女座，9=天秤座，10=天蝎座，11=射手座
	 *
	 * @param month 月份
	 * @param day 日期
	 * @return 星座索引
	 */
	public static int getConstellationIndex(int month, int day)
	{
		Calendar cal = Calendar.getInstance();
		// Only the current year is used: the target and every range bound are set in it, so the
		// result depends only on month and day.
		int year = cal.get(Calendar.YEAR);

		// 定义星座日期范围：[开始月, 开始日], [结束月, 结束日]
		int[][][] constellationDates = {
			{ { 12, 22 }, { 1, 19 } }, // 摩羯座 (12/22 - 1/19)
			{ { 1, 20 }, { 2, 18 } }, // 水瓶座 (1/20 - 2/18)
			{ { 2, 19 }, { 3, 20 } }, // 双鱼座 (2/19 - 3/20)
			{ { 3, 21 }, { 4, 19 } }, // 白羊座 (3/21 - 4/19)
			{ { 4, 20 }, { 5, 20 } }, // 金牛座 (4/20 - 5/20)
			{ { 5, 21 }, { 6, 21 } }, // 双子座 (5/21 - 6/21)
			{ { 6, 22 }, { 7, 22 } }, // 巨蟹座 (6/22 - 7/22)
			{ { 7, 23 }, { 8, 22 } }, // 狮子座 (7/23 - 8/22)
			{ { 8, 23 }, { 9, 22 } }, // 处女座 (8/23 - 9/22)
			{ { 9, 23 }, { 10, 23 } }, // 天秤座 (9/23 - 10/23)
			{ { 10, 24 }, { 11, 22 } }, // 天蝎座 (10/24 - 11/22)
			{ { 11, 23 }, { 12, 21 } }, // 射手座 (11/23 - 12/21)
		};

		// All three clones carry the same millisecond value, because the later set calls leave
		// that field alone, so compareTo is decided only by the fields that are set.
		Calendar startTime = (Calendar) cal.clone();
		Calendar endTime = (Calendar) cal.clone();
		Calendar targetTime = (Calendar) cal.clone();

		// 设置目标时间：当前年的月日
		targetTime.set(year, month, day, 0, 0, 0);

		// 查找符合日期的星座
		for (int i = 0; i < constellationDates.length; i++)
		{
			// Table months go into Calendar.set unchanged, on the same scale as the month
			// argument. Example: month 3, day 25 gives target (year,3,25); row 3 spans (3,21) to
			// (4,19), so 3 is returned.
			int startMonth = constellationDates[i][0][0];
			int startDay = constellationDates[i][0][1];
			int endMonth = constellationDates[i][1][0];
			int endDay = constellationDates[i][1][1];

			// 设置星座开始和结束时间
			startTime.set(year, startMonth, startDay, 0, 0, 0);
			// End is the last second of its day while the target is at midnight, so both bounds
			// are inclusive. Row 0's start lies after its end within the same year, so it never
			// matches here and its dates fall through to the final return of 0.
			endTime.set(year, endMonth, endDay, 23, 59, 59);

			// 检查目标日期是否在星座范围内
			if (targetTime.compareTo(startTime) >= 0 && targetTime.compareTo(endTime) <= 0)
			{
				// The first matching row wins; adjacent ranges share no day, so at most one row
				// holds a given date.
				return i;
			}
		}

		// 默认返回摩羯座
		return 0;
	}

	/**
	 * 获取星座名称的资源ID
	 *
	 * @param month 月份
	 * @param day 日期
	 * @return 星座名称的String资源ID
	 */
	public static int getConstellationNameRes(int month, int day)
	{
		// getConstellationIndex yields 0 to 11 from its loop or its fallback, and each of those
		// values has a case below.
		int horoscoperesid = R.string.birthday_horoscope_default;
		int horocopeid = getConstellationIndex(month, day);

		switch (horocopeid)
		{
			case 0:
				horoscoperesid = R.string.birthday_capricorn;
				break;
			case 1:
				horoscoperesid = R.string.birthday_aquarius;
				break;
			case 2:
				horoscoperesid = R.string.birthday_pisces;
				break;
			case 3:
				horoscoperesid = R.string.birthday_aries;
				break;
			case 4:
				horoscoperesid = R.string.birthday_taurus;
				break;
			case 5:
				horoscoperesid = R.string.birthday_gemini;
				break;
			case 6:
				horoscoperesid = R.string.birthday_cancer;
				break;
			case 7:
				horoscoperesid = R.string.birthday_leo;
				break;
			case 8:
				horoscoperesid = R.string.birthday_virgo;
				break;
			case 9:
				horoscoperesid = R.string.birthday_libra;
				break;
			case 10:
				horoscoperesid = R.string.birthday_scorpio;
				break;
			case 11:
				horoscoperesid = R.string.birthday_sagittarius;
				break;
		}
		return horoscoperesid;
	}

	/**
	 * 获取指定星座的日期范围文本
	 *
	 * @param index 星座索引（0-11）
	 * @return 星座日期范围的文本描述
	 */
	public static String getConstellationDates(int index)
	{
		// Same bounds as the table in getConstellationIndex, written as month.day; an index
		// outside 0 to 11 gives an empty string.
		if (index == 0) {
			return "12.22-1.19";
		} else if (index == 1) {
			return "1.20-2.18";
		} else if (index == 2) {
			return "2.19-3.20";
		} else if (index == 3) {
			return "3.21-4.19";
		} else if (index == 4) {
			return "4.20-5.20";
		} else if (index == 5) {
			return "5.21-6.21";
		} else if (index == 6) {
			return "6.22-7.22";
		} else if (index == 7) {
			return "7.23-8.22";
		} else if (index == 8) {
			return "8.23-9.22";
		} else if (index == 9) {
			return "9.23-10.23";
		} else if (index == 10) {
			return "10.24-11.22";
		} else if (index == 11) {
			return "11.23-12.21";
		} else {
			return "";
		}
	}
}
