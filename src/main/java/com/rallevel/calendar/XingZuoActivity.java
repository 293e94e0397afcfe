/*
 * Shows a horoscope screen for one of twelve signs, with star ratings, readings, lucky details and
 * a paged news list for the chosen period: today, tomorrow, week, month or year. The sign index
 * comes from XingZuoPreferences and indexes the parallel static arrays at the bottom of the class.
 * loadZodiac reads data through ConstellationLoader and, on a miss, starts fetchData; a successful
 * task broadcasts an update action that DateChangeReceiver turns back into another loadZodiac
 * call. Tab clicks change selectedIndex, while the chooser dialog or a returned activity result
 * changes the stored position, and both sign-change paths clear the news list and reset page
 * first. Scrolling fades the title bar and status bar in from transparent.
 */
package com.rallevel.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.adapter.NewsAdapter;
import com.rallevel.calendar.alarm2.ConstellationLoader;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.AstroDateLoadTask;
import com.rallevel.calendar.config.NewsItem;
import com.rallevel.calendar.config.ZodiacData;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.MyScrollView;
import com.rallevel.calendar.view.swipe2refresh.SwipeDirection;
import com.rallevel.calendar.view.swipe2refresh.SwipeRefreshLayout;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll listener for the outer MyScrollView, click listener for the tab row and
 * the change-sign button, and pull-up refresh listener. Each callback ends in updateTabs,
 * loadZodiac or fetchData.
 */
