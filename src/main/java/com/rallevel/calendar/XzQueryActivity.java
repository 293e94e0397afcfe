/*
 * Screen for looking up a star sign from a date, showing a 12-sign picker, a description panel and
 * a result card. onCreate colours the status bar, binds the views and calls initViews, which
 * builds the picker and shows the sign for today's date. selectedIndex is the state the handlers
 * share: today's date sets it, picker taps set it, and the query button sets it from the year,
 * month and day fields. Those fields are rewritten by the date dialog's confirm listener. The
 * three static arrays and both switch methods are read by that same 0–11 index, which is also sent
 * to the detail screen.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.cache.ZodiacUtils;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.wheel.adapter.ScrollPickerAdapter;
import com.rallevel.calendar.view.wheel.factory.ScrollItemFactory;
import com.rallevel.calendar.view.picker.DatePickerDialog;
import com.rallevel.calendar.view.scrollpicker.view.ScrollPickerView;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XzQueryActivity extends BaseSkinActivity {

    /**
     * Current sign index, 0 to 11, used against every parallel array and switch in this class; it
     * starts at 0 until initViews computes today's sign.
     */
    int selectedIndex = 0;

    @BindView(R.id.edit_query)
    TextView editQuery;
    @BindView(R.id.scroll_picker)
    ScrollPickerView scrollPickerView;
    @BindView(R.id.quert_result_layout)
    RelativeLayout quertResultLayout;

    @BindView(R.id.xz_icon)
    ImageView xzIcon;
    @BindView(R.id.xz_text)
    TextView xzText;
    @BindView(R.id.date_xz_text)
    TextView dateXzText;
    @BindView(R.id.curr_xz_icon)
    ImageView currXzIcon;
    @BindView(R.id.desc_text)
    TextView descText;
    @BindView(R.id.more_text)
    TextView moreText;

    ScrollPickerAdapter adapter;

    /**
     * The three arrays are parallel and must keep the same order and length of 12, because each is
     * read with the same selectedIndex; index 0 is the sign the description switch labels
     * Capricorn.
     */
    public static final String[] zodiacNames = {
            "摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子",
            "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手"
    };

    public static final int[] zodiacIcons = {
            R.drawable.xz_capricorn, R.drawable.xz_aquarius, R.drawable.xz_pisces,
            R.drawable.xz_aries, R.drawable.xz_taurus, R.drawable.xz_gemini,
            R.drawable.xz_cancer, R.drawable.xz_leo, R.drawable.xz_virgo,
            R.drawable.xz_libra, R.drawable.xz_scorpio, R.drawable.xz_sagittarius
    };

    /**
     * Skin resource names, passed to SkinManager together with the drawable id at the same index
     * in zodiacIcons.
     */
    public static final String[] zodiacIconNames = {
            "xz_capricorn", "xz_aquarius", "xz_pisces",
            "xz_aries", "xz_taurus", "xz_gemini",
            "xz_cancer", "xz_leo", "xz_virgo",
            "xz_libra", "xz_scorpio", "xz_sagittarius"
    };

    /**
     * Set to true only when a solar date from the dialog is converted to a lunar date for display;
     * it is passed to BirthdayUtils and, negated, back into the dialog.
     */
    boolean useSolarDate = false;
    boolean isLunar = false;       // 是否忽略年份
    /**
     * The year, month and day fields start as 0 and are filled from this calendar in initViews;
     * month uses Calendar's 0-based numbering, so January is 0.
     */
    Calendar calendar = Calendar.getInstance();
    int year = 0;
    int month = 0;
    int day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置状态栏颜色（根据日历主题动态变化）
        CalendarPreferences pref = new CalendarPreferences(this);
        int calendarTheme = pref.getThemeType();
        // Both branches use the same skin colour and differ only in the last boolean passed for
        // the status bar icons.
        if (calendarTheme == 0) {
            AppUtils.setStatusBarColorWithIcons(this,
                    SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this,
                    SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        // The layout must be set before ButterKnife binds, and binding must finish before
        // initViews, which touches the bound views.
        setContentView(R.layout.xz_query_layout);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        String currDateStr = BirthdayUtils.getBirthdayDateText(XzQueryActivity.this, year, month, day, useSolarDate);
        editQuery.setText(currDateStr);

        // ZodiacUtils is given a 1-based month, hence the +1; for 21 March, Calendar gives month
        // 2, so 3 and 21 are passed.
        selectedIndex = ZodiacUtils.getConstellationIndex(month + 1, day);
        descText.setText(getSignDescription(selectedIndex));

        List<ZodiacItem> data = new ArrayList<>();
        // Each item's index equals its position i, so a tapped item's index lines up with the
        // name, icon and description arrays.
        for (int i = 0; i < 12; i++) {
            ZodiacItem item = new ZodiacItem();
            item.index = i;
            item.name = zodiacNames[i];
            item.dateRange = ZodiacUtils.getConstellationDates(i);
            data.add(item);
        }

        scrollPickerView.setLayoutManager(new LinearLayoutManager(this));
        ScrollPickerAdapter.Builder builder = new ScrollPickerAdapter.Builder<ZodiacItem>(this);
        builder.setData(data);
        builder.setSelectedItemOffset(1);
        builder.setVisibleItemNumber(3);
        builder.setCyclic(false);
        builder.setSelectedTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        builder.setItemFactory(new ScrollItemFactory());
        builder.setItemClickListener(new ScrollPickerAdapter.ItemClickListener() {
            @Override
            public void onItemSelected(View v) {
                // The tapped view's tag is read as a ZodiacItem; a null tag leaves the selection,
                // text and icon unchanged.
                ZodiacItem item = (ZodiacItem) v.getTag();
                if (item != null) {
                    selectedIndex = item.index;
                    descText.setText(getSignDescription(selectedIndex));
                    xzIcon.setBackground(SkinManager.getInstance().getSkinDrawable(zodiacIconNames[selectedIndex], zodiacIcons[selectedIndex]));
                }
            }
        });
        // The adapter is built only after every builder setting, including the click listener, is
        // in place.
        adapter = builder.build();
        scrollPickerView.setAdapter(adapter);

        // 滚动到当前星座位置
        if (selectedIndex > 2) {
            scrollPickerView.scrollToItem(selectedIndex + 2);
        } else {
            scrollPickerView.scrollToItem(selectedIndex + 1);
        }

        // 设置初始图标
        xzIcon.setBackground(SkinManager.getInstance().getSkinDrawable(zodiacIconNames[selectedIndex], zodiacIcons[selectedIndex]));
    }

    /**
     * One handler serves all four views and dispatches on the view id; ids not listed in the
     * switch do nothing.
     */
    @OnClick({R.id.back_bt, R.id.edit_query, R.id.quert_bt, R.id.more_text})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.quert_bt:
                // The sign is recomputed from the month and day fields, which the date listener
                // may have changed, not from the picker selection; the month is again shifted to
                // 1-based.
                selectedIndex = ZodiacUtils.getConstellationIndex(month + 1, day);
                // Unlike initViews, the query always scrolls to the index plus 2.
                scrollPickerView.scrollToItem(selectedIndex + 2);
                quertResultLayout.setVisibility(View.VISIBLE);
                // The result card's name comes straight from month and day, while its dates,
                // element and icon come from selectedIndex; both are derived from the same month
                // and day.
                xzText.setText(ZodiacUtils.getConstellationNameRes(month + 1, day));
                dateXzText.setText(ZodiacUtils.getConstellationDates(selectedIndex) + "    " + getElement(selectedIndex));

                currXzIcon.setBackground(SkinManager.getInstance().getSkinDrawable(zodiacIconNames[selectedIndex], zodiacIcons[selectedIndex]));
                break;
            case R.id.more_text:
                Intent it = new Intent(XzQueryActivity.this, XzQueryDetailActivity.class);
                // The detail screen receives the current index under the "pos" key, whether it was
                // last set by a tap, the query or today's date.
                it.putExtra("pos", selectedIndex);
                startActivity(it);
                break;
            case R.id.edit_query:
                // The dialog is opened on the current year, month and day, with the two flags
                // negated.
                DatePickerDialog dialog = new DatePickerDialog(this, isLunar == false, useSolarDate == false, year, month, day, false);
                dialog.setDateListener(dateSetListener);
                dialog.show();
                break;
        }
    }

    DatePickerDialog.OnDateConfirmListener dateSetListener = new DatePickerDialog.OnDateConfirmListener() {
        @Override
        public void onDateConfirmed(DatePickerDialog dialog) {
            String str;
            // Hiding the year is accepted only for solar dates. A lunar date with a hidden year
            // shows a toast, and the fields, the field's text and the calendar stay as they were.
            if (dialog.isYearHidden() && dialog.isLunar() == false) {
                Toast.makeText(XzQueryActivity.this, "农历不能忽略年份", Toast.LENGTH_LONG).show();
                return;
            }
            // Once past the check, the dialog's values replace the year, month and day fields and
            // the flags, which the next query reads.
            year = dialog.getYear();
            month = dialog.getMonth();
            day = dialog.getDay();
            // isLunar stores the dialog's year-hidden state, matching the field's own comment, not
            // whether the date is lunar.
            isLunar = dialog.isYearHidden();
            if (isLunar == false) {
                // Here the chosen date is solar; it is converted through LunarDate, and the lunar
                // year, month and day are what the text field shows.
                if (dialog.isLunar() == false) {  // 阳历 => 农历
                    useSolarDate = true;
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    // Only the milliseconds are cleared; hour, minute and second keep the time at
                    // which c was created.
                    c.set(Calendar.MILLISECOND, 0);
                    LunarDate ld = new LunarDate(c);
                    str = BirthdayUtils.getBirthdayDateText(XzQueryActivity.this, ld.getYear(), ld.getMonth(), ld.getDay(), useSolarDate);
                } else {
                    useSolarDate = false;
                    str = BirthdayUtils.getBirthdayDateText(XzQueryActivity.this, year, month, day, useSolarDate);
                }
            } else {
                useSolarDate = false;
                // With the year hidden, 0 is passed in place of the year, and only the month and
                // day go into the text.
                str = BirthdayUtils.getBirthdayDateText(XzQueryActivity.this, 0, month, day, useSolarDate);
            }

            // The shared calendar takes the dialog's year, month and day as they are; in the solar
            // branch these are the solar values, not the converted lunar ones.
            calendar.set(year, month, day);
            editQuery.setText(str);
        }
    };

    /**
     * Returns an element label, repeating every four indices in the order earth, air, water, fire,
     * so pos 7 gives the same label as 3. Any value outside 0–11 returns an empty string.
     */
    private String getElement(int pos) {
        switch (pos) {
            case 0:
                return "土象星座";
            case 1:
                return "风象星座";
            case 2:
                return "水象星座";
            case 3:
                return "火象星座";
            case 4:
                return "土象星座";
            case 5:
                return "风象星座";
            case 6:
                return "水象星座";
            case 7:
                return "火象星座";
            case 8:
                return "土象星座";
            case 9:
                return "风象星座";
            case 10:
                return "水象星座";
            case 11:
                return "火象星座";
        }
        return "";
    }

    /**
     * Returns ten bullet lines joined by newlines for the sign at pos, using the same order as
     * zodiacNames. Any other value returns an empty string, which leaves the description blank.
     */
    private String getSignDescription(int pos) {
        switch (pos) {
            case 0: // 摩羯座 - Capricorn
                return "• 星座特点：执着现实\n" +
                        "• 四象属性：土\n" +
                        "• 掌管宫位：第十宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：实际\n" +
                        "• 主管行星：土星\n" +
                        "• 幸运颜色：咖啡色、黑色\n" +
                        "• 吉祥饰物：黑玉\n" +
                        "• 幸运号码：4\n" +
                        "• 开运金属：银";

            case 1: // 水瓶座 - Aquarius
                return "• 星座特点：自由博爱\n" +
                        "• 四象属性：风\n" +
                        "• 掌管宫位：第十一宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：求知\n" +
                        "• 主管行星：天王星\n" +
                        "• 幸运颜色：古铜色\n" +
                        "• 吉祥饰物：黑珍珠\n" +
                        "• 幸运号码：22\n" +
                        "• 开运金属：蛋白石";

            case 2: // 双鱼座 - Pisces
                return "• 星座特点：浪漫梦幻\n" +
                        "• 四象属性：水\n" +
                        "• 掌管宫位：第十二宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：滥情\n" +
                        "• 主管行星：海王星\n" +
                        "• 幸运颜色：白色\n" +
                        "• 吉祥饰物：象牙石\n" +
                        "• 幸运号码：11\n" +
                        "• 开运金属：铜";

            case 3: // 白羊座 - Aries
                return "• 星座特点：热情活力\n" +
                        "• 四象属性：火\n" +
                        "• 掌管宫位：第一宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：控制\n" +
                        "• 主管行星：火星\n" +
                        "• 幸运颜色：红色\n" +
                        "• 吉祥饰物：红宝石\n" +
                        "• 幸运号码：5\n" +
                        "• 开运金属：铁";

            case 4: // 金牛座 - Taurus
                return "• 星座特点：稳健固执\n" +
                        "• 四象属性：土\n" +
                        "• 掌管宫位：第二宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：财富\n" +
                        "• 主管行星：金星\n" +
                        "• 幸运颜色：粉色\n" +
                        "• 吉祥饰物：翡翠、玉\n" +
                        "• 幸运号码：6\n" +
                        "• 开运金属：木";

            case 5: // 双子座 - Gemini
                return "• 星座特点：花心多变\n" +
                        "• 四象属性：风\n" +
                        "• 掌管宫位：第三宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：思想\n" +
                        "• 主管行星：水星\n" +
                        "• 幸运颜色：黄色\n" +
                        "• 吉祥饰物：猫眼石\n" +
                        "• 幸运号码：7\n" +
                        "• 开运金属：水银";

            case 6: // 巨蟹座 - Cancer
                return "• 星座特点：敏感柔情\n" +
                        "• 四象属性：水\n" +
                        "• 掌管宫位：第四宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：感觉\n" +
                        "• 主管行星：月亮\n" +
                        "• 幸运颜色：绿色\n" +
                        "• 吉祥饰物：珍珠\n" +
                        "• 幸运号码：2\n" +
                        "• 开运金属：金";

            case 7: // 狮子座 - Leo
                return "• 星座特点：骄傲威严\n" +
                        "• 四象属性：火\n" +
                        "• 掌管宫位：第五宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：权力\n" +
                        "• 主管行星：太阳\n" +
                        "• 幸运颜色：红色、黄色\n" +
                        "• 吉祥饰物：琥珀\n" +
                        "• 幸运号码：19\n" +
                        "• 开运金属：黄金";

            case 8: // 处女座 - Virgo
                return "• 星座特点：完美理性\n" +
                        "• 四象属性：土\n" +
                        "• 掌管宫位：第六宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：分析力\n" +
                        "• 主管行星：水星\n" +
                        "• 幸运颜色：灰色\n" +
                        "• 吉祥饰物：蓝宝石、琥珀\n" +
                        "• 幸运号码：7\n" +
                        "• 开运金属：水银";

            case 9: // 天秤座 - Libra
                return "• 星座特点：公平和谐\n" +
                        "• 四象属性：风\n" +
                        "• 掌管宫位：第七宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：衡量抉择\n" +
                        "• 主管行星：金星\n" +
                        "• 幸运颜色：褐色\n" +
                        "• 吉祥饰物：珊瑚、琥珀\n" +
                        "• 幸运号码：3\n" +
                        "• 开运金属：木";

            case 10: // 天蝎座 - Scorpio
                return "• 星座特点：神秘敏锐\n" +
                        "• 四象属性：水\n" +
                        "• 掌管宫位：第八宫\n" +
                        "• 阴阳属性：阴性\n" +
                        "• 最大特征：渴望\n" +
                        "• 主管行星：冥王星\n" +
                        "• 幸运颜色：紫色、黑色\n" +
                        "• 吉祥饰物：碧玉、黑水晶\n" +
                        "• 幸运号码：4\n" +
                        "• 开运金属：铁";

            case 11: // 射手座 - Sagittarius
                return "• 星座特点：自由乐观\n" +
                        "• 四象属性：火\n" +
                        "• 掌管宫位：第九宫\n" +
                        "• 阴阳属性：阳性\n" +
                        "• 最大特征：自由\n" +
                        "• 主管行星：木星\n" +
                        "• 幸运颜色：浅蓝色\n" +
                        "• 吉祥饰物：紫水晶\n" +
                        "• 幸运号码：6\n" +
                        "• 开运金属：锡";

            default:
                return "";
        }
    }

    /**
     * Row data for the picker; index is the sign's position in the parallel arrays, and dateRange
     * holds the text ZodiacUtils returns for that index.
     */
    public class ZodiacItem {
        public int index;
        public String name;
        public String dateRange;
    }
}
