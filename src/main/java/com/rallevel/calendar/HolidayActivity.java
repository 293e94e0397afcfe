/*
 * Hosts three swipeable pages of holiday-related lists in a ViewPager, with a tab strip above it.
 * onCreate colours the status bar and binds the views. Then setupPages builds the title list and
 * the fragment list in the same order, attaches the pager adapter, and calls setupIndicator to
 * build tabs from that title list and bind them to the pager. Tab, title and fragment index all
 * refer to the same page, so the two lists must stay in step. The opening page is 0 unless the
 * launching intent carries a "public_holidays" extra.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.HolidayListFragment;
import com.rallevel.calendar.fragment.PublicHolidayFragment;
import com.rallevel.calendar.fragment.SolarTermFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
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
import com.rallevel.calendar.weather.adapter.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class HolidayActivity extends BaseSkinActivity {

    MagicIndicator magicIndicator;
    ViewPager viewPager;

    /**
     * Raw list of tab titles, read by the navigator adapter's getCount and getTitleView; its order
     * must match fragments.
     */
    List titles = new ArrayList();
    List<Fragment>fragments;

    /**
     * Page shown first: 0 by default, 2 (the third fragment, HolidayListFragment) when the
     * "public_holidays" extra exists.
     */
    int initialPage = 0;

    /**
     * Clears titles first, so a repeated call does not append duplicate tabs. Needs viewPager
     * already bound by bindViews.
     */
    private void setupPages() {
        titles.clear();
        titles.add("公众节日");
        titles.add("节气");
        titles.add("节假日");

        fragments = new ArrayList<>();

        PublicHolidayFragment publicHolidayFragment = new PublicHolidayFragment();
        SolarTermFragment solarTermFragment = new SolarTermFragment();
        HolidayListFragment holidayListFragment = new HolidayListFragment();

        fragments.add(publicHolidayFragment);
        fragments.add(solarTermFragment);
        fragments.add(holidayListFragment);

        PagerFragmentAdapter pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        setupIndicator();
    }

    private void setupIndicator() {
        // Builds a navigator whose adapter creates one shared line indicator and one title view
        // per entry in titles, then installs it on the indicator view.
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // With the three titles added in setupPages this reports 3 tabs; a null list
                // yields none.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab inflates simple_pager_title_layout and shows titles.get(index). Its
                // colour changes come only from onSelected and onDeselected; onEnter and onLeave
                // are empty, so no gradual colour blend happens while swiping.
                CommonPagerTitleView titleView = new CommonPagerTitleView(HolidayActivity.this);
                titleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView titleText = titleView.findViewById(R.id.title);
                titleText.setText(titles.get(index).toString());
                titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(SkinManager.getInstance().getSkinColor("title_unsel_text_color", R.color.title_unsel_text_color));
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    }
                });

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false turns off smooth scrolling, so tapping a tab jumps straight to its
                        // page.
                        viewPager.setCurrentItem(index, false);
                    }
                });

                return titleView;
            }
        });

        // Binding happens after the navigator is installed and after setupPages has given the
        // pager its adapter.
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void setupBackButton() {
        ImageView imageView = findViewById(R.id.back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    /**
     * Must run before setupPages, which uses viewPager directly and magicIndicator through
     * setupIndicator.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_layout);
        CalendarPreferences calendarPreferences = new CalendarPreferences(this);
        // Theme type 0 passes true and any other value passes false; the skin colour is the same
        // in both branches.
        if (calendarPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);;
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);;
        }
        // Only the extra's presence is tested, not its value.
        if (getIntent() != null && getIntent().hasExtra("public_holidays")) {
            initialPage = 2;
        }
        setupBackButton();
        bindViews();
        setupPages();
        // Runs after the adapter is set, so initialPage refers to an existing page.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
