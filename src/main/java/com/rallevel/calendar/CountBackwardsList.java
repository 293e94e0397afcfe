/*
 * Shows the user's countdown entries as a list, with a pinned entry first and the rest ordered by
 * how many days each lies from today. onCreate applies the theme, binds the back and add buttons,
 * builds the list and starts a RefreshTask. The task runs loadSchedules off the UI thread, which
 * stores a sorted list in loadedSchedules, and onPostExecute copies that into schedules, the list
 * the adapter reads. A receiver for the schedule update broadcast reruns the task. The create
 * button, the empty-list layout and the add button open the editor, and tapping a row opens the
 * detail screen.
 */
package com.rallevel.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.LoadingTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CountBackwardsList extends BaseSkinActivity {
  /**
   * Created anew on each loadSchedules call, on the background thread.
   */
  ScheduleDao scheduleManager;

  /**
   * Set in onPostExecute to whether the last load found any schedules.
   */
  boolean hasItems;

  CalendarPreferences settings;

  /**
   * Formats start dates of solar-calendar entries as year.month.day.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

  private ScheduleUpdateReceiver updateReceiver = new ScheduleUpdateReceiver();

  /**
   * Backing list for the adapter; it is changed only in onPostExecute on the UI thread, followed
   * by notifyDataSetChanged.
   */
  List<Schedule> schedules = new ArrayList<Schedule>();

  /**
   * Built by loadSchedules off the UI thread and copied into schedules on the UI thread.
   */
  private volatile List<Schedule> loadedSchedules = new ArrayList<Schedule>();

  private RelativeLayout noCountdownLayout;

  private ListView listView;

  private ScheduleAdapter adapter;

  private TextView createButton;

  View.OnClickListener createClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      intent.setClass(CountBackwardsList.this, CountBackwardsEditActivity.class);
      startActivityForResult(intent, 0);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.countdown_fragment);

    // settings must exist before setupViews starts the RefreshTask, because loadSchedules reads
    // the pinned id from it.
    settings = new CalendarPreferences(this);
    // Theme type 0 passes true to the status bar helper and any other value passes false; the bar
    // color is the skin's title color either way.
    if (settings.getThemeType() == 0) {
      AppUtils.setStatusBarColorWithIcons(this,
          SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
    } else {
      AppUtils.setStatusBarColorWithIcons(this,
          SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
    }

    // Binding here attaches the back and add button handlers that route to onClick.
    ButterKnife.bind(this);

    setupViews();

    // Reload whenever this action is broadcast, as the detail screen does after a delete.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.rallevel.calendar.action.schedule.update");
    AppUtils.registerAppReceiver(this, updateReceiver, filter);
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate.
    unregisterReceiver(updateReceiver);
    super.onDestroy();
  }

  /**
   * Runs from RefreshTask.doInBackground. Each schedule gets an occurrence date: the start date
   * for one-off items, the next occurrence for repeating ones. If nextOccurrenceTime returns 0,
   * the start date is used instead.
   */
  private void loadSchedules() {
    scheduleManager = new ScheduleDao(CountBackwardsList.this);
    List<Schedule> allschedules = scheduleManager.getVisibleSchedules();
    List<Schedule> loaded = new ArrayList<Schedule>();
    if (allschedules != null && allschedules.size() > 0) {
      // One Calendar is reused across items, but each getTime call yields a separate Date, so the
      // targets do not share state.
      Calendar cd = Calendar.getInstance();
      for (int i = 0; i < allschedules.size(); i++) {
        Schedule s = allschedules.get(i);
        // Repeating countdowns are shown at their next occurrence
        if (s.getRepeatType() != 0) {
          long lastAlarmTime = ScheduleDao.nextOccurrenceTime(s, Calendar.getInstance());
          if (lastAlarmTime == 0) {
            cd.setTime(s.getStartTime());
          } else {
            cd.setTimeInMillis(lastAlarmTime);
          }
        } else {
          cd.setTime(s.getStartTime());
        }
        s.setTargetDate(cd.getTime());
        loaded.add(s);
      }
    }
    // Read before sorting, because the comparator checks it to put the pinned entry first.
    currentScheduleId = settings.getCountdownToTopId();
    // Lists of zero or one entry need no sort.
    if (loaded.size() > 1) {
      Collections.sort(loaded, scheduleComparator);
    }
    // Publishing a finished list through one volatile write lets onPostExecute read it complete.
    loadedSchedules = loaded;
  }

  /**
   * Id of the pinned countdown; -1 means none.
   */
  long currentScheduleId = -1;
  // The pinned countdown comes first, the rest by distance in days from today
  Comparator<Schedule> scheduleComparator = new Comparator<Schedule>() {
    @Override
    public int compare(Schedule arg0, Schedule arg1) {

      // Example: with pinned id 7, any comparison involving entry 7 puts it first, whatever its
      // date.
      if (currentScheduleId == arg0.getId()) {
        return -1;
      } else if (currentScheduleId == arg1.getId()) {
        return 1;
      }

      // Signs are dropped, so only distance counts: a target 3 days ahead sorts before one 5 days
      // past. Equal distances compare as 0, which keeps their load order under the stable
      // Collections.sort.
      int dayOffset1 = DateUtils.daysBetweenDates(arg0.getTargetDate(), new Date());
      int dayOffset2 = DateUtils.daysBetweenDates(arg1.getTargetDate(), new Date());
      if (dayOffset1 < 0) {
        dayOffset1 = -dayOffset1;
      }
      if (dayOffset2 < 0) {
        dayOffset2 = -dayOffset2;
      }
      if (dayOffset1 < dayOffset2) {
        return -1;
      } else if (dayOffset1 > dayOffset2) {
        return 1;
      }
      return 0;
    }
  };

  private void setupViews() {
    // The list, create button and empty-state layout are looked up by id rather than bound; the
    // empty layout stays hidden until a load reports no items.
    adapter = new ScheduleAdapter(this);
    listView = (ListView) findViewById(R.id.list);
    listView.setAdapter(adapter);
    listView.setDivider(null);
    listView.setOnItemClickListener(itemClickListener);

    createButton = (TextView) findViewById(R.id.create_countdown);
    createButton.setOnClickListener(createClickListener);
    noCountdownLayout = (RelativeLayout) findViewById(R.id.no_countdown_layout);
    noCountdownLayout.setVisibility(View.GONE);
    // Tapping the empty-state layout opens the editor for a new countdown, the same as the create
    // and add buttons.
    noCountdownLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(CountBackwardsList.this, CountBackwardsEditActivity.class);
        startActivityForResult(intent, 0);
      }
    });

    // The first load starts here, after the adapter is attached, so notifyDataSetChanged in
    // onPostExecute has a list to refresh.
    new RefreshTask(this).execute();

  }

  /**
   * Reloads in the background with the loading dialog turned off.
   */
  class RefreshTask extends LoadingTask<Integer, Integer, Integer> {
    public RefreshTask(final Context context) {
      super(context);
      this.setDialogEnabled(false);
    }

    @Override
    protected Integer doInBackground(final Integer... params) {
      loadSchedules();
      // The result is unused; onPostExecute copies loadedSchedules into schedules.
      return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      // Replacing the contents in place keeps the adapter pointing at the same list.
      schedules.clear();
      schedules.addAll(loadedSchedules);
      adapter.notifyDataSetChanged();
      // An empty result shows the layout that invites creating a first countdown.
      if (schedules.size() == 0) {
        hasItems = false;
        noCountdownLayout.setVisibility(View.VISIBLE);
      } else {
        hasItems = true;
        noCountdownLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Back finishes with a custom transition; add opens the editor with request code 0.
   */
  @OnClick({R.id.back_bt, R.id.add_bt})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_bt:
        finish();
        overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        break;
      case R.id.add_bt:
        Intent intent = new Intent();
        intent.setClass(this, CountBackwardsEditActivity.class);
        startActivityForResult(intent, 0);
        break;
    }
  }

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // getItemAtPosition returns the adapter's Schedule, and the cast to Parcelable lets it
      // travel as the schedule extra that the detail screen reads.
      Schedule schedule = (Schedule) parent.getItemAtPosition(position);
      Intent intent = new Intent(CountBackwardsList.this, CountDownDetailActivity.class);
      intent.putExtra("schedule", (Parcelable) schedule);
      startActivityForResult(intent, 0);
    }
  };

  /**
   * Adapter over schedules; item ids are row positions, not schedule ids.
   */
  private class ScheduleAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public ScheduleAdapter(final Context context) {
      inflater = LayoutInflater.from(context);
      Calendar.getInstance();
    }

    @Override
    public Schedule getItem(final int position) {
      return schedules.get(position);
    }

    @Override
    public int getCount() {
      return schedules.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

      // New rows cache their child views in a holder stored as the view tag; recycled rows take
      // the holder back from the tag.
      ViewHolder holder = new ViewHolder();
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.countdown_list_item, null);
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
        holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
        holder.typeView = (TextView) convertView.findViewById(R.id.type);
        holder.downTypeView = (TextView) convertView.findViewById(R.id.down_type);
        holder.leftDaysView = (TextView) convertView.findViewById(R.id.left_days);
        holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
        holder.countDownView = (TextView) convertView.findViewById(R.id.count_down_text);
        holder.midLine = (FrameLayout) convertView.findViewById(R.id.mid_line);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      Schedule schedule = getItem(position);
      // The divider under a row is hidden only for the last row.
      if (position == schedules.size() - 1) {
        holder.midLine.setVisibility(View.GONE);
      } else {
        holder.midLine.setVisibility(View.VISIBLE);
      }
      // The date line shows the start date even for repeating entries, whose day count uses the
      // target date instead.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(schedule.getStartTime());
      String date = "";
      // "S" marks a solar date, anything else is shown as a lunar date
      if (schedule.getCalendarType().equals("S")) {
        date = dateFormat.format(schedule.getStartTime());
      } else {
        LunarDate lunarCal = new LunarDate(calendar);
        date = lunarCal.getFullDate();
      }

      holder.titleView.setText(schedule.getTitle());

      // Every row starts with the countdown label and style, and rows whose date has passed switch
      // to the elapsed label below.
      holder.typeView.setText("倒数日");
      holder.typeView.setBackgroundResource(R.drawable.countdown_shape_corner);
      holder.typeView.setVisibility(View.VISIBLE);

      // One-off entries count against their start date.
      if (schedule.getRepeatType() == 0) {
        boolean beforeToday = false;
        // beforeToday is set when the start time is now or later, and the date is then labeled as
        // a target; otherwise it is labeled as a start date.
        if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
          holder.dateView.setText("目标日: " + date);
          beforeToday = true;
        } else {
          holder.dateView.setText("起始日: " + date);
        }
        holder.downTypeView.setVisibility(View.GONE);
        // The sign is dropped, and beforeToday alone decides between remaining and elapsed text;
        // for example, 4 days past shows the elapsed prefix with 4.
        int days = DateUtils.daysBetweenDates(schedule.getStartTime(), new Date());
        if (days < 0)
          days = -days;

        holder.leftDaysView.setVisibility(View.VISIBLE);
        holder.countDownView.setVisibility(View.GONE);
        // A day count of zero shows the today text regardless of direction.
        if (days == 0) {
          holder.leftDaysView.setText("今天");
        } else {
          if (beforeToday) {
            holder.leftDaysView.setText("余" + days + "天");
          } else {
            holder.leftDaysView.setText("已" + days + "天");
            holder.typeView.setText("累计日");
            holder.typeView.setBackgroundResource(R.drawable.countdown_total_shape_corner);
          }
        }
      } else {
        // Repeating entries count against the next occurrence set in loadSchedules. A positive
        // count reads as remaining and a negative one as elapsed with the sign removed, so -4
        // shows the elapsed prefix with 4.
        holder.dateView.setText("起始日: " + date);
        holder.downTypeView.setVisibility(View.GONE);
        holder.countDownView.setVisibility(View.GONE);
        int days = DateUtils.daysBetweenDates(new Date(), schedule.getTargetDate());
        if (days == 0) {
          holder.leftDaysView.setText("今天");
        } else if (days > 0) {
          holder.leftDaysView.setText("余" + days + "天");
        } else {
          holder.leftDaysView.setText("已" + -days + "天");
          holder.typeView.setText("累计日");
          holder.typeView.setBackgroundResource(R.drawable.countdown_total_shape_corner);
        }
      }
      return convertView;
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    class ViewHolder {
      TextView titleView;
      TextView typeView;
      TextView downTypeView;
      TextView leftDaysView;
      TextView dateView;
      TextView countDownView;
      FrameLayout midLine;
    }
  }

  /**
   * Each delivery of the update action starts a new RefreshTask with the receiving context.
   */
  class ScheduleUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.rallevel.calendar.action.schedule.update")) {
        new RefreshTask(context).execute();
      }
    }
  }
}
