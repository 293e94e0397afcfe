/*
 * Checks that RepeatCodec encodes a RepeatRule and decodes it back unchanged for a range of repeat
 * types, intervals, weekday, month-day and month values, a count and an end time. It also checks
 * that apply copies a decoded rule onto a Schedule and leaves the schedule's other fields alone.
 * Every case goes encode, then decode, then assertEquals. Any field that RepeatRule.equals ignores
 * would therefore pass without being checked.
 */
package com.rallevel.calendar.scheduledata;

import static org.junit.Assert.assertEquals;

import com.rallevel.calendar.scheduledata.entities.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The "repeat" extra keeps every repeat type whole, and applies to a schedule. */
@RunWith(RobolectricTestRunner.class)
public class RepeatCodecTest {

    /**
     * Builds a rule with the same start and duration every time, so the cases differ only in the
     * fields passed in. Count and end time stay unset unless a case sets them.
     */
    private static RepeatRule rule(int type, int interval, String weekdays, String monthDay, String month) {
        RepeatRule r = new RepeatRule();
        r.setStartTime(new Date(1772412000000L));
        r.setDuration(3600);
        r.setRepeatType(type);
        r.setInterval(interval);
        r.setWeekdays(weekdays);
        r.setMonthDay(monthDay);
        r.setMonth(month);
        return r;
    }

    @Test
    public void everyRepeatTypeComesBackEqual() {
        RepeatRule byCount = rule(1, 1, null, null, null);
        byCount.setCount(10);
        // The end time has a non-zero millisecond part (123), so the encoded form has to keep
        // milliseconds for the decoded rule to compare equal.
        RepeatRule byDate = rule(7, 2, "TUE", null, null);
        byDate.setEndTime(new Date(1780000000123L));
        // The case that pairs "3TUE" with an empty monthDay checks that an empty string comes back
        // as an empty string next to the null ones. A negative month day is covered as well.
        RepeatRule[] rules = {
                rule(0, 0, null, null, null),
                rule(1, 3, null, null, null),
                rule(5, 1, null, null, null),
                rule(7, 1, "MON:WED:FRI", null, null),
                rule(31, 1, null, "15", null),
                rule(31, 1, "3TUE", "", null),
                rule(31, 1, null, "-1", null),
                rule(29, 2, null, "8", null),
                rule(365, 1, null, "29", "1"),
                rule(354, 1, null, "15", "7"),
                byCount,
                byDate,
        };
        for (RepeatRule r : rules) {
            assertEquals(r, RepeatCodec.decode(RepeatCodec.encode(r)));
        }
    }

    @Test
    public void applyCopiesTheRuleIntoTheSchedule() {
        Schedule schedule = new Schedule();
        schedule.setTitle("周会");
        RepeatRule weekly = rule(7, 1, "MON:WED", null, null);
        weekly.setCount(4);
        // The rule goes through encode and decode before apply, so apply gets what a stored extra
        // would give and not the original object.
        RepeatCodec.apply(schedule, RepeatCodec.decode(RepeatCodec.encode(weekly)));
        assertEquals(7, schedule.getRepeatType());
        assertEquals("MON:WED", schedule.getWeekdays());
        assertEquals(4, schedule.getCount());
        assertEquals(weekly.getStartTime(), schedule.getStartTime());
        // The title was set before apply and is still there, so apply replaced only the rule's
        // fields.
        assertEquals("周会", schedule.getTitle());
        // A schedule encodes as its rule alone.
        assertEquals(RepeatCodec.encode(weekly), RepeatCodec.encode(schedule));
    }
}
