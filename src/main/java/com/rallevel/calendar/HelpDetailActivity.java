/*
 * Shows step-by-step help for one settings route, chosen by the "type" string extra and titled by
 * the "title" extra. onCreate colours the status bar, then calls setupToolbar, fillItems and
 * setupRecyclerViews in that order. fillItems turns parallel static text and icon arrays into two
 * lists of HelpStep. setupRecyclerViews hands those lists to two HelpDetailAdapter instances and
 * ends by calling updateDescriptions to show or hide the two section headers. The lists and views
 * are fields shared across these methods, so the call order matters: each step reads fields the
 * previous one set.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.adapter.HelpDetailAdapter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailActivity extends BaseSkinActivity {
    /**
     * Step texts for the first branch of fillItems, paired by index with the icon array declared
     * next. fillItems loops over the text length and reads the icon at the same index, so each
     * icon array must have at least as many entries as its text array.
     */
    private static String [] vivoStepTexts = {
        "设置-更多设置-权限管理-应用列表\n\n1.首先打开手机的设置，找到\"更多设置\"",
            "2.点击\"更多设置\"进入后点击\"权限管理\"",
            "3.应用列表中找到日历，找到自启动选项，并选择开启。"
    };

    private static int [] vivoStepIcons = {
            R.drawable.vivo_setting,
            R.drawable.vivo_quanxian,
            R.drawable.vivo_ziqidong
    };

    /**
     * Second-section texts for the first branch; fillItems puts them in whitelistItems rather than
     * items. Two entries, matched by the two icons below (the trailing comma there adds no
     * element).
     */
    private static String [] vivoLockTexts = {
            "1.手机桌面单击左菜单键，弹出卡片式后台",
            "2.下滑 \"日历 \"应用视图，即可锁定后台程序，操作成功后视图右上角会出现锁的图案。"

    };

    private static int [] vivoLockIcons = {
            R.drawable.vivo_background,
            R.drawable.vivo_background_lock,

    };

    private static String [] oppoTexts = {
            "手机管家-权限隐私-自启动管理-找到\"日历\"选择开启\n\n1.启动手机管家，点击权限隐私",
            "2.点击自启动管理，进入后台列表中找到\"日历\"，选择开启"
    };

    private static int [] oppoIcons = {
            R.drawable.oppo_quanxian,
            R.drawable.oppo_ziqidong
    };

    private static String [] xiaomiTexts = {
            "安全中心-授权管理-自启动管理-找到\"日历\"选择开启\n\n1.启动手机自带的安全中心，点击权限隐私",
            "2.进入后选择\"自启动管理\"",
            "3.列表中，找到\"日历\"，选择开启"
    };
    private static int [] xiaomiIcons = {
            R.drawable.xiaomi_quanxian,
            R.drawable.xiaomi_ziqidong,
            R.drawable.xiaomi_list
    };
    private static String [] huaweiTexts = {
            "手机管家-自启动管理-列表中找到\"日历\"选择开启\n\n1.启动手机管家，点击自启管理",
            "2.进入后列表中找到\"日历\"，选择开启"
    };

    private static int [] huaweiIcons = {
            R.drawable.huawei_ziqi,
            R.drawable.huawei_list
    };

    /**
     * Second-section texts for the fourth branch of fillItems, four entries feeding whitelistItems
     * alongside the four icons that follow.
     */
    private static String [] huaweiWhitelistTexts = {
            "手机管家-清理加速-右上角设置-内存加速白名单，找到\"日历\"选择开启\n\n1.启动手机管家，点击清理加速",
            "2.点击右上角的设置按钮，进入设置页面",
            "3.找到内存加速白名单，点击内存加速白名单",
            "4.进入后在列表中找到\"日历\"，选择开启"
    };

    private static int [] huaweiWhitelistIcons = {
            R.drawable.huawei_qinli,
            R.drawable.huawei_setting,
            R.drawable.huawei_baimingdan,
            R.drawable.huawei_bg_list
    };

    private static String [] t360Texts = {
            "1.启动360手机卫士，找到\"清理加速\"点击进入",
            "2.扫描完后，点击右上角设置按钮",
            "3.在清理加速设置页面，点击内存加速忽略名单",
            "4.点击添加内存忽略名单，添加日历即可"
    };

    private static int [] t360Icons = {
            R.drawable.qingli_360,
            R.drawable.setting_360,
            R.drawable.baimingdan_360,
            R.drawable.neicun_360
    };

    private static String [] baiduTexts = {
            "1.启动百度手机卫士，点击手机加速",
            "2.点击右上角的设置选项",
            "3.选择白名单选项",
            "4.进入白名单后，将日历加入白名单"
    };


    private static int [] baiduIcons = {
            R.drawable.baidu_jiasu,
            R.drawable.baidu_menu,
            R.drawable.baidu_baimingdan,
            R.drawable.baidu_move
    };

    private static String [] lbeTexts = {
            "1.启动LBE安全大师，在首页找到手机加速",
            "2.点击进入手机加速，选择智能加速",
            "3.进入智能加速页面，选择白名单任务",
            "4.将日历添加进白名单"
    };

    private static int [] lbeIcons = {
            R.drawable.lbe_jiasu,
            R.drawable.lbe_zineng,
            R.drawable.lbe_baimingdan,
            R.drawable.lbe_mingdan
    };

    private static String [] liebaoTexts = {
            "1.启动猎豹清理大师，点击手机加速",
            "2.进入手机加速页面，点击设置按钮，选择进程白名单",
            "3.白名单页面，点击右上角+，将日历加入进程白名单"
    };

    private static int [] liebaoIcons = {
            R.drawable.liebao_jiasu,
            R.drawable.liebao_baimingdan,
            R.drawable.liebao_mingdan
    };

    /**
     * Used by the final else of fillItems, so any type matching no earlier branch ends up with
     * these four steps.
     */
    private static String [] tencentTexts = {
            "1.启动腾讯手机管家，点击右上角头像",
            "2.进入页面后，点击右上角设置按钮",
            "3.进入设置页面，选择清理加速保护名单",
            "4.选择加速保护名单，将日历添加进保护名单即可"
    };

    private static int [] tencentIcons = {
            R.drawable.tx_denglu,
            R.drawable.tx_setting,
            R.drawable.tx_qingli,
            R.drawable.tx_jiasu
    };

    /**
     * items feeds the first recycler view, whitelistItems the second; fillItems rebuilds both
     * lists, and setupRecyclerViews and updateDescriptions read them.
     */
    RecyclerView recyclerView, secondRecyclerView;
    TextView headerText, secondHeaderText;
    LinearLayoutManager layoutManager;
    List<HelpStep>items, whitelistItems;
    /**
     * type selects the arrays in fillItems and the header logic in updateDescriptions; it must be
     * non-null, because equals is called on it directly.
     */
    String type;
    String title;

    /**
     * Holder for one step row: an icon resource id and its text. As a non-static inner class, each
     * instance keeps a reference to the enclosing activity. Until the setters run, iconRes is 0
     * and text is null.
     */
    public class HelpStep {
        int iconRes;
        String text;

        public int getIconRes() {
            return iconRes;
        }

        public String getText() {
            return text;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Needs headerText and secondHeaderText already looked up. For the four types in the first
     * test, the first header gets its text, and the second header shows only when whitelistItems
     * has entries; fillItems fills that list in the first and fourth branches only. Example: the
     * first branch yields 2 whitelist steps, so both headers show; the second branch yields none,
     * so the second header is GONE. Every other type hides both headers.
     */
    private void updateDescriptions() {
        if (type.equals("vivo") || type.equals("oppo") || type.equals("xiaomi") || type.equals("huawei")) {
            headerText.setText("一.设置应用自启动");
            if (whitelistItems == null || whitelistItems.size() == 0) {
                secondHeaderText.setVisibility(View.GONE);
            } else {
                secondHeaderText.setVisibility(View.VISIBLE);
                secondHeaderText.setText("二.设置清理加速白名单");
            }
        } else {
            headerText.setVisibility(View.GONE);
            secondHeaderText.setVisibility(View.GONE);
        }
    }

    /**
     * Allocates both lists fresh, then copies the arrays for the matching type into HelpStep
     * objects, index i taking text i and icon i. Example: the first branch makes 3 items and 2
     * whitelistItems. The second branch makes 2 items and leaves whitelistItems empty, which later
     * hides the second list and its header.
     */
    private void fillItems() {
        items = new ArrayList<>();
        whitelistItems = new ArrayList<>();
        if (type.equals("vivo")) {
            for ( int i = 0; i < vivoStepTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(vivoStepIcons[i]);
                helpStep.setText(vivoStepTexts[i]);
                items.add(helpStep);
            }
            for ( int i = 0; i < vivoLockTexts.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(vivoLockIcons[i]);
                helpStep.setText(vivoLockTexts[i]);
                whitelistItems.add(helpStep);
            }
        } else if (type.equals("oppo")) {
            for ( int i = 0; i < oppoTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(oppoIcons[i]);
                helpStep.setText(oppoTexts[i]);
                items.add(helpStep);
            }
        } else if (type.equals("xiaomi")) {
            for ( int i = 0; i < xiaomiTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(xiaomiIcons[i]);
                helpStep.setText(xiaomiTexts[i]);
                items.add(helpStep);
            }
        } else if (type.equals("huawei")) {
            for ( int i = 0; i < huaweiTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(huaweiIcons[i]);
                helpStep.setText(huaweiTexts[i]);
                items.add(helpStep);
            }
            for ( int i = 0; i < huaweiWhitelistTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(huaweiWhitelistIcons[i]);
                helpStep.setText(huaweiWhitelistTexts[i]);
                whitelistItems.add(helpStep);
            }
        }
        else if (type.equals("t360")) {
            for ( int i = 0; i < t360Texts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(t360Icons[i]);
                helpStep.setText(t360Texts[i]);
                items.add(helpStep);
            }
        } else if (type.equals("baidu")) {
            for ( int i = 0; i < baiduTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(baiduIcons[i]);
                helpStep.setText(baiduTexts[i]);
                items.add(helpStep);
            }
        } else if (type.equals("lbe")) {
            for ( int i = 0; i < lbeTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(lbeIcons[i]);
                helpStep.setText(lbeTexts[i]);
                items.add(helpStep);
            }
        } else if (type.equals("liebao") ) {
            for ( int i = 0; i < liebaoTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(liebaoIcons[i]);
                helpStep.setText(liebaoTexts[i]);
                items.add(helpStep);
            }
        } else {
            // Fallback: any unmatched type, including an unrecognised or misspelled value, gets
            // this last pair of arrays.
            for (int i = 0; i < tencentTexts.length; i ++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setIconRes(tencentIcons[i]);
                helpStep.setText(tencentTexts[i]);
                items.add(helpStep);
            }
        }
    }

    /**
     * Wires the back view to close the activity, then sets the title with line breaks removed.
     * When StringUtils.isEmpty reports the title empty, the title view keeps whatever text the
     * layout gives it.
     */
    private void setupToolbar() {
        TextView back = findViewById(R.id.help_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, so these two animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        TextView Title = findViewById(R.id.title);
        if (!StringUtils.isEmpty(title)) {
            Title.setText(title.replace("\n", ""));
        }
    }

    /**
     * Requires fillItems to have run, since the first adapter is built from items.
     */
    private void setupRecyclerViews() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        HelpDetailAdapter adapter = new HelpDetailAdapter(this, items);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        secondRecyclerView = findViewById(R.id.recycler_view1);
        secondRecyclerView.setHasFixedSize(true);
        secondRecyclerView.setNestedScrollingEnabled(false);
        // The second list gets its own LinearLayoutManager; RecyclerView throws if handed a layout
        // manager already attached to another RecyclerView.
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only a non-empty whitelistItems gets an adapter and is shown; otherwise the list is GONE
        // and never receives an adapter.
        if (whitelistItems != null && whitelistItems.size() > 0) {
            secondRecyclerView.setVisibility(View.VISIBLE);
            HelpDetailAdapter adapter1 = new HelpDetailAdapter(this, whitelistItems);
            secondRecyclerView.setAdapter(adapter1);
        } else {
            secondRecyclerView.setVisibility(View.GONE);
        }
        // Header views are looked up here, just before updateDescriptions reads them; calling it
        // earlier would dereference null fields.
        headerText = findViewById(R.id.des);
        secondHeaderText = findViewById(R.id.des1);
        updateDescriptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_detail_layout);
        CalendarPreferences calendarPreferences = new CalendarPreferences(this);
        // Theme type 0 passes true as the last argument and any other value passes false. Both
        // branches use the same skin colour, looked up by name with R.color.title_bg_color as the
        // fallback.
        if (calendarPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);;
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);;
        }
        // Both extras are read before the setup calls that use them.
        type = getIntent().getStringExtra("type");
        title  = getIntent().getStringExtra("title");
        setupToolbar();
        fillItems();
        setupRecyclerViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
