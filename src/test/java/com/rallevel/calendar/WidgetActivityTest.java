/*
 * Checks that WidgetActivity, started by a widget row intent, passes the row's schedule id on to
 * the screen for the row's item type. Each of three kinds is opened through the helper. The
 * recorded start intent is then compared by class name and by its id extra.
 */
package com.rallevel.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped widget list row opens the screen of its kind with its id. */
@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

    /**
     * The row intent carries widget true, the given itemType and scheduleId 7. The started screen
     * is read from the application shadow, and its id extra must carry the same 7.
     */
    private static Intent open(int itemType) {
        Intent row = new Intent(RuntimeEnvironment.getApplication(), WidgetActivity.class)
                .putExtra("widget", true).putExtra("itemType", itemType).putExtra("scheduleId", 7L);
        Robolectric.buildActivity(WidgetActivity.class, row).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRowKindOpensItsScreen() {
        Class<?>[] screens = {EditBirthdayActivity.class, CountDownDetailActivity.class, EditMemorialActivity.class};
        // Kinds 1, 5 and 6 pair by index with the three screen classes above.
        int[] kinds = {1, 5, 6};
        for (int i = 0; i < kinds.length; i++) {
            Intent started = open(kinds[i]);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(7L, started.getLongExtra("id", 0));
        }
    }
}
