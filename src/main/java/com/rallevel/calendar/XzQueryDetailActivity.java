/*
 * Shows the full profile of one zodiac sign, chosen by the integer extra "pos" in the launching
 * intent. onCreate colours the status bar from the skin, inflates the layout and binds the views,
 * and then populateViews fills them. The name, date range and icon come from tables in
 * XzQueryActivity and ZodiacUtils. Ten short attributes come from a ';'-separated string held in
 * this class, and eight longer sections come from an '@'-separated string resource. The back
 * button finishes the activity.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cache.ZodiacUtils;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

public class XzQueryDetailActivity extends BaseSkinActivity {

    CalendarPreferences themeHelper;

    @BindView(R.id.curr_xz_icon)
    ImageView currXzIcon;
    @BindView(R.id.xz_text)
    TextView xzText;
    @BindView(R.id.date_xz_text)
    TextView dateXzText;
    @BindView(R.id.tedian)
    TextView tedian;
    @BindView(R.id.sixiang)
    TextView sixiang;
    @BindView(R.id.gongwei)
    TextView gongwei;
    @BindView(R.id.yingyan)
    TextView yingyan;
    @BindView(R.id.zuida)
    TextView zuida;
    @BindView(R.id.zhuguang)
    TextView zhuguang;
    @BindView(R.id.xinyun)
    TextView xinyun;
    @BindView(R.id.jixiang)
    TextView jixiang;
    @BindView(R.id.haoma)
    TextView haoma;
    @BindView(R.id.kaiyun)
    TextView kaiyun;
    @BindView(R.id.biaoxian)
    TextView biaoxian;
    @BindView(R.id.youdian)
    TextView youdian;
    @BindView(R.id.quedian)
    TextView quedian;
    @BindView(R.id.jbtz_text)
    TextView jbtzText;
    @BindView(R.id.jttz_text)
    TextView jttzText;
    @BindView(R.id.xsfg_text)
    TextView xsfgText;
    @BindView(R.id.gxmd_text)
    TextView gxmdText;
    @BindView(R.id.zj_text)
    TextView zjText;


    /**
     * Index of the sign shown, 0 to 11 for the getters below; it selects the same entry in every
     * table, so all of them must keep one sign order.
     */
    int position=0;

    @OnClick(R.id.back_bt)
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bt:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme type 0 and every other value use the same skin colour, keyed "title_bg_color" with
        // R.color.title_bg_color as fallback; only the boolean passed to
        // setStatusBarColorWithIcons differs.
        themeHelper=new CalendarPreferences(this);
        if(themeHelper.getThemeType()==0){
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),true);
        }else{
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),false);
        }


        setContentView(R.layout.xz_query_detail_layout);
        // Binding must follow setContentView so the views exist, and populateViews must follow
        // binding, because until then every field is null.
        ButterKnife.bind(this);

        // A missing extra falls back to 0, which the getters treat as the first sign.
        position=getIntent().getIntExtra("pos",0);

        populateViews();
    }

    private void populateViews() {
        xzText.setText(XzQueryActivity.zodiacNames[position]);
        dateXzText.setText(ZodiacUtils.getConstellationDates(position));

        // The icon name and the resource id are taken from the same position, so the two arrays
        // must stay aligned.
        currXzIcon.setBackground(SkinManager.getInstance().getSkinDrawable(XzQueryActivity.zodiacIconNames[position],XzQueryActivity.zodiacIcons[position]));

        // Summary entries are separated by ';'
        String info=getConstellationInfo(position);
        // An out-of-range position yields an empty string, so neither split block runs and these
        // views keep whatever text the layout gave them.
        if(info.contains(";")){

            String[] arrs=info.split(";");
            // For position 0 the string has ten ';'-separated entries, so arrs holds indexes 0 to
            // 9; a string with fewer parts leaves all ten views unset rather than filling only
            // some of them.
            if(arrs!=null&&arrs.length>9) {
                tedian.setText(arrs[0].trim());
                sixiang.setText(arrs[1].trim());
                gongwei.setText(arrs[2].trim());
                yingyan.setText(arrs[3].trim());
                zuida.setText(arrs[4].trim());
                zhuguang.setText(arrs[5].trim());
                xinyun.setText(arrs[6].trim());
                jixiang.setText(arrs[7].trim());
                haoma.setText(arrs[8].trim());
                kaiyun.setText(arrs[9].trim());
            }
        }



        // Detail sections are separated by '@'
        String detail=getConstellationDetail(position);
        if(detail.contains("@")){

            String[] arrs=detail.split("@");
            // At least eight sections are required; sections beyond index 7 are ignored, and fewer
            // than eight leave all eight views unchanged.
            if(arrs!=null&&arrs.length>7) {
                biaoxian.setText(arrs[0].trim());
                youdian.setText(arrs[1].trim());
                quedian.setText(arrs[2].trim());
                jbtzText.setText(arrs[3].trim());
                jttzText.setText(arrs[4].trim());
                xsfgText.setText(arrs[5].trim());
                gxmdText.setText(arrs[6].trim());
                zjText.setText(arrs[7].trim());
            }

        }

    }

    /**
     * Returns the ten attributes of the sign at pos as one string, with entries split by ';' and
     * each written as a label, a full-width colon and a value; any pos outside 0 to 11 gives an
     * empty string.
     */
    private String getConstellationInfo(int pos) {
        if (pos == 0)
            return "星座特点：执着现实;四象属性：土;掌管宫位：第十宫;阴阳属性：阴性;最大特征：实际;主管行星：土星;幸运颜色：咖啡色、黑色;吉祥饰物：黑玉;幸运号码：4;开运金属：银";
        else if (pos == 1)
            return "星座特点：自由博爱;四象属性：风;掌管宫位：第十一宫;阴阳属性：阳性;最大特征：求知;主管行星：天王星;幸运颜色：古铜色;吉祥饰物：黑珍珠;幸运号码：22;开运金属：蛋白石";
        else if (pos == 2)
            return "星座特点：浪漫梦幻;四象属性：水;掌管宫位：第十二宫;阴阳属性：阴性;最大特征：滥情;主管行星：海王星;幸运颜色：白色;吉祥饰物：象牙石;幸运号码：11;开运金属：铜";
        else if (pos == 3)
            return "星座特点：热情活力;四象属性：火;掌管宫位：第一宫;阴阳属性：阳性;最大特征：控制;主管行星：火星;幸运颜色：红色;吉祥饰物：红宝石;幸运号码：5;开运金属：铁";
        else if (pos == 4)
            return "星座特点：稳健固执;四象属性：土;掌管宫位：第二宫;阴阳属性：阴性;最大特征：财富;主管行星：金星;幸运颜色：粉色;吉祥饰物：翡翠、玉;幸运号码：6;开运金属：木";
        else if (pos == 5)
            return "星座特点：花心多变;四象属性：风;掌管宫位：第三宫;阴阳属性：阳性;最大特征：思想;主管行星：水星;幸运颜色：黄色;吉祥饰物：猫眼石;幸运号码：7;开运金属：水银";
        else if (pos == 6)
            return "星座特点：敏感柔情;四象属性：水;掌管宫位：第四宫;阴阳属性：阴性;最大特征：感觉;主管行星：月亮;幸运颜色：绿色;吉祥饰物：珍珠;幸运号码：2;开运金属：金";
        else if (pos == 7)
            return "星座特点：骄傲威严;四象属性：火;掌管宫位：第五宫;阴阳属性：阳性;最大特征：权力;主管行星：太阳;幸运颜色：红色、黄色;吉祥饰物：琥珀;幸运号码：19;开运金属：黄金";
        else if (pos == 8)
            return "星座特点：完美理性;四象属性：土;掌管宫位：第六宫;阴阳属性：阴性;最大特征：分析力;主管行星：水星;幸运颜色：灰色;吉祥饰物：蓝宝石、琥珀;幸运号码：7;开运金属：水银";
        else if (pos == 9)
            return "星座特点：公平和谐;四象属性：风;掌管宫位：第七宫;阴阳属性：阳性;最大特征：衡量抉择;主管行星：金星;幸运颜色：褐色;吉祥饰物：珊瑚、琥珀;幸运号码：3;开运金属：木";
        else if (pos == 10)
            return "星座特点：神秘敏锐;四象属性：水;掌管宫位：第八宫;阴阳属性：阴性;最大特征：渴望;主管行星：冥王星;幸运颜色：紫色、黑色;吉祥饰物：碧玉、黑水晶;幸运号码：4;开运金属：铁";
        else if (pos == 11)
            return "星座特点：自由乐观;四象属性：火;掌管宫位：第九宫;阴阳属性：阳性;最大特征：自由;主管行星：木星;幸运颜色：浅蓝色;吉祥饰物：紫水晶;幸运号码：6;开运金属：锡";

        return "";
    }

    /**
     * Loads the long description for pos from string resources in the same sign order as
     * getConstellationInfo, with position 0 being the capricorn resource; any other pos gives an
     * empty string.
     */
    private String getConstellationDetail(int pos) {
        if (pos == 0) {
            return getString(R.string.capricorn_detail);
        } else if (pos == 1) {
            return getString(R.string.aquarius_detail);
        } else if (pos == 2) {
            return getString(R.string.pisces_detail);
        } else if (pos == 3) {
            return getString(R.string.aries_detail);
        } else if (pos == 4) {
            return getString(R.string.taurus_detail);
        } else if (pos == 5) {
            return getString(R.string.gemini_detail);
        } else if (pos == 6) {
            return getString(R.string.cancer_detail);
        } else if (pos == 7) {
            return getString(R.string.leo_detail);
        } else if (pos == 8) {
            return getString(R.string.virgo_detail);
        } else if (pos == 9) {
            return getString(R.string.libra_detail);
        } else if (pos == 10) {
            return getString(R.string.scorpio_detail);
        } else if (pos == 11) {
            return getString(R.string.sagittarius_detail);
        }
        return "";
    }
}
