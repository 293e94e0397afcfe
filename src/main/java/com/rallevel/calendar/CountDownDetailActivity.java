/*
 * Shows one countdown in detail and lets the user edit or delete it. onCreate takes the schedule
 * from a parcelable extra or looks it up by id, and finishes if neither yields one. Otherwise
 * showSchedule fills in the day count, date, alarm and description views. The editor returns an
 * updated schedule through onActivityResult, which redraws the screen. Deleting clears a matching
 * pinned id, removes the row, refreshes alarms, pushes the delete for sync when online and signed
 * in, and broadcasts the update action so the list reloads.
 */
package com.rallevel.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.alarm2.AlarmHelper;
import com.rallevel.calendar.alarm2.AlarmScheduler;
import com.rallevel.calendar.alarm2.SyncManager;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CountDownDetailActivity extends BaseSkinActivity {
  @BindView(R.id.name_text)
  TextView nameText;
  @BindView(R.id.title_text)
  TextView titleText;
  @BindView(R.id.has_text)
  TextView hasText;
  @BindView(R.id.left_days)
  TextView leftDays;
  @BindView(R.id.day_text)
  TextView dayText;
  @BindView(R.id.date_text)
  TextView dateText;
  @BindView(R.id.count_down_text)
  TextView countDownText;
  @BindView(R.id.alarm_title)
  TextView alarmTitle;
  @BindView(R.id.alarm_text)
  TextView alarmText;
  @BindView(R.id.alarm_desc_layout)
  LinearLayout alarmDescLayout;
  @BindView(R.id.repeat_alarm_text)
  TextView repeatAlarmText;
  @BindView(R.id.desc_layout)
  RelativeLayout descLayout;
  @BindView(R.id.desc_text)
  TextView descText;

  ScheduleDao scheduleManager;

  AlarmHelper alarmHelper;

  Schedule schedule;

  CalendarPreferences settings;

  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

  /**
   * Alarm offsets copied from the schedule's extension on each showSchedule; showAlarmDescriptions
   * sorts this list in place.
   */
  public ArrayList<Integer> alarmOffsets = new ArrayList<Integer>();

  /**
   * Set from the isFromWidget extra; when true, leaving by back or the left button opens MainTab.
   */
  boolean fromWidget = false;

  /**
   * Text size of leftDays as laid out, captured in onCreate so showSchedule can restore it after
   * the today case sets size 35.
   */
  float leftDaysTextSize;

  private void showSchedule() {
    alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
    alarmDescLayout.setVisibility(View.GONE);
    alarmDescLayout.removeAllViews();
    titleText.setText(schedule.getTitle());
    Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/weather.ttf");
    leftDays.setTypeface(fontFace);
    Calendar cd = Calendar.getInstance();
    cd.setTime(schedule.getStartTime());
    // Repeating entries use the next occurrence, or the start date when nextOccurrenceTime returns
    // 0. They always carry the start-date label, with the prefix depending on whether that moment
    // is still ahead.
    if (schedule.getRepeatType() != 0) {
      long lastAlarmTime = ScheduleDao.nextOccurrenceTime(schedule, Calendar.getInstance());
      if (lastAlarmTime == 0) {
        cd.setTime(schedule.getStartTime());
      } else {
        cd.setTimeInMillis(lastAlarmTime);
      }
      nameText.setText("起始日");
      if (cd.getTimeInMillis() >= System.currentTimeMillis()) {
        hasText.setText("余");
      } else {
        hasText.setText("已");
      }
    } else {
      // One-off entries are labeled as a target while the start time is now or later, and as a
      // start date once it has passed.
      cd.setTime(schedule.getStartTime());
      if (cd.getTimeInMillis() >= System.currentTimeMillis()) {
        nameText.setText("目标日");
        hasText.setText("余");
      } else {
        nameText.setText("起始日");
        hasText.setText("已");
      }
    }

    // Only the distance is shown, so 12 days either way shows 12; the direction comes from the
    // prefix set above.
    int days = DateUtils.daysBetween(cd, Calendar.getInstance());
    if (days < 0) {
      days = -days;
    }
    // The today case blanks the prefix and unit and enlarges the text to 35 sp.
    if (days == 0) {
      hasText.setText("");
      leftDays.setText("今天");
      leftDays.setTextSize(35);
      dayText.setText("");

    } else {
      // Restores the original pixel size, which matters when a redraw follows a today display.
      leftDays.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftDaysTextSize);
      leftDays.setText(days + "");
      dayText.setText("天");
    }

    String date = "";
    // "S" marks a solar date, anything else is shown as a lunar date
    if (schedule.getCalendarType().equals("S")) {
      cd.setTime(schedule.getStartTime());
      date = dateFormat.format(schedule.getStartTime());
    } else {
      // Both branches reset cd, so the weekday shown is that of the start date.
      cd.setTime(schedule.getStartTime());
      LunarDate lunarCal = new LunarDate(cd);
      date = lunarCal.getFullDate();
    }
    dateText.setText(date + "   " + DateUtils.getWeekText(cd));

    alarmHelper = new AlarmHelper();
    alarmOffsets.clear();
    alarmOffsets.addAll(schedule.getExtension().getAlarms());
    // Zero alarms show the no-reminder text; several show a count plus a per-alarm list; exactly
    // one shows its description as the title and its firing time as the text.
    if (alarmOffsets.size() == 0) {
      alarmTitle.setText("提醒");
      alarmText.setText("不提醒");
    } else if (alarmOffsets.size() > 1) {
      alarmTitle.setText("提醒次数");
      alarmText.setText(alarmOffsets.size() + "次");
      showAlarmDescriptions();
    } else {
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      // With one offset this loop runs once.
      for (int i = 0; i < alarmOffsets.size(); i++) {
        int alarmOffset = alarmOffsets.get(i);
        String alarmDesc = alarmHelper.getAlarmText(alarmOffset);
        alarmTitle.setText(alarmDesc);
        alarmText.setText(fmt.format(AlarmScheduler.getAlarmTime(this, schedule, alarmOffset)));
      }
    }
    repeatAlarmText.setText(ScheduleAlarmHelper.describeRepeatRule(this, schedule, schedule.isAllDay()));

    // The description block is hidden when the text is empty.
    if (StringUtils.isEmpty(schedule.getDescription())) {
      descLayout.setVisibility(View.GONE);
    } else {
      descLayout.setVisibility(View.VISIBLE);
      descText.setText(schedule.getDescription());
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Only a result with request code 0 and RESULT_OK is used; its schedule extra replaces the
    // shown schedule.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      Bundle b = data.getExtras();
      Schedule s = b.getParcelable("schedule");
      schedule = s;
      showSchedule();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.countdown_detail_layout);

    settings = new CalendarPreferences(this);
    if (settings.getThemeType() == 0) {
      AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
          .getSkinColor("dsr_title_bg_color", R.color.dsr_title_bg_color), true);
    } else {
      AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance()
          .getSkinColor("dsr_title_bg_color", R.color.dsr_title_bg_color), false);
    }

    ButterKnife.bind(this);
    // Read after binding and before showSchedule, which may change the size.
    leftDaysTextSize = leftDays.getTextSize();

    Bundle bundle = null;
    scheduleManager = new ScheduleDao(this);

    bundle = getIntent().getExtras();
    // A parcelable schedule extra takes precedence over an id extra; with neither, schedule stays
    // null and the activity finishes.
    if (getIntent().hasExtra("schedule")) {
      schedule = (Schedule) bundle.getParcelable("schedule");
    } else if (getIntent().hasExtra("id")) {
      long scheduleId = getIntent().getLongExtra("id", 0);
      schedule = scheduleManager.findById(scheduleId);
    }
    if (schedule == null) {
      finish();
    } else {
      if (getIntent().hasExtra("isFromWidget")) {
        fromWidget = bundle.getBoolean("isFromWidget");
      }
      showSchedule();
    }
  }

  @OnClick({R.id.left_button, R.id.edit_layout, R.id.delete_layout})
  public void onClick(View v) {
    switch (v.getId()) {
      // From a widget, MainTab is started and this screen stays open; otherwise the screen simply
      // finishes.
      case R.id.left_button:
        if (fromWidget) {
          startActivity(new Intent(this, MainTab.class));
        } else {
          finish();
        }
        break;
      case R.id.edit_layout:
        Intent intent = new Intent(this, CountBackwardsEditActivity.class);
        intent.putExtra("schedule", (Parcelable) schedule);
        startActivityForResult(intent, 0);
        break;
      case R.id.delete_layout:
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage("倒数日信息将不能恢复");
        builder.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            try {
              // Clear the pinned countdown if it is the one being deleted
              if (settings.getCountdownToTopId() != -1) {
                if (schedule.getId() == settings.getCountdownToTopId()) {
                  settings.setCountdownToTopId(-1);
                }
              }
              // refreshAlarms runs after the delete, so it sees the database without this entry.
              scheduleManager.deleteById(schedule.getId());

              AlarmScheduler.refreshAlarms(CountDownDetailActivity.this);

              // The delete is sent for sync only when online and signed in: the schedule is marked
              // with sync state d and pushed through pushItems.
              if (NetworkUtils.isNetworkAvailable(CountDownDetailActivity.this)) {
                if (AccountRepository
                    .isLoggedIn(CountDownDetailActivity.this)) {
                  schedule.setSyncState("d");
                  List<Schedule> events = new ArrayList<Schedule>();
                  events.add(schedule);
                  SyncManager<Schedule> eventSyncMgr = new SyncManager<Schedule>(CountDownDetailActivity.this);
                  eventSyncMgr.pushItems(events, "calcountdown", "created");
                }
              }
              // This broadcast, limited to this package, makes CountBackwardsList reload through
              // its receiver.
              sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update")
                  .setPackage(getPackageName()));
              finish();
            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(CountDownDetailActivity.this,
                  getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();

            }
          }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface
            .OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {

          }
        });
        builder.create().show();
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always finishes, after first opening MainTab when the screen came from a widget.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (fromWidget) {
        startActivity(new Intent(this, MainTab.class));
      }
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Builds one row per alarm offset, in the order left by sortAlarms, each showing the offset's
   * description and the time from AlarmScheduler. The layout is emptied first so repeated calls do
   * not stack rows.
   */
  public void showAlarmDescriptions() {
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    LayoutInflater inflater = LayoutInflater.from(this);
    alarmDescLayout.setVisibility(View.VISIBLE);
    alarmDescLayout.removeAllViews();
    TextView leftText;
    TextView rightText;
    AlarmHelper helper = new AlarmHelper();
    helper.sortAlarms(alarmOffsets);
    for (int i = 0; i < alarmOffsets.size(); i++) {
      int alarmOffset = alarmOffsets.get(i);
      String alarmDesc = helper.getAlarmText(alarmOffset);
      View view = inflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
      leftText = (TextView) view.findViewById(R.id.left_text);
      leftText.setText(alarmDesc + ":");
      rightText = (TextView) view.findViewById(R.id.right_text);
      rightText.setText(fmt.format(AlarmScheduler.getAlarmTime(this, schedule, alarmOffset)));
      alarmDescLayout.addView(view);
    }
  }
}
