/*
 * One day's card, holding a weekday label, a lunar entry, a solar entry, a list of further items
 * and a holiday flag that starts false. The class exposes only getters, so package code must fill
 * the fields directly.
 */
package com.rallevel.calendar.cards;

import java.util.List;

public class DayInfo extends BaseInfo {
	String weekday;

	DayItem lunarItem;

	DayItem solarItem;

	List<DayItem> items;
	
	boolean holiday = false;
	
	public DayItem getLunarItem() {
		return lunarItem;
	}

	public DayItem getSolarItem() {
		return solarItem;
	}

	public List<DayItem> getItems() {
		return items;
	}

	public String getWeekday() {
		return weekday;
	}

	public boolean isHoliday() {
		return holiday;
	}

	/**
	 * A read-only entry within a day, with title, subtitle, lunar date and description. Its values
	 * can only be set from inside this package.
	 */
	public static class DayItem {
		String title;

		String subtitle;
		
		String lunarDate;

		String description;

		public String getDescription() {
			return description;
		}

		public String getLunarDate() {
			return lunarDate;
		}

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}
	}
}
