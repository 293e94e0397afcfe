/*
 * Lists stored birthdays or memorials as checkable rows and deletes the ones the user picks; the
 * intent extra "isBirthdayList" chooses which kind is shown. onCreate builds the views, then
 * starts LoadTask, which builds rows off the UI thread and copies them into the activity's shared
 * items list in onPostExecute. The adapter, the select buttons, row taps and deleteSelected all
 * read and change that one list. The delete button counts the selection and asks for confirmation
 * in a dialog. On confirm, DeleteTask marks the rows deleted, may push them to sync, broadcasts an
 * update, sets result 3 and finishes.
 */
package com.rallevel.calendar.birthday.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.cache.ZodiacUtils;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.PinyinHelper;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeleteBirthdayActivity extends BaseSkinActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_delete);
		CalendarPreferences conf = new CalendarPreferences(this);
		// Both branches use the same title colour; theme type 0 passes true as the status bar icon
		// flag, and any other theme passes false.
		if (conf.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
		} else {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
		}
		Intent intent = getIntent();
		// Defaults to true when the extra is missing, and must be read before setupViews, since
		// the title and the hint text branch on it.
		isBirthdayList = intent.getBooleanExtra("isBirthdayList", true);
		setupViews();
		loadData();
	}

	private void loadData() {
		// Leaving by the back button or without deleting reports RESULT_CANCELED; only DeleteTask
		// replaces it with 3.
		setResult(Activity.RESULT_CANCELED);
		
		// db must be set before LoadTask starts, because its doInBackground reads it.
		db = BirthdayAlarmManager.getInstance(this);
		
		LoadTask task = new LoadTask(this);
		task.execute();
	}
	
	private void setupViews() {
		setupTitleBar();
		setupSelectButtons();
		setupList();
	}
	private int countSelected() {
		int n = 0;
		for (BirthdayItem item : items) {
			if (item.selected) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Runs on DeleteTask's background thread. Each selected row is marked deleted by its uuid,
	 * then read back, so the list handed to SyncManager holds records as stored after the mark.
	 * Rows whose record is not found are left out. A push happens only when at least one record
	 * was found, the network is up and a user is logged in; otherwise the deletion stays local.
	 */
	private void deleteSelected() {
		List<Birthday> del = new ArrayList<Birthday>();
		for (BirthdayItem item : items) {
			if (item.selected) {
				db.markBirthdayDeleted(item.recordId);
				Birthday r = db.findBirthday(item.recordId);
				if (r != null) {
					del.add(r);
				}
			}
		}
		if (del.size() > 0) {
			if (NetworkUtils.isNetworkAvailable(this)) { // 网络可用
				if (AccountRepository.isLoggedIn(this)) {// 用户已登录
					SyncManager<Birthday> man = new SyncManager<Birthday>(this);
					man.pushItems(del, "calbirth",
							"createdTime");
				}
			}
		}
	}
	
	private void setupSelectButtons() {
		selectedHint = (TextView)findViewById(R.id.select_hint);
		// The hint starts at zero because rows only arrive when LoadTask finishes.
		updateSelectedHint(0);
		
		final Button selectAll = (Button)findViewById(R.id.select_all);
		selectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// allSelected flips on every press. On true, every row is selected. On false,
				// every row's selection is inverted, so a row the user cleared in between comes
				// back selected. Example with 3 rows: the first press selects all 3 (hint 3). The
				// user then taps one row (hint 2). The next press inverts the rows, leaving 1
				// selected (hint 1).
				allSelected = !allSelected;
				if (allSelected) {
					selectAll.setText(R.string.birthday_reverse_select);
					int n = 0;
					StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "选择全部");
					for (BirthdayItem item : items) {
						item.selected = true;
						n++;
						
					}
					updateSelectedHint(n);
					// The adapter is null until LoadTask has finished, so the refresh is skipped
					// then.
					DeleteListAdapter adapter = (DeleteListAdapter)listView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					selectAll.setText(R.string.birthday_select_all);
					
					int n = 0;
					for (BirthdayItem item : items) {
						item.selected = !item.selected;
						if (item.selected) {
							n++;
						}
					}
					
					updateSelectedHint(n);
					DeleteListAdapter adapter = (DeleteListAdapter)listView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		Button selectReverse = (Button)findViewById(R.id.select_reverse);
		// The button is hidden, so its invert handler below runs only if it is made visible again.
		selectReverse.setVisibility(View.GONE);
		selectReverse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int n = 0;
				for (BirthdayItem item : items) {
					item.selected = !item.selected;
					if (item.selected) {
						n++;
					}
				}
				
				updateSelectedHint(n);
				DeleteListAdapter adapter = (DeleteListAdapter)listView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		
	}
	
	private void setupTitleBar() {
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if(isBirthdayList){
			titleText.setText(R.string.birthday_delete_birthday2);
		} else {
			titleText.setText(R.string.memorial_delete_memorial2);
		}
		ImageView backButton = (ImageView)findViewById(R.id.left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button saveButton = (Button)findViewById(R.id.right_button);
		saveButton.setText("删除");
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count is kept in the field, and the dialog message formats it in.
				selectedCount = countSelected();
				
				if (selectedCount > 0) {
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(DeleteBirthdayActivity.this);
					if (isBirthdayList) {
						builder.setMessage(String.format(getString(R.string.birthday_delete_confirm), selectedCount));
					} else {
						builder.setMessage(String.format(getString(R.string.memorial_delete_confirm), selectedCount));
					}
					builder.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "确认删除");

									// Only the positive button deletes; the negative one just logs
									// an event and the dialog closes.
									new DeleteTask(DeleteBirthdayActivity.this).execute();
								}
							});
					builder.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "取消删除");
								}
							});
					CustomDialog dialog = builder.create();
					dialog.show();
				} else {
					// With nothing selected, a toast is shown instead of the dialog.
					if(isBirthdayList){
						Toast.makeText(DeleteBirthdayActivity.this, R.string.birthday_delete_no_select, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DeleteBirthdayActivity.this, R.string.memorial_delete_no_select, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	private void setupList() {
		listView = (ListView)findViewById(R.id.delete_list);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Toggles the tapped row, then recounts over the whole list rather than adjusting
				// by one, and refreshes the adapter so the check icon is redrawn.
				DeleteListAdapter adapter = (DeleteListAdapter)parent.getAdapter();
				BirthdayItem d = adapter.getItem(position);
				d.selected = !d.selected;
				int n = 0;
				for (BirthdayItem item : items) {
					if (item.selected) {
						n++;
					}
				}
				updateSelectedHint(n);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setDivider(null);
		listView.setCacheColorHint(0);
	}
	
	private void updateSelectedHint(int n) {
		String txt;
		if(isBirthdayList){
			txt = String.format(getString(R.string.birthday_select_birthday), n);
		} else {
			txt = String.format(getString(R.string.memorial_select_memorial), n);
		}
		// Colours the first place the number's text occurs in the hint, from there to one
		// character past its digits. Example: n = 12 colours 3 characters, the two digits and the
		// one that follows.
		int pos = txt.indexOf(""+n);
		int end = pos+("" + n).length()+1;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txt);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb70b")), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectedHint.setText(spannableStringBuilder);
	}
	
	private BirthdayAlarmManager db;
	/**
	 * Shared row list: LoadTask replaces its contents on the UI thread, and the adapter, the click
	 * handlers and deleteSelected all read it.
	 */
	private List<BirthdayItem> items = new ArrayList<BirthdayItem>();
	private ListView listView;
	private int selectedCount;
	private TextView selectedHint;
	/**
	 * State of the select-all button: true right after a press that selected every row.
	 */
	boolean allSelected = false;
	boolean isBirthdayList = true;
	
	class ItemViewHolder {
		ImageView selectIcon;
		TextView nameView;
		TextView birthView;
		TextView otherView;
		FrameLayout lineView;
	}
	
	/**
	 * Row model. month is zero-based; the code adds 1 where one-based months are needed. A year of
	 * 0 or less means the year is unknown. recordId holds the record's uuid. daysLeft holds
	 * BirthdayAgeCalculator.getAge() and is the key for sorting by date.
	 */
	private class BirthdayItem {
		boolean selected;
		String name;
		String sortName;
		String recordId;
		boolean lunar;
		int year;
		int  month;
		int day;
		int daysLeft;
	}
	
	/**
	 * Adapter over the activity's items list; the row id is simply its position.
	 */
	class DeleteListAdapter extends BaseAdapter {
		
		public DeleteListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			c = Calendar.getInstance();
		}

		private Context context;
		private LayoutInflater inflater;

		/**
		 * Reused for every row: getView sets it to that row's solar date, which is then used for
		 * the memorial day count. Rows without a year leave the last value in place, but they show
		 * no count.
		 */
		Calendar c;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public BirthdayItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			View result;
			
			// A fresh row is inflated and its holder cached in the tag only when there is no
			// recycled view to reuse.
			if (convertView == null) {
				result = inflater.inflate(R.layout.birthday_delete_list_item, null);
				holder = new ItemViewHolder();
				holder.selectIcon = (ImageView)result.findViewById(R.id.select);
				holder.nameView = (TextView)result.findViewById(R.id.name);
				ImageView zodiacIcon = (ImageView) result.findViewById(R.id.alarm);
				holder.birthView = (TextView)result.findViewById(R.id.birth);
				holder.otherView = (TextView)result.findViewById(R.id.other);
				holder.lineView = (FrameLayout)result.findViewById(R.id.line);
				result.setTag(holder);
			} else {
				result = convertView;
				holder = (ItemViewHolder)result.getTag();
			}
			
			BirthdayItem item = getItem(position);
			if (item != null) {
				if (item.selected) {
					holder.selectIcon.setBackground(SkinManager.getInstance().getSkinDrawable("box_check", R.drawable.box_check));
				} else {
					holder.selectIcon.setBackground(SkinManager.getInstance().getSkinDrawable("box_uncheck", R.drawable.box_uncheck));
				}


				// Row background depends on position. A lone row gets all rounded corners and no
				// divider. The first row gets top corners with a divider, and the last gets bottom
				// corners without one. Others get a plain colour with a divider. Example with 3
				// rows: row 0 has top corners, row 1 is plain, row 2 has bottom corners.
				if(getCount() == 1){
					result.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
					holder.lineView.setVisibility(View.GONE);
				}else if(position == 0) {
					result.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_up", R.drawable.item_bg_shape_corner_up));
					holder.lineView.setVisibility(View.VISIBLE);
				} else if(position == items.size()-1) {
					result.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
					holder.lineView.setVisibility(View.GONE);
				}else {
					result.setBackgroundColor(SkinManager.getInstance().getSkinColor("item_bg_color", R.color.item_bg_color));
					holder.lineView.setVisibility(View.VISIBLE);
				}
				holder.nameView.setText(item.name.trim());

				// blunar holds the date in the other calendar, and only when the year is known.
				// Lunar dates go through LunarConverter with a one-based month, then back to
				// zero-based. Solar dates go through LunarDate. The text is formatted with
				// !item.lunar so it is shown as the opposite calendar.
				String blunar = "";
				if (item.lunar) {
					if (item.year > 0) {
						// 农历转公历
						int[] d = LunarConverter.lunarToSolar(item.year,
								item.month + 1, item.day);
						int year = d[0];
						int month = d[1] - 1;
						int day = d[2];
						blunar = BirthdayUtils.getBirthdayDateText(this.context, year, month, day, !item.lunar);
						c.set(year, month, day);
					}
				} else {
					if (item.year > 0) {
						// 公历转农历
						Calendar cld = Calendar.getInstance();
						// The time is fixed at 09:00:00.000 so the conversion always starts from
						// the same point in that day.
						cld.set(item.year, item.month, item.day, 9, 0, 0);
						cld.set(Calendar.MILLISECOND, 0);
						LunarDate ld = new LunarDate(cld);
						blunar = BirthdayUtils.getBirthdayDateText(this.context, ld.getYear(), ld.getMonth(), ld.getDay(), !item.lunar);
						c.set(item.year, item.month, item.day);
					}
				}
				// The date is shown in the item's own calendar, followed by the other calendar's
				// date in parentheses when one was worked out.
				String value = "";
				if(item.year > 0) {
					value = BirthdayUtils.getBirthdayDateText(this.context, item.year, item.month, item.day, item.lunar);
					if(blunar != null && !blunar.equals("")) {
						value += "(" + blunar + ")";
					}
				} else {
					value = BirthdayUtils.getBirthdayDateText(this.context, item.year, item.month, item.day, item.lunar);
					if(blunar != null && !blunar.equals("")) {
						value += "(" + blunar + ")";
					}
				}
				holder.birthView.setText(value);
				// Birthdays show the zodiac animal, then a comma, then the star sign. Lunar dates
				// use their solar conversion for both. A solar date without a year gets only the
				// star sign, and a lunar date without a year gets neither.
				if (isBirthdayList) {
					String zodiac = "";
					String zodiac2 = "";
					if (item.lunar) {
						if (item.year > 0) {
							// 农历转公历
							int[] d = LunarConverter.lunarToSolar(item.year,
									item.month + 1, item.day);
							int year = d[0];
							int month = d[1] - 1;
							int day = d[2];
							int zodiacId = ZodiacUtils.getConstellationNameRes(
									month + 1, day);
							zodiac = context.getString(zodiacId);
							int zodiacId2 = ZodiacUtils.getChineseZodiacNameRes(context,
									year, month + 1, day);
							zodiac2 = context.getString(zodiacId2);
						}
					} else {
						if (item.year > 0) {
							Calendar cld = Calendar.getInstance();
							cld.set(item.year, item.month, item.day, 9, 0, 0);
							cld.set(Calendar.MILLISECOND, 0);

							int zodiacId = ZodiacUtils.getConstellationNameRes(item.month + 1, item.day);
							zodiac = context.getString(zodiacId);
							int zodiacId2 = ZodiacUtils.getChineseZodiacNameRes(context, item.year, item.month  + 1, item.day);
							zodiac2 = context.getString(zodiacId2);
						} else {
							int zodiacId = ZodiacUtils.getConstellationNameRes(item.month + 1, item.day);
							zodiac = context.getString(zodiacId);
						}
					}
					String zodiacTxt = "";
					if (zodiac2 != null && !zodiac2.equals("")) {
						zodiacTxt += zodiac2;
					}
					
					if (zodiac != null && !zodiac.equals("")) {
						if (zodiacTxt != null && !zodiacTxt.equals("")) {
							zodiacTxt += (","+zodiac);
						} else {
							zodiacTxt += zodiac;
						}
					}
					holder.otherView.setText(zodiacTxt);
				} else {
					// Memorials show the day count between the stored date and now, with 0 shown
					// as the day itself. Without a year there is no date to count from, so nothing
					// is shown.
					int n = DateUtils.daysBetween(c,Calendar.getInstance());
					String txt;
					if (item.year <= 0) {
						txt = "";
					} else if (n==0) {
						txt = "纪念日当天";
					} else {
						txt= "已经有"+n+"天";
					}
					holder.otherView.setText(txt);
				}
			}
			
			return result;
		}
		
	}

	/**
	 * Builds its own list in the background and hands it to the activity's list only in
	 * onPostExecute, so the adapter never reads a half-built list.
	 */
	class LoadTask extends LoadingTask<Integer, Integer, Integer> {
		List<BirthdayItem> items = new ArrayList<BirthdayItem>();
		Comparator<BirthdayItem> sortByDate = new Comparator<BirthdayItem>() {

			@Override
			public int compare(BirthdayItem lhs, BirthdayItem rhs) {
				// Ascending by daysLeft: the row with the smaller value comes first.
				return lhs.daysLeft-rhs.daysLeft;
			}
			
		};
		
		Comparator<BirthdayItem> sortByName = new Comparator<BirthdayItem>() {

			@Override
			public int compare(BirthdayItem lhs, BirthdayItem rhs) {
				// Sorts by the pinyin form of the name, so Chinese names fall in alphabetical
				// order.
				return lhs.sortName.compareTo(rhs.sortName);
			}
			
		};
		
		public LoadTask(Context context) {
			super(context);
			setMessage(R.string.birthday_loading);
		}


		@Override
		protected Integer doInBackground(Integer... params) {
			items.clear();

			Calendar nowDate = Calendar.getInstance();

			// Keeps records with day > 0 and memorial flag 0 for birthdays, or 1 for memorials;
			// all others are skipped. A record counts as lunar when its lunar field equals "L",
			// ignoring case.
			for (Birthday item : db.getAllBirthdaysWithAlarms()) {
				if(isBirthdayList){
					if(item.getDay() > 0 && item.getMemorial() == 0) {
						BirthdayItem i = new BirthdayItem();
						item.getId();
						i.name = item.getName();
						i.sortName = PinyinHelper.toPinyin(item
								.getName());
						item.getSex();
						boolean lun = item.getLunar().equalsIgnoreCase("L");
						i.lunar = lun;
						i.year = item.getYear();
						i.month = item.getMonth();
						i.day = item.getDay();
						i.selected = false;
						i.recordId = item.getUuid();
						i.daysLeft = new BirthdayAgeCalculator(
								DeleteBirthdayActivity.this, nowDate, item).getAge();
						items.add(i);
					}
				} else {
					if(item.getDay() > 0 && item.getMemorial() == 1) {
						BirthdayItem i = new BirthdayItem();
						item.getId();
						i.name = item.getName();
						i.sortName = PinyinHelper.toPinyin(item
								.getName());
						item.getSex();
						boolean lun = item.getLunar().equalsIgnoreCase("L");
						i.lunar = lun;
						i.year = item.getYear();
						i.month = item.getMonth();
						i.day = item.getDay();
						i.selected = false;
						i.recordId = item.getUuid();
						i.daysLeft = new BirthdayAgeCalculator(
								DeleteBirthdayActivity.this, nowDate, item).getAge();
						items.add(i);
					}
				}
			}

			// The "sortWay" preference in the "birthday" file chooses the order: 0 sorts by date,
			// 1 by name, and any other value keeps the database order. Memorials are always sorted
			// by date.
			SharedPreferences pref = getSharedPreferences("birthday",Context.MODE_PRIVATE);
			int sort = pref.getInt("sortWay", 0);

			if(isBirthdayList) {
				if (sort == 0) {
					Collections.sort(items, sortByDate);
				} else if (sort == 1) {
					Collections.sort(items, sortByName);
				}
			} else {
				Collections.sort(items, sortByDate);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Replaces the contents rather than the list object, because the adapter and the click
			// handlers read the activity's field.
			DeleteBirthdayActivity.this.items.clear();
           DeleteBirthdayActivity.this.items.addAll(items);
			ListAdapter adapter = listView.getAdapter();
			// The first load creates the adapter; later loads reuse the existing one and only
			// refresh it.
			if (adapter == null) {
				adapter = new DeleteListAdapter(DeleteBirthdayActivity.this);
				listView.setAdapter(adapter);
			} else {
				adapter = (DeleteListAdapter)listView.getAdapter();
			}
			
			((DeleteListAdapter)adapter).notifyDataSetChanged();
		}
	}
	
	class DeleteTask extends LoadingTask<Integer, Integer, Integer> {
		
		public DeleteTask(Context context) {
			super(context);
			setMessage(R.string.birthday_deleting);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// The whole deletion, including any network push, runs here off the UI thread.
			deleteSelected();
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			//发送更新广播
			Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

			// Result code 3 tells the caller that a deletion took place.
			DeleteBirthdayActivity.this.setResult(3);
			DeleteBirthdayActivity.this.finish();
		}
	}
}
