/*
 * Shows an almanac page for one selected date inside a Fragment: a solar title, a lunar day text,
 * a summary line built from LunarCalendar, record fields from AlmanacLoader, yi/ji text, and a
 * horizontal list of twelve hour slots. onCreateView inflates the layout once, caches it, builds
 * the content through initViews and calls refresh. After that, the arrow buttons, the date picker,
 * the back-to-today link and setDateFromIntent all change the shared date field and call refresh
 * again. refresh runs updateDisplay, which reloads structure and jishiNames, and then
 * setupHourlyList, which builds a new adapter over shichenItems and refills it. refresh reads the
 * view fields set in initViews, so it works only after onCreateView has run.
 */
package com.rallevel.calendar.huangli;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.huangli.adapter.ShichenJishiAdapter;
import com.rallevel.calendar.huangli.data.AlmanacRecord;
import com.rallevel.calendar.huangli.data.HuangliQuery;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.view.picker.LunarDatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class HuangLiDetail extends Fragment {

    /**
     * The selected day. The arrows and the picker change this instance in place and keep its time
     * of day; back-to-today and first creation reset it to the current moment.
     */
    Calendar date;
    View contentView;

    TextView titleText;
    TextView summaryText;

    TextView dayText;
    TextView backTodayView;
    private ViewSwitcher flipper;//动画切换

    ImageView leftButton;
    ImageView rightButton;
    
    ShichenJishiAdapter adapter;
    
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    /**
     * Starts with 12 empty slots; loadJiShi replaces it with an array sized to the loaded JSON
     * array.
     */
    private String[] jishiNames = new String[12];
    /**
     * The same list instance is handed to each new adapter, so it is refilled in place rather than
     * replaced.
     */
    List<HashMap<String, Object>> shichenItems = new ArrayList<HashMap<String, Object>>();
    
    /**
     * The 12 names line up by index with SHORT_HOUR_NAMES and with the hourIndex computed in
     * setupHourlyList.
     */
    public static final String[] HOUR_NAMES = {"子时","丑时","寅时","卯时","辰时","巳时","午时","未时","申时","酉时","戌时","亥时"};
    private static final String[] SHORT_HOUR_NAMES = {"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};

    /**
     * The record for the displayed date, or null when AlmanacLoader.load returns none.
     * updateDisplay also writes query results into it before the record is passed to the next
     * screen.
     */
    AlmanacRecord structure;
    /**
     * Holds the inflated fragment layout so later onCreateView calls reuse it instead of building
     * it again.
     */
    View cachedView;


    public HuangLiDetail() {
    }

    /**
     * Shared by the date row, title, summary and day texts. It opens the picker seeded with the
     * current date; on confirm it sets year, month and day, keeping the time of day, and
     * refreshes.
     */
    OnClickListener dateClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final LunarDatePickerDialog dialog = new LunarDatePickerDialog(getContext(), true,
                                        date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            dialog.setListener(new LunarDatePickerDialog.OnDateConfirmListener() {
                                   public void onDateConfirm(LunarDatePickerDialog view) {
                                       date.set(view.getYear(), view.getMonth(), view.getDay());
                                       refresh();
                                   }
                               }
                              );
            dialog.show();
        }
    };

    private void initViews() {
        // Calendar.set keeps the current time of day, so both bounds carry the clock time at
        // creation; month 0 is January and 11 is December.
        Calendar minDate = Calendar.getInstance();
        minDate.set(1901,0,1);
        final Calendar maxDate = Calendar.getInstance();
        maxDate.set(2048,11,31);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = new View(getContext());
        contentView = inflater.inflate(R.layout.huangli_view, null);
        RelativeLayout downLayout = (RelativeLayout) contentView.findViewById(R.id.down_layout);
        RelativeLayout noYiJI = (RelativeLayout) contentView.findViewById(R.id.no_yi_ji);
        titleText = (TextView) contentView.findViewById(R.id.time_title_text);
        summaryText = (TextView) contentView.findViewById(R.id.time_summary_text);
        dayText =  (TextView) contentView.findViewById(R.id.day);

        RelativeLayout dateLayout = (RelativeLayout) contentView.findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(dateClickListener);
        summaryText.setOnClickListener(dateClickListener);
        dayText.setOnClickListener(dateClickListener);
        titleText.setOnClickListener(dateClickListener);
        backTodayView = (TextView) contentView.findViewById(R.id.back_today);
        // Resets to the current moment; updateDisplay then sets this link to GONE because the date
        // is today.
        backTodayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backTodayView.setVisibility(View.INVISIBLE);
                date = Calendar.getInstance();
                refresh();
            }
        });
        leftButton = (ImageView) contentView.findViewById(R.id.left_bt);
        leftButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Steps back one day first, then undoes the step and shows a message when
                // DateUtils.daysBetween reports the new date before minDate, so this button cannot
                // move date below the lower bound.
                date.add(Calendar.DATE,-1);
                if(DateUtils.daysBetween(minDate,date)<0){
                    date.add(Calendar.DATE,1);
                    Toast.makeText(getContext(), "最小日期为1901年1月1日", Toast.LENGTH_LONG).show();
                    return;
                }
                refresh();
            }
        });
        rightButton = (ImageView) contentView.findViewById(R.id.right_bt);
        rightButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same pattern forward: the step is reverted with a message once
                // daysBetween(maxDate, date) is positive.
                date.add(Calendar.DATE, 1);
                if(DateUtils.daysBetween(maxDate,date)>0){
                    date.add(Calendar.DATE,-1);
                    Toast.makeText(getContext(), "最大日期为2048年12月31日", Toast.LENGTH_LONG).show();
                    return;
                }
                refresh();
            }
        });
    }


    /**
     * Rebuilds exactly 12 rows, pairing each short hour name with the jishiNames entry at the same
     * index under the keys "shichen" and "jishi", then notifies the adapter.
     */
    private void refreshShichenList(int currentTimeIndex) {
        //设置时辰吉时数据
        if (shichenItems != null) {
            // Clearing in place keeps the adapter, which holds a reference to this list, in sync.
            shichenItems.clear();
        } else {
            shichenItems = new ArrayList<HashMap<String, Object>>();
        }
        for (int i = 0; i < 12; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("shichen", SHORT_HOUR_NAMES[i]);
            map.put("jishi", jishiNames[i]);
            shichenItems.add(map);
        }
        adapter.notifyDataSetChanged();
        ScrollView scrollView = (ScrollView)contentView.findViewById(R.id.scroll_view);
        // Scrolls the page back to its top after each refill.
        scrollView.scrollTo(10, 0);
    }

    /**
     * Parses the record's JSON array string into jishiNames. An empty string leaves the previous
     * names in place, and a JSONException is ignored, keeping whatever had been assigned before
     * the failure.
     */
    private void loadJiShi(AlmanacRecord structure) {
        try {
            String jishi = structure.getJiShen();
            if(!StringUtils.isEmpty(jishi)){
                JSONArray jsonArray = new JSONArray(jishi);
                int length = jsonArray.length();
                jishiNames = new String[length];
                for (int i = 0; i < length; i++) {
                    jishiNames[i] = jsonArray.getString(i);
                }
            }
        } catch (JSONException e) {

        }

    }

    /**
     * initViews sets contentView; the caller adds it to the flipper.
     */
    private View createContentView(){
        initViews();
        return contentView;
    }

    //刷新数据
    private void updateDisplay(Calendar date){
        //设置回到今天按钮显隐
        Calendar today = Calendar.getInstance();
        // Compares this.date with today field by field, so the time of day does not matter;
        // refresh passes this same instance as the date parameter.
        if(this.date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && this.date.get(Calendar.MONTH) == today.get(Calendar.MONTH) && this.date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
            backTodayView.setVisibility(View.GONE);
        }else{
            backTodayView.setVisibility(View.VISIBLE);
        }
        LunarDate tempDate = new LunarDate(date);
        SimpleDateFormat formatTitle = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
        titleText.setText(formatTitle.format(date.getTime()));
        dayText.setText(tempDate.getLunarText());

        int year = date.get(Calendar.YEAR);
        // Calendar months are zero-based, so March comes back as 2 and is passed on as 3.
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        LunarCalendar calendar = new LunarCalendar(getContext());

        int yearPos = calendar.getZodiacIndex(year, month, day);
        String dayGanZhi = calendar.getYearGanZhi(year, month, day);
        String monthZhi = calendar.getMonthGanZhi(year, month, day) + getString(R.string.yue);
        String simpleNongli = calendar.getDayGanZhi(year, month, day);
        String dayZhi = simpleNongli + getString(R.string.ri);
        String shengXiao = calendar.getZodiac(year, month, day);
        String week = WeatherDateUtil.getWeekdayName(getContext(), date.get(Calendar.DAY_OF_WEEK));
        // Puts the year text with the zodiac in parentheses, followed by the month, day and
        // weekday texts, separated by two spaces.
        summaryText.setText(String.format("%s(%s)%s", dayGanZhi, shengXiao, getString(R.string.nian)) + "  " + monthZhi + "  " + dayZhi + "  " + week);

        int nongliYear = date.get(Calendar.YEAR);
        int nongliMonth = date.get(Calendar.MONTH);
        int nongliDay = date.get(date.DAY_OF_MONTH);

        // The first and second characters of the day string are passed separately to
        // AlmanacLoader.load, so the string needs at least two characters.
        String tianGan = simpleNongli.substring(0, 1);
        String diZhi = simpleNongli.substring(1, 2);
        // load may return null. The yi/ji and taishen steps below store into structure only
        // when a record was loaded.
        structure = AlmanacLoader.load(date,tianGan,diZhi);
        if (structure != null) {
            loadJiShi(structure);
        }

        TextView aTextView = (TextView) contentView.findViewById(R.id.yi);
        TextView aTextView2 = (TextView) contentView.findViewById(R.id.ji);

        // Record fields are written only when a record exists; without one these views keep the
        // text from the previous date.
        if (structure != null) {
            TextView aTextView3 = (TextView) contentView.findViewById(R.id.xishen);
            aTextView3.setText(structure.getShiChen());


            TextView aTextView4 = (TextView) contentView.findViewById(R.id.fushen);
            aTextView4.setText(structure.getPengZu());

            TextView aTextView5 = (TextView) contentView.findViewById(R.id.caishen);
            aTextView5.setText(structure.getFestival());

            TextView aTextView6 = (TextView) contentView.findViewById(R.id.yanggui);
            aTextView6.setText(structure.getWuXing());

            TextView aTextView7 = (TextView) contentView.findViewById(R.id.yinguishen);
            aTextView7.setText(structure.getChongSha());

            TextView aTextView8 = (TextView) contentView.findViewById(R.id.xingxiu_text);
            aTextView8.setText(structure.getZodiac());

            TextView pzText = (TextView) contentView.findViewById(R.id.pzu_text);
            // Falls back to a fixed text when the record's value is null or empty.
            if (null == structure.getWeekDay() || structure.getWeekDay().equals("")) {
                pzText.setText("乙不栽植千株不长亥不嫁娶不利新郎");
            } else {
                pzText.setText(structure.getWeekDay());
            }

            TextView aTextView9 = (TextView) contentView.findViewById(R.id.chongsha_text);
            aTextView9.setText(structure.getMonthGanZhi());

            TextView aTextView10 = (TextView) contentView.findViewById(R.id.wuhang_text);
            aTextView10.setText(structure.getConstellation() + " " + structure.getYearGanZhi());
        }

        HuangliQuery huangliQuery = new HuangliQuery();
        // The query is keyed by the date formatted as yyyy-MM-dd.
        String huanglUh = huangliQuery.queryYiJi(formatYMD.format(date.getTime()), getContext());
        // Both fields start with the placeholder text, so a missing or empty part of the query
        // result leaves the placeholder showing.
        aTextView.setText("暂无");
        aTextView2.setText("暂无");
        String[] yiji = {};
        if (!StringUtils.isEmpty(huanglUh)) {
            // Splits on '|': the first part is the yi text and the second is the ji text. For "A
            // B|C" the yi view shows "A   B" and the ji view shows "C", because single spaces are
            // widened to three.
            yiji = huanglUh.split("\\|");
            if (yiji != null) {
                if (yiji.length > 0 && !StringUtils.isEmpty(yiji[0])) {
                    if (structure != null) {
                        // The stored copy gets a character replacement; the displayed copy does
                        // not.
                        structure.setLunarDate(yiji[0].replace("启鑽", "启钻"));
                    }
                    aTextView.setText(yiji[0].replace(" ", "   "));
                }

                if (yiji.length > 1 && !StringUtils.isEmpty(yiji[1])) {
                    if (structure != null) {
                        structure.setSolarTerm(yiji[1]);
                    }
                    aTextView2.setText(yiji[1].replace(" ", "   "));
                }
            }
        }

        // Queried with yearPos + 1 and the day string. The result is shown, and it is also stored
        // into the record when one exists.
        String taishen = huangliQuery.queryFetusAdvice(yearPos+1, simpleNongli, getContext());
        TextView aTextView11 = (TextView) contentView.findViewById(R.id.taishen_text);
        aTextView11.setText(taishen);
        if (structure != null) {
            structure.setDayGanZhi(taishen);
        }
    }

    /**
     * Works out which of the 12 hour slots the clock is in and marks that slot only when the
     * displayed date matches that slot's day, then rebuilds the list and the click handler.
     */
    public void setupHourlyList() {
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);
        int hour = now.get(Calendar.HOUR_OF_DAY) % 24;
        int hourIndex = -1;

        // Hours 23 and 0 both map to slot 0; other hours map by (hour + 1) / 2, so hours 1 and 2
        // give 1, hours 3 and 4 give 2, and hour 22 gives 11.
        if (hour == 23 || hour == 0) {
            hourIndex = 0;
        } else {
            hourIndex = (hour + 1) >> 1;
        }

        String hourName = HOUR_NAMES[hourIndex];
        StringBuilder sb = new StringBuilder();
        int currentTimeIndex = -1;
        // Before 23:00 the slot belongs to today, so it is marked only when date is today.
        if (date != null && date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date.get(Calendar.DATE) == now.get(Calendar.DATE)
                && now.get(Calendar.HOUR_OF_DAY) < 23) {
            currentTimeIndex = hourIndex;
            sb.append(hourName + "(" + timeFormat.format(now.getTime()) + ")" + "&nbsp;");
        } else {
            // At 23:xx the slot counts as the first slot of the next day. The check moves now one
            // day ahead and marks slot 0 only when date is tomorrow; otherwise no slot is marked.
            now.add(Calendar.DATE,1);
            if (date != null && date.get(Calendar.YEAR) == now.get(Calendar.YEAR) && date.get(Calendar.MONTH) == now.get(Calendar.MONTH) && date.get(Calendar.DATE) == now.get(Calendar.DATE)
                    && now.get(Calendar.HOUR_OF_DAY) >= 23) {
                currentTimeIndex = hourIndex;
                sb.append(hourName + "(" + timeFormat.format(now.getTime())+")" + "&nbsp;");
            } else {
                currentTimeIndex = -1;
            }
        }
        RecyclerView recyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is created on every refresh, receiving the marked index and the shared
        // list.
        adapter = new ShichenJishiAdapter(getContext(), currentTimeIndex, shichenItems);
        recyclerView.setAdapter(adapter);

        refreshShichenList(currentTimeIndex);
        RelativeLayout baiHuaLayout = (RelativeLayout)contentView.findViewById(R.id.baihua_layout);
        baiHuaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail activity only when a record was loaded, passing the serialized
                // record and the date in milliseconds.
                if (structure != null) {
                    Intent intent = new Intent(getActivity(),HuangliModernActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("structure", structure);
                    bundle.putLong("calendar",date.getTimeInMillis());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Needs the views from initViews. updateDisplay runs first so that jishiNames is reloaded
     * before the list is refilled.
     */
    public void refresh(){
        updateDisplay(date);
        setupHourlyList();
    }

    /**
     * The "date" extra takes precedence over "jiriTime", and with neither extra the current date
     * is kept. refresh runs afterwards, so this needs the view to exist.
     */
    public void setDateFromIntent(Intent intent) {
        if(date == null) {
            date = Calendar.getInstance();
        }
        if (intent.hasExtra("date")) {
            date.setTimeInMillis(intent.getLongExtra("date", Calendar.getInstance().getTimeInMillis()));
        } else if (intent.hasExtra("jiriTime")) {
            date.setTimeInMillis(intent.getLongExtra("jiriTime", Calendar.getInstance().getTimeInMillis()));
        }
        refresh();
    }

    /**
     * Does nothing until setupHourlyList has created an adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again; date and content are not reset on this path.
        if(cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if(parent != null) {
                parent.removeView(cachedView);
            }
            return cachedView;
        }
        cachedView = inflater.inflate(R.layout.huangli_detail_layout, container, false);
        // date must be set before refresh, which reads it.
        date = Calendar.getInstance();
        flipper = (ViewSwitcher)cachedView.findViewById(R.id.huangli_flipper);
        flipper.setLongClickable(true);
        flipper.setFocusableInTouchMode(true);

        flipper.addView(createContentView());
        refresh();
        return cachedView;
    }

}
