/*
 * Lets the user configure the 4x3 schedule-and-weather widget: one of three backgrounds, and which
 * of four item kinds it shows. Settings live in the "widgetScheduleWeather4x3" preferences. The
 * saved settings are "selectedPosition" for the background and "cids" for the checked kinds,
 * stored as a comma-joined id list. onCreate builds the item list from those preferences, then the
 * list with its background header, then the title bar. The confirm button writes everything back
 * and broadcasts the setup action to this package so the widget can refresh; cancel just finishes
 * without saving.
 */
package com.rallevel.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetWeatherScheduleSetup extends BaseSkinActivity implements View.OnClickListener {

    private ListView listView;
    private View headerView;
    private RelativeLayout blackBg;
    private RelativeLayout whiteBg;
    private RelativeLayout blueBg;

    private ImageView blackCheck;
    private ImageView whiteCheck;
    private ImageView blueCheck;

    /**
     * Backs the adapter directly; toggling an item's checked flag here is what getSelectedCids
     * later saves.
     */
    private List<CalendarItem> calendarItems = new ArrayList<CalendarItem>();
    /**
     * Overwritten in getView with whichever item was bound last; nothing else reads it.
     */
    private CalendarItem selectedItem = null;

    /**
     * Background choice: 0 is the black box, 1 white, 2 blue. initListView replaces this default
     * with the stored value.
     */
    private int selectedPosition = 1;
    /**
     * Assigned in initListView, so initTitleBar, whose confirm handler uses it, must run after
     * that.
     */
    private SharedPreferences prefs;

    private CalendarListAdapter adapter;

    private void initTitleBar() {
        TextView rightButton = (TextView) findViewById(R.id.title_right_button);
        rightButton.setBackgroundColor(0);
        rightButton.setText("确定");
        rightButton.setTextColor(Color.parseColor("#ffffff"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences.Editor editor = WidgetWeatherScheduleSetup.this.prefs.edit();
                editor.putInt("selectedPosition", selectedPosition);
                editor.putBoolean("runBackground", true);
                editor.putBoolean("isFrist", true);
                // Saved ids keep their trailing comma, for example "1,3,"; loadCalendars reads
                // them back with split(",").
                editor.putString("cids", getSelectedCids());
                editor.commit();

                Intent intent = new Intent(
                        "com.rallevel.calendar.action.setup.widget.bg");
                // Restricting the broadcast to this package means only this app's receivers get
                // the widget refresh action.
                intent.setPackage(WidgetWeatherScheduleSetup.this.getPackageName());
                sendBroadcast(intent);
                finish();

            }
        });

        TextView leftButton = (TextView) findViewById(R.id.title_left_button);
        leftButton.setBackgroundColor(0);
        leftButton.setText("取消");
        leftButton.setTextColor(Color.parseColor("#ffffff"));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleButton = (TextView) findViewById(R.id.title_text_button);
        titleButton.setText("桌面插件设置");

    }

    private void initListView() {
        prefs = this.getSharedPreferences(
                "widgetScheduleWeather4x3",
                Activity.MODE_PRIVATE);

        // With nothing stored, the black background (0) is preselected.
        selectedPosition = prefs.getInt("selectedPosition", 0);

        // The header carries the three background choices and is added as a non-selectable list
        // header, which shifts item positions by one in onItemClick.
        headerView = LayoutInflater.from(this).inflate(R.layout.widget_calendar_list_header_view, null);

        blackBg = (RelativeLayout) headerView.findViewById(R.id.black_bg_setup);
        whiteBg = (RelativeLayout) headerView.findViewById(R.id.white_bg_setup);
        blueBg = (RelativeLayout) headerView.findViewById(R.id.blue_bg_setup);

        blackBg.setOnClickListener(this);
        whiteBg.setOnClickListener(this);
        blueBg.setOnClickListener(this);

        blackCheck = (ImageView) headerView.findViewById(R.id.black_check);
        whiteCheck = (ImageView) headerView.findViewById(R.id.white_check);
        blueCheck = (ImageView) headerView.findViewById(R.id.blue_check);

        // 所有日历text
        TextView allCalendareText = (TextView) headerView.findViewById(R.id.all_calendare_text);
        // loadCalendars has already filled calendarItems by now, because onCreate calls it first;
        // with no items, the caption is hidden.
        if (calendarItems.size() == 0) {
            allCalendareText.setVisibility(View.GONE);
        } else {
            allCalendareText.setVisibility(View.VISIBLE);
        }

        // Marks the stored background's box; a value other than 0, 1 or 2 leaves all three
        // unchecked.
        if (selectedPosition == 0) {
            whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        } else if (selectedPosition == 2) {
            blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
        } else if (selectedPosition == 1) {
            blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
            blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        } else {
            blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
            blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
        }
        adapter = new CalendarListAdapter(this);

        listView = (ListView) findViewById(R.id.widget_calendar_list);
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (calendarItems != null) {
                    // Position 0 is the header, so position 1 maps to item 0 ("我的日程"); the bounds
                    // check ignores the header and anything past the list.
                    if (position - 1 >= 0 && position - 1 < calendarItems.size()) {
                        CalendarItem item = calendarItems.get(position - 1);

                        if (item.checked) {
                            item.checked = false;
                        } else {
                            item.checked = true;
                        }

                        // Forces the list to rebind so the toggled checkbox is redrawn.
                        adapter.notifyDataSetInvalidated();
                    }
                }
            }
        });
    }

    /**
     * Always builds the same four kinds with ids 1 to 4. It then sets each one's checked flag from
     * the saved "cids" string, or leaves all checked when nothing is saved.
     */
    private void loadCalendars() {
        List<CalendarItem> temp = new ArrayList<CalendarItem>();
        calendarItems.clear();

        CalendarItem item = new CalendarItem();
        item.id = 1;
        item.name = "我的日程";
        item.checked = true;

        temp.add(item);

        CalendarItem shop = new CalendarItem();
        shop.id = 2;
        shop.name = "我的生日";
        shop.checked = true;

        temp.add(shop);

        CalendarItem clothes = new CalendarItem();
        clothes.id = 3;
        clothes.name = "我的纪念日";
        clothes.checked = true;

        temp.add(clothes);

        CalendarItem countDown = new CalendarItem();
        countDown.id = 4;
        countDown.name = "我的倒数日";
        countDown.checked = true;

        temp.add(countDown);

        String cids = getSharedPreferences("widgetScheduleWeather4x3", Activity.MODE_PRIVATE).getString("cids", null);
        if (cids != null) {
            String[] cidArray = cids.split(",");
            for (CalendarItem calendarItem : temp) {
                String cid = String.valueOf(calendarItem.id);
                // An item ends checked only if its id equals some saved entry. Each mismatch sets
                // it false until a match sets it true and stops the loop. For example, saved
                // "2,4," splits to ["2","4"], so items 2 and 4 are checked and items 1 and 3 are
                // not. Saved "" (nothing checked) splits to [""], so all four end unchecked.
                for (int i = 0; i < cidArray.length; i++) {
                    if (cid.equals(cidArray[i])) {
                        calendarItem.checked = true;
                        break;
                    } else {
                        calendarItem.checked = false;
                    }
                }
                calendarItems.add(calendarItem);
            }
        } else {
            // Nothing saved yet: all four kinds are listed, checked.
            calendarItems.addAll(temp);
        }
    }

    /**
     * Joins the checked ids in list order, each followed by a comma. With items 1 and 3 checked
     * the result is "1,3,"; trim removes only whitespace, so the trailing comma stays. With none
     * checked it is "".
     */
    private String getSelectedCids() {
        String ret = "";
        for (CalendarItem item : calendarItems) {
            if (item.checked) {
                ret += (item.id + ",");
            }
        }
        return ret.trim();
    }

    @Override
    public void onClick(View v) {
        // Each case checks only the clicked background's box, clears the other two, and records
        // the choice; it is saved only when confirm is pressed.
        switch (v.getId()) {
            case R.id.black_bg_setup:
                whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                selectedPosition = 0;
                break;
            case R.id.white_bg_setup:
                blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                selectedPosition = 1;
                break;
            case R.id.blue_bg_setup:
                blackCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                whiteCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                blueCheck.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                selectedPosition = 2;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_setup_layout);

        CalendarPreferences preferences = new CalendarPreferences(WidgetWeatherScheduleSetup.this);
        if (preferences.getThemeType() == 0) {

            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        // Order matters: initListView reads calendarItems' size and sets prefs. initTitleBar's
        // confirm handler uses prefs and the checked items.
        loadCalendars();
        initListView();
        initTitleBar();
    }

    /**
     * Shows calendarItems directly, so changes to the items appear after a notify call. Adapter
     * positions here do not count the header.
     */
    public class CalendarListAdapter extends BaseAdapter {

        LayoutInflater Inflater;

        public CalendarListAdapter(Context c) {
            Inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return calendarItems.size();
        }

        @Override
        public Object getItem(int position) {
            return calendarItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; onItemClick does not use it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {

                convertView = Inflater.inflate(R.layout.widget_calendar_list_item, null);
                holder = new ViewHolder();

                // 日历背景
                RelativeLayout dayLayout = (RelativeLayout) convertView.findViewById(R.id.widget_list_item);

                // 日历名
                holder.nameText = (TextView) convertView.findViewById(R.id.widget_calendar_name);

                // 是否显示日历
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.widget_right_check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (calendarItems != null) {
                // The checkbox image is set on every bind, in both states, so a recycled row never
                // keeps the previous item's state.
                selectedItem = calendarItems.get(position);
                holder.nameText.setText(selectedItem.name);
                if (selectedItem.checked) {
                    holder.checkIcon.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
                } else {
                    holder.checkIcon.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView checkIcon;
        }

    }

    /**
     * id is the value written to and matched against the "cids" list.
     */
    class CalendarItem {
        long id;
        String name;
        boolean checked;//是否在当前列表显示
    }

}
