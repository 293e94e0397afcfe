/*
 * Drives the almanac tab of the main screen through Robolectric and checks each field it shows
 * against the lunar library's values for the same day. It then checks one fixed day by comparing
 * the bundled almanac database's answers with the library's. The first test reads the wall clock,
 * so its expectations are computed from Calendar.getInstance rather than written out. The
 * StubServer class rule wraps the whole class.
 */
package com.rallevel.calendar.huangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.huangli.data.HuangliQuery;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The 黄历 tab for today and the next day, and the almanac database against the library it was generated from. */
@RunWith(RobolectricTestRunner.class)
public class HuangLiDetailTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * The cast is unchecked, so id must name a TextView under root; a missing id fails with a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Lunar lunar(Calendar c) {
        // Calendar months count from 0 while Solar.fromYmd takes 1 to 12, hence the + 1.
        return Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    @Test
    public void almanacTabShowsTodayAndMovesToTheNextDay() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_two_layuot).performClick();
        View page = main.findViewById(R.id.huangli_flipper);
        Calendar day = Calendar.getInstance();
        // Two passes: today, then the next day after the right button. The day is advanced in step
        // with the click, so the expectations and the page refer to the same date.
        for (int step = 0; step < 2; step++) {
            Lunar lunar = lunar(day);
            assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日",
                    text(page, R.id.time_title_text));
            assertTrue(text(page, R.id.time_summary_text).contains(lunar.getDayInGanZhi() + "日"));
            // Each list is joined with three spaces, the separator the view is expected to use.
            assertEquals(String.join("   ", lunar.getDayYi()), text(page, R.id.yi));
            assertEquals(String.join("   ", lunar.getDayJi()), text(page, R.id.ji));
            assertEquals("冲" + lunar.getDayChongShengXiao() + "   煞" + lunar.getDaySha(), text(page, R.id.chongsha_text));
            assertEquals(lunar.getDayPositionTai(), text(page, R.id.taishen_text));
            assertTrue(text(page, R.id.wuhang_text).startsWith(lunar.getDayNaYin()));
            // The recycler view is expected to hold twelve entries on every day.
            assertEquals(12, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            page.findViewById(R.id.right_bt).performClick();
            day.add(Calendar.DATE, 1);
        }
    }

    @Test
    public void almanacOfAKnownDateMatchesTheGeneratedDatabase() {
        Lunar lunar = Solar.fromYmd(2024, 2, 10).getLunar();
        HuangliQuery query = new HuangliQuery();
        // The database answer is expected as the yi words joined by single spaces, a vertical bar,
        // then the ji words joined the same way.
        assertEquals(String.join(" ", lunar.getDayYi()) + "|" + String.join(" ", lunar.getDayJi()),
                query.queryYiJi("2024-02-10", RuntimeEnvironment.getApplication()));
        // 甲辰 is the fifth year of the branch cycle, code 4 + 1.
        assertEquals(lunar.getDayPositionTai(), query.queryFetusAdvice(5, lunar.getDayInGanZhi(), RuntimeEnvironment.getApplication()));
    }
}
