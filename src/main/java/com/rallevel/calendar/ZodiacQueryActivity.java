/*
 * Shows Chinese zodiac information two ways: through a wheel of the twelve animals and through a
 * year typed into a query box. initWheel finds the current year's animal, selects it on the wheel
 * and fills the labels. Turning the wheel calls updateSelectedYear, which maps the chosen animal
 * to its latest year not after the current year. updateBirthdayLabels then lists that year and
 * seven earlier ones, twelve years apart, with ages. A query checks the year, shows its animal and
 * age in the result panel and moves the wheel to that animal.
 */
package com.rallevel.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.picker.ArrayWheelAdapter;
import com.rallevel.calendar.view.picker.OnWheelChangedListener;
import com.rallevel.calendar.view.picker.WheelView;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;

public class ZodiacQueryActivity extends BaseSkinActivity {
	@BindView(R.id.edit_query)
	EditText   editQuery;
	@BindView(R.id.quert_result_layout)
	RelativeLayout   quertResultLayout;
	@BindView(R.id.curr_zodica_icon)
	ImageView 		 currZodicaIcon;
	@BindView(R.id.zodica_text)
	TextView  		 zodicaText;
	@BindView(R.id.date_age_text)
	TextView  		 dateAgeText;
	@BindView(R.id.wheel_view)
	WheelView 		 zodiacWheelView;
	@BindView(R.id.zodica_icon)
	ImageView        zodicaIcon;
	@BindView(R.id.birthday_date_text)
	TextView         birthdayDateText;
	@BindView(R.id.birthday_age_text)
	TextView         birthdayAgeText;
	@BindView(R.id.birthday_date_text1)
	TextView         birthdayDateText1;
	@BindView(R.id.birthday_age_text1)
	TextView         birthdayAgeText1;
	@BindView(R.id.birthday_date_text2)
	TextView         birthdayDateText2;
	@BindView(R.id.birthday_age_text2)
	TextView         birthdayAgeText2;
	@BindView(R.id.birthday_date_text3)
	TextView         birthdayDateText3;
	@BindView(R.id.birthday_age_text3)
	TextView         birthdayAgeText3;
	@BindView(R.id.birthday_date_text4)
	TextView         birthdayDateText4;
	@BindView(R.id.birthday_age_text4)
	TextView         birthdayAgeText4;
	@BindView(R.id.birthday_date_text5)
	TextView         birthdayDateText5;
	@BindView(R.id.birthday_age_text5)
	TextView         birthdayAgeText5;
	@BindView(R.id.birthday_date_text6)
	TextView         birthdayDateText6;
	@BindView(R.id.birthday_age_text6)
	TextView         birthdayAgeText6;
	@BindView(R.id.birthday_date_text7)
	TextView         birthdayDateText7;
	@BindView(R.id.birthday_age_text7)
	TextView         birthdayAgeText7;
	
	ArrayWheelAdapter<String> zodiacAdapter;
	/**
	 * The wheel position is the zodiac index: zodiacNames, animalIcons and animalIconNames are
	 * parallel arrays in the same order, so one index picks the label, the icon resource and the
	 * skin drawable name.
	 */
	String[] zodiacNames = new String[]{"鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗","猪"};
	public static final int[] animalIcons = new int[]{R.drawable.animal_laoshu,R.drawable.animal_niu,R.drawable.animal_hu,
			R.drawable.animal_tu,R.drawable.animal_lon,R.drawable.animal_she,R.drawable.animal_ma,R.drawable.animal_yang,
			R.drawable.animal_hou,R.drawable.animal_ji,R.drawable.animal_gou,R.drawable.animal_zhu};
	
	public static final String[] animalIconNames = new String[]{"animal_laoshu","animal_niu","animal_hu","animal_tu","animal_lon",
        	"animal_she","animal_ma","animal_yang","animal_hou","animal_ji","animal_gou","animal_zhu"};
	
	/**
	 * initWheel fixes the month and day of birthCalendar; later code changes only its year.
	 */
	Calendar birthCalendar = Calendar.getInstance();
	Calendar nowCalendar = Calendar.getInstance();
	/**
	 * Zodiac index of the current year, the anchor from which updateSelectedYear counts back to
	 * other animals' years.
	 */
	int zodiacIndex = 0;
	int currentYear = 0;
	int selectedYear = 0;
	
