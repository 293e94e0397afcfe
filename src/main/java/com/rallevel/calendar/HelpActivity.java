/*
 * Shows a fixed list of phone brands and security apps in a vertical RecyclerView. HelpAdapter
 * draws each HelpItem, and the item's package name is the key the detail screen receives. The list
 * is built once in onCreate and never changes afterwards.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.adapter.HelpAdapter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助须知: one row per phone brand or security app. A row opens HelpDetailActivity with the
 * row's package name as "type" (the keys HelpDetailActivity.fillItems checks; anything else shows
 * the general steps).
 */
public class HelpActivity extends BaseSkinActivity {

    /**
     * Immutable row holding an icon resource, the visible label and the key passed on when the row
     * is tapped.
     */
    public static class HelpItem {
        private final int iconRes;
        private final String label;
        /**
         * This is a lookup key, not necessarily an installed package; the last row uses "other",
         * which matches no brand.
         */
        private final String packageName;

        public HelpItem(int iconRes, String label, String packageName) {
            this.iconRes = iconRes;
            this.label = label;
            this.packageName = packageName;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        // The colour comes from the current skin's title_bg_color, and the boolean passed is true
        // only when the theme type is 0.
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivityWithAnim(HelpActivity.this);
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.help_text);

        // Rows appear in the order they are added here, and several rows share the same
        // R.drawable.icon_bg icon.
        List<HelpItem> items = new ArrayList<>();
        items.add(new HelpItem(R.drawable.vivo, "vivo 手机", "vivo"));
        items.add(new HelpItem(R.drawable.oppo, "oppo 手机", "oppo"));
        items.add(new HelpItem(R.drawable.xiaomi, "xiaomi 手机", "xiaomi"));
        items.add(new HelpItem(R.drawable.huawei, "huawei 手机", "huawei"));
        items.add(new HelpItem(R.drawable.icon_360, "360 安全软件", "t360"));
        items.add(new HelpItem(R.drawable.baidu, "baidu 安全软件", "baidu"));
        items.add(new HelpItem(R.drawable.icon_bg, "lbe 安全软件", "lbe"));
        items.add(new HelpItem(R.drawable.liebao, "liebao 清理软件", "liebao"));
        items.add(new HelpItem(R.drawable.icon_bg, "其他手机管家", "other"));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // A LinearLayoutManager lays the rows out in one vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HelpAdapter(this, items));
    }
}
