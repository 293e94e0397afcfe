/*
 * Activity that applies the skinned status bar colour and shows the almanac detail layout, with a
 * back control that finishes it.
 */
package com.rallevel.calendar.huangli;

import android.os.Bundle;
import android.view.View;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

public class HuangliDetailActivity extends BaseSkinActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour comes from the current skin's "title_bg_color", with
        // R.color.title_bg_color as the fallback; the flag passed is true when the saved theme
        // type is 0.
        AppUtils.setStatusBarColorWithIcons(HuangliDetailActivity.this,
                SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        setContentView(R.layout.huangli_detail_activity_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
