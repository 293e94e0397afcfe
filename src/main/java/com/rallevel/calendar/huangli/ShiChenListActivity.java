/*
 * Lists hourly fortune entries passed in the intent and scrolls to a chosen entry. onCreate reads
 * the "shichens" list and the "sel" index. setupList then builds a ShichenAdapter that also
 * receives that index, and calls scrollToItem once after the adapter is attached. The back button
 * closes the screen.
 */
package com.rallevel.calendar.huangli;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.huangli.adapter.ShichenAdapter;
import com.rallevel.calendar.huangli.data.HourlyFortune;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ShiChenListActivity extends BaseSkinActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    ShichenAdapter adapter;
    List<HourlyFortune> shiChenItems = new ArrayList<>();
    int selectedIndex = 0;
    /**
     * 0 selects smooth scrolling in the in-range case of scrollToItem; any other value jumps with
     * scrollBy.
     */
    private int scrollMode = 0;

    /**
     * Uses the same three cases as the almanac detail page, but with no pending second pass, and
     * it jumps instead of scrolling smoothly outside the visible range.
     */
    private void scrollToItem(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // 获取当前可见的第一条和最后一条
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            if (position < firstVisibleItemPosition) {
                // 位置在可见范围之前，直接滚动到目标项
                recyclerView.scrollToPosition(position);
            } else if (position <= lastVisibleItemPosition) {
                // 位置在可见范围内，计算偏移量并滚动
                int offset = position - firstVisibleItemPosition;
                if (offset >= 0 && offset < recyclerView.getChildCount()) {
                    // Pixel distance from the list top to the target child; scrolling by it puts
                    // the target at the top edge.
                    int offset2 = recyclerView.getChildAt(offset).getTop();
                    if (scrollMode == 0) {
                        recyclerView.smoothScrollBy(0, offset2);
                    } else {
                        recyclerView.scrollBy(0, offset2);
                    }

                }
            } else {
                // 位置在可见范围之后，滚动到目标项
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @OnClick({R.id.back_bt})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        int theme = preferences.getThemeType();
        if (theme == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        setContentView(R.layout.shichen_list_layout);
        ButterKnife.bind(this);
        // Unchecked cast of the serialized extra; "sel" defaults to 0 when absent.
        shiChenItems = (List<HourlyFortune>) getIntent().getSerializableExtra("shichens");
        selectedIndex = getIntent().getIntExtra("sel", 0);
        setupList();
    }

    public void setupList() {
        adapter = new ShichenAdapter(this, selectedIndex, shiChenItems);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // This runs right after setAdapter, before the first layout, so both find calls in
        // scrollToItem return -1 (RecyclerView.NO_POSITION). A selectedIndex of 3 is then neither
        // below -1 nor within range, so scrollToPosition(3) jumps straight there.
        scrollToItem(mRecyclerView, selectedIndex);
    }
}
