/*
 * Starts the flip clock activity and checks that its date line holds today's month-day, lunar text
 * and weekday.
 */
package com.rallevel.calendar;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rallevel.calendar.weather.entities.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The flip clock shows today's solar date, lunar day and weekday under its digits. */
@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

    @Test
    public void dateLineShowsToday() {
        // setup() runs create, start and resume, so the date line is filled before it is read.
        ClockActivity clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
        String line = ((TextView) clock.findViewById(R.id.date_text)).getText().toString();
        Calendar now = Calendar.getInstance();
        assertTrue(line, line.startsWith(new SimpleDateFormat("M月d日").format(now.getTime())));
        assertTrue(line, line.contains(new LunarDate(now).getLunarText()));
        // DAY_OF_WEEK is 1 for Sunday, so index 0 gives "日" and Saturday (7) gives "六".
        assertTrue(line, line.endsWith("星期" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1)));
    }
}