	/**
	 * 初始化 WheelView
	 */
	private void initWheel(){
		currentYear = nowCalendar.get(Calendar.YEAR);
		int dayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);
		// The current year's animal is looked up with a fixed month argument, the same month value
		// the query path passes to LunarCalendar.
		zodiacIndex = LunarCalendar.getZodiacIndex(currentYear, 5, dayOfMonth);
		birthCalendar.set(Calendar.MONTH,5);
		birthCalendar.set(Calendar.DAY_OF_MONTH,1);
		zodiacAdapter = new ArrayWheelAdapter<>(zodiacNames);
		zodiacWheelView.setAdapter(zodiacAdapter);
		zodiacWheelView.setCyclic(false);
		zodiacWheelView.setVisibleItems(3);
		zodiacWheelView.setItemHeight(38);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateSelectedYear(newValue);
				zodicaIcon.setBackground(SkinManager.getInstance().getSkinDrawable(animalIconNames[newValue],animalIcons[newValue]));
			}
		};
		// The listener keeps the icon and year labels in step with each wheel move; the lines
		// below set them directly for the starting item.
		zodiacWheelView.addChangingListener(listener);
		zodiacWheelView.setCurrentItem(zodiacIndex);
		zodicaIcon.setBackground(SkinManager.getInstance().getSkinDrawable(animalIconNames[zodiacIndex],animalIcons[zodiacIndex]));
		updateSelectedYear(zodiacIndex);
	}
	
	/**
	 * 更新出生日期标签
	 * @param year 开始年份
	 */
	private void updateBirthdayLabels(int year){
		birthdayDateText.setText("• 出生于"+(year));
		// Ages count the birth year as age 1, so someone born 30 years before currentYear shows as
		// 31; each later row is 12 years earlier and 12 years older.
		birthdayAgeText.setText((currentYear-year+1)+"岁");
		birthdayDateText1.setText("• 出生于"+(year-12));
		birthdayAgeText1.setText((currentYear-year+12+1)+"岁");
		birthdayDateText2.setText("• 出生于"+(year-12*2));
		birthdayAgeText2.setText((currentYear-year+12*2+1)+"岁");
		birthdayDateText3.setText("• 出生于"+(year-12*3));
		birthdayAgeText3.setText((currentYear-year+12*3+1)+"岁");
		birthdayDateText4.setText("• 出生于"+(year-12*4));
		birthdayAgeText4.setText((currentYear-year+12*4+1)+"岁");
		birthdayDateText5.setText("• 出生于"+(year-12*5));
		birthdayAgeText5.setText((currentYear-year+12*5+1)+"岁");
		birthdayDateText6.setText("• 出生于"+(year-12*6));
		birthdayAgeText6.setText((currentYear-year+12*6+1)+"岁");
		birthdayDateText7.setText("• 出生于"+(year-12*7));
		birthdayAgeText7.setText((currentYear-year+12*7+1)+"岁");
	}
	
	/**
	 * 更新所选年份
	 * @param value 选中的生肖序号
	 */
	private void updateSelectedYear(int value){
		// Maps the chosen animal to the latest year not after currentYear that has it. With
		// zodiacIndex 4, value 2 gives currentYear minus 2. Value 7 lies ahead in the cycle, so it
		// gives currentYear plus 3 minus 12, nine years back.
		if(zodiacIndex>value){
			selectedYear = currentYear-(zodiacIndex-value);
			birthCalendar.set(Calendar.YEAR, selectedYear);
		}else if(zodiacIndex<value){
			selectedYear = currentYear+(value-zodiacIndex)-12;	
			birthCalendar.set(Calendar.YEAR, selectedYear);
		}else{
			// The chosen animal is the current one, so the list starts at the current year itself.
			selectedYear = currentYear;					
		}
		updateBirthdayLabels(selectedYear);
	}
	
	/**
	 * 页面点击事件
	 * @param view
	 */
	@OnClick({R.id.back_bt, R.id.quert_bt})
	public void OnClick(View view){
    	switch (view.getId()) {
		case R.id.back_bt:
			finish();
			break;
		case R.id.quert_bt:
			AccountDialogUtils.hideKeyboard(this, editQuery);
			String queryText = editQuery.getText().toString();
			// An empty box only shows a toast and leaves the result panel and wheel as they were.
			if(StringUtils.isEmpty(queryText)){
				ToastUtils.show3(this, "查询年份不能为空");
			}else{
				int year = Integer.valueOf(queryText);
				// Years below 1900 or after the current year are turned away with a toast before
				// any view changes.
				if(year<1900){
					ToastUtils.show3(this, "查询年份要大于1900");
					return;
				}
				if(year>currentYear){
					ToastUtils.show3(this, "查询年份不能大于当前年份");
					return;
				}
				quertResultLayout.setVisibility(View.VISIBLE);
				birthCalendar.set(Calendar.YEAR, year);
				String zodica = LunarCalendar.getZodiac(year, 5, 1);
				zodicaText.setText(zodica);
				// Age counts the birth year the same way as the list, so a year one before
				// currentYear shows age 2.
				dateAgeText.setText(year+"年出生        今年"+(currentYear-year+1)+"岁");
				int queryIndex = LunarCalendar.getZodiacIndex(year, 5, 1);
				currZodicaIcon.setBackground(SkinManager.getInstance().getSkinDrawable(animalIconNames[queryIndex],animalIcons[queryIndex]));
				zodicaIcon.setBackground(SkinManager.getInstance().getSkinDrawable(animalIconNames[queryIndex],animalIcons[queryIndex]));
				// Moving the wheel and calling updateSelectedYear with the queried animal makes
				// the list start from that animal's latest year, which can differ from the queried
				// year: a year 24 back lists from currentYear first.
				zodiacWheelView.setCurrentItem(queryIndex);
				updateSelectedYear(queryIndex);
			}
			break;
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme type 0 passes true as the last argument and any other theme passes false; the skin
		// colour is the same either way.
		if(new CalendarPreferences(this).getThemeType() == 0){
    		AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),true);
    	}else{
    		AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),false);
    	}
		setContentView(R.layout.zodiac_query_layout);
		
		// Binding must follow setContentView so the views exist, and must come before initWheel,
		// which uses the bound fields.
		ButterKnife.bind(this);
		initWheel();
	}
}
