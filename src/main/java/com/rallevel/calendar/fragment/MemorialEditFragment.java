/*
 * Creates or edits a memorial day record. onViewCreated first runs loadIntentData, which builds an
 * editable clone of either a new record dated from the intent or one loaded from the repository,
 * then runs initViews to wire up the name field, the date picker, the reminder chips and the
 * delete button. Each user edit changes the clone and calls onRelease, which sets hasChanged and
 * reports a title string to the host activity. onLoad saves through saveMemorial and then
 * finishes, while onPrepare compares the clone with the original and asks for confirmation before
 * discarding edits.
 */
package com.rallevel.calendar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.alarm.BirthdayAlarmHandler;
import com.rallevel.calendar.birthday.BirthdayAgeCalculator;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.BirthdayValidator;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.birthday.model.Reminder;
import com.rallevel.calendar.cache.BirthdayUtils;
import com.rallevel.calendar.cache.MemorialUtils;
import com.rallevel.calendar.birthday.activity.BirthdayActivity;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.picker.DatePickerDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The host activity must implement ResultCallback, because updateTitle casts getActivity() to it.
 * Every handler here also dereferences memorial, so it must be non-null by the time the views are
 * wired.
 */
public class MemorialEditFragment extends KeyboardFragment {

	// repository
	private BirthdayAlarmManager repository;

	/**
	 * Working copy that every UI handler changes; cloned from originalMemorial so onPrepare can
	 * detect edits with equals.
	 */
	private Birthday memorial;
	/**
	 * True when the intent carries neither "id" nor "uuid". It decides uuid creation, insert
	 * versus update, the duplicate check, the delete button's visibility and the title.
	 */
	private boolean isNewMemorial;
	/**
	 * Baseline left untouched by edits. For a new record it is a default dated from the intent
	 * time, with a same-day reminder.
	 */
	private Birthday originalMemorial;

	private LinearLayout memorLayout;
	private LinearLayout dateLayout;
	private LinearLayout footerLayout;
	private TextView dateText;
	private TextView anniversaryText;
	private TextView totalDaysText;
	private TextView birthDateText;
	private LinearLayout alarmFooterLayout;
	private EditText nameEditText;

	/**
	 * Together with openMainActivity, this makes onLoad and onPrepare start MainTab before
	 * finishing.
	 */
	private boolean fromScheduleDetail = false;
	/**
	 * When this or fromScheduleDetail is set, updateTitle chooses the title from isNewMemorial
	 * instead of hasChanged.
	 */
	private boolean fromBirthdayList = false;
	private boolean openMainActivity = true;
	/**
	 * After a successful save, this opens BirthdayActivity with the extra "rate" set to true.
	 */
	private boolean fromGuideIn = false;
	/**
	 * Created in loadIntentData; saveMemorial reads the device id from it.
	 */
	CalendarPreferences settings;

	@Override
	public int getPendingIndex() {
		return 2;
	}
	/**
	 * Adds or removes the working copy's reminder with this lead time in minutes. The first
	 * reminder whose getBeforeMinutes matches is removed; if none matches, a new one bound to
	 * memorial's id is appended. Two calls with the same value therefore restore the list: [0]
	 * becomes [0, 1440] after toggleReminder(1440) and [0] again after a second call.
	 */
	private void toggleReminder(long minute) {
		List<Reminder> reminders = memorial.getReminders();

		Reminder selectedReminder = null;
		for (Reminder reminder : reminders) {
			if (reminder.getBeforeMinutes() == minute) {
				selectedReminder = reminder;
				break;
			}
		}

		if (selectedReminder != null) {
			reminders.remove(selectedReminder);
		} else {
			selectedReminder = new Reminder();
			selectedReminder.setBirthdayId(memorial.getId());
			selectedReminder.setAlarmId(2);
			selectedReminder.setBeforeMinutes(minute);
			reminders.add(selectedReminder);
		}
	}

