/*
 * Shows a day-by-day schedule popup that pages through dates with a five-page ViewPager. The
 * fragments list holds pages for currentDate minus two through plus two and is shared with the
 * adapter, and the pager rests on the middle page. When a swipe settles on a side page,
 * currentDate moves by one day, and refreshDates re-dates every page and jumps back to the middle.
 * This gives endless paging with only five fragments. Buttons return to today or close the popup,
 * and a receiver reloads all pages when schedules or birthdays change.
 */
package com.rallevel.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.schedule.ScheduleDialogFragment;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.view.DepthPageTransformer;
import com.rallevel.calendar.weather.adapter.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDialogActivity extends BaseSkinActivity {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.left_back_today)
    ImageView leftBackToday;
    @BindView(R.id.right_back_today)
    ImageView rightBackToday;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    PagerFragmentAdapter pagerAdapter;
    /**
     * The day shown on the middle page; the swipe listener changes it in place.
     */
    Calendar currentDate = Calendar.getInstance();
    ScheduleUpdateReceiver dateReceiver = new ScheduleUpdateReceiver();

    @OnClick({R.id.left_back_today, R.id.right_back_today, R.id.scale_alpha_bg})
    public void OnClick(View view) {
        // Both back-to-today arrows reset currentDate to now and reuse refreshDates; tapping the
        // background closes the popup.
        switch (view.getId()) {
            case R.id.left_back_today:
            case R.id.right_back_today:
                currentDate = Calendar.getInstance();
                refreshDates();
                break;
            case R.id.scale_alpha_bg:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_dialog_layout);
        ButterKnife.bind(this);
        // 0 means the extra is absent, which leaves currentDate at the current time.
        long dateMills = getIntent().getLongExtra("mCurrentDate", 0);
        if (dateMills != 0) {
            this.currentDate.setTimeInMillis(dateMills);
        }
        // setupViewPager must run first: addDatePages adds to the list the adapter already holds
        // and then calls pagerAdapter.refresh, which it skips while the adapter is null.
        setupViewPager();
        addDatePages(currentDate);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.action.schedule.update");
        filter.addAction("com.rallevel.calendar.action.birthday.update");
        // The receiver reaches every page, off-screen ones included, for as long as it stays
        // registered.
        AppUtils.registerAppReceiver(this, dateReceiver, filter);
    }

    public void refreshDates() {

        // Example: with currentDate at day D, the loop assigns D-2, D-1, D, D+1 and D+2 to pages 0
        // to 4, reusing the existing fragments.
        Calendar cal = (Calendar) currentDate.clone();
        cal.add(Calendar.DATE, -2);
        for (int i = 0; i < fragments.size(); i++) {
            ScheduleDialogFragment fragment = (ScheduleDialogFragment) fragments.get(i);
            fragment.setDateAndRefresh(this, cal);
            cal.add(Calendar.DATE, 1);
        }
        // Moves without animation, so the user keeps seeing the same day while the pager returns
        // to index 2.
        viewPager.setCurrentItem(2, false);
        // 检查是否在今天
        int daysFromCurretn = DateUtils.daysBetweenDates(currentDate.getTime(),
                Calendar.getInstance().getTime());
        // A negative result shows the right arrow, a positive one shows the left arrow, and zero
        // hides both.
        if (daysFromCurretn < 0) {
            rightBackToday.setVisibility(View.VISIBLE);
        } else if (daysFromCurretn > 0) {
            leftBackToday.setVisibility(View.VISIBLE);
        } else {
            leftBackToday.setVisibility(View.GONE);
            rightBackToday.setVisibility(View.GONE);
        }
    }

    /**
     * 加载5个日页面，定位在当前日期
     */
    private void addDatePages(Calendar currentDate) {
        Calendar cal = (Calendar) currentDate.clone();
        cal.add(Calendar.DATE, -2);
        // Five pages match the middle index 2 that refreshDates and the swipe listener rely on.
        for (int i = 0; i < 5; i++) {
            ScheduleDialogFragment fragment = ScheduleDialogFragment.newInstance(cal);
            fragments.add(fragment);
            cal.add(Calendar.DATE, 1);
        }
        viewPager.setCurrentItem(2, false);
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }

        // 检查是否在今天
        int daysFromCurrent = DateUtils.daysBetweenDates(this.currentDate.getTime(),
                Calendar.getInstance().getTime());
        if (daysFromCurrent < 0) {
            rightBackToday.setVisibility(View.VISIBLE);
        } else if (daysFromCurrent > 0) {
            leftBackToday.setVisibility(View.VISIBLE);
        } else {
            leftBackToday.setVisibility(View.GONE);
            rightBackToday.setVisibility(View.GONE);
        }
    }

    private void setupViewPager() {
        DepthPageTransformer transformer = new DepthPageTransformer();
        transformer.setEffectsEnabled(true, true);
        viewPager.setPageTransformer(true, transformer);
        // The negative margin makes neighbouring pages overlap the current page by 30 pixels.
        viewPager.setPageMargin(-30);
        // A limit of 5 keeps the fragment of every page alive, since only five pages exist.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is ViewPager.SCROLL_STATE_IDLE, so pages are re-dated only after the swipe has
                // settled. Example: settling on index 3 moves currentDate to D+1, so the pages
                // become D-1 to D+3 and the pager returns to index 2.
                if (state == 0) {
                    int index = viewPager.getCurrentItem();
                    if (index < 2) {
                        currentDate.add(Calendar.DATE, -1);
                        refreshDates();
                    } else if (index > 2) {
                        currentDate.add(Calendar.DATE, 1);
                        refreshDates();
                    }
                }
            }
        });
    }

    class ScheduleUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These are the two actions in the filter; each page reloads its own data through
            // refresh.
            if (intent.getAction().equals("com.rallevel.calendar.action.schedule.update")
                    || intent.getAction().equals("com.rallevel.calendar.action.birthday.update")) {
                for (int i = 0; i < fragments.size(); i++) {
                    ScheduleDialogFragment fragment = (ScheduleDialogFragment) fragments.get(i);
                    fragment.refresh(context);
                }
            }
        }
    }
}