public class XingZuoActivity extends BaseSkinActivity implements MyScrollView.ScrollListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private boolean scrollPending;
    RelativeLayout titleBar;
    MyScrollView scroller;
    RelativeLayout mToday;
    RelativeLayout mTomorrow;
    RelativeLayout mWeek;
    RelativeLayout mMonth;
    RelativeLayout mYear;
    TextView mChange;
    TextView mToday1;
    TextView mTomorrow1;
    TextView mWeek1;
    TextView mMonth1;
    TextView mYear1;
    RelativeLayout mToday2;
    RelativeLayout mTomorrow2;
    RelativeLayout mWeek2;
    RelativeLayout mMonth2;
    RelativeLayout mYear2;
    TextView mNavName;
    TextView mDate;
    ImageView mIcon;
    TextView mLuckNum;
    TextView mluckColor;
    TextView mMatchStar;
    TextView mNum;
    TextView mTomNum;
    TextView mWeekNum;
    TextView mMonthNum;
    TextView mYearNum;
    LinearLayout mAllLayout;
    LinearLayout mLoveLayout;
    LinearLayout mCareerLayout;
    LinearLayout mWealthLayout;
    LinearLayout mHealthLayout;
    TextView mAllText;
    TextView mLoveText;
    TextView mCareerText;
    TextView mWealthText;
    TextView mHealthText;
    CalendarPreferences settings;
    LinearLayoutManager layoutManager;
    NewsAdapter adapter;
    XingZuoPreferences prefs;
    List<NewsItem> zodiacItems;
    LinearLayout bottomLayout;
    RelativeLayout newsLayout;

    //星星数
    int all_star;

    /**
     * These counts and all_star hold the star values parsed from the current detail. Each keeps
     * its previous value when the new string is empty, so a count can carry over from an earlier
     * sign or period.
     */
    int love_star;
    int career_star;
    int wealth_star;
    int health_star;
    ViewGroup.LayoutParams normalParams;
    ViewGroup.LayoutParams selectLayout;
    /**
     * Index of the period tab: 0 today, 1 tomorrow, 2 week, 3 month, 4 year. The screen starts on
     * week, and loadZodiac treats any value past 3 as year.
     */
    int selectedIndex = 2;
    /**
     * News page passed to the loader and the fetch task. It starts at 1, grows by one per pull-up
     * while online, and goes back to 1 whenever the sign changes.
     */
    int page = 1;
    /**
     * Latest chooser dialog, kept so that a tap on a sign in its grid can dismiss it.
     */
    CustomDialog mDialog;
    /**
     * The five star slot ids shared by every rating row. Slot i is lit when i is below that row's
     * count.
     */
    int[] resIds = new int[] {
            R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };

    /**
     * Fades the title bar in across the scroll range. Below 30 px it is fully clear. From 30 to
     * 254 the alpha equals scrollY, so scrollY 100 gives alpha 100 of 255, about 39% opaque. From
     * 255 on it is fully opaque.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        if (scrollY < 30) {
            titleBar.getBackground().setAlpha(0);
            AppUtils.setStatusBarColorOnly(this, 0, false);
        }else if (scrollY >= 30 && scrollY < 255) {
            titleBar.getBackground().setAlpha(scrollY);
            int color = Color.argb(scrollY, 255, 183, 11);
            // Theme types 1 and 2 use their own RGB and other themes keep the default one. The
            // alpha channel is scrollY in every case, so the status bar fades in step with the
            // title bar.
            if (settings.getThemeType() == 1) {
                color = Color.argb(scrollY, 0x1B, 0x1B, 0x1F);
            } else if (settings.getThemeType() == 2) {
                color = Color.argb(scrollY, 0xDC, 0x26, 0x37);
            }
            AppUtils.setStatusBarColorOnly(this, color, false);
        } else {
            // Past the fade range the bar is pinned opaque, and the status bar takes the skin's
            // title color, with R.color.title_bg_color as the fallback.
            titleBar.getBackground().setAlpha(255);
            AppUtils.setStatusBarColorOnly(
                    this,
                    SkinManager.getInstance().getSkinColor("title_bg_color",
                            R.color.title_bg_color), false);
        }
    }

    @Override
    public void onRefresh(SwipeDirection direction) {
        // The spinner is turned off by fetchData, either in its task callbacks or when there is
        // no network.
        mRefresher.setRefreshing(true);
        // Only pull-up from the bottom is handled, which matches setDirection(BOTTOM) in
        // initViews.
        if (direction == SwipeDirection.BOTTOM) {
            // page advances only when online. Offline, fetchData shows the network toast and page
            // is left as it was, so the next pull asks for the same page: page 2 stays 2 offline
            // and becomes 3 online.
            if (NetworkUtils.isNetworkAvailable(this)) {
                page++;
            }
            // This fetch is not cancelable, unlike the first fetch from loadZodiac. The new page
            // reaches the list through the update broadcast and loadZodiac's append step.
            fetchData(this, zodiacKeys[position], false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a sign picked in an activity started with request code 1. It stores the returned
        // "pos" extra, 0 when absent, then resets paging and news the same way the chooser dialog
        // does.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int newPos = data.getIntExtra("pos", 0);
            prefs.setPosition(newPos);

            // The reset must come before loadZodiac. Otherwise the old sign's news would stay
            // listed and page would point past the new sign's first page.
            page = 1;
            if (zodiacItems != null) {
                zodiacItems.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            loadZodiac();
        }
    }

    @Override
    public void onClick(View view) {
        // Each period tab sets selectedIndex, redraws the tab row, then reloads. News is not
        // cleared here, so loadZodiac's last-article check keeps the page already listed from
        // being added a second time.
        switch (view.getId()) {
            case R.id.change_xing_zuo:
                showChooser(this);
                break;
            case R.id.today_bt:
                selectedIndex = 0;
                updateTabs();
                loadZodiac();
                break;
            case R.id.tom_bt:
                selectedIndex = 1;
                updateTabs();
                loadZodiac();
                break;
            case R.id.week_bt:
                selectedIndex = 2;
                updateTabs();
                loadZodiac();
                break;
            case R.id.month_bt:
                selectedIndex = 3;
                updateTabs();
                loadZodiac();
                break;
            case R.id.year_bt:
                selectedIndex = 4;
                updateTabs();
                loadZodiac();
                break;
        }

    }


    /**
     * Re-runs loadZodiac whenever the registered update action arrives, which fetchData sends
     * after a successful task. That reload is how fetched data reaches the screen.
     */
    class DateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            XingZuoActivity.this.loadZodiac();
        }
    }

    /**
     * Fills the chooser dialog's two-column grid with all twelve signs, in the order of the static
     * arrays. Because of that order, a cell's adapter position is also the sign index stored in
     * preferences.
     */
    class ZodiacAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * Separate from the activity's prefs field. After a write here, loadZodiac reads the
         * position through its own new XingZuoPreferences.
         */
        XingZuoPreferences prefs;

        public ZodiacAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.prefs = new XingZuoPreferences(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            View view = inflater.inflate(
                    R.layout.xing_zuo_dialog_item_layout, parent, false);
            // The view holder constructor casts this tag to Integer, so it must be set before the
            // holder is built. onBindViewHolder later replaces it with the position.
            view.setTag(viewType);
            return (new ZodiacViewHolder(view));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ZodiacViewHolder zzHolder = (ZodiacViewHolder) holder;
            // The click handler reads the sign index from this tag. It is refreshed on every bind
            // because holders are recycled across positions.
            zzHolder.itemView.setTag(position);
            zzHolder.mDate.setText(dateRanges[position]);
            zzHolder.mName.setText(zodiacNames[position]);
            zzHolder.mIcon.setBackground(SkinManager.getInstance().getSkinDrawable(zodiacBgNames[position], zodiacBgRes[position]));
            // Positions 10 and 11 form the last row of the two-column grid, so their line1 divider
            // is hidden.
            if (position == 10 || position == 11) {
                zzHolder.mLine1.setVisibility(View.GONE);
            } else {
                zzHolder.mLine1.setVisibility(View.VISIBLE);
            }
            // Odd positions are the right-hand column, and their line2 divider is hidden. Position
            // 3 gives 4 % 2 == 0, so it is hidden; position 4 gives 5, so it is shown.
            if ((position + 1) % 2 == 0) {
                zzHolder.mLine2.setVisibility(View.GONE);
            } else {
                zzHolder.mLine2.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at the twelve entries of each parallel sign array.
            return 12;
        }

        class ZodiacViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView mDate;
            TextView mName;
            ImageView mIcon;
            FrameLayout mLine1;
            FrameLayout mLine2;

            public ZodiacViewHolder(View itemView) {
                super(itemView);
                int pos = (Integer) itemView.getTag();
                mDate = (TextView) itemView.findViewById(R.id.date);
                mName = (TextView) itemView.findViewById(R.id.name);
                mIcon = (ImageView) itemView.findViewById(R.id.icon);
                mLine1 = (FrameLayout) itemView.findViewById(R.id.line1);
                mLine2 = (FrameLayout) itemView.findViewById(R.id.line2);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Here page, zodiacItems and adapter resolve to the activity's fields, so adapter
                // is the news list adapter, not this grid. The reset mirrors onActivityResult
                // before the reload, then the dialog is closed.
                int pos = (Integer) v.getTag();
                if (prefs != null) {
                    prefs.setPosition(pos);
                }
                page = 1;
                if (zodiacItems != null) {
                    zodiacItems.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                loadZodiac();
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // settings is created before loadZodiac, which reads the theme type, and initViews binds
        // every view that loadZodiac writes to. The receiver is registered last, after the first
        // load may already have started a fetch.
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColorWithIcons(this, 0, false);
        setContentView(R.layout.xing_zuo_detail_layout);
        settings = new CalendarPreferences(this);
        initViews();
        loadZodiac();
        registerDataReceiver();
    }

    /**
     * Binds the views and wires their listeners. The updateTabs call at the end needs the tab
     * views and both LayoutParams built here.
     */
    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.xz_title);
        scroller = (MyScrollView) findViewById(R.id.scroller);
        scroller.setScrolListener(this);

        // When no status bar height is reported, 27 dp is used instead, which is 81 px at density
        // 3. The title bar is 45 dp tall (135 px at density 3), with a top margin of the status
        // bar height so it sits just below it.
        int statusBar = AppUtils.getStatusBarHeight(this);
        if (statusBar == 0) {
            statusBar = (int) (27 * AppUtils.getDensity(this));
        }
        int height = (int) (45 * AppUtils.getDensity(this));
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        ((RelativeLayout.LayoutParams) params).topMargin = statusBar;
        titleBar.setLayoutParams(params);
        // Starts transparent to match scrollY 0 in onScrollChanged.
        titleBar.getBackground().setAlpha(0);
        ((TextView) findViewById(R.id.title_left_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored news id is cleared on both exits: this title back button and the back
                // key in onKeyDown.
                XingZuoPreferences prefs = new XingZuoPreferences(XingZuoActivity.this);
                prefs.setNewsId("");
                finish();
            }
        });

        mIcon = (ImageView) findViewById(R.id.xingzuo_icon);

        mToday1 = (TextView) findViewById(R.id.today_select_layout);
        mToday2 = (RelativeLayout) findViewById(R.id.today_selected_layout);
        mTomorrow1 = (TextView) findViewById(R.id.tom_select_layout);
        mTomorrow2 = (RelativeLayout) findViewById(R.id.tom_selected_layout);
        mWeek1 = (TextView) findViewById(R.id.week_select_layout);
        mWeek2 = (RelativeLayout) findViewById(R.id.week_selected_layout);
        mMonth1 = (TextView) findViewById(R.id.month_select_layout);
        mMonth2 = (RelativeLayout) findViewById(R.id.month_selected_layout);
        mYear1 = (TextView) findViewById(R.id.year_xz_select_layout);
        mYear2 = (RelativeLayout) findViewById(R.id.year_selected_layout);
        newsLayout = (RelativeLayout) findViewById(R.id.news_layout);

        mChange = (TextView) findViewById(R.id.change_xing_zuo);
        mToday = (RelativeLayout) findViewById(R.id.today_bt);
        mTomorrow = (RelativeLayout) findViewById(R.id.tom_bt);
        mWeek = (RelativeLayout) findViewById(R.id.week_bt);
        mMonth = (RelativeLayout) findViewById(R.id.month_bt);
        mYear = (RelativeLayout) findViewById(R.id.year_bt);
        mToday.setOnClickListener(this);
        mTomorrow.setOnClickListener(this);
        mWeek.setOnClickListener(this);
        mMonth.setOnClickListener(this);
        mYear.setOnClickListener(this);
        mChange.setOnClickListener(this);

        mNavName = (TextView) findViewById(R.id.name);
        mDate = (TextView) findViewById(R.id.date);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mLuckNum = (TextView) findViewById(R.id.lucky_num);
        mluckColor = (TextView) findViewById(R.id.lucky_color);
        mMatchStar = (TextView) findViewById(R.id.match_xing_zuo);
        mNum = (TextView) findViewById(R.id.num);
        mTomNum = (TextView) findViewById(R.id.tom_num);
        mWeekNum = (TextView) findViewById(R.id.week_num);
        mMonthNum = (TextView) findViewById(R.id.month_num);
        mYearNum = (TextView) findViewById(R.id.year_num);
        mAllLayout = (LinearLayout) findViewById(R.id.zhengti_layout);
        mLoveLayout = (LinearLayout) findViewById(R.id.aiqing_layout);
        mCareerLayout = (LinearLayout) findViewById(R.id.shiye_layout);
        mWealthLayout = (LinearLayout) findViewById(R.id.caifu_layout);
        mHealthLayout = (LinearLayout) findViewById(R.id.jiankang_layout);

        // The rating rows use ids such as R.id.name, which mNavName also uses. For that reason
        // each label and star slot is looked up inside its own row.
        TextView all = (TextView) mAllLayout.findViewById(R.id.name);
        all.setText(R.string.zonghe_text);
        TextView love = (TextView) mLoveLayout.findViewById(R.id.name);
        love.setText(R.string.aiqing_text);
        TextView career = (TextView) mCareerLayout.findViewById(R.id.name);
        career.setText(R.string.shiye_text);
        TextView wealth = (TextView) mWealthLayout.findViewById(R.id.name);
        wealth.setText(R.string.caifu_text);
        TextView health = (TextView) mHealthLayout.findViewById(R.id.name);
        health.setText(R.string.jiankang_text);

        mAllText = (TextView) findViewById(R.id.zonghe_des);
        mLoveText = (TextView) findViewById(R.id.aiqing_des);
        mCareerText = (TextView) findViewById(R.id.shiye_des);
        mWealthText = (TextView) findViewById(R.id.caifu_des);
        mHealthText = (TextView) findViewById(R.id.jiankang_des);

        // Every slot starts with the unselected drawable, and loadZodiac lights slots once data
        // arrives.
        for (int i = 0; i < 5; i++) {
            mAllLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.xingzuo_star);
            mLoveLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            mCareerLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            mWealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            mHealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.jiankang_star);
        }

        // The selected tab gets weight 2 and the others weight 1, so it takes twice the share of
        // the row's spare width. With five tabs the weights sum to 6, giving the selected tab 2/6
        // of the leftover space. Each params object is shared by every tab that uses it.
        normalParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        selectLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2f);


        // Only bottom swipes are enabled, the one direction onRefresh acts on.
        mRefresher = (SwipeRefreshLayout) findViewById(R.id.refresher);
        mRefresher.setDirection(SwipeDirection.BOTTOM);
        mRefresher.setColorSchemeColors(SkinManager.getInstance().getSkinColor("main_color",
                R.color.main_color), SkinManager.getInstance().getSkinColor("main_color",
                R.color.main_color));
        mRefresher.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        // loadZodiac appends to this list and the sign-change paths clear it. Both then call
        // notifyDataSetChanged on the adapter built with it.
        zodiacItems = new ArrayList<NewsItem>();
        adapter = new NewsAdapter(this, zodiacItems);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so that the outer MyScrollView, whose scroll drives the title
        // fade, handles the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollPending) {
                    scrollPending = false;
                }
            }
        });

        // Draws the default week tab as selected before the first load.
        updateTabs();
    }

    /**
     * Resets every tab to weight 1 with its compact label, then widens the selected tab and swaps
     * in its expanded layout. A selectedIndex outside 0 to 4 leaves no tab selected.
     */
    private void updateTabs() {
        mToday.setLayoutParams(normalParams);
        mTomorrow.setLayoutParams(normalParams);
        mWeek.setLayoutParams(normalParams);
        mMonth.setLayoutParams(normalParams);
        mYear.setLayoutParams(normalParams);

        mToday1.setVisibility(View.VISIBLE);
        mTomorrow1.setVisibility(View.VISIBLE);
        mWeek1.setVisibility(View.VISIBLE);
        mMonth1.setVisibility(View.VISIBLE);
        mYear1.setVisibility(View.VISIBLE);

        mToday2.setVisibility(View.GONE);
        mTomorrow2.setVisibility(View.GONE);
        mWeek2.setVisibility(View.GONE);
        mMonth2.setVisibility(View.GONE);
        mYear2.setVisibility(View.GONE);

        if (selectedIndex == 0) {
            mToday.setLayoutParams(selectLayout);
            mToday1.setVisibility(View.GONE);
            mToday2.setVisibility(View.VISIBLE);
        } else if (selectedIndex == 1) {
            mTomorrow.setLayoutParams(selectLayout);
            mTomorrow1.setVisibility(View.GONE);
            mTomorrow2.setVisibility(View.VISIBLE);
        } else if (selectedIndex == 2) {
            mWeek.setLayoutParams(selectLayout);
            mWeek1.setVisibility(View.GONE);
            mWeek2.setVisibility(View.VISIBLE);
        } else if (selectedIndex == 3) {
            mMonth.setLayoutParams(selectLayout);
            mMonth1.setVisibility(View.GONE);
            mMonth2.setVisibility(View.VISIBLE);
        } else if (selectedIndex == 4) {
            mYear.setLayoutParams(selectLayout);
            mYear1.setVisibility(View.GONE);
            mYear2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for the action that fetchData broadcasts after a successful load. onDestroy
     * unregisters the same receiver instance.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rallevel.calendar.xingzuo.data.update");
        AppUtils.registerAppReceiver(this, receiver, intentFilter);
    }

    /**
     * Starts an AstroDateLoadTask for a sign key and the current page, and every path turns the
     * refresh spinner off. On success the update broadcast returns control through
     * DateChangeReceiver to loadZodiac, which reads the data through ConstellationLoader. When the
     * task reports false or an error, nothing is reloaded.
     */
    private void fetchData(final Context context, String type, boolean cancelable) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.please_check_network_status),
                    Toast.LENGTH_LONG).show();
            if (mRefresher != null) {
                mRefresher.setRefreshing(false);
            }
            return;
        }
        AstroDateLoadTask task = new AstroDateLoadTask(context, cancelable, new AstroDateLoadTask.Callback() {
            @Override
            public void onError() {
                if (mRefresher != null) {
                    mRefresher.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Boolean success) {
                if (mRefresher != null) {
                    mRefresher.setRefreshing(false);
                }
                if (success) {
                    context.sendBroadcast(new Intent("com.rallevel.calendar.xingzuo.data.update"));
                }
            }
        });
        // page's value is taken when the task starts, so a later change to page does not affect
        // this fetch.
        task.execute(type, page, "");
    }

    /**
     * Builds a new dialog on every call, with a two-column grid of the twelve signs. It is kept in
     * mDialog so that a cell tap can close it, and touching outside also closes it.
     */
    private void showChooser(Context context) {
        mDialog = new CustomDialog(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.xing_zuo_dialog_layout, null);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        ZodiacAdapter adapter = new ZodiacAdapter(context);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        mDialog.show();
    }

    private void loadZodiac() {
        prefs = new XingZuoPreferences(this);
        // position indexes every sign array, so it must lie in 0 to 11.
        position = prefs.getPosition();
        ZodiacData data = ConstellationLoader.load(this,
                zodiacKeys[position], page);
        mNavName.setText(zodiacNames[position]);
        mDate.setText(dateRanges[position]);
        if (settings.getThemeType() == 1) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setBackgroundResource(zodiacIconRes[position]);
        }

        // On a miss, loadZodiac fetches and returns early, leaving the previous content on screen;
        // the fetch's broadcast calls this method again. The fetch is cancelable here, unlike the
        // page fetch from onRefresh.
        if (data == null) {
            fetchData(this, zodiacKeys[position], true);
            return;
        } else {
            // This action differs from the one DateChangeReceiver listens for, so sending it does
            // not re-enter this method.
            sendBroadcast(new Intent("com.rallevel.calendar.xingzuo.update"));
        }

        ZodiacData.ZodiacDetail detail = null;
        // Any selectedIndex other than 0 to 3 falls through to the year reading.
        if (selectedIndex == 0) {
            detail = data.getToday();
        } else if (selectedIndex == 1) {
            detail = data.getTomorrow();
        } else if (selectedIndex == 2) {
            detail = data.getWeek();
        } else if (selectedIndex == 3) {
            detail = data.getMonth();
        } else {
            detail = data.getYear();
        }
        // A missing detail for the chosen period stops here, so stars, texts and news keep their
        // previous values.
        if (detail == null) {
            return;
        }

        // An empty string keeps the previous count. A non-numeric string makes parseInt throw
        // NumberFormatException.
        if (!StringUtils.isEmpty(detail.getAllStar()))
            all_star = Integer.parseInt(detail.getAllStar());
        if (!StringUtils.isEmpty(detail.getLoveStar()))
            love_star = Integer.parseInt(detail.getLoveStar());
        if (!StringUtils.isEmpty(detail.getWorkStar()))
            career_star = Integer.parseInt(detail.getWorkStar());
        if (!StringUtils.isEmpty(detail.getMoneyStar()))
            wealth_star = Integer.parseInt(detail.getMoneyStar());
        if (!StringUtils.isEmpty(detail.getHealthStar()))
            health_star = Integer.parseInt(detail.getHealthStar());

        // Lights the first N slots of each row. all_star 3 lights img1 to img3 and leaves img4 and
        // img5 plain; a count of 5 or more lights all five, and 0 or less lights none.
        for (int i = 0; i < 5; i++) {
            if (i < all_star) {
                mAllLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.xingzuo_star_sel);
            } else {
                mAllLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.xingzuo_star);
            }
            if (i < love_star) {
                mLoveLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.aiqing_icon_sel);
            } else {
                mLoveLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.aiqing_icon);
            }
            if (i < career_star) {
                mCareerLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.shiye_icon_sel);
            } else {
                mCareerLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.shiye_icon);
            }
            if (i < wealth_star) {
                mWealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.caifu_icon_sel);
            } else {
                mWealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.caifu_icon);
            }
            if (i < health_star) {
                mHealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.jiankang_star_sel);
            } else {
                mHealthLayout.findViewById(resIds[i]).setBackgroundResource(R.drawable.jiankang_star);
            }
        }

        // The raw all-star string goes only on the selected tab, and the other tabs keep whatever
        // they last showed.
        if (selectedIndex == 0) {
            mNum.setText(detail.getAllStar());
        } else if (selectedIndex == 1) {
            mTomNum.setText(detail.getAllStar());
        } else if (selectedIndex == 2) {
            mWeekNum.setText(detail.getAllStar());
        } else if (selectedIndex == 3) {
            mMonthNum.setText(detail.getAllStar());
        } else {
            mYearNum.setText(detail.getAllStar());
        }

        // Each missing value shows a "- -" placeholder instead of blank text.
        if (!StringUtils.isEmpty(detail.getLuckyColor())) {
            mluckColor.setText(detail.getLuckyColor());
        } else {
            mluckColor.setText("- -");
        }
        if (!StringUtils.isEmpty(detail.getLuckyNumber())) {
            mLuckNum.setText(detail.getLuckyNumber());
        } else {
            mLuckNum.setText("- -");
        }
        if (!StringUtils.isEmpty(detail.getMatchSign())) {
            mMatchStar.setText(detail.getMatchSign());
        } else {
            mMatchStar.setText("- -");
        }

        // The whole bottom row hides only when all three values are empty. If one is present, the
        // other two show placeholders.
        if (StringUtils.isEmpty(detail.getLuckyColor()) && StringUtils.isEmpty(detail.getLuckyNumber()) && StringUtils.isEmpty(detail.getMatchSign())) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        mAllText.setText(detail.getAllText());
        mLoveText.setText(detail.getLoveText());
        mCareerText.setText(detail.getWorkText());
        mWealthText.setText(detail.getMoneyText());
        mHealthText.setText(detail.getHealthText());

        // Without news, the list section hides and the refresher is disabled, so pull-up paging
        // cannot start.
        if (data.getNewsItems() == null || data.getNewsItems().size() == 0) {
            newsLayout.setVisibility(View.GONE);
            mRefresher.setEnabled(false);
        } else {
            newsLayout.setVisibility(View.VISIBLE);
            mRefresher.setEnabled(true);
            // News items are appended, not replaced. This is what lets pull-to-refresh add the
            // next page below the current one. Callers that change the sign clear zodiacItems and
            // reset page to 1 first, or the old sign's news would stay in the list. A page already
            // listed (a period tab or a repeated update reloads it) is not added again.
            List<NewsItem> news = data.getNewsItems();
            // Suppose the list ends with article A from page 1. A tab switch reloads page 1, whose
            // last item is also A, so nothing is added; page 2 ending in B is appended. news is
            // non-empty on this branch, so its last index is valid.
            if (zodiacItems.isEmpty() || !TextUtils.equals(zodiacItems.get(zodiacItems.size() - 1).getArticleId(),
                    news.get(news.size() - 1).getArticleId())) {
                zodiacItems.addAll(news);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the stored news id before closing, the same as the title back
        // button. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XingZuoPreferences prefs = new XingZuoPreferences(this);
            prefs.setNewsId("");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close passes through here, including both back paths.
        titleBar.getBackground().setAlpha(255);
        titleBar.setVisibility(View.GONE);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Twelve sign names. This array, dateRanges, zodiacKeys, zodiacIconRes, zodiacBgRes and
     * zodiacBgNames are parallel, so one position index picks the same sign in each.
     */
    public static final String[] zodiacNames = new String[]{
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"
    };
    /**
     * Month.day ranges, one per sign index. Index 9 spans the year end, from 12.22 to 1.19.
     */
    public static final String[] dateRanges = new String[]{
            "3.21-4.19", "4.20-5.20", "5.21-6.21", "6.22-7.22", "7.23-8.22",
            "8.23-9.22", "9.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-1.19", "1.20-2.18", "2.19-3.20"
    };
    /**
     * Keys passed to ConstellationLoader.load and to the fetch task.
     */
    public static final String[] zodiacKeys = new String[]{
            "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
            "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"
    };
    /**
     * Header icons, shown unless the theme type is 1.
     */
    public static final int[] zodiacIconRes = new int[]{
            R.drawable.aries_icon, R.drawable.taurus_icon, R.drawable.gemini_icon, R.drawable.cancer_icon,
            R.drawable.leo_icon, R.drawable.virgo_icon, R.drawable.libra_icon, R.drawable.scorpio_icon,
            R.drawable.sagittarius_icon, R.drawable.capricorn_icon, R.drawable.aquarius_icon, R.drawable.pisces_icon
    };
    public static final int[] starIconRes = new int[]{
            R.drawable.star_aquarius, R.drawable.star_taurus, R.drawable.star_gemini, R.drawable.star_cancer,
            R.drawable.star_leo, R.drawable.star_virgo, R.drawable.star_libra, R.drawable.star_scorpio,
            R.drawable.star_sagittarius, R.drawable.star_capricorn, R.drawable.star_aquarius, R.drawable.star_pisces
    };

    /**
     * Created with the activity, so registerDataReceiver and onDestroy use the same instance.
     */
    DateChangeReceiver receiver = new DateChangeReceiver();

    RecyclerView recyclerView;
    /**
     * Sign index last read from preferences by loadZodiac. onRefresh uses it to pick the key for
     * the next page.
     */
    int position = 0;
    SwipeRefreshLayout mRefresher;
    /**
     * Each drawable is passed, together with the same-index name in zodiacBgNames, to
     * SkinManager.getSkinDrawable for the chooser cells.
     */
    int[] zodiacBgRes = {
            R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi, R.drawable.xz_juxie,
            R.drawable.xz_shizi, R.drawable.xz_chunv, R.drawable.xz_tiancheng, R.drawable.xz_tianxie,
            R.drawable.xz_sheshou, R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu
    };
    String[] zodiacBgNames = {
            "xz_baiyang", "xz_jinniu", "xz_shuangzi", "xz_juxie",
            "xz_shizi", "xz_chunv", "xz_tiancheng", "xz_tianxie",
            "xz_sheshou", "xz_mojie", "xz_shuiping", "xz_shuangyu"
    };
}
