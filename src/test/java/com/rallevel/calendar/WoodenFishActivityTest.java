/*
 * Drives the wooden fish screen's settings popup and its tap counter. The popup is taken as the
 * application's latest popup window after the settings button is clicked. Its text field is
 * checked for the empty-text refusal, the length limit and saving. The saved text and voice choice
 * are read back through WoodenFishPreferences. Two taps then show a count of 2, which a fresh
 * instance still shows after the back button.
 */
package com.rallevel.calendar;

import static com.rallevel.calendar.DateActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevel.calendar.settings.WoodenFishPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each tap adds a merit for today, kept when the screen closes; the settings keep their text. */
@RunWith(RobolectricTestRunner.class)
public class WoodenFishActivityTest {

    @Test
    public void tapsCountAndSettingsApply() {
        WoodenFishActivity fish = Robolectric.buildActivity(WoodenFishActivity.class).setup().get();
        click(fish.findViewById(R.id.setting_bt));
        // The popup is read from the application shadow because it is a PopupWindow, not a Dialog.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText content = popup.findViewById(R.id.content);
        content.setText("");
        click(popup.findViewById(R.id.ok_bt));
        // Empty text is refused with a toast; the same popup is then used for the remaining steps.
        assertEquals("文案不能为空", ShadowToast.getTextOfLatestToast());
        // An 11th character typed at the end is taken back off, the cursor staying at the end.
        content.setText("一二三四五六七八九十");
        content.setSelection(10);
        content.getText().append("百");
        assertEquals("一二三四五六七八九十", content.getText().toString());
        assertEquals(10, content.getSelectionStart());
        content.setText("平安喜乐");
        click(popup.findViewById(R.id.voide_type2));
        click(popup.findViewById(R.id.ok_bt));
        WoodenFishPreferences prefs = new WoodenFishPreferences(fish);
        assertEquals("平安喜乐", prefs.getContent());
        // Clicking voide_type2 stores voice type 1.
        assertEquals(1, prefs.getVoiceType());

        click(fish.findViewById(R.id.wooden_fish_icon));
        click(fish.findViewById(R.id.wooden_fish_icon));
        assertEquals("今日功德：2", ((TextView) fish.findViewById(R.id.today_text)).getText().toString());
        // Back closes this screen, so the second instance has to get the count of 2 from storage.
        click(fish.findViewById(R.id.back_bt));
        WoodenFishActivity again = Robolectric.buildActivity(WoodenFishActivity.class).setup().get();
        assertEquals("今日功德：2", ((TextView) again.findViewById(R.id.today_text)).getText().toString());
    }
}