	/**
	 * Same toggle as toggleReminder but on any record. loadIntentData uses it on originalMemorial
	 * before cloning, so a new record starts with a same-day (0 minute) reminder.
	 */
	private void toggleReminderOn(Birthday birth, long minute) {
		List<Reminder> reminders = birth.getReminders();

		Reminder selectedReminder = null;
		for (Reminder reminder : reminders) {
			if (reminder.getBeforeMinutes() == minute) {
				selectedReminder = reminder;
				break;
			}
		}

		if (selectedReminder != null) {
			reminders.remove(selectedReminder);
		} else {
			selectedReminder = new Reminder();
			selectedReminder.setBirthdayId(birth.getId());
			selectedReminder.setAlarmId(2);
			selectedReminder.setBeforeMinutes(minute);
			reminders.add(selectedReminder);
		}
	}

	/**
	 * Resets all four reminder chips to the unselected skin color and background, then highlights
	 * each chip whose lead time appears among the reminders. A lead time outside 0, 1440, 4320 and
	 * 10080 highlights nothing.
	 */
	private void refreshReminderViews() {
		TextView beforeTodayView = (TextView) getView().findViewById(R.id.birthday_before_today_text);
		beforeTodayView.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
				R.color.des_color)); // 未选中提醒文
		TextView beforeOneDayView = (TextView) getView().findViewById(R.id.birthday_before_one_day_text);
		beforeOneDayView.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
				R.color.des_color)); // 未选中提醒文
		TextView beforeThreeDayView = (TextView) getView().findViewById(R.id.birthday_before_three_days_text);
		beforeThreeDayView.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
				R.color.des_color)); // 未选中提醒文
		TextView beforeSevenDayView = (TextView) getView().findViewById(R.id.birthday_before_one_week_text);
		beforeSevenDayView.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
				R.color.des_color)); // 未选中提醒文

		// 未选中闹钟背景
		beforeTodayView.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml",
				R.drawable.birth_shape_corner_alarml));
		beforeOneDayView.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml",
				R.drawable.birth_shape_corner_alarml));
		beforeThreeDayView.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml",
				R.drawable.birth_shape_corner_alarml));
		beforeSevenDayView.setBackground(SkinManager.getInstance().getSkinDrawable("birth_shape_corner_alarml",
				R.drawable.birth_shape_corner_alarml));

		// Highlighting happens only when BirthdayUtils.hasDayReminder accepts the memorial;
		// otherwise every chip stays unselected.
		if (BirthdayUtils.hasDayReminder(memorial)) {
			for (Reminder reminder : memorial.getReminders()) {
				long beforeTime = reminder.getBeforeMinutes();
				// 1440, 4320 and 10080 are 60*24, 60*24*3 and 60*24*7, the values the chip click
				// handlers toggle.
				if (beforeTime == 1440) {
					//选中的闹钟背景跟文字颜色变化
					beforeOneDayView.setBackground(SkinManager.getInstance().getSkinDrawable(
							"birth_shape_corner_alarm_sel",	R.drawable.birth_shape_corner_alarm_sel));
					beforeOneDayView.setTextColor(SkinManager.getInstance()
							.getSkinColor("bt_text_color", R.color.bt_text_color));
				} else if (beforeTime == 4320) {
					//选中的闹钟背景跟文字颜色变化
					beforeThreeDayView.setBackground(SkinManager.getInstance().getSkinDrawable(
							"birth_shape_corner_alarm_sel",	R.drawable.birth_shape_corner_alarm_sel));
					beforeThreeDayView.setTextColor(SkinManager.getInstance()
							.getSkinColor("bt_text_color", R.color.bt_text_color));
				} else if (beforeTime == 10080) {
					//选中的闹钟背景跟文字颜色变化
					beforeSevenDayView.setBackground(SkinManager.getInstance().getSkinDrawable(
							"birth_shape_corner_alarm_sel",	R.drawable.birth_shape_corner_alarm_sel));
					beforeSevenDayView.setTextColor(SkinManager.getInstance()
							.getSkinColor("bt_text_color", R.color.bt_text_color));
				} else if(beforeTime == 0)
				{
					//选中的闹钟背景跟文字颜色变化
					beforeTodayView.setBackground(SkinManager.getInstance().getSkinDrawable(
							"birth_shape_corner_alarm_sel",	R.drawable.birth_shape_corner_alarm_sel));
					beforeTodayView.setTextColor(SkinManager.getInstance()
							.getSkinColor("bt_text_color", R.color.bt_text_color));
				}
			}
		}
	}

	/**
	 * Fills the header date, the same date in the other calendar system, the anniversary text and
	 * the elapsed-days line. Nothing changes while day is 0, meaning no date has been picked.
	 */
	private void refreshDateInfo() {
		boolean lunar = memorial.getLunar().equalsIgnoreCase("L");//农历
		int year = memorial.getYear();
		int month = memorial.getMonth();
		int day = memorial.getDay();
		AlarmPrefs alarmPrefs = new AlarmPrefs(getContext());
		// The default alarm time is in seconds since midnight. For example, 32400 gives clock 9
		// and minute 0, and the solar branch sets the memorial calendar to that time.
		int timeIn = alarmPrefs.getDefaultTime();
		int clock = timeIn / 3600;
		int minute = (timeIn % 3600) / 60;

		if (day > 0) {
			// 根据生日信息，计算年龄
			Calendar now = Calendar.getInstance();
			BirthdayAgeCalculator calculator = new BirthdayAgeCalculator(getContext(), now, memorial);
			int age = calculator.getAge();

			if (lunar) {
				int[] ds = LunarConverter.lunarToSolar(year, month + 1, day); // 传入的方法，月份是从1-12
				int solarYear = ds[0];
				// The converter returns a 1-based month; subtracting 1 gives the 0-based Calendar
				// month used for display and for memC.
				int solarMonth = ds[1] - 1;
				int solarDay = ds[2];
				String memDateText = MemorialUtils.getMemorialDateText(getActivity(), solarYear, solarMonth, solarDay, !lunar);
				birthDateText.setText(getActivity().getResources().getString(R.string.birthday_solar_birth) + memDateText);

				// Both calendar branches choose the text the same way: age 0 uses getYearDiff with
				// the "today" text, and any other age uses getLunarYearDiff with the anniversary
				// text.
				SpannableStringBuilder annivText;
				if (age == 0) {//今天0岁
					int i = MemorialUtils.getYearDiff(getActivity(), year, month,
							day, lunar);
					annivText = MemorialUtils.getMemorialTodayText(getActivity(), i);
				} else {
					int i = MemorialUtils.getLunarYearDiff(getActivity(),
							year, month, day, lunar);
					annivText = MemorialUtils.getAnniversaryText(getActivity(), i, age);
				}
				anniversaryText.setText(annivText);

				Calendar memC = Calendar.getInstance();
				memC.set(solarYear, solarMonth, solarDay);
				// A count of 0 shows the on-the-day label; otherwise, for example, 365 shows
				// "已经有365天".
				int between = DateUtils.daysBetween(memC, Calendar.getInstance());
				if (between == 0) {
					totalDaysText.setText("纪念日当天");
				} else {
					totalDaysText.setText("已经有" + between + "天");
				}
			} else {
				Calendar c = Calendar.getInstance();
				// memorialCalendar and c are the same Calendar object, so setting one sets both.
				// The fields are set to the stored date at the default alarm time before it is
				// converted to LunarDate.
				Calendar memorialCalendar = c;
				memorialCalendar.set(year, month, day, clock, minute, 0);
				memorialCalendar.set(Calendar.MILLISECOND, 0);

				LunarDate lunarDate = new LunarDate(memorialCalendar);
				int lunarYear = lunarDate.getYear();
				int lunarMonth = lunarDate.getMonth();
				int lunarDay = lunarDate.getDay();

				String dateString = MemorialUtils.getMemorialDateText(getActivity(), lunarYear, lunarMonth, lunarDay, !lunar);
				birthDateText.setText(getActivity().getResources().getString(R.string.birthday_lunar_birth) + dateString);
				SpannableStringBuilder annivText;
				if (age == 0) {
					int i = MemorialUtils.getYearDiff(getActivity(), year, month,
							day, lunar);
					annivText = MemorialUtils.getMemorialTodayText(getActivity(), i);
				} else {
					int i = MemorialUtils.getLunarYearDiff(getActivity(),
							year, month, day, lunar);
					annivText = MemorialUtils.getAnniversaryText(getActivity(), i, age);
				}
				anniversaryText.setText(annivText);

				Calendar nowC = Calendar.getInstance();
				int between = DateUtils.daysBetween(memorialCalendar, nowC);
				if (between == 0) {
					totalDaysText.setText("纪念日当天");
				} else {
					totalDaysText.setText("已经有" + between + "天");
				}
			}

			// The header always shows the date in the calendar system the record is stored in.
			String dateString2 = MemorialUtils.getMemorialDateText(getActivity(), year, month, day, lunar);
			dateText.setText(dateString2);
		}
	}

	private void setNameText() {
		nameEditText.setText(memorial.getName());
		// Places the cursor after the existing name so typing appends.
		nameEditText.setSelection(nameEditText.getText().length());
	}

	/**
	 * Handles a confirmed date pick. A pick made in solar mode is first converted to lunar values
	 * using 09:00 on that day. The values are then validated with checkNotFuture, and only then
	 * written to the working copy.
	 */
	DatePickerDialog.OnDateConfirmListener dateSetListener = new DatePickerDialog.OnDateConfirmListener() {
		@Override
		public void onDateConfirmed(DatePickerDialog datePickerDialog) {
			int year = datePickerDialog.getYear();
			int month = datePickerDialog.getMonth();
			int day = datePickerDialog.getDay();

			// 选的是农历时，把日期转成农历保存
			if (!datePickerDialog.isLunar()) {
				Calendar c = Calendar.getInstance();
				Calendar memorialCalendar = c;
				memorialCalendar.set(year, month, day, 9, 0, 0);
				memorialCalendar.set(Calendar.MILLISECOND, 0);
				LunarDate  lunarDate = new LunarDate(memorialCalendar);
				year = lunarDate.getYear();
				month = lunarDate.getMonth();
				day = lunarDate.getDay();
			}

			// 判断输入数据是否合法
			if (!BirthdayValidator.checkNotFuture(getActivity(), year, month, day,
					!datePickerDialog.isLunar(), datePickerDialog.isYearHidden())) {
				// An invalid date leaves the working copy as it was and does not mark it changed.
				return;
			}

			//刷新界面
			memorial.setYear(datePickerDialog.isYearHidden() ? 0 : year);
			memorial.setMonth(month);
			memorial.setDay(day);
			memorial.setIgnoreYear(datePickerDialog.isYearHidden() ? 1 : 0);
			// "L" is stored when the picker was in solar mode (the values were converted to lunar
			// above), and "S" when it was in lunar mode.
			memorial.setLunar(datePickerDialog.isLunar() ? "S" : "L");

			updateBirthdayVisibility();
			onRelease();
		}
	};

	/**
	 * Opens the picker on today, or on the stored date once one is set. A stored year of 0 keeps
	 * the current year. Lunar records are converted to solar for the picker. For example, a lunar
	 * record with year 0, month index 0 and day 15 opens on the solar date of lunar month 1, day
	 * 15 of the current year.
	 */
	private void showDatePicker() {
		// 默认显示今天
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);

		// 如果有生日，显示生日
		boolean lunar = memorial.getLunar().equalsIgnoreCase("L");
		if (lunar) {
			if (memorial.getDay() > 0) {
				if (memorial.getYear() != 0) {
					year = memorial.getYear();
				}
				int[] ds = LunarConverter.lunarToSolar(year, memorial.getMonth() + 1,
						memorial.getDay()); // 传入的方法，月份是从1-12
				year = ds[0];
				month = ds[1] - 1;
				day = ds[2];
			}
		} else {
			if (memorial.getDay() > 0) {
				if (memorial.getYear() != 0) {
					year = memorial.getYear();
				}
				month = memorial.getMonth();
				day = memorial.getDay();
			}
		}

		DatePickerDialog datePickerDialog;
		// The second argument is true when the year is shown (ignoreYear 0), and the third is true
		// for a solar record.
		datePickerDialog = new DatePickerDialog(getActivity(),
				memorial.getIgnoreYear() == 0,
				!lunar,
				year, month, day, true, false);
		datePickerDialog.setDateListener(dateSetListener);
		datePickerDialog.show();
	}

	/**
	 * The footer is shown and refreshed only once a day is set; nothing here hides it again.
	 */
	private void updateBirthdayVisibility() {
		if (memorial.getDay() != 0) {
			footerLayout.setVisibility(View.VISIBLE);
			refreshDateInfo();
		}
	}

	/**
	 * Each of the four chips logs an event, toggles its lead time in minutes, redraws the chips
	 * and marks the record changed. The footer is forced visible, and the final refresh shows the
	 * reminders loaded with the record.
	 */
	private void initReminderOptions() {
		LinearLayout alarmLayout = (LinearLayout) getView().findViewById(R.id.alarm_layout);
		RelativeLayout alarmButton = (RelativeLayout) alarmLayout.findViewById(R.id.birthday_alarm_header);
		alarmFooterLayout = (LinearLayout) alarmLayout.findViewById(R.id.birthday_alarm_footer);

		alarmFooterLayout.setVisibility(View.VISIBLE);
		//生日当天提醒
		LinearLayout beforToday = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_today);
		beforToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatService.onEvent(getActivity(), "BirthEditFragment", "选择生日当天提醒");
				toggleReminder(0);
				refreshReminderViews();
				onRelease();
			}
		});
		//提前一天
		LinearLayout beforeOneDay = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_day);
		beforeOneDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一天提醒");
				toggleReminder(60 * 24);
				refreshReminderViews();
				onRelease();
			}
		});
		//提前三天
		LinearLayout beforeThreeDays = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_three_days);
		beforeThreeDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前三天提醒");
				toggleReminder(60 * 24 * 3);
				refreshReminderViews();
				onRelease();
			}
		});

		//提前一周
		LinearLayout beforeOneWeek = (LinearLayout) alarmLayout.findViewById(R.id.birthday_before_one_week);
		beforeOneWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "选择提前一周提醒");
				toggleReminder(60 * 24 * 7);
				refreshReminderViews();
				onRelease();
			}
		});

		refreshReminderViews();

	}

	/**
	 * Sets up the preferences and repository, then presets the activity result to RESULT_CANCELED
	 * so an exit without saving reports a cancel; the delete path later overrides it with 3. An
	 * intent whose "type" is not "birthday" returns early and leaves memorial null, and initViews
	 * then wires nothing.
	 */
	private void loadIntentData() {
		settings = new CalendarPreferences(getContext());
		repository = BirthdayAlarmManager.getInstance(getActivity());

		getActivity().setResult(Activity.RESULT_CANCELED);

		Intent i = getActivity().getIntent();
		if (i.hasExtra("type") && !i.getStringExtra("type").equals("birthday")) {
			return;
		}

		if (i.hasExtra("id") || i.hasExtra("uuid")) {
			isNewMemorial = false;
		} else {
			isNewMemorial = true;
		}

		if (i.hasExtra("isFromScheduleDetail")) {
			fromScheduleDetail = i.getBooleanExtra("isFromScheduleDetail", false);
		}

		if (i.hasExtra("openMainActivity")) {
			openMainActivity = i.getBooleanExtra("openMainActivity", true);
		}
		if (i.hasExtra("isFromBirthdayList")) {
			fromBirthdayList = i.getBooleanExtra("isFromBirthdayList", false);
		}
		if (i.hasExtra("form_guide_in")) {
			fromGuideIn = i.getBooleanExtra("form_guide_in", false);
		}
		if (isNewMemorial) {
			originalMemorial = new Birthday();

			// Reads "time", falling back to "starttime"; Long.MIN_VALUE marks a missing extra.
			long time = i.getLongExtra("time", Long.MIN_VALUE);
			if (time == Long.MIN_VALUE) {
				time = i.getLongExtra("starttime", Long.MIN_VALUE);
			}
			Calendar now = Calendar.getInstance();
			if (time != Long.MIN_VALUE) {
				now.setTimeInMillis(time);
				int between = DateUtils.daysBetweenDates(now.getTime(),
						new Date());
				// A negative day difference from daysBetweenDates discards the intent time and
				// uses the current moment.
				if (between < 0) {
					now = Calendar.getInstance();
				}
			}

			originalMemorial.setIgnoreYear(0);
			originalMemorial.setYear(now.get(Calendar.YEAR));
			originalMemorial.setMonth(now.get(Calendar.MONTH));
			originalMemorial.setDay(now.get(Calendar.DAY_OF_MONTH));
			originalMemorial.setSex(0);

			toggleReminderOn(originalMemorial, 0);
		} else {
			if (i.hasExtra("id")) {
				long id = i.getLongExtra("id", 0);
				originalMemorial = repository.getBirthday(id);
			} else if (i.hasExtra("uuid")) {
				String uuid = i.getStringExtra("uuid");
				if(!StringUtils.isEmpty(uuid))
				{
					originalMemorial = repository.findBirthday(uuid);
				}
			}

			// When the record cannot be loaded, the screen shows a toast and finishes; memorial
			// stays null, so initViews does nothing.
			if (originalMemorial == null) {
				Toast.makeText(getActivity(), R.string.memorial_not_found,
						Toast.LENGTH_LONG).show();
				getActivity().finish();
				return;
			}
		}
		//获取生日的对象
		if (originalMemorial != null) {
			// Edits go to this clone, and originalMemorial remains the comparison baseline for
			// onPrepare.
			memorial = (Birthday) originalMemorial.clone();
		}
	}
	//删除纪念日
	private void initDeleteButton() {
		// Confirming the dialog deletes the record locally by uuid. When the network is available
		// and the user is logged in, the record is also pushed through SyncManager with sync state
		// "d". Result code 3 is then set before finishing.
		Button deleteButton = (Button) getView().findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
				builder.setMessage(R.string.memorial_delete);
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								StatService.onEvent(getActivity(),
										"BirthEditFragment", "删除纪念日-确认");
								hideKeyboard(nameEditText);

								repository.deleteBirthday(memorial.getUuid());

								if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
									memorial.setSyncState("d");
									List<Birthday> items = new ArrayList<Birthday>();
									items.add(memorial);
									new SyncManager<Birthday>(getContext()).pushItems(items, "calbirth", "createdTime");
								}
								getActivity().setResult(3);
								getActivity().finish();
							}
						});
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								StatService.onEvent(getActivity(),
										"BirthEditFragment", "删除纪念日-取消");
							}
						});
				builder.create().show();
			}
		});
		//新纪念日隐藏删除按钮
		if (isNewMemorial) {
			deleteButton.setVisibility(View.GONE);
		}
	}
	//日期信息
	private void initDateViews() {
		// Binds the date header, footer and text views, then calls updateBirthdayVisibility so a
		// record that already has a date shows its details immediately.
		memorLayout = (LinearLayout) getView().findViewById(R.id.memor_layout);

		dateText = (TextView) memorLayout.findViewById(R.id.birthday_header_date);
		LinearLayout pickDateLayout = (LinearLayout) memorLayout.findViewById(R.id.birthday_header_right);
		pickDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "BirthEditFragment", "打开日期picker");
				showDatePicker();
			}
		});

		footerLayout = (LinearLayout) memorLayout.findViewById(R.id.birthday_footer);

		dateLayout = (LinearLayout) memorLayout.findViewById(R.id.birthday_date_layout);
		birthDateText = (TextView) dateLayout.findViewById(R.id.birthday_date_content);
		anniversaryText = (TextView) memorLayout.findViewById(R.id.anniversary_content);
		totalDaysText = (TextView) memorLayout.findViewById(R.id.total_days);

		updateBirthdayVisibility();
	}
	private void initNameInput() {
		// A non-empty text change marks the record changed; clearing the field does not. Names are
		// capped at 100 characters by MaxLengthFilter. Focus is requested after a 200 ms timer on
		// the main thread.
		RelativeLayout nameLayout = (RelativeLayout) getView().findViewById(R.id.mem_name_layout);
		nameEditText = (EditText) nameLayout.findViewById(R.id.mem_name);

		setNameText();

		nameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					onRelease();
				}
			}
		});
		nameEditText.setFilters(new InputFilter[]{new MaxLengthFilter(100)});

		Observable.timer(200, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						nameEditText.requestFocus();
					}
				});
	}

	private void initViews() {
		// Every init step depends on memorial; when loadIntentData left it null, no views are
		// wired.
		if (memorial != null) {
			initNameInput();
			initDateViews();
			initReminderOptions();
			initDeleteButton();
		}
	}

	/**
	 * Assigns the uuid, sync state and timestamps first, then validates the name, the date and the
	 * storage permission. It returns false at the first failure, with those fields already set; a
	 * retry on a new record assigns a fresh uuid and new timestamps.
	 */
	private boolean saveMemorial() {
		if (isNewMemorial) {
			memorial.setUuid(UUID.randomUUID().toString());
			memorial.setSyncState("n");

			Date date = new Date();
			memorial.setCreatedTime(date.getTime());
			memorial.setModifiedTime(date.getTime());
		} else {
			// An existing record that has not been synced keeps "n"; any other state becomes "u".
			if (!memorial.getSyncState().equals("n")) {
				memorial.setSyncState("u");
			}
		}

		String name = nameEditText.getText().toString();
		if (!BirthdayValidator.checkMemorialName(getActivity(), name)) {
			return false;
		}
		memorial.setName(name);

		if (!BirthdayValidator.checkDayPicked(getActivity(), memorial.getYear(), memorial.getMonth(), memorial.getDay())) {
			return false;
		}

		// Without write permission, the method shows a toast, requests read and write storage
		// permission with request code 12 and returns false; the user must save again after
		// granting it.
		if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") !=
				PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(getActivity(), "请手动打开存储权限，避免该功能无法正常使用",
					Toast.LENGTH_LONG).show();
			ActivityCompat.requestPermissions(getActivity(), new String[]{
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE"},
					12);
			return false;
		}

		memorial.setMemorial(1);


		// "S" records get their time from the solar date, and all others from the lunar date.
		if (memorial.getLunar().equalsIgnoreCase("S")) {
			memorial.setBirthdayTime(new Date(BirthdayUtils.getBirthdayMillis(getContext(),
					memorial.getYear(), memorial.getMonth(), memorial.getDay())).getTime());
		} else {
			memorial.setBirthdayTime(new Date(BirthdayUtils.getLunarBirthdayMillis(getContext(),
					memorial.getYear(), memorial.getMonth(), memorial.getDay())).getTime());
		}

		// A negative device id is replaced only when the preferences hold a non-negative one.
		if (memorial.getDevId() < 0) {
			if (settings.getDeviceId() >= 0) {
				memorial.setDevId(settings.getDeviceId());
			}
		}

		// Only new records are checked for duplicates; a duplicate stops the save before anything
		// is written to the repository.
		if (isNewMemorial) {
			if (!BirthdayValidator.checkNotDuplicate(getActivity(), memorial)) {
				return false;
			}

			repository.insertBirthdayAndSchedule(memorial);
		} else {
			repository.updateBirthday(memorial);
		}

		// The record is pushed only when the network is available and the user is logged in;
		// otherwise it is stored locally only.
		if (NetworkUtils.isNetworkAvailable(getContext()) && AccountRepository.isLoggedIn(getContext())) {
			List<Birthday> items = new ArrayList<Birthday>();
			items.add(memorial);
			new SyncManager<Birthday>(getContext()).pushItems(items, "calbirth", "createdTime");
		}
		//修改提醒
		new BirthdayAlarmHandler().refreshNextAlarm(getActivity());

		Toast.makeText(getActivity(), R.string.memorial_saved,
				Toast.LENGTH_LONG).show();
		return true;
	}

	@Override
	public void onLoad() {
		if (saveMemorial()) {
			hideKeyboard(nameEditText);
			if (fromScheduleDetail && openMainActivity) {
				Intent intent = new Intent(getActivity(), MainTab.class);
				startActivity(intent);
			}
			if (fromGuideIn) {
				Intent intent = new Intent(getActivity(), BirthdayActivity.class);
				intent.putExtra("rate", true);
				startActivity(intent);
			}
			getActivity().finish();
		}
	}

	@Override
	public void onRelease() {
		// Called after every edit (name, date or reminder); once hasChanged is set, the title
		// refresh below can pick the create title.
		hasChanged = true;

		updateTitle();
	}

	@SuppressLint("StringFormatMatches")
	public void updateTitle() {
		// When opened from schedule detail or the birthday list, the title follows isNewMemorial.
		// Otherwise it follows hasChanged, so any edit switches to the create title.
		if (fromScheduleDetail || fromBirthdayList) {
			if (isNewMemorial) {
				((ResultCallback) getActivity()).onResult(2,
						2, getString(R.string.create_memorial));
			} else {
				((ResultCallback) getActivity()).onResult(2,
						2, getString(R.string.edit_memroiral_title));
			}
		} else {
			if (hasChanged) {
				((ResultCallback) getActivity()).onResult(2,
						2, getString(R.string.create_memorial));
			} else {
				((ResultCallback) getActivity()).onResult(2,
						2, getString(R.string.edit_memroiral_title));
			}
		}
	}

	@Override
	public void onPrepare() {
		// The name field is copied into the working copy first, because typing alone does not
		// update it and equals would otherwise miss a renamed record.
		memorial.setName(nameEditText.getText().toString());
		if (memorial.equals(originalMemorial)) {
			if (fromScheduleDetail && openMainActivity) {
				Intent intent = new Intent(getActivity(), MainTab.class);
				startActivity(intent);
			}
			hideKeyboard(nameEditText);
			getActivity().finish();
		} else {
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
			builder.setMessage(R.string.memorial_discard_confirm);
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							StatService.onEvent(getActivity(),
									"BirthEditFragment", "纪念日修改放弃");
							if (fromScheduleDetail && openMainActivity) {
								Intent intent = new Intent(getActivity(), MainTab.class);
								startActivity(intent);
							}
							hideKeyboard(nameEditText);
							getActivity().finish();
						}
					});
			builder.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							StatService.onEvent(getActivity(),
									"BirthEditFragment", "纪念日修改不放弃");
						}
					});
			builder.create().show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.memorial_edit_fragment, container,
				false);
		// Detaches the view if the inflater attached it to a parent, so the fragment can return
		// it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs once per created view, so memorial is built from the intent and the views are
		// set up when the view is created, not on every start.
		loadIntentData();
		initViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * 设置最大值
	 */
	public class MaxLengthFilter implements InputFilter {

		/**
		 * Number of characters the field accepts, counted as returned by CharSequence.length.
		 */
		private int maxLength;

		public MaxLengthFilter(int maxLength){
			this.maxLength=maxLength;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// keep is the room left once the replaced range dend-dstart is removed. For example,
			// with a limit of 100, 98 characters in the field and 5 pasted with nothing replaced,
			// keep is 2 and i is 5. The toast is shown and only the first 2 characters are
			// inserted. keep <= 0 rejects the input with "", and keep >= i returns null to accept
			// it unchanged.
			int keep=maxLength-(dest.length()-(dend-dstart));
			final int i=end-start;
			if (keep < i ) {
				Toast.makeText(getContext(),"不能超过"+maxLength +"个字",Toast.LENGTH_LONG).show();
			}

			if (keep <= 0) {
				return "";
			} else if (keep >= i) {
				return null;
			} else {
				// source 输入字符， start光标开始位置，end光标结束位置，
				// dest用于显示的输入框，dstart输入框开始，dend输入框结束
				// keep输入框还能输入的长度
				// i输入的length
				return source.subSequence(start, start+keep);
			}
		}
	}
}
