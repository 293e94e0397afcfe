/*
 * Lets the user choose the single reminder time used for all-day schedules. onCreate loads the
 * stored time, in seconds after midnight, into alertTime, keeps a copy in originalAlertTime, and
 * then builds the title bar and the time row. Picking a time in the dialog updates alertTime, the
 * shown text and the changed flag. Saving writes alertTime back through AlarmPrefs and runs
 * UpdateAlarmTask, which rebuilds the all-day and birthday alarms, broadcasts the change and
 * closes the screen with RESULT_OK. Cancelling with an unsaved pick asks for confirmation first.
 */
package com.rallevel.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.picker.TimePickerDialog;
import com.rallevel.calendar.weather.util.LoadingTask;

/**
 * 全天日程的提醒时间设置
 */
public class ScheduleAlertSetup extends BaseSkinActivity {

	AlarmPrefs alertTimeStore;
	private TextView alertTimeText;
	/**
	 * Seconds after midnight; the picker only ever produces whole minutes, as hour * 3600 + minute
	 * * 60.
	 */
	int alertTime;
	int originalAlertTime;

	/**
	 * Set to true when a picked time differs from originalAlertTime; it gates both the discard
	 * prompt and the save action.
	 */
	boolean changed = false;
	TextView saveButton;

	/**
	 * 初始化设置项
	 */
	private void bindTimeItem() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top_layout);
		alertTimeText = (TextView) findViewById(R.id.more_item_right_first_text);
		AlarmPrefs preferences = new AlarmPrefs(this);
		// Example: 30600 seconds gives hour 30600 / 3600 = 8 and minute (30600 % 3600) / 60 = 30,
		// each passed through TimeFormatter.formatTwoDigits.
		int time = preferences.getDefaultTime();
		alertTimeText.setText(TimeFormatter.formatTwoDigits(time / 3600) + ":"
				+ TimeFormatter.formatTwoDigits((time % 3600) / 60));
		layout.findViewById(R.id.top_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTimePicker();
						// Logs a usage event through StatService each time the row is tapped to
						// open the picker.
						StatService.onEvent(ScheduleAlertSetup.this, "更改全天提醒时间", "更改全天提醒时间");
					}
				});
	}

	private void setupTimeItem() {

		bindTimeItem();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_alert_setup_layout);
		CalendarPreferences preferences = new CalendarPreferences(this);
		if (preferences.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(
					this,
					SkinManager.getInstance().getSkinColor("title_bg_color",
							R.color.title_bg_color), true);
		} else {
			AppUtils.setStatusBarColorWithIcons(
					this,
					SkinManager.getInstance().getSkinColor("title_bg_color",
							R.color.title_bg_color), false);
		}
		alertTimeStore = new AlarmPrefs(this);
		// Must be loaded before initViews, because the picker and save handlers read alertTime and
		// originalAlertTime.
		alertTime = alertTimeStore.getDefaultTime();
		originalAlertTime = alertTime;
		initViews();

	}

	/**
	 * 初始化标题栏
	 */
	private void setupTitleBar() {
		// 提醒设置标题
		TextView titleTextButton = (TextView) findViewById(R.id.title_text_button);
		titleTextButton.setText("全天提醒时间");
		// 返回按钮
		TextView titleLeftButton = (TextView) findViewById(R.id.title_left_button);
		titleLeftButton.setText("取消");
		titleLeftButton.setBackgroundColor(0x00000000);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With an unsaved pick, ask before leaving; the negative button's empty listener
				// leaves the screen open.
				if (changed) {
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
							ScheduleAlertSetup.this);
					builder.setTitle("确定退出此次编辑？");
					builder.setMessage("本次编辑的内容将不保存");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									finish();

								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.create().show(); // 生成dialog并且显示

				} else {
					finish();
				}
			}
		});

		// 保存按钮
		saveButton = (TextView) findViewById(R.id.title_right_button);
		saveButton.setText("保存");
		// Starts in the no-edit color; showTimePicker switches it to the normal title color once a
		// different time is picked.
		saveButton.setTextColor(SkinManager.getInstance().getSkinColor(
				"title_no_edit_text_color", R.color.title_no_edit_text_color));
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no change the tap does nothing, so neither the stored time nor the alarms
				// are touched.
				if (changed) {
					// Stored before the task starts, so anything the refresh reads from AlarmPrefs
					// already sees the new time.
					alertTimeStore.setDefaultTime(alertTime);
					new UpdateAlarmTask(ScheduleAlertSetup.this).execute();
				}
			}
		});
	}

	private void initViews() {
		setupTitleBar();
		setupTimeItem();
	}

	/**
	 * 显示选择时间的对话框
	 */
	private void showTimePicker() {
		// Opens at the current alertTime rather than the stored value, so reopening the picker
		// shows the last pick.
		TimePickerDialog dialog = new TimePickerDialog(this, alertTime / 3600,
				(alertTime % 3600) / 60);
		dialog.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(TimePickerDialog dialog) {
				// Example: picking 7:45 gives 7 * 3600 + 45 * 60 = 27900 seconds.
				alertTime = dialog.getHour() * 3600 + dialog.getMinute() * 60;
				if (alertTime != originalAlertTime) {
					changed = true;
					saveButton.setTextColor(SkinManager.getInstance()
							.getSkinColor("title_text_color",
									R.color.title_text_color));
				}
				String hour = TimeFormatter.formatTwoDigits(dialog.getHour());
				String minute = TimeFormatter.formatTwoDigits(dialog.getMinute());
				alertTimeText.setText(hour + ":" + minute);
			}
		});
		dialog.show();
	}

	class UpdateAlarmTask extends LoadingTask<Void, Void, Void> {

		public UpdateAlarmTask(Context context) {
			super(context);
			setMessage(R.string.updating_reminder);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Rebuilds the all-day alarms and then the birthday alarms; the task yields no result,
			// so it returns null.
			AlarmScheduler scheduler = new AlarmScheduler();
			scheduler.refreshAllDayAlarm(ScheduleAlertSetup.this);
			BirthdayAlarmManager.getInstance(ScheduleAlertSetup.this)
					.refreshAlarms();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The broadcast, the result and finish run only after both refreshes have returned, so
			// receivers of this action act after the alarms are rebuilt.
			ScheduleAlertSetup.this.sendBroadcast(new Intent(
					"com.rallevel.calendar.action.update.allDay.alarmTime"));
			ScheduleAlertSetup.this.setResult(RESULT_OK);
			ScheduleAlertSetup.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
