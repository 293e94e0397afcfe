/*
 * Configuration screen shown when a 4x3 weather-schedule widget is placed: the user picks one of
 * three widget backgrounds and toggles four fixed calendar categories, then the choices are stored
 * and the widget is refreshed. onCreate builds the screen through setupContent, which loads the
 * entries, wires the title bar and restores the saved background index. The header click handler
 * and the list item handler only change in-memory state. The OK button writes everything to the
 * "widgetScheduleWeather4x3" preferences and calls finishWithWidgetUpdate, which updates that
 * widget id and returns RESULT_OK; any other exit leaves the RESULT_CANCELED set at start.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.PermissionDialog;
import com.rallevel.calendar.weather.location.WeatherPrefs;

import java.util.ArrayList;
import java.util.List;

public class WeatherScheduleConfigureKeyguard extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Entries shown in the list, in list order; the adapter and the item handler index into it,
	 * and buildCheckedIds reads their checked flags.
	 */
	private List<CalendarEntry> calendars;

	/**
	 * Scratch slot that getView overwrites with the entry being bound; it carries no state between
	 * calls.
	 */
	private CalendarEntry currentEntry;

	private CalendarListAdapter adapter;

	private ListView listView;

	/**
	 * Background index: 0 black, 1 white, 2 blue. setupContent replaces the initial 1 with the
	 * stored value, whose default is 0.
	 */
	private int selectedPosition = 1;

	private SharedPreferences prefs;

	/**
	 * Starts at 0, the value of AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without the
	 * extra ends in finish() in onCreate.
	 */
	int appWidgetId = 0;

	WeatherPrefs agreement;

	private RelativeLayout blackBgLayout;
	private RelativeLayout whiteBgLayout;
	private RelativeLayout blueBgLayout;
	private ImageView blackCheck;
	private ImageView whiteCheck;
	private ImageView blueCheck;
	private View headerView;


	public WeatherScheduleConfigureKeyguard() {
		currentEntry = null;
		calendars = new ArrayList<CalendarEntry>();

	}

	/**
	 * Joins the ids of checked entries, each followed by a comma: with all four checked the result
	 * is "1,2,3,4,", with only entries 2 and 4 it is "2,4,", and with none it is empty. trim()
	 * strips whitespace only, so the trailing comma stays.
	 */
	private String buildCheckedIds() {
		String cids = "";

		for (CalendarEntry entry : calendars) {
			if (entry.checked) {
				cids += entry.id + ",";
			}
		}
		return cids.trim();
	}

	/**
	 * Must run after setContentView, because it looks up the title buttons in the inflated layout.
	 * prefs is assigned later in setupContent, which works because it is read only when OK is
	 * clicked.
	 */
	private void setupTitleBar() {
		TextView tvOK = (TextView) this.findViewById(R.id.title_right_button);
		tvOK.setBackgroundColor(Color.TRANSPARENT);
		tvOK.setText("确定");
		tvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is saved until app-list permission is granted. The dialog's positive
				// path clicks again, so the choices are saved before finishWithWidgetUpdate.
				if (!agreement.isAllowAppList()){
					PermissionDialog dialog = new PermissionDialog(
							WeatherScheduleConfigureKeyguard.this, new PermissionDialog.PermissionDialogListener(){

						@Override
						public void onPositive() {
							agreement.setAllowAppList(true);
							tvOK.performClick();
						}

						@Override
						public void onNegative() {
						}

					});
					dialog.show();
					return;
				}

				// commit() writes synchronously, so the choices are stored before
				// finishWithWidgetUpdate runs.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("selectedPosition", selectedPosition);
				editor.putBoolean("runBackground", true);
				editor.putBoolean("isFrist", true);
				editor.putString("cids", buildCheckedIds());
				editor.commit();
				finishWithWidgetUpdate();
			}
		});

		TextView tvCancel = (TextView) this.findViewById(R.id.title_left_button);
		tvCancel.setBackgroundColor(Color.TRANSPARENT);
		tvCancel.setText("取消");
		// Finishing here keeps the RESULT_CANCELED set in onCreate, so nothing is saved and the
		// host is told the setup was cancelled.
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				WeatherScheduleConfigureKeyguard.this.finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.title_text_button);
		tvTitle.setText("桌面插件设置");
	}

	private void setupContent() {
		this.setContentView(R.layout.widget_setup_layout);
		// Entries are loaded before the header's label check below, which hides the label only for
		// an empty list; with the four defaults it is shown.
		this.loadDefaultCalendars();
		setupTitleBar();
		prefs = this.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);

		// Restores the saved background; before any save the default 0 selects black.
		selectedPosition = prefs.getInt("selectedPosition", 0);

		headerView = LayoutInflater.from(this).inflate(R.layout.widget_calendar_list_header_view, null);

		blackBgLayout = (RelativeLayout)headerView.findViewById(R.id.black_bg_setup);
		whiteBgLayout = (RelativeLayout)headerView.findViewById(R.id.white_bg_setup);
		blueBgLayout = (RelativeLayout)headerView.findViewById(R.id.blue_bg_setup);
		blackBgLayout.setOnClickListener(this);
		whiteBgLayout.setOnClickListener(this);
		blueBgLayout.setOnClickListener(this);


		blackCheck = (ImageView)headerView.findViewById(R.id.black_check);
		whiteCheck = (ImageView)headerView.findViewById(R.id.white_check);
		blueCheck = (ImageView)headerView.findViewById(R.id.blue_check);

		TextView tv = (TextView) headerView.findViewById(R.id.all_calendare_text);
		if(calendars.size()==0){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
		}

		// Marks the box of the restored index; an index outside 0 to 2 leaves all three unchecked.
		if (selectedPosition ==0){
			whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
			blackCheck.setBackgroundResource(R.drawable.box_check);
			blueCheck.setBackgroundResource(R.drawable.box_uncheck);
		}else
		if (selectedPosition ==2){
			blackCheck.setBackgroundResource(R.drawable.box_uncheck);
			whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
			blueCheck.setBackgroundResource(R.drawable.box_check);
		}else
		if (selectedPosition ==1){
			blackCheck.setBackgroundResource(R.drawable.box_uncheck);
			whiteCheck.setBackgroundResource(R.drawable.box_check);
			blueCheck.setBackgroundResource(R.drawable.box_uncheck);
		}else{
			blackCheck.setBackgroundResource(R.drawable.box_uncheck);
			whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
			blueCheck.setBackgroundResource(R.drawable.box_uncheck);
		}

		adapter = new CalendarListAdapter(this);
		listView = (ListView) findViewById(R.id.widget_calendar_list);
		// The header is added before setAdapter and is made non-selectable. It shifts list
		// positions by one, so the item handler sees calendar i at position i+1.
		listView.addHeaderView(headerView,null,false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// position 0 is the header view
				if (calendars != null && position >=1 && position < calendars.size()+1) {
					CalendarEntry entry = calendars.get(position-1);
					if (entry.checked == true) {
						entry.checked = false;
					} else {
						entry.checked = true;
					}
					// Forces every row to rebind, so the toggled check box redraws.
					adapter.notifyDataSetInvalidated();
				}
			}
		});
	}

	/**
	 * Repeats the permission check, so the widget is never updated and OK is never returned
	 * without it. The update is pushed for this widget id first; the result intent then tells the
	 * host, with RESULT_OK, that setup succeeded.
	 */
	private void finishWithWidgetUpdate() {
		if (!agreement.isAllowAppList()){
			return;
		}
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		new WeatherScheduleWidget4x3Keyguard().updateWidget(this, appWidgetManager,
				this.appWidgetId);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);

		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Resets the list to four fixed entries with ids 1 to 4, all checked, so a fresh configuration
	 * starts with every category selected.
	 */
	private void loadDefaultCalendars() {
		calendars.clear();

		CalendarEntry entry1 = new CalendarEntry();
		entry1.id = 1;
		entry1.name = "我的日程";
		entry1.checked = true;
		calendars.add(entry1);

		CalendarEntry entry2 = new CalendarEntry();
		entry2.id = 2;
		entry2.name = "我的生日";
		entry2.checked = true;
		calendars.add(entry2);

		CalendarEntry entry3 = new CalendarEntry();
		entry3.id = 3;
		entry3.name = "我的纪念日";
		entry3.checked = true;
		calendars.add(entry3);

		CalendarEntry entry4 = new CalendarEntry();
		entry4.id = 4;
		entry4.name = "我的倒数日";
		entry4.checked = true;
		calendars.add(entry4);
	}

	class CalendarEntry {

		long id;

		String name;

		boolean checked;
	}

	/**
	 * Adapter over the outer calendars list; getCount excludes the header, which the ListView adds
	 * on its own.
	 */
	public class CalendarListAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public CalendarListAdapter(Context context) {

			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return calendars.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row stores a ViewHolder as its tag, and a reused row takes
			// its cached views back from that tag.
			if (view == null) {
				view = inflater.inflate(R.layout.widget_calendar_list_item, null);
				viewHolder = new ViewHolder();
				@SuppressWarnings("unused")
				RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.widget_list_item);
				viewHolder.nameView = (TextView) view.findViewById(R.id.widget_calendar_name);
				viewHolder.checkView = (ImageView) view.findViewById(R.id.widget_right_check);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			if (calendars != null) {

				currentEntry = calendars.get(position);

				viewHolder.nameView.setText(currentEntry.name);
				// Each bind sets the check background both ways, so a recycled row never keeps the
				// previous entry's state.
				if (currentEntry.checked == true) {
					viewHolder.checkView.setBackgroundResource(R.drawable.box_check);
				} else {
					viewHolder.checkView.setBackgroundResource(R.drawable.box_uncheck);
				}

			}

			return view;
		}

		class ViewHolder {

			TextView nameView;

			ImageView checkView;
		}

		@Override
		public Object getItem(int position) {

			return calendars.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; the entry's own id field is not used here.
			return position;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which happens later in
		// setupContent.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);
		// Set first, so that any finish before OK, including the invalid-id case below or the back
		// key, reports a cancel to the widget host.
		setResult(RESULT_CANCELED);
		agreement = new WeatherPrefs(this);
		setupContent();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}


	@Override
	public void onClick(View v){
		// Header rows change only the in-memory index and the check marks; the index is saved only
		// when OK is pressed.
		switch (v.getId()){
			case R.id.white_bg_setup:
				blackCheck.setBackgroundResource(R.drawable.box_uncheck);
				whiteCheck .setBackgroundResource(R.drawable.box_check);
				blueCheck.setBackgroundResource(R.drawable.box_uncheck);
				selectedPosition = 1;
				break;
			case R.id.black_bg_setup:
				whiteCheck.setBackgroundResource(R.drawable.box_uncheck);
				blackCheck .setBackgroundResource(R.drawable.box_check);
				blueCheck.setBackgroundResource(R.drawable.box_uncheck);
				selectedPosition = 0;
				break;
			case R.id.blue_bg_setup:
				blackCheck.setBackgroundResource(R.drawable.box_uncheck);
				whiteCheck .setBackgroundResource(R.drawable.box_uncheck);
				blueCheck.setBackgroundResource(R.drawable.box_check);
				selectedPosition = 2;
				break;
			default:
				break;
		}
	}
}
