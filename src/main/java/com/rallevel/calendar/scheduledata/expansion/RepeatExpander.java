/*
 * Expands repeat rules into occurrences inside a window and hands each one to the subclass's
 * collectOccurrences. For each rule that has a start, expandRule asks occurrencesOfStep for the
 * candidate starts of step k (the k-th day, week, month or year). It drops candidates that come
 * before the start, are excluded, or end before the window. It stops at the window end, the rule's
 * end day, its count, a null step or a null callback. Before each callback the rule's startTime is
 * set to the occurrence, and afterwards it is restored in a finally block.
 */
package com.rallevel.calendar.scheduledata.expansion;

import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.scheduledata.RepeatRule;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Walks the occurrences of repeat rules over a window. Before each callback the rule's startTime
 * is set to the occurrence start; afterwards it is restored. A null result from
 * collectOccurrences stops that rule.
 */
public abstract class RepeatExpander {
    /** Guards against endless walks over malformed rules. */
    private static final int MAX_STEPS = 100000;

    /**
     * Called with rule.getStartTime() already set to the occurrence; done is true when the
     * schedule or that single day is completed.
     */
    public abstract List<Object> collectOccurrences(RepeatRule rule, Calendar first, Calendar last, boolean isDone);

    public abstract Map<String, Integer> getColorMap();

    /**
     * Results are appended rule by rule, and within a rule in occurrence order.
     */
    public List<Object> expandAndCollect(List<RepeatRule> rules, Date begin, Date end) {
        List<Object> results = new ArrayList<>();
        Calendar first = Calendar.getInstance();
        first.setTime(begin);
        Calendar last = Calendar.getInstance();
        last.setTime(end);
        for (RepeatRule rule : rules) {
            // Saved first because expandRule overwrites startTime on each occurrence.
            Date start = rule.getStartTime();
            if (start == null) {
                continue;
            }
            try {
                expandRule(rule, start, first, last, results);
            } finally {
                // Runs even if collectOccurrences throws, so the caller's rule keeps its own
                // start.
                rule.setStartTime(start);
            }
        }
        return results;
    }

    /**
     * Does the same walk but drops the list, so only the callbacks' side effects remain.
     */
    public void expandEach(List<RepeatRule> rules, Date begin, Date end) {
        expandAndCollect(rules, begin, end);
    }

    private void expandRule(RepeatRule rule, Date start, Calendar first, Calendar last, List<Object> results) {
        // Duration is held in seconds, e.g. 3600 gives 3,600,000 ms.
        long durationMs = rule.getDuration() * 1000L;
        // Clamped so that an interval of 0 or less still moves each step forward.
        int interval = Math.max(1, rule.getInterval());
        Date until = rule.getEndTime();
        // A count applies only when there is no end time.
        int count = until == null ? rule.getCount() : 0;
        Calendar s0 = Calendar.getInstance();
        s0.setTime(start);

        int emitted = 0;
        for (int k = 0; k < MAX_STEPS; k++) {
            List<Calendar> dates = occurrencesOfStep(rule, s0, interval, k);
            if (dates == null) {
                return;
            }
            for (Calendar c : dates) {
                // Skips candidates earlier in the start's own step, e.g. the Monday of a weekly
                // Monday and Wednesday rule that starts on a Wednesday.
                if (c.before(s0)) {
                    continue;
                }
                // A step's dates rise and later steps are later still, so the first date past the
                // window ends the rule.
                if (c.after(last)) {
                    return;
                }
                // Compared against the occurrence's day start, so an until of 00:00 on a day still
                // admits an occurrence at 18:00 that day.
                if (until != null && dayStart(c) > until.getTime()) {
                    return;
                }
                if (count > 0 && emitted >= count) {
                    return;
                }
                // Counted before the exclusion and window checks, so excluded occurrences and
                // occurrences before the window still use up the count.
                emitted++;
                Date t = c.getTime();
                if (rule instanceof Schedule && ((Schedule) rule).isExcluded(t)) {
                    continue;
                }
                // Keeps an occurrence that started before the window but is still running when it
                // opens.
                if (t.getTime() + durationMs < first.getTimeInMillis()) {
                    continue;
                }
                boolean done = rule instanceof Schedule
                        && (((Schedule) rule).isCompleted() || ((Schedule) rule).isCompletedOn(t));
                rule.setStartTime(t);
                List<Object> found = collectOccurrences(rule, first, last, done);
                if (found == null) {
                    return;
                }
                results.addAll(found);
            }
            // A one-off rule has only step 0.
            if (rule.getRepeatType() == 0) {
                return;
            }
        }
    }

