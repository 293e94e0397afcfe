/*
 * Shows a two-page screen for picking alarm rings: a ViewPager holds RingSelectFragment and
 * RingtoneSelectFragment, and a MagicIndicator tab strip is bound to it. onCreate colours the
 * status bar by theme, binds views, builds the pager and tabs, and then registers
 * RingSettingReceiver for three actions. The receiver passes each action to the fragment at a
 * fixed index, calling refreshSelection or reload, but only if that fragment is attached. On API
 * 23+ with storage read permission missing, it shows an in-page prompt or a toast and asks for the
 * permission. A grant under request code 123 sends the reload action; a lasting refusal turns the
 * prompt off in preferences.
 */
package com.rallevel.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevel.calendar.fragment.RingSelectFragment;
import com.rallevel.calendar.fragment.RingtoneSelectFragment;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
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

public class SetupAlarmRingsActivity extends BaseSkinActivity {
    ViewPager viewPager;
    MagicIndicator magicIndicator;
    List<String> titles = new ArrayList<>();
    List<Fragment> fragments;
    /**
     * Filled by ButterKnife.bind through SetupAlarmRingsActivity_ViewBinding, so it is null until
     * onCreate reaches that call.
     */
    @BindView(R.id.permission_dialog) LinearLayout permissionDialog;
    CalendarPreferences settings;
    /**
     * Page shown when the screen opens; 0 selects the first entry in fragments and titles.
     */
    int currentIndex = 0; //当前页面选择的item
    
    // 接收铃声设置的广播
    RingSettingReceiver ringReceiver = new RingSettingReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_alarm_ring_layout);
        
        // Must exist before setupViewPager, which reads isPermissionShow from it.
        settings = new CalendarPreferences(this);
        int themeIntType = settings.getThemeType();
        // The colour is the same in both branches; only the last argument differs, true for theme
        // type 0 and false for every other type.
        if (themeIntType == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        // Has to run before setupViewPager, which may make permissionDialog visible.
        ButterKnife.bind(this);

        initBackButton();
        // Sets viewPager and magicIndicator, which setupViewPager and initMagicIndicator both use,
        // so the order of these calls matters.
        bindViews();
        setupViewPager();
        viewPager.setCurrentItem(currentIndex);
        // Registered only after setupViewPager has filled fragments, because the receiver reads
        // that list by index.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rallevel.calendar.local.ring.setting");
        intentFilter.addAction("com.rallevel.calendar.system.ring.setting");
        intentFilter.addAction("com.rallevel.calendar.get.system.ring");
        AppUtils.registerAppReceiver(this, ringReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringReceiver != null) {
            unregisterReceiver(ringReceiver);
        }
    }

    /**
     * titles and fragments are parallel lists. The tab at index i is labelled titles.get(i) and
     * pages to fragments.get(i), and the tab count comes from titles.
     */
    private void setupViewPager() {
        // Clearing first keeps a repeated call from adding a second pair of tabs.
        titles.clear();
        titles.add("系统铃声");
        titles.add("本地铃声");

        fragments = new ArrayList<>();
        fragments.add(new RingSelectFragment());
        fragments.add(new RingtoneSelectFragment());
        // The receiver relies on this order: index 0 is cast to RingSelectFragment and index 1 to
        // RingtoneSelectFragment.
        viewPager.setAdapter(new PagerFragmentAdapter(getSupportFragmentManager(), fragments));
        initMagicIndicator();
        //Android6.0需要校验权限是否打开
        if (Build.VERSION.SDK_INT >= 23) {
            //有没有存储的权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // isPermissionShow becomes false after a lasting refusal in
                // onRequestPermissionsResult, so later visits show only the toast.
                if (settings != null && settings.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "请打手动开存储权限", Toast.LENGTH_LONG).show();
                }

                // The permission outcome comes back to onRequestPermissionsResult, which acts only
                // on request code 123.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RingtoneSelectFragment.requestStoragePermissions(SetupAlarmRingsActivity.this);
                    }
                }).start();
            }
        }
    }

    private void initMagicIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setSkimOver(true);
        commonNavigator.setRightPadding(10);
        commonNavigator.setLeftPadding(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With the two titles added above, this returns 2, giving two tabs.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The sizes are given in dp and converted to pixels, so the line is 2dp high, 30dp
                // wide and 2dp-rounded on any screen.
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // Uses the same skin colour as the selected tab text, so the line and the active
                // label match.
                indicator.setColors(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(SetupAlarmRingsActivity.this);
                simplePagerTitleView.setContentView(R.layout.simple_pager_title_layout);
                final TextView titleText = simplePagerTitleView.findViewById(R.id.title);
                // index runs from 0 to getCount() - 1, so it always falls inside titles.
                titleText.setText(titles.get(index).toString());
                simplePagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The skin colour is looked up again on each selection change rather than
                        // cached.
                        titleText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(SkinManager.getInstance().getSkinColor("title_unsel_text_color", R.color.title_unsel_text_color));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing false jumps straight to the page without the sliding animation.
                        viewPager.setCurrentItem(index ,false);
                    }
                });

                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scrolling and page changes to the indicator, which drives the onSelected and
        // onDeselected callbacks above.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initBackButton() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so this exit uses the out_anim and enter_anim
                // transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    private void bindViews() {
        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator_title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here apart from the super call.
        if (requestCode == 123) {
            // An empty grantResults array skips the broadcast but still falls through to hide the
            // prompt.
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The action was registered in onCreate, so RingSettingReceiver receives it
                    // and reloads the page at index 1.
                    Intent intent = new Intent("com.rallevel.calendar.get.system.ring");
                    sendBroadcast(intent);
                }
            }

            // 隐藏权限提示
            permissionDialog.setVisibility(View.GONE);
            // No rationale after a refusal means the user chose "don't ask again". The in-page
            // prompt is then turned off for later visits.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 点击不在显示，或者点击拒绝
                settings.setPermissionShow(false);
            }
        }
    }

    /**
     * Maps each registered action to a page in fragments. A page that is not attached to the
     * activity yet is skipped, and nothing is queued for it.
     */
    class RingSettingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The null check on action applies only to this first comparison.
            if (action != null && action.equals("com.rallevel.calendar.local.ring.setting")) {
                // 本地铃声
                RingSelectFragment ringfrag = (RingSelectFragment) fragments.get(0);
                // isAdded keeps refreshSelection from running on a fragment that is not yet
                // attached.
                if (ringfrag != null && ringfrag.isAdded()) {
                    ringfrag.refreshSelection(SetupAlarmRingsActivity.this);
                }
            } else if (action.equals("com.rallevel.calendar.system.ring.setting")) {
                // 系统铃声
                RingtoneSelectFragment ringfrag = (RingtoneSelectFragment) fragments.get(1);
                if (ringfrag != null && ringfrag.isAdded()) {
                    ringfrag.refreshSelection(SetupAlarmRingsActivity.this);
                }
            } else if (action.equals("com.rallevel.calendar.get.system.ring")) {
                // 	重新加载
                RingtoneSelectFragment ringfrag = (RingtoneSelectFragment) fragments.get(1);
                if (ringfrag != null && ringfrag.isAdded()) {
                    // Reached after a storage grant, so the page can list what it could not read
                    // before.
                    ringfrag.reload();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
