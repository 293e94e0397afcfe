/*
 * Lets the user pick a schedule's repeat type. The caller passes the current type index as the int
 * extra "type". The list shows the repeat_types_solar string array and colors the row whose
 * position equals that index with the main color. Tapping a row returns its position as the
 * "selected" extra with RESULT_OK, while the title bar's left button returns RESULT_CANCELED; both
 * close the screen.
 */
package com.rallevel.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

/**
 * 日程重复类型选择
 */
@SuppressLint("ResourceAsColor")
public class ScheduleRepeatSelection extends BaseSkinActivity  {

	ListView repeatList;


	/**
	 * An index into repeat_types_solar; it stays 0 when no extras are given, so the first row is
	 * highlighted.
	 */
	int selectedType;
	/**
	 * 初始化设置项
	 */
	private void setupList() {
		
		repeatList = (ListView) findViewById(R.id.setup_list);
		repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The result is the row position, so the order of the string array decides what
				// each returned value means.
				intent.putExtra("selected", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		RepeatTypeAdapter adapter = new RepeatTypeAdapter(this);
		repeatList.setAdapter(adapter);
		repeatList.setDivider(new ColorDrawable(SkinManager.getInstance().getSkinColor("line_color",R.color.line_color)));
		 repeatList.setDividerHeight(1);
		// The title bar is set up from here, so onCreate only needs to call setupList.
		setupTitleBar();
	}
	
	
	/**
	 * 初始化标题栏
	 */
	private void setupTitleBar() {
		TextView saveButton = (TextView) findViewById(R.id.title_right_button);
		// There is no save button because a row tap alone confirms the choice.
		saveButton.setVisibility(View.GONE);
		// 重复类型标题
		TextView titleTextButton = (TextView) findViewById(R.id.title_text_button);
		titleTextButton.setText(R.string.chongfuleixing);
		// 返回按钮
		TextView titleLeftButton = (TextView) findViewById(R.id.title_left_button);
		titleLeftButton.setText(R.string.cancel);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_type_selection);
		CalendarPreferences preferences=new CalendarPreferences(this);
		if (preferences.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(this,
					SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color), true);
		} else {
			AppUtils.setStatusBarColorWithIcons(this,
					SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color), false);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the bundle has no "type" key.
			selectedType = bundle.getInt("type");
		}
		setupList();
	
	}

	public class RepeatTypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] options;

		public RepeatTypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
				options = context.getResources().getStringArray(
						R.array.repeat_types_solar);
		}

		@Override
		public String getItem(int position) {
			return options[position];
		}

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public long getItemId(int position) {
			// Ids are the row positions, the same values that are sent back on click.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			RepeatItemHolder holder;
			// A new row is inflated once and then reuses its holder, so the icon drawable and the
			// minimum height are set only in this branch.
			if (vi == null) {
				holder = new RepeatItemHolder();
				vi = inflater.inflate(R.layout.alarm_selection_item, null);
				// Converts 55 dp to pixels: at density 2.0 the row is at least 110 px tall.
				vi.setMinimumHeight((int) (55 * getResources()
						.getDisplayMetrics().density));
				holder.nameText = (TextView) vi.findViewById(R.id.name);
				holder.checkIcon = (ImageView) vi.findViewById(R.id.selection);
				holder.checkIcon.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_edit_item_arrow_right", R.drawable.schedule_edit_item_arrow_right));
				vi.setTag(holder);

			} else {
				holder = (RepeatItemHolder) vi.getTag();
			}

			holder.nameText.setText(getItem(position));
			// The color is set in both branches because a recycled row may still carry the
			// highlight from another position.
			if(selectedType==position){
			
				holder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));
			}else{
				holder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("text_color",R.color.text_color));
			}
			return vi;
		}

		class RepeatItemHolder {
			ImageView checkIcon;
			TextView nameText;
		}

	}
}
