package com.rallevel.calendar.scheduledata.expansion;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekday codes of a repeat rule.
 */
public class RepeatRules {
    /** Index + 1 = Calendar.DAY_OF_WEEK (SUNDAY = 1). */
    private static final String[] CODES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * "MON:WED" → [Calendar.MONDAY, Calendar.WEDNESDAY]. A leading ordinal ("3TUE") is ignored;
     * null or blank gives an empty list.
     */
    public static List<Integer> parseWeekdays(String weekdays) {
        List<Integer> days = new ArrayList<>();
        if (weekdays == null) {
            return days;
        }
        for (String part : weekdays.split(":")) {
            String code = part.trim().replaceAll("^-?\\d+", "");
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i].equals(code) && !days.contains(i + 1)) {
                    days.add(i + 1);
                }
            }
        }
        return days;
    }
}