    /**
     * The occurrence starts of step k of the rule (the k-th day, week, month or year), in order.
     * Null ends the walk.
     */
    private List<Calendar> occurrencesOfStep(RepeatRule rule, Calendar s0, int interval, int k) {
        List<Calendar> list = new ArrayList<>();
        // Works on a copy so that s0 stays the fixed base for every step.
        Calendar c = (Calendar) s0.clone();
        switch (rule.getRepeatType()) {
            case 0:
                list.add(c);
                break;
            // Every interval days, e.g. k = 3 with interval 2 gives start + 6 days.
            case 1:
                c.add(Calendar.DATE, k * interval);
                list.add(c);
                break;
            // Walks one day per step and ignores the interval; a weekend day gives an empty list,
            // not null, so the walk continues.
            case 5:
                c.add(Calendar.DATE, k);
                int dow = c.get(Calendar.DAY_OF_WEEK);
                if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                    list.add(c);
                }
                break;
            case 7: {
                List<Integer> days = RepeatRules.parseWeekdays(rule.getWeekdays());
                if (days.isEmpty()) {
                    days.add(s0.get(Calendar.DAY_OF_WEEK));
                }
                // Sunday-based week of the start, moved by k intervals.
                c.add(Calendar.DATE, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK) + 7 * k * interval);
                // Adds dates Sunday to Saturday, so the list is in ascending order.
                for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
                    if (days.contains(d)) {
                        Calendar x = (Calendar) c.clone();
                        x.add(Calendar.DATE, d - Calendar.SUNDAY);
                        list.add(x);
                    }
                }
                break;
            }
            // Moves to day 1 before adding months, so a January 31 start does not clamp into
            // February and shift later months.
            case 31: {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, k * interval);
                int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                String md = rule.getMonthDay();
                if (md != null && md.trim().length() > 0) {
                    int n = Integer.parseInt(md.trim());
                    // A negative value counts back from the month's end, e.g. -1 in a 30-day month
                    // gives 30. A day that does not exist, such as 31 in April, skips that month.
                    int day = n > 0 ? n : max + n + 1;
                    if (day >= 1 && day <= max) {
                        c.set(Calendar.DAY_OF_MONTH, day);
                        list.add(c);
                    }
                } else {
                    // The n-th weekday of the month ("3TUE"), taken from the start when not given.
                    int ordinal = s0.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    int weekday = s0.get(Calendar.DAY_OF_WEEK);
                    String wd = rule.getWeekdays();
                    // Accepts codes such as "3TUE" or "-1FRI"; the digits become the ordinal.
                    if (wd != null && wd.matches("-?\\d+[A-Z]{3}")) {
                        ordinal = Integer.parseInt(wd.replaceAll("[A-Z]", ""));
                        weekday = RepeatRules.parseWeekdays(wd).get(0);
                    }
                    int expected = c.get(Calendar.MONTH);
                    c.set(Calendar.DAY_OF_WEEK, weekday);
                    c.set(Calendar.DAY_OF_WEEK_IN_MONTH, ordinal);
                    // A fifth Tuesday that does not exist rolls into the next month; the month
                    // check drops it.
                    if (c.get(Calendar.MONTH) == expected) {
                        list.add(c);
                    }
                }
                break;
            }
            // The month value goes straight into Calendar.MONTH, so it is 0-based, like the
            // default taken from s0.
            case 365: {
                int month = rule.getMonth() != null && rule.getMonth().length() > 0
                        ? Integer.parseInt(rule.getMonth().trim()) : s0.get(Calendar.MONTH);
                int day = rule.getMonthDay() != null && rule.getMonthDay().length() > 0
                        ? Integer.parseInt(rule.getMonthDay().trim()) : s0.get(Calendar.DAY_OF_MONTH);
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.YEAR, k * interval);
                c.set(Calendar.MONTH, month);
                // A February 29 date is dropped in years when February has 28 days.
                if (day <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    c.set(Calendar.DAY_OF_MONTH, day);
                    list.add(c);
                }
                break;
            }
            // Type 29 is monthly and type 354 is yearly, both by lunar date converted back to a
            // solar date.
            case 29:
            case 354: {
                LunarDate lunar = new LunarDate(s0);
                int y = lunar.getYear();
                int m = lunar.getMonth() + 1;
                int d = lunar.getDay();
                if (rule.getRepeatType() == 29) {
                    m += k * interval;
                    y += (m - 1) / 12;
                    // Wraps the month into 1 to 12, e.g. month 11 plus 3 gives month 2 of the next
                    // year.
                    m = (m - 1) % 12 + 1;
                } else {
                    y += k * interval;
                }
                int[] solar = LunarConverter.lunarToSolar(y, m, d);
                if (solar == null) {
                    // A lunar date the converter cannot map gives an empty step, and the walk goes
                    // on.
                    break;
                }
                // Sets only year, month and day, so the start's time of day is kept.
                c.set(solar[0], solar[1] - 1, solar[2]);
                // A lunar month without day 30 gives the next month's first day: skip it.
                if (new LunarDate(c).getDay() == d) {
                    list.add(c);
                }
                break;
            }
            default:
                // An unknown repeat type ends that rule's walk at once.
                return null;
        }
        return list;
    }

    private static long dayStart(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }
}
