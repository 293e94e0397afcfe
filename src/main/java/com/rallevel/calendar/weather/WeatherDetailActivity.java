/*
 * Shows a swipeable, day-by-day weather detail screen for one stored city. onCreate reads the city
 * id and starting page from the launching intent, loads that city's WeatherData and closes the
 * screen if either is missing. It then fills the header and calls loadDays. loadDays turns each
 * forecast date into a date and weekday label, makes one WeatherDetailFragment per label, and
 * calls setupIndicator, which builds the tab strip from the same days list, so each tab index
 * matches its page index. viewPager and magicIndicator must be looked up before loadDays runs.
 */
package com.rallevel.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.magicindicator.MagicIndicator;
import com.rallevel.calendar.view.magicindicator.ViewPagerHelper;
import com.rallevel.calendar.view.magicindicator.buildins.UIUtil;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.rallevel.calendar.view.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import com.rallevel.calendar.weather.detail.WeatherDetailFragment;
import com.rallevel.calendar.weather.adapter.PagerFragmentAdapter;
import com.rallevel.calendar.weather.entities.AqiItem;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.WeatherDateUtil;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherDetailActivity extends AppCompatActivity {

    List<Fragment> fragments;
    ViewPager viewPager;
    MagicIndicator magicIndicator;
    WeatherData weather;
    String cityId;
    List<AqiItem> days;
    /**
     * Index of the page shown first. The intent's "pos" extra replaces it, also defaulting to 1,
     * and it is applied only when that many pages exist.
     */
    int startPosition = 1;

    /**
     * Fills days and fragments in step. A fragment gets its position in days, which matches its
     * position in the forecast list only when no entry was skipped.
     */
    private void loadDays(){
        days = new ArrayList<>();
        List<ForecastCondition> conditions = weather.getForecastConditions();
        if(conditions!=null && conditions.size()>0){
            for(ForecastCondition condition : conditions){
                String date = condition.getDate();
                // Dates are split on "-" as year, month and day. Entries with no dash are skipped
                // here, and entries with fewer than three parts are skipped below.
                if(StringUtils.isEmpty(date) || !date.contains("-"))
                    continue;

                AqiItem item = new AqiItem();
                String[] dateList = date.split("-");
                if(dateList.length<=2)
                    continue;
                // The label keeps the month and day text exactly as given, so parts "03" and "07"
                // give "03/07".
                item.setDate(dateList[1]+"/"+dateList[2]);
                Calendar e = Calendar.getInstance();
                // A non-numeric part makes Integer.parseInt throw NumberFormatException, which
                // nothing here catches. Calendar months are zero-based, so month 3 is set as 2.
                e.set(Calendar.YEAR, Integer.parseInt(dateList[0]));
                e.set(Calendar.MONTH, Integer.parseInt(dateList[1])-1);
                e.set(Calendar.DATE, Integer.parseInt(dateList[2]));
                // 0 is today, 1 is yesterday, -1 is tomorrow
                int diffDay = DateUtils.daysBetween(e, Calendar.getInstance());
                // Any offset other than -1, 0 or 1 falls back to the weekday name taken from
                // DAY_OF_WEEK.
                if(diffDay==0)
                    item.setWeek(getResources().getString(R.string.today));
                else if(diffDay==1)
                    item.setWeek(getResources().getString(R.string.yesterday));
                else if(diffDay==-1)
                    item.setWeek(getResources().getString(R.string.tomorrow));
                else
                    item.setWeek(WeatherDateUtil.getWeekdayName(this, e.get(Calendar.DAY_OF_WEEK)));
                days.add(item);
            }
        }

        fragments = new ArrayList<>();
        // One fragment per label, so an empty or missing forecast list gives a pager with no
        // pages.
        for(int i = 0, l = days.size();i<l;i++){
            fragments.add(WeatherDetailFragment.newInstance(cityId, i));
        }

        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));
        setupIndicator();

        // With two pages and pos 1, the second page is selected. With only one page, the check
        // fails and the pager stays on its first page.
        if(fragments.size()>startPosition){
            viewPager.setCurrentItem(startPosition);
        }

    }

    /**
     * Builds a strip of scrollable titles, because adjust mode is off, and binds it to the pager
     * so scrolling and selection stay in sync.
     */
    private void setupIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from days, the same list the fragments were built from.
                return days==null?0:days.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                // The line under the selected tab is 30dp wide and 2dp tall, with 2dp rounded
                // corners.
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.white));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(WeatherDetailActivity.this);
                pagerTitleView.setContentView(R.layout.weather_pager_title_layout);

                final TextView dateView = (TextView)pagerTitleView.findViewById(R.id.date);
                final TextView weekView = (TextView)pagerTitleView.findViewById(R.id.week);

                // The bounds check leaves both texts empty if the index is outside days.
                if(days.size()>index && days.get(index)!=null){
                    dateView.setText(days.get(index).getDate());
                    weekView.setText(days.get(index).getWeek());
                }

                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int i, int j) {
                        // Titles that are not selected are drawn in translucent white, and the
                        // selected one in opaque white.
                        dateView.setTextColor(Color.parseColor("#50ffffff"));
                        weekView.setTextColor(Color.parseColor("#50ffffff"));
                    }

                    @Override
                    public void onEnter(int i, int j, float v, boolean b) {

                    }

                    @Override
                    public void onSelected(int i, int j) {
                        dateView.setTextColor(Color.parseColor("#ffffff"));
                        weekView.setTextColor(Color.parseColor("#ffffff"));
                    }

                    @Override
                    public void onLeave(int i, int j, float v, boolean b) {

                    }
                });

                pagerTitleView.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        // Jumps straight to the tapped page without a smooth scroll.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return pagerTitleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

    }

    private void setupHeader(){
        ImageView backBtn = (ImageView)findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same exit animation as the back key in onKeyDown.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        TextView cityName = (TextView)findViewById(R.id.city_name);
        cityName.setText(weather.getCityName());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_detail_layout);
        AppUtils.setStatusBarColor(this, Color.TRANSPARENT);

        Intent intent = getIntent();
        cityId = intent.getStringExtra("cityId");
        startPosition = intent.getIntExtra("pos", 1);
        // finish() only schedules the close, so the return is needed to stop setup from running
        // with no city.
        if(StringUtils.isEmpty(cityId)){
            finish();
            return;
        }
        weather = WeatherStore.getCity(this, cityId);
        if(weather==null){
            finish();
            return;
        }
        // The views must be found before loadDays, which sets the adapter and binds the indicator.
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator)findViewById(R.id.magic_indicator);
        setupHeader();

        loadDays();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the custom animation and skips super.onKeyDown, so
        // the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
