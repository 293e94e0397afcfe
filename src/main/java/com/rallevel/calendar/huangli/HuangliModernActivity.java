/*
 * Shows a detailed almanac page for one day. The AlmanacRecord passed in the launching intent is
 * turned by loadSections into seven YiJiDetail sections. They are shown in a RecyclerView through
 * DetailAdapter, next to a column of seven tab labels on the right. onCreate must bind views and
 * load the sections before initViews, because initViews builds the adapter over the sections list.
 * Tapping a tab calls scrollToItem, which may leave a pending position for the scroll listener to
 * finish once the list stops. Scrolling updates the highlighted tab from the first visible
 * position and shows the right-hand menu, which a delayed task on the shared handler hides 1.5
 * seconds after the list settles.
 */
package com.rallevel.calendar.huangli;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.huangli.adapter.DetailAdapter;
import com.rallevel.calendar.huangli.data.AlmanacRecord;
import com.rallevel.calendar.huangli.data.HuangliQuery;
import com.rallevel.calendar.huangli.data.YiJiDetail;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HuangliModernActivity extends BaseSkinActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Read from the "structure" extra in onCreate; when it is null, loadSections leaves sections
     * empty.
     */
    AlmanacRecord huangliInfo;
    @BindView(R.id.right_menu_layout)
    LinearLayout rightMenuLayout;
    @BindView(R.id.back_bt)
    ImageView backBt;
    /**
     * Filled by initViews in the same order in which loadSections adds sections, so index i labels
     * section i; highlightTab dereferences all seven slots.
     */
    TextView[] tabViews = {null, null, null, null, null, null, null};
    /**
     * Index of the highlighted tab, set by tab clicks and overwritten by onScrolled with the first
     * visible adapter position.
     */
    int selectedTab = 0;
    /**
     * Set on every onScrolled call and cleared when the list goes idle; the delayed hide task
     * checks it so the menu stays up if the list moved again.
     */
    boolean scrolling = false;
    DetailAdapter adapter;
    Calendar calendar = Calendar.getInstance();

    /**
     * Built on the thread that constructs the activity, so posted tasks run on that thread's
     * looper; it carries the delayed menu-hide tasks that removeCallbacksAndMessages(null)
     * cancels.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            return true;
        }
    });

    List<YiJiDetail> sections = new ArrayList<>();

    /**
     * Set when a target lies below the visible range: the first smooth scroll only brings it into
     * view, and the scroll listener calls scrollToItem again with pendingPosition once the list is
     * idle, so the item ends at the top.
     */
    private boolean scrollPending = false;
    private int pendingPosition;


    /**
     * Moves the item at position toward the top of the list, choosing between three cases by the
     * current visible range; it does nothing unless the layout manager is a LinearLayoutManager.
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
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisibleItemPosition) {
                // 位置在可见范围内，计算偏移量并平滑滚动
                int offset = position - firstVisibleItemPosition;
                // Children are laid out in adapter order starting from the first visible one, so
                // child index offset is the target. Example: first visible 2, last 5, target 4
                // gives offset 2; if that child's top is 300 px, the list scrolls 300 px and the
                // item lands at the top edge.
                if (offset >= 0 && offset < recyclerView.getChildCount()) {
                    recyclerView.smoothScrollBy(0, recyclerView.getChildAt(offset).getTop());
                }
            } else {
                // 位置在可见范围之后，滚动到目标项
                recyclerView.smoothScrollToPosition(position);
                // 保存位置，等过度完成后，再平滑滚动到指定的位置。
                pendingPosition = position;
                scrollPending = true;
            }
        }
    }


    /**
     * Clears and rebuilds sections from huangliInfo in a fixed order: 宜忌, 彭祖百忌, 冲煞, 今日胎神, 五行,
     * 建除十二神, 二十八星宿. That order matches tabViews indices 0 to 6. Most item descriptions come from
     * HuangliQuery.queryBaihua, keyed by a value taken from the record.
     */
    private void loadSections() {
        sections.clear();
        HuangliQuery huangliQuery = new HuangliQuery();

        // 宜忌部分
        if (huangliInfo != null) {
            YiJiDetail yiJi = new YiJiDetail();
            yiJi.setTitle("宜忌");
            yiJi.setContent("");
            List<YiJiDetail.DetailItem> details1 = new ArrayList<>();
            // Each space-separated token of this value becomes one item marked yi. When the value
            // is empty, a single placeholder item named 暂无 with no description is added instead,
            // so the section always has at least one yi item.
            String yi = huangliInfo.getLunarDate();
            if (!StringUtils.isEmpty(yi)) {
                String[] sps = yi.split(" ");
                if (sps != null && sps.length > 0) {
                    for (int i = 0; i < sps.length; i++) {
                        YiJiDetail.DetailItem detailItem = new YiJiDetail.DetailItem();
                        detailItem.setName(sps[i]);
                        detailItem.setYi(true);
                        detailItem.setJi(false);
                        detailItem.setDescription(huangliQuery.queryBaihua(sps[i], this));
                        details1.add(detailItem);
                    }
                }
            } else {
                YiJiDetail.DetailItem detailItem = new YiJiDetail.DetailItem();
                detailItem.setName("暂无");
                detailItem.setYi(true);
                detailItem.setJi(false);
                detailItem.setDescription("");
                details1.add(detailItem);
            }

            // Same scheme for the ji items, which are appended after the yi items in the same
            // list.
            String ji = huangliInfo.getSolarTerm();
            if (!StringUtils.isEmpty(ji)) {
                String[] sps = ji.split(" ");
                if (sps != null && sps.length > 0) {
                    for (int i = 0; i < sps.length; i++) {
                        YiJiDetail.DetailItem detailItem = new YiJiDetail.DetailItem();
                        detailItem.setName(sps[i]);
                        detailItem.setYi(false);
                        detailItem.setJi(true);
                        detailItem.setDescription(huangliQuery.queryBaihua(sps[i], this));
                        details1.add(detailItem);
                    }
                }
            } else {
                YiJiDetail.DetailItem detailItem = new YiJiDetail.DetailItem();
                detailItem.setName("暂无");
                detailItem.setYi(false);
                detailItem.setJi(true);
                detailItem.setDescription("");
                details1.add(detailItem);
            }
            yiJi.setItems(details1);
            sections.add(yiJi);


            // 彭祖百忌
            YiJiDetail pzbj = new YiJiDetail();
            pzbj.setTitle("彭祖百忌");
            pzbj.setContent("指天干地支记日中的某日或者当日里的某时不要做某事否则会发生某事。");
            String pzbjStr = huangliInfo.getWeekDay();
            // Unlike the yi/ji section there is no placeholder here: an empty value leaves the
            // section without items, but the section is still added so tab index 1 stays aligned.
            if (!StringUtils.isEmpty(pzbjStr)) {
                String[] sps = pzbjStr.split(" ");
                if (sps != null && sps.length > 0) {
                    List<YiJiDetail.DetailItem> details2 = new ArrayList<>();
                    for (int i = 0; i < sps.length; i++) {
                        YiJiDetail.DetailItem detailItem = new YiJiDetail.DetailItem();
                        detailItem.setName(sps[i]);
                        detailItem.setDescription(huangliQuery.queryBaihua(sps[i], this));
                        details2.add(detailItem);
                    }
                    pzbj.setItems(details2);
                }
            }
            sections.add(pzbj);


            // 冲煞
            YiJiDetail chongsha = new YiJiDetail();
            chongsha.setTitle("冲煞");
            chongsha.setContent("");
            List<YiJiDetail.DetailItem> details3 = new ArrayList<>();
            YiJiDetail.DetailItem detailItem3 = new YiJiDetail.DetailItem();
            // After runs of three spaces are removed, the second character is used as the sign and
            // the fourth as the direction, so the value must be non-null and at least four
            // characters long. Example: "ABCDE" gives cs1 "B" and cc "D".
            String cs = huangliInfo.getMonthGanZhi();
            cs = cs.replace("   ", "");
            detailItem3.setName(cs);
            String cs1 = cs.substring(1, 2);
            String cc = cs.substring(3, 4);
            detailItem3.setDescription("本日对属" + cs1 + "的人不太有利\n" + "本日煞神方位在" + cc + "方，向" + cc + "方行事要小心。");
            details3.add(detailItem3);
            chongsha.setItems(details3);
            sections.add(chongsha);

            // 今日胎神
            YiJiDetail tsthai = new YiJiDetail();
            tsthai.setTitle("今日胎神");
            tsthai.setContent("古老的传说中，一直有所谓的胎神存在，黄历上可见胎神的项目，胎神是保护胎儿的神明，与胎儿的成长安危息息相关，因此胎神每日的位置所在，就不可以随意敲打或移动物件，会让胎神不高兴，使得胎儿不利，甚至造成孕妇的流产。");
            List<YiJiDetail.DetailItem> details4 = new ArrayList<>();
            YiJiDetail.DetailItem detailItem4 = new YiJiDetail.DetailItem();
            // The same day value serves as both the item name and the lookup key.
            detailItem4.setName(huangliInfo.getDayGanZhi());
            detailItem4.setDescription(huangliQuery.queryBaihua(huangliInfo.getDayGanZhi(), this));
            details4.add(detailItem4);
            tsthai.setItems(details4);
            sections.add(tsthai);

            // 五行
            YiJiDetail wuxing = new YiJiDetail();
            wuxing.setTitle("五行");
            wuxing.setContent("今日的日柱干支。");
            List<YiJiDetail.DetailItem> details5 = new ArrayList<>();
            YiJiDetail.DetailItem detailItem5 = new YiJiDetail.DetailItem();
            detailItem5.setName(huangliInfo.getConstellation());
            detailItem5.setDescription(huangliQuery.queryBaihua(huangliInfo.getConstellation(), this));
            details5.add(detailItem5);
            wuxing.setItems(details5);
            sections.add(wuxing);

            // 建除十二神
            YiJiDetail jianchu = new YiJiDetail();
            jianchu.setTitle("建除十二神");
            jianchu.setContent("指建、除、满、平、定、执、破、危、成、收、开、闭。在农历中值星即以此十二字为序，周而复始。");
            List<YiJiDetail.DetailItem> details6 = new ArrayList<>();
            YiJiDetail.DetailItem detailItem6 = new YiJiDetail.DetailItem();
            // The lookup key is the first character plus 日; for example "X123" gives "X日". An
            // empty or null value is passed through unchanged as the key.
            String jcText = huangliInfo.getYearGanZhi();
            detailItem6.setName(jcText);
            String jqText = "";
            if (!StringUtils.isEmpty(jcText)) {
                jqText = jcText.substring(0, 1) + "日";
            } else {
                jqText = jcText;
            }
            detailItem6.setDescription(huangliQuery.queryBaihua(jqText, this));
            details6.add(detailItem6);
            jianchu.setItems(details6);
            sections.add(jianchu);

            //星宿
            YiJiDetail xingxiu = new YiJiDetail();
            xingxiu.setTitle("二十八星宿");
            xingxiu.setContent("二十八星宿又名二十八舍或二十八星，它把南中天的恒星分为二十八群，且其沿黄道或天球赤道（地球赤道延伸到天上）所分布的一圈星宿。它分为四组，又称为四象、四兽、四维、四方神，每组各有七个星宿，其起源至今尚不完全清楚。");
            List<YiJiDetail.DetailItem> details7 = new ArrayList<>();
            YiJiDetail.DetailItem detailItem7 = new YiJiDetail.DetailItem();
            String sx = huangliInfo.getZodiac();
            detailItem7.setName(sx);
            // When the value holds a bracketed part, the lookup key is only its inner text plus
            // 宿星, while the item name keeps the full value. Example "ab[CD]e": the substring is
            // "[CD", removing "[" leaves "CD", and the key is "CD宿星". The first ] must come after
            // the first [ or substring throws.
            if (!StringUtils.isEmpty(sx)) {
                if (sx.contains("[") && sx.contains("]")) {
                    String bracketText = sx.substring(sx.indexOf("["), sx.indexOf("]"));
                    sx = bracketText.replace("[", "") + "宿星";
                }
            }
            detailItem7.setDescription(huangliQuery.queryBaihua(sx, this));
            details7.add(detailItem7);
            xingxiu.setItems(details7);
            sections.add(xingxiu);
        }
    }

    /**
     * Wires the tabs, the list and the back button; the sections must already be loaded because
     * the adapter is built over that same list.
     */
    private void initViews() {
        tabViews[0] = findViewById(R.id.yiji_item);
        tabViews[1] = findViewById(R.id.pzbj_item);
        tabViews[2] = findViewById(R.id.chongsha_item);
        tabViews[3] = findViewById(R.id.taishen_item);
        tabViews[4] = findViewById(R.id.wuxing_item);
        tabViews[5] = findViewById(R.id.shiershen_item);
        tabViews[6] = findViewById(R.id.xingxiu_item);
        highlightTab(selectedTab);


        //七个页面的数据。
        adapter = new DetailAdapter(this, sections);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Handles three jobs: finishing a pending tab scroll, showing or hiding the right menu,
        // and keeping the tab highlight in step with the list.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // If the follow-up scroll moves the list, its non-idle state change cancels the
                // hide task posted just below.
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 移动到指定的想要的位置
                    scrollPending = false;
                    scrollToItem(recyclerView, pendingPosition);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 在这里处理滑动停止事件
                    scrolling = false;
                    // 延迟隐藏右侧菜单
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!scrolling) {
                                        if (rightMenuLayout != null) {
                                            if (rightMenuLayout.getVisibility() == View.VISIBLE) {
                                                rightMenuLayout.setVisibility(View.GONE);
                                                Animation in = AnimationUtils.loadAnimation(HuangliModernActivity.this, R.anim.out_from_right);
                                                rightMenuLayout.clearAnimation();
                                                rightMenuLayout.startAnimation(in);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }, 1500);

                } else {
                    // 在这里处理非空闲状态事件（如正在滑动）
                    handler.removeCallbacksAndMessages(null);
                    // 显示右侧菜单
                    if (rightMenuLayout != null) {
                        // The menu is shown only when it is GONE, so the slide-in animation is not
                        // restarted on every state change during one scroll.
                        if (rightMenuLayout.getVisibility() == View.GONE) {
                            rightMenuLayout.setVisibility(View.VISIBLE);
                            Animation in = AnimationUtils.loadAnimation(HuangliModernActivity.this, R.anim.in_from_right);
                            rightMenuLayout.clearAnimation();
                            rightMenuLayout.startAnimation(in);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolling = true;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The first visible adapter position is used directly as the tab index. When
                // nothing is laid out it is -1 (RecyclerView.NO_POSITION), and highlightTab then
                // marks no tab.
                selectedTab = layoutManager.findFirstVisibleItemPosition();
                highlightTab(selectedTab);
            }
        });


        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The selected tab gets the skin's title text color and the selected background; all others
     * get white text and the normal background. An index outside 0 to 6, such as -1, leaves every
     * tab unselected.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            if (index == i) {
                tabViews[i].setTextColor(SkinManager.getInstance().getSkinColor("title_text_color", R.color.title_text_color));
                tabViews[i].setBackground(SkinManager.getInstance().getSkinDrawable("huangli_right_item_bg_selected", R.drawable.huangli_right_item_bg_selected));
            } else {
                tabViews[i].setTextColor(Color.WHITE);
                tabViews[i].setBackground(SkinManager.getInstance().getSkinDrawable("huangli_right_item_bg", R.drawable.huangli_right_item_bg));
            }
        }
    }

    /**
     * Maps each tab id to its section index in the order used by tabViews and loadSections;
     * onScrolled updates the highlight as the list moves.
     */
    @OnClick({R.id.yiji_item, R.id.chongsha_item, R.id.wuxing_item, R.id.xingxiu_item, R.id.taishen_item, R.id.pzbj_item, R.id.shiershen_item})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chongsha_item:
                selectedTab = 2;
                scrollToItem(mRecyclerView, 2);
                break;
            case R.id.pzbj_item:
                selectedTab = 1;
                scrollToItem(mRecyclerView, 1);
                break;
            case R.id.shiershen_item:
                selectedTab = 5;
                scrollToItem(mRecyclerView, 5);
                break;
            case R.id.taishen_item:
                selectedTab = 3;
                scrollToItem(mRecyclerView, 3);
                break;
            case R.id.wuxing_item:
                selectedTab = 4;
                scrollToItem(mRecyclerView, 4);
                break;
            case R.id.xingxiu_item:
                selectedTab = 6;
                scrollToItem(mRecyclerView, 6);
                break;
            case R.id.yiji_item:
                selectedTab = 0;
                scrollToItem(mRecyclerView, 0);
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
        // Both branches use the skin's title background color; only theme type 0 passes true as
        // the icon flag.
        if (theme == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        // The layout must be set before ButterKnife.bind, which looks up the annotated views and
        // click targets in it.
        setContentView(R.layout.huangli_bh_detail_layout);
        ButterKnife.bind(this);
        // The intent must carry extras, because a null bundle fails on the next line. The record
        // comes from "structure" and the time in milliseconds from "calendar".
        Bundle bundle = getIntent().getExtras();
        huangliInfo = (AlmanacRecord) bundle.getSerializable("structure");
        calendar.setTimeInMillis(bundle.getLong("calendar"));
        // loadSections runs before initViews so the adapter starts with the filled list.
        loadSections();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending menu-hide task so it does not run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
