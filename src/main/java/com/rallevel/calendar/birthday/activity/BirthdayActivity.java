/*
 * Lists either birthdays or memorial days, depending on the "isBirthday" intent extra, and shows
 * for each one how many days remain until it next comes round. BirthdayLoadTask calls
 * loadBirthdayItems in the background. That method reads every record from BirthdayAlarmManager,
 * keeps those whose memorial flag matches the mode, turns them into BirthdayItem rows and sorts
 * them. onPostExecute then swaps the result into the shared items list that BirthdayAdapter
 * renders, and shows or hides the empty-state layout. BirthdayReceiver reloads on the app's update
 * broadcast, on time, date and timezone changes, and on the clock tick at midnight. The click and
 * menu handlers open the edit, create, delete and import screens, or store a sort order and
 * reload.
 */
package com.rallevel.calendar.birthday.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.cache.MemorialUtils;
import com.rallevel.calendar.cache.ZodiacUtils;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.menu.BirthdayMenuDialog;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.PinyinHelper;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BirthdayActivity extends BaseSkinActivity {

	private ListView listView;
	private BirthdayAdapter adapter;
	private TextView createButton;
	private RelativeLayout noBirthLayout;
	/**
	 * Obtained in onCreate before the first load task runs; loadBirthdayItems reads from it on the
	 * background thread, so it must be set by then.
	 */
	private BirthdayAlarmManager repository;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; the two calls must stay
	 * paired for the life of this activity.
	 */
	private BirthdayReceiver updateReceiver = new BirthdayReceiver();
	/**
	 * The one list the adapter reads; it is replaced only on the main thread in onPostExecute,
	 * using clear and addAll so the adapter keeps pointing at the same instance.
	 */
	private List<BirthdayItem> items = new ArrayList<BirthdayItem>();

	/**
	 * isBirthday defaults to true and is overwritten from the intent in onCreate. It picks the
	 * memorial flag to filter on (0 or 1), the title, the empty-state icon, the edit screen, the
	 * sort rule and the row texts.
	 */
	boolean needsReload, isBirthday = true;

	/**
	 * Every broadcast it accepts starts a fresh load task without a dialog; only the clock tick is
	 * filtered further.
	 */
	class BirthdayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rallevel.calendar.action.birthday.update")) {
				needsReload = false;
				BirthdayLoadTask loader = new BirthdayLoadTask(context);
				loader.setDialogEnabled(false);
				loader.execute();
			} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				Calendar cal = Calendar.getInstance();
				if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
					BirthdayLoadTask loader = new BirthdayLoadTask(context);
					loader.setDialogEnabled(false);
					loader.execute();
				}
			} else {
				needsReload = false;
				BirthdayLoadTask loader = new BirthdayLoadTask(context);
				loader.setDialogEnabled(false);
				loader.execute();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_main);
		CalendarPreferences calendarPreferences = new CalendarPreferences(this);
		// Both branches use the same skinned title color; theme type 0 passes true for the
		// status-bar icon flag, and every other theme passes false.
		if (calendarPreferences.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(this,
					SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
		} else {
			AppUtils.setStatusBarColorWithIcons(this,
					SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
		}
		repository = BirthdayAlarmManager.getInstance(this);
		// Read before any view is set up, because the title, the empty icon and the empty text
		// below all depend on it.
		isBirthday = getIntent().getBooleanExtra("isBirthday", true);
		
		Button menuButton = (Button) findViewById(R.id.right_button);
		menuButton.setBackground(SkinManager.getInstance().getSkinDrawable("brith_menu", R.drawable.brith_menu));
		menuButton.setOnClickListener(menuClickListener);

		ImageView backImg = (ImageView) findViewById(R.id.left_button);
		backImg.setOnClickListener(backClickListener);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		ImageView noBirthIcon = (ImageView) findViewById(R.id.no_birth_icon);
		if (isBirthday) {
			titleText.setText(R.string.birthday_list);
			noBirthIcon.setBackground(SkinManager.getInstance().getSkinDrawable("no_birth_icon", R.drawable.no_birth_icon));
		} else {
			titleText.setText(R.string.memorial_list);
			noBirthIcon.setBackground(SkinManager.getInstance().getSkinDrawable("no_jnr_icon", R.drawable.no_jnr_icon));
		}
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(null);
		adapter = new BirthdayAdapter(this);
		listView.setAdapter(adapter);
		// The divider is removed because each row draws its own rounded background and middle line
		// in getView.
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
		createButton = (TextView) findViewById(R.id.create_birthday);
		createButton.setOnClickListener(createClickListener);
		TextView noText = (TextView) findViewById(R.id.no_text);
		if (isBirthday) {
			noText.setText("不错过家人、好友生日");
		} else {
			noText.setText("创建纪念日");
		}
		noBirthLayout = (RelativeLayout) findViewById(R.id.no_birth_layout);
		// Kept hidden until the first load finishes; onPostExecute makes it visible only when the
		// result is empty.
		noBirthLayout.setVisibility(View.GONE);
		noBirthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				if (isBirthday) {
					StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建生日");
					intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
					// The birthday and memorial edit screens receive the current time under
					// differently cased keys, "startTime" and "starttime".
					intent.putExtra("startTime", Calendar.getInstance().getTimeInMillis());
				} else {
					StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建纪念日");
					intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
					intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
				}
				intent.putExtra("isFromBirthdayList", true);
				startActivityForResult(intent, 0);
			}
		});
		// First load; the list stays empty until onPostExecute fills items.
		BirthdayLoadTask loader = new BirthdayLoadTask(this);
		loader.setDialogEnabled(false);
		loader.execute();

		// The filter covers the minute tick, clock and timezone changes, date changes and the
		// app's own update action, which are exactly the cases BirthdayReceiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction("com.rallevel.calendar.action.birthday.update");
		AppUtils.registerAppReceiver(this, updateReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in onCreate.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "回退");
			// finish comes before overridePendingTransition so the given exit animation applies to
			// this closing activity.
			finish();
			overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

		}
	};

	View.OnClickListener createClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			if (isBirthday) {
				intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
				intent.putExtra("startTime", Calendar.getInstance().getTimeInMillis());
			} else {
				intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
				intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
			}
			intent.putExtra("isFromBirthdayList", true);
			startActivityForResult(intent, 0);
			if (isBirthday) {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建生日");
			} else {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "点击创建纪念日");
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日列表条目点击打开生日");
			// getItemAtPosition returns the adapter's getItem, that is, the BirthdayItem at that
			// index of items. Only its record id is passed on, so the edit screen opens an
			// existing record and gets no start time.
			BirthdayItem item = (BirthdayItem) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			if (isBirthday) {
				intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
			} else {
				intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
			}
			intent.putExtra("id", item.recordId);
			intent.putExtra("isFromBirthdayList", true);
			startActivityForResult(intent, 0);
		}
	};




	/**
	 * Runs inside doInBackground. It builds a new local list, which shadows the items field, so
	 * the displayed list is never touched off the main thread.
	 */
	private List<BirthdayItem> loadBirthdayItems() {
		List<BirthdayItem> items = new ArrayList<BirthdayItem>();
		// Captured once, so every record's count is taken against the same moment even if the loop
		// spans midnight.
		Calendar target = Calendar.getInstance();

		List<Birthday> records = repository.getAllBirthdaysWithAlarms();
		for (Birthday record : records) {
			if (isBirthday) {
				// Birthday mode keeps records with a positive day and memorial flag 0; memorial
				// mode keeps flag 1. A record with day 0 or any other flag value appears in
				// neither list.
				if (record.getDay() > 0 && record.getMemorial() == 0) {
					BirthdayItem item = new BirthdayItem();
					item.recordId = record.getId();
					item.name = record.getName();
					// The pinyin form of the name is what sortByNameComparator compares.
					item.sortKey = PinyinHelper.toPinyin(record.getName());
					record.getSex();
					// Only "L", in either case, marks a lunar date; any other value is treated as
					// solar.
					item.isLunar = record.getLunar().equalsIgnoreCase("L");
					item.year = record.getYear();
					item.month = record.getMonth();
					item.day = record.getDay();
					BirthdayUtils.hasDayReminder(record);
					BirthdayAgeCalculator calculator = new BirthdayAgeCalculator(
							BirthdayActivity.this, target, record);
					// The value from getAge() is stored as daysUntil. The adapter and the date
					// comparator treat it as days from today: 0 is today, 1 is tomorrow, and so
					// on.
					item.daysUntil = calculator.getAge();
					items.add(item);
				}
			} else {
				if (record.getDay() > 0 && record.getMemorial() == 1) {
					BirthdayItem item = new BirthdayItem();
					item.recordId = record.getId();
					item.name = record.getName();
					item.sortKey = PinyinHelper.toPinyin(record.getName());
					record.getSex();
					item.isLunar = record.getLunar().equalsIgnoreCase("L");
					item.year = record.getYear();
					item.month = record.getMonth();
					item.day = record.getDay();
					BirthdayUtils.hasDayReminder(record);
					BirthdayAgeCalculator calculator = new BirthdayAgeCalculator(
							BirthdayActivity.this, target, record);
					item.daysUntil = calculator.getAge();
					items.add(item);
				}
			}

		}
		// sortWay 0 sorts by days remaining and 1 by name; any other stored value leaves the
		// repository order. The memorial list ignores the setting and is always sorted by date.
		int sortWay = getSharedPreferences("birthday", MODE_PRIVATE).getInt("sortWay", 0);
		if (isBirthday) {
			if (sortWay == 0) {
				Collections.sort(items, sortByDateComparator);
			} else if (sortWay == 1) {
				Collections.sort(items, sortByNameComparator);
			}
		} else {
			Collections.sort(items, sortByDateComparator);
		}

		return items;
	}

	/**
	 * Loads rows off the main thread and publishes them on it. Every call site disables the
	 * progress dialog before execute.
	 */
	class BirthdayLoadTask extends LoadingTask<Integer, Integer, List<BirthdayItem>> {

		public BirthdayLoadTask(Context context) {
			super(context);
		}

		@Override
		protected List<BirthdayItem> doInBackground(Integer... params) {
			return loadBirthdayItems();
		}

		@Override
		protected void onPostExecute(List<BirthdayItem> result) {
			// The list is mutated first and the adapter notified afterwards, so the ListView never
			// sees a count that differs from the data.
			super.onPostExecute(result);
			items.clear();
			items.addAll(result);
			adapter.notifyDataSetChanged();
			if (items.size() == 0) {
				noBirthLayout.setVisibility(View.VISIBLE);
			} else {
				noBirthLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads the activity's items list directly, so getCount and getItem always reflect the last
	 * onPostExecute.
	 */
	private class BirthdayAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * One Calendar shared by every row. The date section sets it to the row's solar date when
		 * a year is known, and the memorial branch later counts days from it.
		 */
		Calendar calendar;

		public BirthdayAdapter(Context context) {

			this.context = context;
			this.inflater = LayoutInflater.from(context);
			calendar = Calendar.getInstance();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not identify a record; the click handler
			// reads recordId from the item instead.
			return position;
		}

		@Override
		public BirthdayItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is created on every call, but on recycling it is replaced by the one
			// stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.birthday_list_item, null);
				holder.nameText = (TextView) view.findViewById(R.id.name);
				ImageView alarmImg = (ImageView) view.findViewById(R.id.alarm);
				holder.birthText = (TextView) view.findViewById(R.id.birth);
				holder.otherText = (TextView) view.findViewById(R.id.other);
				holder.rightLayout = (LinearLayout) view.findViewById(R.id.right);
				holder.leftDaysText = (TextView) view.findViewById(R.id.left_days);
				holder.dateText = (TextView) view.findViewById(R.id.date);
				holder.weekDayText = (TextView) view.findViewById(R.id.week_day);
				holder.ageText = (TextView) view.findViewById(R.id.age_text);
				holder.dayAfterText = (TextView) view.findViewById(R.id.day_after);
				holder.midLine = (FrameLayout) view.findViewById(R.id.mid_line);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			BirthdayItem item = getItem(position);
			
			
			// Picks the row background by position. A lone row has all corners rounded; otherwise
			// the first row gets the top corners, the last row the bottom corners, and the rows
			// between a flat color. With three rows, position 0 is the top shape with a line, 1 is
			// flat with a line, and 2 is the bottom shape without a line.
			if (getCount() == 1) {
				view.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
				holder.midLine.setVisibility(View.GONE);
			}else if(position == 0){
				view.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
				holder.midLine.setVisibility(View.VISIBLE);
			}else if(position == items.size() - 1){
				view.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
				holder.midLine.setVisibility(View.GONE);
			}else{
				view.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
				holder.midLine.setVisibility(View.VISIBLE);
			}

			holder.nameText.setText(item.name);
			holder.nameText.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
			// 设置生日日期
			String convertedText = "";
			String dateText = "";
			// 农历、公历分别处理
			if (item.isLunar) {
				// Only with a known year can the lunar date be converted. Stored months are
				// 0-based, so month+1 goes in and the returned 1-based month is reduced by 1. For
				// example, a stored month of 0 is passed as 1.
				if (item.year > 0) {
					int[] result = LunarConverter.lunarToSolar(item.year, item.month + 1,
							item.day);
					int year = result[0];
					int month = result[1] - 1;
					int day = result[2];

					// isLunar != true is false here, so the converted date is formatted as solar.
					// Cutting at index+1 assumes the year marker is a single character: for a text
					// whose marker sits at index 4, the result starts at index 5.
					convertedText = BirthdayUtils.getBirthdayDateText(context, year, month, day, item.isLunar != true);
					// 只保留“年”之后的部分
					int index = convertedText.indexOf(context.getResources().getString(R.string.nian));
					if (index > -1) {
						convertedText = convertedText.substring(index + 1, convertedText.length());
					}
					// The shared calendar now holds this row's solar date, which the memorial day
					// count below relies on.
					calendar.set(year, month, day);
				}
				// The main text uses the item's own calendar system; the other system's month and
				// day go in parentheses only when a conversion was made, so a yearless date shows
				// alone.
				dateText = BirthdayUtils.getBirthdayDateText(context, item.year, item.month, item.day, item.isLunar);
				if (convertedText != null && !convertedText.equals("")) {
					dateText = dateText + "(" + convertedText + ")";
				}

			} else {
				if (item.year > 0) {
					// Hour, minute, second and millisecond are fixed, so the lunar conversion does
					// not depend on the current time of day carried over by getInstance.
					Calendar yang = Calendar.getInstance();
					yang.set(item.year, item.month, item.day, 9, 0, 0);
					yang.set(Calendar.MILLISECOND, 0);
					LunarDate lunarDate = new LunarDate(yang);
					int year = lunarDate.getYear();
					int month = lunarDate.getMonth();
					int day = lunarDate.getDay();

					convertedText = BirthdayUtils.getBirthdayDateText(context, year, month, day, item.isLunar != true);
					// 只保留“年”之后的部分
					int index = convertedText.indexOf(context.getResources().getString(R.string.nian));
					if (index > -1) {
						convertedText = convertedText.substring(index + 1, convertedText.length());
					}
					// Solar rows set the shared calendar directly from the stored date.
					calendar.set(item.year, item.month, item.day);
				}
				dateText = BirthdayUtils.getBirthdayDateText(context, item.year, item.month, item.day, item.isLunar);
				if (convertedText != null && !convertedText.equals("")) {
					dateText = dateText + "(" + convertedText + ")";
				}
			}

			holder.birthText.setText(dateText);

			// 设置属相和星座
			if (isBirthday) {
				String zodiac = "";
				String astronomy = "";
				if (item.isLunar) {
					int year = item.year;
					if (year > 0) {
						int[] result = LunarConverter.lunarToSolar(year, item.month + 1,
								item.day);
						year = result[0];
						int month = result[1] - 1;
						int day = result[2];
						int zodiacNameRes = ZodiacUtils.getConstellationNameRes(
								month + 1, day);
						astronomy = context.getString(zodiacNameRes);

						int animalNameRes = ZodiacUtils.getChineseZodiacNameRes(
								context, year, month + 1, day);
						zodiac = context.getString(animalNameRes);
					} else {
						zodiac = "";
						astronomy = "";
					}
				} else {
					if (item.year > 0) {
						Calendar yang = Calendar.getInstance();
						yang.set(item.year, item.month, item.day, 9, 0, 0);
						yang.set(Calendar.MILLISECOND, 0);

						int zodiacNameRes = ZodiacUtils.getConstellationNameRes(
								item.month + 1, item.day);
						astronomy = context.getString(zodiacNameRes);

						int animalNameRes = ZodiacUtils.getChineseZodiacNameRes(
								context, item.year, item.month + 1, item.day);
						zodiac = context.getString(animalNameRes);
					} else {
						int zodiacNameRes = ZodiacUtils.getConstellationNameRes(
								item.month + 1, item.day);
						astronomy = context.getString(zodiacNameRes);
						zodiac = "";
					}

				}
				// Joins the animal, then the constellation, with a comma only when both are
				// non-empty. Two values give "animal,constellation"; one gives that value alone.
				String after = "";
				if (zodiac != null && !zodiac.equals("")) {
					after = after + zodiac;
				}
				if (astronomy != null && !astronomy.equals("")) {
					if (after != null && !after.equals("")) {
						after = after + ",";
					}
					after = after + astronomy;
				}

				holder.otherText.setText(after);

			} else {
				// Counts days from the memorial date to today; 0 gets the same-day text instead of
				// a number. Without a year there is no date to count from, so nothing is shown.
				String days = "";
				if (item.year > 0) {
					// Uses the shared calendar set in the date section, compared with the current
					// time.
					int count = DateUtils.daysBetween(calendar, Calendar.getInstance());
					if (count == 0) {
						days = "纪念日当天";
					} else {
						days = "已经有" + count + "天";
					}
				}

				holder.otherText.setText(days);

			}
			String dateDescription;

			// Maps 0, 1 and 2 to the today, tomorrow and day-after-tomorrow strings; any other
			// count is the number followed by the days-after suffix. A count of 5 becomes "5" plus
			// that suffix.
			if (item.daysUntil == 0) {
				dateDescription = context.getString(R.string.birthday_today);
			} else if (item.daysUntil == 1) {
				dateDescription = context.getString(R.string.birthday_tomorrow);
			} else if (item.daysUntil == 2) {
				dateDescription = context
						.getString(R.string.birthday_the_day_after_tomorrow);
			} else {
				dateDescription = item.daysUntil
						+ context.getString(R.string.birthday_days_after);
			}

			if (isBirthday) {
				// 设置年龄
				String age = "";
				// On the day itself the age comes from getAge and getAgeLabel; on any other day it
				// comes from getLunarAge and getBirthdayAgeText.
				if (item.daysUntil == 0) {
					int years = BirthdayUtils.getAge(context, item.year,
							item.month, item.day, item.isLunar);
					age = BirthdayUtils.getAgeLabel(context, years);
				} else {
					int years = BirthdayUtils.getLunarAge(context, item.year,
							item.month, item.day, item.isLunar);
					age = BirthdayUtils.getBirthdayAgeText(context, years);
				}

				// For an empty age, or one that is neither special label, the age is shown. When
				// the description has the days-after suffix, the number alone goes in leftDaysText
				// and the suffix view is shown. For a count of 5, leftDaysText shows "5"; for
				// today or tomorrow the full description stays and the suffix view hides.
				if (StringUtils.isEmpty(age) || (!age.equals("生日") && !age.equals("出生"))) {
					holder.ageText.setVisibility(View.VISIBLE);
					holder.ageText.setText(age);

					if (dateDescription.contains(context.getResources().getString(R.string.day_after))) {
						holder.dayAfterText.setVisibility(View.VISIBLE);
						holder.leftDaysText.setText(dateDescription.replace(context.getResources().getString(R.string.day_after), ""));
					} else {
						holder.dayAfterText.setVisibility(View.GONE);
						holder.leftDaysText.setText(dateDescription);
					}

				} else {
					// For the special labels, a future row shows the number, the suffix view and
					// the birthday_text label. Otherwise the label is appended to the description,
					// and both the age and the suffix views hide.
					if (dateDescription.contains(context.getResources().getString(R.string.day_after))) {
						holder.leftDaysText.setText(dateDescription.replace(context.getResources().getString(R.string.day_after), ""));
						holder.dayAfterText.setVisibility(View.VISIBLE);
						holder.ageText.setVisibility(View.VISIBLE);
						holder.ageText.setText(context.getResources().getString(R.string.birthday_text));
					} else {
						holder.leftDaysText.setText(dateDescription + age);
						holder.ageText.setVisibility(View.GONE);
						holder.dayAfterText.setVisibility(View.GONE);
					}
				}

			} else {
				String years = "";
				// Mirrors the birthday age logic with MemorialUtils: one year difference for the
				// day itself, and a different one for other days.
				if (item.daysUntil == 0) {
					int diff = MemorialUtils.getYearDiff(context, item.year, item.month,
							item.day, item.isLunar);
					years = MemorialUtils.getMemorialAgeLabel(context, diff);
				} else {
					int diff = MemorialUtils.getLunarYearDiff(context, item.year,
							item.month, item.day, item.isLunar);
					years = MemorialUtils.getMemorialAgeText(context, diff);
				}
				// Only the single special memorial label takes the else branch, which shows the
				// full description with the memorial_text label and hides the suffix.
				if (StringUtils.isEmpty(years) || (!years.equals("纪念日"))) {
					holder.ageText.setVisibility(View.VISIBLE);
					holder.ageText.setText(years);

					if (dateDescription.contains(context.getResources().getString(R.string.day_after))) {
						holder.dayAfterText.setVisibility(View.VISIBLE);
						holder.leftDaysText.setText(dateDescription.replace(context.getResources().getString(R.string.day_after), ""));
					} else {
						holder.dayAfterText.setVisibility(View.GONE);
						holder.leftDaysText.setText(dateDescription);
					}
				} else {
					holder.leftDaysText.setText(dateDescription);
					holder.ageText.setVisibility(View.VISIBLE);
					holder.ageText.setText(
							context.getResources().getString(R.string.memorial_text));
					holder.dayAfterText.setVisibility(View.GONE);
				}
			}

			holder.dateText.setVisibility(View.VISIBLE);
			holder.weekDayText.setVisibility(View.VISIBLE);
			// The date and weekday are hidden on the day itself; otherwise they show the date that
			// lies daysUntil days from today.
			if (item.daysUntil == 0) {
				holder.dateText.setVisibility(View.GONE);
				holder.weekDayText.setVisibility(View.GONE);

			} else {
				holder.dateText.setVisibility(View.VISIBLE);
				holder.weekDayText.setVisibility(View.VISIBLE);
				holder.dateText.setText(BirthdayUtils.getMonthDayOfOffset(context, item.daysUntil));
				holder.weekDayText.setText(BirthdayUtils.getWeekdayName(context, item.daysUntil));
			}

			holder.dateText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
			holder.weekDayText.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
			// Rows not due today have any right-side click listener removed; a row for today
			// leaves the listener as it was.
			if (item.daysUntil != 0) {
				holder.rightLayout.setOnClickListener(null);
			}

			return view;
		}

		/**
		 * Caches the row's views in its tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView nameText;
			TextView birthText;
			TextView otherText;
			LinearLayout rightLayout;
			TextView leftDaysText;
			TextView dateText;
			TextView weekDayText;
			TextView ageText;
			TextView dayAfterText;
			FrameLayout midLine;
		}
	}

	/**
	 * Months are 0-based, as passed to Calendar.set and raised by one for the converters; a year
	 * of 0 or less skips every year-dependent conversion.
	 */
	private class BirthdayItem {

		long recordId;
		String name;
		String sortKey;
		boolean isLunar;
		int year, month, day;
		int daysUntil;

	}

	/**
	 * Ascending by days remaining, using comparisons rather than subtraction. Equal counts return
	 * 0, and since Collections.sort is stable, ties keep their repository order.
	 */
	Comparator<BirthdayItem> sortByDateComparator = new Comparator<BirthdayItem>() {

		@Override
		public int compare(BirthdayItem lhs, BirthdayItem rhs) {
			if (lhs.daysUntil == rhs.daysUntil)
				return 0;
			return lhs.daysUntil > rhs.daysUntil ? 1 : -1;
		}
	};

	Comparator<BirthdayItem> sortByNameComparator = new Comparator<BirthdayItem>() {

		@Override
		public int compare(BirthdayItem lhs, BirthdayItem rhs) {
			// Compares pinyin keys with String.compareTo, that is, by UTF-16 code unit, so case
			// and non-letter characters affect the order.
			return lhs.sortKey.compareTo(rhs.sortKey);
		}
	};

	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单");
			// The dialog receives the mode, so its entries and callbacks apply to the list
			// currently shown.
			BirthdayMenuDialog dialog = new BirthdayMenuDialog(BirthdayActivity.this, view, isBirthday);
			dialog.setListener(menuListener);
			dialog.show();
		}
	};

	BirthdayMenuDialog.MenuListener menuListener = new BirthdayMenuDialog.MenuListener() {

		@Override
		public void onTimeSort(BirthdayMenuDialog dialog) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-时间排序");
			SharedPreferences.Editor edit = getSharedPreferences("birthday",
					Context.MODE_PRIVATE).edit();
			edit.putInt("sortWay", 0);
			// commit writes synchronously, so the load task started next reads the new sortWay.
			edit.commit();
			BirthdayLoadTask task = new BirthdayLoadTask(BirthdayActivity.this);
			task.setDialogEnabled(false);
			task.execute();
		}

		@Override
		public void onNameSort(BirthdayMenuDialog dialog) {
			StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-名称排序");
			SharedPreferences.Editor edit = getSharedPreferences("birthday",
					Context.MODE_PRIVATE).edit();
			edit.putInt("sortWay", 1);
			edit.commit();
			BirthdayLoadTask task = new BirthdayLoadTask(BirthdayActivity.this);
			task.setDialogEnabled(false);
			task.execute();
		}

		@Override
		public void onImport() {
			Intent intent = new Intent();
			intent.setClass(BirthdayActivity.this, ImportTypeActivity.class);
			startActivity(intent);
			// The list closes after launching the import screen and is rebuilt from onCreate when
			// opened again.
			finish();
			overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
		}

		@Override
		public void onDelete() {
			if (isBirthday) {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-删除生日");
			} else {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-删除纪念日");
			}
			Intent intent = new Intent();
			intent.setClass(BirthdayActivity.this, DeleteBirthdayActivity.class);
			// Tells the delete screen which list to work on; the launch uses the same request code
			// 0 as the edit screens.
			intent.putExtra("isBirthdayList", isBirthday);
			startActivityForResult(intent, 0);

		}

		@Override
		public void onCreate() {
			Intent intent = new Intent();
			if (isBirthday) {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-创建生日");
				intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
				intent.putExtra("startTime", Calendar.getInstance().getTimeInMillis());
			} else {
				StatService.onEvent(BirthdayActivity.this, "BirthdayActivity", "生日菜单-创建纪念日");
				intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
				intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
			}
			intent.putExtra("isFromBirthdayList", true);
			startActivityForResult(intent, 0);

		}
	};

}
