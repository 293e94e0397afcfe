package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.adapter.DatePagerAdapter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.DateViewPagerFragment;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The date tools as four pages. The "position" extra from CalendarToolsFragment opens a page:
 * 0 world time, 1 date interval, 2 date calculation, 3 lunar conversion.
 */
public class DateActivity extends BaseSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
                        .getSkinColor("title_bg_color", R.color.title_bg_color),
                new CalendarPreferences(this).getThemeType() == 0);
        setContentView(R.layout.date_layout);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each page picks its mode from its title.
        List<DateViewPagerFragment> pages = new ArrayList<>();
        pages.add(new DateViewPagerFragment(this).setDateType(getString(R.string.unit_date_title_4)));
        pages.add(new DateViewPagerFragment(this).setDateType(getString(R.string.unit_date_title_1)));
        pages.add(new DateViewPagerFragment(this).setDateType(getString(R.string.unit_date_title_3)));
        pages.add(new DateViewPagerFragment(this).setDateType(getString(R.string.unit_date_title_2)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // All pages keep their views while the screen is open: the world clock's threads end with
        // its view.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(new DatePagerAdapter(getSupportFragmentManager(), pages));
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
