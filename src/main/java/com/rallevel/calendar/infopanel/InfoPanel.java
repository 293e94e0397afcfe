/*
 * Panel that shows home cards in a RecyclerView, in an order stored in preferences. Each card
 * group has a mask bit: 0x02 date header, 0x04 schedule, 0x08 festival, 0x10 weather, 0x20
 * constellation. loadItems rebuilds only groups whose bit is set and copies the rest from the
 * previous list, and the show methods set the selected date and then refresh a single group. The
 * adapter holds the same items list, so refresh changes it in place and then notifies.
 */
package com.rallevel.calendar.infopanel;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.HomeCardAdapter;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomLinearLayoutManager;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoPanel extends RelativeLayout {

    Context context;

    CalendarPreferences settings;
    HomeCardAdapter adapter;

    /**
     * The same instance is handed to the adapter; it is cleared and refilled, never replaced.
     */
    private ArrayList<BaseInfo> items = new ArrayList<BaseInfo>();
    private Calendar selectedDate;

    RecyclerView recyclerView;

    CustomLinearLayoutManager layoutManager;

    public InfoPanel(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Keeps cards of one type in their original order; the types used are 1 date header, 2
     * schedule, 3 festival, 4 weather, 5 constellation.
     */
    private List<BaseInfo> filterByType(List<BaseInfo> scrData, int type ){
        List<BaseInfo> rst = new ArrayList<BaseInfo>();
        for(BaseInfo baseInfo : scrData){
            if(baseInfo.getType()==type){
                rst.add(baseInfo);
            }
        }
        return rst ;
    }

    /**
     * 组装显示数据
     * @param updateMask
     */
    private void loadItems(int updateMask) {
        // Snapshot of the old cards so groups whose bit is absent are reused; refresh(0x08), for
        // example, rebuilds festivals and copies the other four types from here.
        List<BaseInfo> buffer = new ArrayList<BaseInfo>();
        buffer.addAll(items);
        items.clear();
        String channel = AppUtils.getBaiduChannel(getContext());
        String itemsOrderStr = settings.getCalListItemOrder();
        if (StringUtils.isEmpty(itemsOrderStr)){
            // Order tokens: 1 constellation, 2 date header, 3 weather, 4 schedule, 5 festival.
            itemsOrderStr = "2,3,4,5,1"; //默认是这个顺序了
        }
        String[] itemsOrderStrArr = itemsOrderStr.split(","); // 按照指定的顺序来摆放
        for (int i = 0; i < itemsOrderStrArr.length; i++) {
            if (StringUtils.isEmpty(itemsOrderStrArr[i])){
                continue;
            }
            // A non-numeric token throws NumberFormatException; unknown numbers are skipped, and a
            // repeated number adds that group twice.
            int itemOrder = Integer.valueOf(itemsOrderStrArr[i]);
            if (itemOrder == 1) { //星座面板
                // Constellation needs both isXingzuoShow and isFirstShowXingzuo.
                if (settings.isXingzuoShow()) {
                    if (settings.isFirstShowXingzuo()) {
                        if ((updateMask & 0x20) > 0) {
                            // Constellation and weather cards are built for the current time, not
                            // for selectedDate.
                            items.addAll(CardDataBuilder.buildConstellationItems(getContext(), Calendar.getInstance()));
                        }else{
                            items.addAll(filterByType(buffer,5));
                        }
                    }
                }
            } else if(itemOrder == 2){ //黄历面板
                // On the "xiaodu" channel the date header ignores the isShowHuangli setting, and
                // the weather group below is never shown.
                if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
                    if ((updateMask & 0x02) > 0) {
                        items.addAll(CardDataBuilder.buildDateHeaderItem(getContext(), selectedDate));
                    }else{
                        items.addAll(filterByType(buffer,1));
                    }
                } else {
                    if (settings.isShowHuangli()) {
                        if ((updateMask & 0x02) > 0) {
                            items.addAll(CardDataBuilder.buildDateHeaderItem(getContext(), selectedDate));
                        }else{
                            items.addAll(filterByType(buffer,1));
                        }
                    }
                }
            } else if(itemOrder == 3){ //天气面板
                if (StringUtils.isEmpty(channel) || (!channel.equals("xiaodu"))) {
                    if(settings.isShowWeather()){
                        if ((updateMask & 0x10) > 0) {
                            items.addAll(CardDataBuilder.buildWeatherItems(getContext(), Calendar.getInstance()));
                        }else{
                            items.addAll(filterByType(buffer,4));
                        }
                    }
                }
            } else if(itemOrder == 4){ //日程提醒
                if (settings.isShowSchedule()) {
                    if ((updateMask & 0x04) > 0) {
                        items.addAll(CardDataBuilder.buildScheduleCard(getContext(), selectedDate));
                    }else{
                        items.addAll(filterByType(buffer,2));
                    }
                }
            } else if(itemOrder == 5){ // 节日面板
                if (settings.isShowJieri()) {
                    if ((updateMask & 0x08) > 0) {

                        items.addAll(CardDataBuilder.buildFestivalItems(getContext(), selectedDate));
                    }else{
                        items.addAll(filterByType(buffer,3));
                    }
                }
            }
        }
        buffer.clear();
    }

    public void initViews(Context context) {
        float screenDensity = (float)getContext().getResources().getDisplayMetrics().density;
        RelativeLayout view = (RelativeLayout) RelativeLayout
                .inflate(context, R.layout.info_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        settings = new CalendarPreferences(context);

        selectedDate = Calendar.getInstance();

        // Integer.MAX_VALUE sets every bit, so all enabled groups are built before the adapter is
        // created.
        loadItems(Integer.MAX_VALUE);

        adapter = new HomeCardAdapter(context, items);
        layoutManager = new CustomLinearLayoutManager(this.context);
        layoutManager.setScrollEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        //禁止滑动被弹
        recyclerView.setNestedScrollingEnabled(false);
        // After the adapter is set, the minimum height becomes screen height minus item height
        // minus 50 times the density cut to an int; a density of 2.75 counts as 2, giving 100 px.
        recyclerView.setAdapter(adapter);
        //计算最小高度 为自适应高度兼容
        setRecyclerViewMinHeight(
                AppUtils.getScreenHeight(context) -
                AppUtils.getItemHeight(context) -
                        ((int) AppUtils.getDensity(context) * 50)
        );
        // The layout was inflated with a null root, so it joins the panel only here.
        this.addView(view);
    }

    /**
     *  刷新面板数据
     * @param updateMask 刷新类型标识
     */
    public void refresh(int updateMask) {
        //更新面板显示内容时，根据updateMask对面板Item进行取舍
        loadItems(updateMask);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置日期并刷新日期头部卡片
     * @param time
     */
    public void showDay(Calendar time) {
        // Cloned so later changes to the caller's Calendar don't move the panel's date; showWeek
        // and showMonth do the same but refresh festivals and schedules.
        selectedDate = (Calendar)time.clone();
        adapter.setCalendar(selectedDate);
        refresh(0x02);
    }

    /**
     * 设置日期并刷新节日卡片
     * @param time
     */
    public void showWeek(Calendar time) {
        selectedDate = (Calendar)time.clone();
        adapter.setCalendar(selectedDate);
        refresh(0x08);
    }

    /**
     * 设置日期并刷新日程卡片
     * @param time
     */
    public void showMonth(Calendar time) {
        selectedDate = (Calendar)time.clone();
        adapter.setCalendar(selectedDate);
        refresh(0x04);
    }

    public void setRecyclerViewMinHeight(int minHeight) {
        if (recyclerView != null) {
            recyclerView.setMinimumHeight(minHeight);
        }
    }

    /**
     * Updates the date without rebuilding any card.
     */
    public void setTime(Calendar tc){
        selectedDate = (Calendar)tc.clone();
        adapter.setCalendar(selectedDate);
    }
}
