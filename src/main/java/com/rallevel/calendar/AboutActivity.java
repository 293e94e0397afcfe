/*
 * Shows the 关于 screen: it colours the status bar with the skin's title colour, wires the back
 * button to close with the app's animation, and writes the version name prefixed with "V".
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

/**
 * 关于: app icon, name and version (the settings row shows only on the "xiaodu" channel).
 */
public class AboutActivity extends BaseSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        // Passes whether the stored theme type is 0 along with the skin colour, as the app's other
        // screens do.
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivityWithAnim(AboutActivity.this);
            }
        });
        ((TextView) findViewById(R.id.version_text)).setText("V" + AppUtils.getVersionName(this));
    }
}
