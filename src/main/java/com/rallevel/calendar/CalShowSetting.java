/*
 * Shows a draggable switch list of the calendar tab's cards, built from the stored comma-separated
 * key order. It also shows three icon switches for the huangli, alarm and tools tabs. Flipping a
 * card switch stores that card's flag and broadcasts at once. The sort button toggles the
 * adapter's edit mode, and leaving edit mode asks the adapter to save the order. Drag starts
 * through apply, which the adapter calls as its ViewHolderAction. Tab switches read and write the
 * preferences directly and redraw their icon.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.adapter.SwitchAdapter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.CalendarShowItem;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.entities.SwipeDragCallback;
import com.rallevel.calendar.weather.entities.ViewHolderAction;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历显示设置: the calendar tab's cards (shown or hidden, and their order, keys "1".."5" as
 * InfoPanel reads them) and the huangli / reminder / tools tabs. Card changes broadcast
 * update.show.list, the saved order action.cal.list.order, tab changes update.show.tab (all handled by MainTab).
 */
public class CalShowSetting extends BaseSkinActivity implements ViewHolderAction {

    CalendarPreferences settings;
    SwitchAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    /**
     * Tracks whether the list is in sort mode, toggled by the sort button.
     */
    boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_show_setting_layout);
        settings = new CalendarPreferences(this);
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color),
                settings.getThemeType() == 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivityWithAnim(CalShowSetting.this);
            }
        });

        // Passing this as the ViewHolderAction lets the adapter start a drag through apply.
        adapter = new SwitchAdapter(this, loadItems(), this);
        adapter.setOnSwitchListener(new SwitchAdapter.OnSwitchListener() {
            @Override
            public boolean isToggleAllowed(boolean value) {
                // The answer simply echoes the value the adapter passes in.
                return value;
            }

            @Override
            public void onSwitchChanged(CalendarShowItem item) {
                // Stores first, then broadcasts, so a receiver that reads the preferences sees the
                // new value.
                saveShow(item.getKey(), item.isShow());
                sendUpdate("com.rallevel.calendar.update.show.list");
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The same itemTouchHelper is used by apply to start drags.
        itemTouchHelper = new ItemTouchHelper(new SwipeDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 排序 / 完成: leaving sort mode stores the order and rebuilds the calendar tab's cards
        final TextView sortButton = findViewById(R.id.sort_bt);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                adapter.setEditMode(editMode);
                sortButton.setText(editMode ? "完成" : "排序");
                // Order is saved only on the way out of sort mode, not during dragging.
                if (!editMode) {
                    adapter.saveOrder();
                }
            }
        });

        // Tab numbers 1 to 3 must match isTabShown and the click handler, where any other number
        // is treated as tools.
        setupTabSwitch(R.id.huangli_tab_switch, 1);
        setupTabSwitch(R.id.alarm_tab_switch, 2);
        setupTabSwitch(R.id.tools_tab_switch, 3);
    }

    /** The cards in the stored order; the title of each key as InfoPanel shows it. */
    private List<CalendarShowItem> loadItems() {
        List<CalendarShowItem> items = new ArrayList<>();
        // Empty pieces, such as the one made by a leading or doubled comma, are skipped. A key
        // other than "1" to "5" is dropped silently, so it never shows in the list.
        for (String key : settings.getCalListItemOrder().split(",")) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            switch (key) {
                case "1":
                    items.add(new CalendarShowItem(key, "星座运势", settings.isXingzuoShow()));
                    break;
                case "2":
                    items.add(new CalendarShowItem(key, "黄历", settings.isShowHuangli()));
                    break;
                case "3":
                    items.add(new CalendarShowItem(key, "天气", settings.isShowWeather()));
                    break;
                case "4":
                    items.add(new CalendarShowItem(key, "日程提醒", settings.isShowSchedule()));
                    break;
                case "5":
                    items.add(new CalendarShowItem(key, "节日", settings.isShowJieri()));
                    break;
            }
        }
        return items;
    }

    /**
     * A key outside "1" to "5" changes nothing.
     */
    private void saveShow(String key, boolean show) {
        switch (key) {
            case "1":
                settings.setShowXingzuo(show);
                break;
            case "2":
                settings.setShowHuangli(show);
                break;
            case "3":
                settings.setShowWeather(show);
                break;
            case "4":
                settings.setShowSchedule(show);
                break;
            case "5":
                settings.setShowJieri(show);
                break;
        }
    }

    private boolean isTabShown(int tab) {
        // Any tab number besides 1 and 2 reads the tools flag.
        return tab == 1 ? settings.isShowHuangliTab() : tab == 2 ? settings.isShowAlareTab() : settings.isShowToolsTab();
    }

    private void setupTabSwitch(int id, final int tab) {
        final ImageView switchIcon = findViewById(id);
        showSwitch(switchIcon, isTabShown(tab));
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the stored value rather than a cached one, so repeated taps always
                // follow the preferences.
                boolean show = !isTabShown(tab);
                if (tab == 1) {
                    settings.setShowHuangliTab(show);
                } else if (tab == 2) {
                    settings.setShowAlareTab(show);
                } else {
                    settings.setShowToolsTab(show);
                }
                showSwitch(switchIcon, show);
                sendUpdate("com.rallevel.calendar.update.show.tab");
            }
        });
    }

    private void showSwitch(ImageView switchIcon, boolean on) {
        switchIcon.setBackground(on
                ? SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon)
                : SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
    }

    private void sendUpdate(String action) {
        // setPackage limits the broadcast to this app's own receivers.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    @Override
    public void apply(RecyclerView.ViewHolder holder) {
        // Called by the adapter, typically from a drag handle, to begin a manual drag of that row.
        itemTouchHelper.startDrag(holder);
    }
}
