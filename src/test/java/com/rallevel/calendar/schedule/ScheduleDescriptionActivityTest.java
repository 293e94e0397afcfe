/*
 * Opens the description editor with an initial text, changes it, and presses the left button
 * twice. The first confirmation is dismissed with its negative button and the activity stays open;
 * the second is confirmed and the activity finishes. Each press opens a fresh dialog, which is
 * fetched again as the latest.
 */
package com.rallevel.calendar.schedule;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Leaving an edited description asks first: cancel stays, the positive button leaves. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDescriptionActivityTest {

    @Test
    public void theDialogsButtonsCallTheirListeners() {
        ScheduleDescriptionActivity activity = Robolectric.buildActivity(ScheduleDescriptionActivity.class,
                new Intent().putExtra("des", "会议")).setup().get();
        ((EditText) activity.findViewById(R.id.summary_text)).setText("会议改到下午");
        click(activity.findViewById(R.id.left_text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("本次编辑的内容将不保存", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The negative button must close only the dialog.
        click(dialog.findViewById(R.id.dialog_negative));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.left_text));
        dialog = ShadowDialog.getLatestDialog();
        // The positive button is labelled 退出.
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.dialog_positive)).getText().toString());
        click(dialog.findViewById(R.id.dialog_positive));
        assertTrue(activity.isFinishing());
    }
}
