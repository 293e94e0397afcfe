/*
 * Checks the horoscope screen's period texts and sign switching with the class-wide stub server.
 * The activity is opened with the intent of the first constellation card built for a day in April.
 * waitForText polls the summary text until it starts with a given prefix, because the texts arrive
 * from the server after the screen is built. The test moves from the week view to today, counts
 * five list items, and then picks the fifth sign in the chooser dialog.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.MediaInfo;
import com.rallevel.calendar.stub.StubServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The horoscope page: the sign's texts for a period, from the server, and another sign chosen. */
@RunWith(RobolectricTestRunner.class)
public class XingZuoActivityTest {
    @ClassRule public static final StubServer server = new StubServer();

    /**
     * Runs the main looper and reads zonghe_des up to 200 times, 100 ms apart (about 20 s). It
     * returns the last text even if the prefix never appears, so it is the caller's startsWith
     * check that fails.
     */
    private static String waitForText(XingZuoActivity activity, String prefix) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 200 && !text.startsWith(prefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            text = ((TextView) activity.findViewById(R.id.zonghe_des)).getText().toString();
            if (!text.startsWith(prefix)) Thread.sleep(100);
        }
        return text;
    }

    @Test
    public void aSignsPeriodsAndAnotherSign() throws Exception {
        // Opened from the calendar tab's card, which takes the sign of the day shown (here Aries).
        Calendar april = Calendar.getInstance();
        april.set(2024, Calendar.APRIL, 1);
        MediaInfo card = (MediaInfo) CardDataBuilder.buildConstellationItems(RuntimeEnvironment.getApplication(), april).get(0);
        XingZuoActivity activity = Robolectric.buildActivity(XingZuoActivity.class, card.getIntent()).setup().get();
        // It opens on the week.
        assertTrue(waitForText(activity, "白羊座本周").startsWith("白羊座本周整体运势"));
        click(activity.findViewById(R.id.today_bt));
        assertTrue(waitForText(activity, "白羊座今日").startsWith("白羊座今日整体运势"));
        // The today view's list holds five items.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        click(activity.findViewById(R.id.change_xing_zuo));
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView grid = chooser.findViewById(R.id.recycler_view);
        // Holders exist only after a layout pass, which the dialog's grid does not get on its own
        // here, so it is measured and laid out by hand before findViewHolderForAdapterPosition.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 2000);
        // Adapter position 4 is the fifth sign, which the name check below reads as 狮子座.
        click(grid.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("狮子座", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertTrue(waitForText(activity, "狮子座今日").startsWith("狮子座今日整体运势"));
    }
}
