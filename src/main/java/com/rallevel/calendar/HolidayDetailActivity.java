/*
 * Shows the description cards for one holiday or solar term and lets the user step to the
 * neighbouring entries of the same list. onCreate reads the name and date extras and builds
 * dayList from HolidayUtils, using the solar-term list or the holiday list. It drops entries whose
 * count is 0 and sets currentIndex to the entry whose name matches. setupRecyclerView has to run
 * before initViews and loadHolidayDetail, because it creates the adapter and the neighbour labels
 * those steps use. The left and right buttons go through selectDay, which rebuilds the header,
 * reloads the cards and refreshes the buttons. Both the back button and the back key also open
 * MainTab first when the screen was opened from a notification.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.adapter.HolidayDetailAdapter;
import com.rallevel.calendar.alarm2.Holiday;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.config.HolidayInfo;
import com.rallevel.calendar.config.StatusInfo;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HolidayDetailActivity extends BaseSkinActivity {

    RecyclerView recyclerView;
    HolidayDetailAdapter adapter;

    /**
     * The adapter receives this same list instance, so loadHolidayDetail refills it in place
     * rather than replacing it.
     */
    List<HolidayInfo.Card> holidayItems = new ArrayList<>();

    String holidayName;
    String holidayDate;

    boolean fromMain = false;

    /**
     * 当前日期list
     */
    List<StatusInfo> dayList = new ArrayList<>();
    /**
     * Position of the shown entry in dayList after zero-count entries are removed; it stays 0 when
     * no name matches.
     */
    int currentIndex = 0;
    /**
     * Chooses which HolidayUtils list fills dayList in onCreate.
     */
    boolean isSolarTerm = false;
    boolean fromNotify = false;

    ImageView backButton;
    RelativeLayout leftButton;
    RelativeLayout rightButton;
    TextView currNameText;
    TextView upText;
    TextView nextText;

    /**
     * The left button is hidden on the first entry and the right button on the last. With a single
     * entry (size 1, index 0) both are hidden. The clamping of currentIndex in selectDay relies on
     * this.
     */
    private void updateNavButtons() {

        currNameText.setText(holidayName);

        if (currentIndex == 0) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (currentIndex == dayList.size() - 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the Holiday by the current holidayName and parses its description as JSON into
     * HolidayInfo. Its cards then replace holidayItems. If no holiday is found, or the description
     * is empty, the earlier cards stay on screen unchanged.
     */
    private void loadHolidayDetail() {
        HolidayUtils holidayUtils = new HolidayUtils();
        Holiday holiday = holidayUtils.queryFestival(this, holidayName);
        if (holiday == null) {
            return;
        }
        String detail = holiday.getDescription();
        HolidayInfo holidayInfo = null;
        if (!StringUtils.isEmpty(detail)) {
            holidayInfo = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .disableHtmlEscaping()
                    .create()
                    .fromJson(detail, new TypeToken<HolidayInfo>() {
                    }.getType());
        }
        if (holidayInfo != null) {
            holidayItems.clear();
            holidayItems.addAll(holidayInfo.getCards());
            // The adapter is only told to redraw when the list was actually replaced.
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        // When opened from a notification, the calendar tab is started before this screen
        // finishes, so the user lands on MainTab instead of the previous task state.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromNotify) {
                    //跳转日历tab
                    Intent activity = new Intent(HolidayDetailActivity.this, MainTab.class);
                    startActivity(activity);
                }

                HolidayDetailActivity.this.finish();
                HolidayDetailActivity.this.overridePendingTransition(R.anim.out_anim,
                        R.anim.enter_anim);
            }
        });

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        TextView nameText = (TextView) findViewById(R.id.name);

        currNameText = (TextView) findViewById(R.id.curr_name);

        leftButton = (RelativeLayout) findViewById(R.id.left_bt);
        rightButton = (RelativeLayout) findViewById(R.id.right_bt);

        // Steps back one entry. This is reachable only while the button is visible, so the index
        // never goes below 0.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int intex = currentIndex - 1;
                selectDay(intex);
            }
        });
        // Steps forward one entry. updateNavButtons hides this button on the last entry, which
        // keeps index+1 inside dayList.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int intex = currentIndex + 1;
                selectDay(intex);
            }
        });

        TextView jierBt = (TextView) findViewById(R.id.jieri_bt);
        // Opens the holiday list screen only when fromMain is set. In every case this screen then
        // finishes.
        jierBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMain) {
                    Intent activity = new Intent(HolidayDetailActivity.this, HolidayActivity.class);
                    startActivity(activity);
                }
                HolidayDetailActivity.this.overridePendingTransition(R.anim.out_anim,
                        R.anim.enter_anim);
                finish();
            }
        });

        // Runs after the buttons are assigned above, because it sets their visibility.
        updateNavButtons();


    }

    /**
     * Creates the adapter over holidayItems with the initial name and date and attaches it to a
     * vertical list. It then fills the neighbour labels: a neighbour's name is shown only if it
     * exists, is non-null and has count 1.
     */
    private void setupRecyclerView() {
        adapter = new HolidayDetailAdapter(this, holidayItems, holidayName, holidayDate);
        upText = (TextView) findViewById(R.id.up_text);
        nextText = (TextView) findViewById(R.id.next_text);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The listener only forwards to the default behaviour.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        if (dayList != null) {
            if (dayList.size() > currentIndex + 1) {
                StatusInfo nextInfo = dayList.get(currentIndex + 1);
                if (nextInfo != null && nextInfo.getCount() == 1) {
                    if (nextInfo.getName() != null) {
                        nextText.setText(nextInfo.getName());
                    }
                }
            }
        }

        if (dayList != null) {

            if (currentIndex - 1 >= 0) {
                StatusInfo upInfo = dayList.get(currentIndex - 1);
                if (upInfo != null && upInfo.getCount() == 1) {
                    if (upInfo.getName() != null) {
                        upText.setText(upInfo.getName());
                    }
                }
            }
        }


    }

    /**
     * Makes the entry at index current. The entry's url field is read as the header source. A
     * 10-character value is parsed as yyyy-MM-dd. Enabled entries get lunar text; others get a
     * two-digit month and day, e.g. month 3, day 5 gives "03月05日". Any other url value is used as
     * the header text unchanged. If parsing fails the header stays "". Entries whose count is not
     * 1 only move currentIndex and the neighbour labels.
     */
    private void selectDay(int index) {


        currentIndex = index;
        String headerStr = "";
        StatusInfo info = dayList.get(index);
        if (info != null && info.getCount() == 1) {

            if (info.getUrl() != null && info.getUrl().length() == 10) {
                Date date = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = sdf.parse(info.getUrl());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    if (info.isEnabled()) {
                        LunarDate lunarDate = new LunarDate(calendar);
                        String lunarStr = lunarDate.getLunarText();
                        headerStr = lunarStr;
                    } else {
                        // Calendar.MONTH is zero-based, hence the +1.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        String strMonth = TimeFormatter.formatTwoDigits(month);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        String strDay = TimeFormatter.formatTwoDigits(day);
                        String temp = strMonth + "月" + strDay + "日";
                        headerStr = temp;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                headerStr = info.getUrl();
            }
            holidayName = info.getName();
            holidayDate = headerStr;
            // The header, the cards and the buttons are all refreshed from the new name, so
            // holidayName must be set first.
            adapter.setHeader(holidayName, headerStr);
            loadHolidayDetail();

            updateNavButtons();
        }

        // A neighbour label is only overwritten when the neighbour qualifies; otherwise it keeps
        // its earlier text.
        if (dayList.size() > index + 1) {
            StatusInfo nextInfo = dayList.get(index + 1);
            if (nextInfo != null && nextInfo.getCount() == 1) {
                nextText.setText(nextInfo.getName());
            }
        }


        if (index - 1 >= 0) {
            StatusInfo upInfo = dayList.get(index - 1);
            if (upInfo != null && upInfo.getCount() == 1) {
                upText.setText(upInfo.getName());
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_detail_layout);
        AppUtils.setStatusBarColor(this, 0);

        holidayName = getIntent().getStringExtra("name");
        holidayDate = getIntent().getStringExtra("date");
        // The extra is read only when present, so fromMain keeps its false default otherwise.
        if (getIntent().hasExtra("is_from_mian")) {
            fromMain = getIntent().getBooleanExtra("is_from_mian", false);
        }
        isSolarTerm = getIntent().getBooleanExtra("is_solar_term", false);
        // The presence of this extra alone logs the notification-click event, whatever its value.
        if (getIntent().hasExtra("is_from_notify")) {
            StatService.onEvent(this, "点击通知栏节日节气", "点击通知栏节日节气");
            fromNotify = getIntent().getBooleanExtra("is_from_notify", false);

        }
        dayList.clear();
        HolidayUtils holidayUtils = new HolidayUtils();
        if (isSolarTerm) {
            dayList.addAll(holidayUtils.getSolarTermList(this));
        } else {
            dayList.addAll(holidayUtils.getHolidayList());
        }

        // 只保留名称中第一个空格前的部分
        if (AppUtils.containsWhitespace(holidayName)) {
            // A name such as "A B" becomes "A", so it can match the list names below.
            String[] array = holidayName.split(" ");
            holidayName = array[0];
        }
        // Removing an entry shifts the rest left; i-- makes the loop re-check the element that
        // moved into slot i. currentIndex is therefore an index into the filtered list. If several
        // names match, the last match wins.
        for (int i = 0; i < dayList.size(); i++) {
            StatusInfo info = dayList.get(i);
            if (info.getCount() == 0) {
                dayList.remove(i--);
                continue;
            }
            String name = info.getName();
            if (!StringUtils.isEmpty(name) && name.equals(holidayName)) {
                currentIndex = i;
            }
        }

        // The adapter and labels must exist before initViews and loadHolidayDetail use them.
        setupRecyclerView();

        initViews();
        loadHolidayDetail();
    }

    /**
     * The back key does the same as the back button. It returns false without calling super, so
     * the default back handling is skipped. All other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromNotify) {
                //跳转日历tab
                Intent activity = new Intent(HolidayDetailActivity.this, MainTab.class);
                startActivity(activity);
            }
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
