/*
 * Lets the user pick a background style and which of four fixed calendars feed a newly placed
 * home-screen widget. onCreate marks the result as cancelled, builds the views and reads the
 * widget id, finishing at once if there is none. The list's header row holds three style choices
 * whose taps set selectedPosition to 0, 1 or 2, while tapping a calendar row toggles its checked
 * flag. The OK button first requires the app-list consent from WeatherPrefs. It then commits the
 * style, calendar ids and two flags to the "widgetScheduleWeather4x3" preferences that the
 * widget's list factories read, updates the widget and returns RESULT_OK.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.weather.location.WeatherPrefs;

import java.util.ArrayList;
import java.util.List;

public class WeatherScheduleConfigure extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the app-list consent flag that gates saving and updating; it is created in onCreate
     * before initViews so the OK listener can use it.
     */
    WeatherPrefs weatherConsent ;
    /**
     * One selectable calendar; its id goes into the saved id string when checked is true.
     */
    class CalendarItem {
        long calendarId;
        String name;
        boolean checked;
    }

    private View headerView;
    private CalendarListAdapter adapter;
    private ListView calendarListView;
    private SharedPreferences sp;
    private RelativeLayout blackBgLayout, whiteBgLayout, blueBgLayout;
    private ImageView blackCheck, whiteCheck, blueCheck;

    private List<CalendarItem> calendars = new ArrayList<CalendarItem>();
    private CalendarItem selectedCalendar = null;
    /**
     * initViews overwrites this with the saved value, defaulting to 0 there, so this initial 1
     * only holds before initViews runs.
     */
    private int selectedPosition = 1;

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate
     * finish.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;


    /**
     * Appends each checked id followed by a comma, so ids 1 and 3 checked give "1,3,". trim
     * removes only whitespace, so the trailing comma stays, and with nothing checked the result is
     * empty.
     */
    private String collectCheckedIds(){
        String cids = "";
        for (CalendarItem calendar : calendars){
            if(calendar.checked){
                cids += calendar.calendarId + ",";
            }
        }
        return cids.trim();
    }

    private void initTitleBar(){
        TextView okBtn = (TextView) findViewById(R.id.title_right_button);
        okBtn.setBackgroundColor(Color.TRANSPARENT);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without consent nothing is saved: a dialog asks first, and declining leaves the
                // screen open unchanged.
                if(!weatherConsent.isAllowAppList()){
                    PermissionDialog pd = new PermissionDialog(WeatherScheduleConfigure.this, new PermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onPositive() {

                            weatherConsent.setAllowAppList(true);
                            // Clicks again, now with consent, so the choices are saved first.
                            okBtn.performClick();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    pd.show();
                    return;
                }

                // commit writes synchronously, so the values are stored before
                // updateWidgetAndFinish asks the widget to redraw.
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("selectedPosition", selectedPosition);
                // runBackground and isFrist are set true on every save, alongside the style and
                // ids.
                editor.putBoolean("runBackground", true);
                editor.putBoolean("isFrist", true);
                editor.putString("cids",collectCheckedIds());
                editor.commit();


                updateWidgetAndFinish();
            }
        });

        TextView cancelBtn = (TextView) findViewById(R.id.title_left_button);
        cancelBtn.setBackgroundColor(Color.TRANSPARENT);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.title_text_button);
        titleView.setText("桌面插件设置");
    }

    /**
     * Order matters here: the content view must be set before any findViewById, and calendars must
     * be loaded before the header decides whether to show the calendar caption.
     */
    private void initViews(){

        setContentView(R.layout.widget_setup_layout);

        loadCalendars();

        initTitleBar();

        // sp is assigned only here, after the OK listener is attached; this works because the
        // listener reads sp only when tapped.
        sp = getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);
        selectedPosition = sp.getInt("selectedPosition", 0);
        headerView = LayoutInflater.from(this).inflate(
                R.layout.widget_calendar_list_header_view, null);
        blackBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.black_bg_setup);
        whiteBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.white_bg_setup);
        blueBgLayout = (RelativeLayout) headerView
                .findViewById(R.id.blue_bg_setup);
        blackBgLayout.setOnClickListener(this);
        whiteBgLayout.setOnClickListener(this);
        blueBgLayout.setOnClickListener(this);

        blackCheck = (ImageView) headerView.findViewById(R.id.black_check);
        whiteCheck = (ImageView) headerView.findViewById(R.id.white_check);
        blueCheck = (ImageView) headerView.findViewById(R.id.blue_check);

        TextView calendarText = (TextView) headerView.findViewById(R.id.all_calendare_text);
        if(calendars.size() == 0){
            calendarText.setVisibility(View.GONE);
        }else{
            calendarText.setVisibility(View.VISIBLE);
        }

        // Shows the saved choice: 0 black, 1 white, 2 blue; any other stored value leaves all
        // three boxes unchecked.
        if (selectedPosition == 0) {
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blackCheck.setBackgroundResource(R.drawable.box_check);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        } else if (selectedPosition == 2) {

            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blueCheck.setBackgroundResource(R.drawable.box_check);
        } else if (selectedPosition == 1) {
            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_check);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        } else {
            blackCheck.setBackgroundResource(R.drawable.box_uncheck);
            whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
            blueCheck.setBackgroundResource(R.drawable.box_uncheck);
        }

        adapter = new CalendarListAdapter(this);
        calendarListView = (ListView) findViewById(R.id.widget_calendar_list);
        // The false argument keeps the header from being selectable, so only calendar rows react
        // as list items.
        calendarListView.addHeaderView(headerView, null, false);
        calendarListView.setAdapter(adapter);
        calendarListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (calendars != null) {
                            // the list header occupies position 0
                            int newposition = position - 1;
                            if (newposition < 0
                                    || newposition >= calendars.size()) {
                                return;
                            }
                            CalendarItem item = calendars.get(newposition);
                            if (item.checked == true) {
                                item.checked = false;
                            } else {
                                item.checked = true;
                            }
                            // Invalidates the adapter so getView redraws the boxes from the
                            // updated checked flags.
                            adapter.notifyDataSetInvalidated();
                        }

                    }
                });
    }

    private void updateWidgetAndFinish(){
        // Repeats the consent check, so this path neither updates the widget nor returns success
        // without consent.
        if(!weatherConsent.isAllowAppList()) return;

        final AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(this);
        // A new provider instance is created just to call updateWidget for this one widget id.
        WeatherScheduleWidget4x3 weatherScheduleWidget4x3 = new WeatherScheduleWidget4x3();

        weatherScheduleWidget4x3.updateWidget(this,
                appWidgetManager, appWidgetId);
        // The host expects RESULT_OK carrying the same widget id; otherwise the earlier
        // RESULT_CANCELED stands.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void loadCalendars(){

        // Clearing first keeps repeated calls from duplicating entries; the four calendars have
        // fixed ids 1 to 4 and all start checked.
        calendars.clear();

        CalendarItem item = new CalendarItem();
        item.calendarId = 1;
        item.name = "我的日程";
        item.checked = true;
        calendars.add(item);

        item = new CalendarItem();
        item.calendarId = 2;
        item.name = "我的生日";
        item.checked = true;
        calendars.add(item);

        item = new CalendarItem();
        item.calendarId = 3;
        item.name = "我的纪念日";
        item.checked = true;
        calendars.add(item);

        item = new CalendarItem();
        item.calendarId = 4;
        item.name = "我的倒数日";
        item.checked = true;
        calendars.add(item);

    }


    /**
     * Handles the three header style rows: each checks one box, clears the other two and records
     * 0, 1 or 2. The choice is saved only on OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.black_bg_setup:
                whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
                blackCheck.setBackgroundResource(R.drawable.box_check);
                blueCheck.setBackgroundResource(R.drawable.box_uncheck);
                selectedPosition = 0;
                break;
            case R.id.white_bg_setup:
                blackCheck.setBackgroundResource(R.drawable.box_uncheck);
                whiteCheck.setBackgroundResource(R.drawable.box_check);
                blueCheck.setBackgroundResource(R.drawable.box_uncheck);
                selectedPosition = 1;
                break;
            case R.id.blue_bg_setup:
                blackCheck.setBackgroundResource(R.drawable.box_uncheck);
                whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
                blueCheck.setBackgroundResource(R.drawable.box_check);
                selectedPosition = 2;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which initViews does later.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        // Cancelled is the default result, so backing out or finishing early tells the host that
        // configuration did not complete.
        setResult(RESULT_CANCELED);
        weatherConsent = new WeatherPrefs(this);

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is nothing to configure, so the screen closes with the
        // cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Draws one row per calendar from the activity's calendars list, reusing recycled views
     * through a holder kept in the view tag.
     */
    public class CalendarListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public CalendarListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Counts come from the live calendars list, so toggles show without building a new
         * adapter.
         */
        public int getCount() {
            return calendars.size();
        }

        @Override
        public Object getItem(int position) {
            return calendars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View view, ViewGroup parent) {

            final CalendarItemViewHolder holder;
            // A fresh view is inflated and its child views are cached in a holder; a recycled view
            // supplies its holder from the tag instead.
            if (view == null) {
                view = inflater.inflate(R.layout.widget_calendar_list_item,
                        null);
                holder = new CalendarItemViewHolder();
                RelativeLayout itemLayout = (RelativeLayout) view
                        .findViewById(R.id.widget_list_item);
                holder.nameView = (TextView) view
                        .findViewById(R.id.widget_calendar_name);
                holder.checkView = (ImageView) view
                        .findViewById(R.id.widget_right_check);
                view.setTag(holder);

            } else {
                holder = (CalendarItemViewHolder) view.getTag();

            }

            if (calendars != null) {
                // selectedCalendar is rewritten on every draw, so it refers to the last row drawn,
                // not to a user's choice.
                selectedCalendar = calendars.get(index);
                holder.nameView.setText(selectedCalendar.name);
                if(selectedCalendar.checked) {
                    holder.checkView.setBackgroundResource(R.drawable.box_check);
                } else {
                    holder.checkView.setBackgroundResource(R.drawable.box_uncheck);
                }
            }
            return view;
        }

        class CalendarItemViewHolder {

            TextView nameView;
            ImageView checkView;

        }
    }
}
