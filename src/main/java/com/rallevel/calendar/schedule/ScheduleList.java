/*
 * Shows a scrollable list of schedules grouped by day, optionally merged with birthday and
 * anniversary days, and loads it in 90-day blocks around today. onCreate reads the birthdayList
 * extra into showBirthdays, builds the views, then initData registers an update receiver and
 * starts a ScheduleLoadTask for the first block from today forward. Pulling the swipe layout at
 * the top or bottom loads one more block backward or forward through loadDayItems, moving
 * loadStart or loadEnd outward. An update broadcast re-queries the whole loaded span
 * (rangeStartBack to rangeEnd), rebuilds dayItems and scrolls back to the item that was first on
 * screen. The loading flag gates new loads, and a request made during a load is retried after 200
 * ms through switchHandler.
 */
package com.rallevel.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.CountDownDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.activity.EditBirthdayActivity;
import com.rallevel.calendar.birthday.activity.EditMemorialActivity;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.config.DayEvents;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.view.swipe2refresh.SwipeDirection;
import com.rallevel.calendar.view.swipe2refresh.SwipeRefreshLayout;
import com.rallevel.calendar.weather.util.LoadingTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 日程列表
 */
public class ScheduleList extends BaseSkinActivity implements SwipeRefreshLayout.OnRefreshListener {
	private RecyclerView recyclerView;
	private ScheduleListAdapter adapter;
	private RelativeLayout titleBar;
	private TextView titleText;
	private RelativeLayout backButton;
	private TextView todayButton;
	private TextView addButton;
	private TextView emptyText;
	LinearLayoutManager layoutManager;
	CalendarPreferences preferences;

	/**
	 * Set true in onPreExecute and false in onPostExecute; initData, loadAfterDelay and onRefresh
	 * check it before starting another load.
	 */
	private boolean loading = false;
	private ScheduleRepository scheduleDb;
	private SwipeRefreshLayout swipeRefresh;
	private Calendar now;
	/**
	 * Fixed at the moment initData ran; the today button and scrollToToday compare day groups
	 * against it.
	 */
	private Calendar todayCalendar;
	/**
	 * Exclusive end of the loaded span: the day after the last loaded day, moved 90 days later by
	 * each forward query.
	 */
	private Calendar loadEnd;
	/**
	 * First day of the loaded span, moved 90 days earlier by each backward query.
	 */
	private Calendar loadStart;
	/**
	 * The same list instance is handed to the adapter in initViews, so edits here appear after
	 * notifyDataSetChanged.
	 */
	private List<DayEvents> dayItems = new ArrayList<>();//当前显示的列表项
	/**
	 * Holds every schedule queried for the loaded span; a load task without the spinner merges
	 * from it instead of querying again.
	 */
	List<Schedule> schedules = new ArrayList<>();//当前显示的schedule（年月日列表）
	/**
	 * Birthday day groups built so far; filled only while showBirthdays is true.
	 */
	ArrayList<DayEvents> birthdayDays = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		preferences = new CalendarPreferences(this);
		// Both branches use the skin's title colour; only the icon flag differs, true for theme
		// type 0 and false otherwise.
		if (preferences.getThemeType() == 0) {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),true);
		} else {
			AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color",R.color.title_bg_color),false);
		}
		// Only the presence of the birthdayList extra counts, not its value; the flag is saved to
		// preferences so the receiver can read it back.
		if (getIntent() != null) {
			if(getIntent().hasExtra("birthdayList")){
				showBirthdays = true;
			}
		}
		preferences.setHasBirthList(showBirthdays);
		// initViews must run after showBirthdays is set because the title text depends on it.
		initViews();
		initData();
	}

	ScheduleChangeReceiver scheduleReceiver = new ScheduleChangeReceiver();

	/**
	 * On an update broadcast it reloads showBirthdays from preferences, marks a scroll as pending,
	 * records the first visible item as the target and reloads the loaded span without the
	 * spinner.
	 */
	class ScheduleChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			preferences = new CalendarPreferences(ScheduleList.this);
			showBirthdays = preferences.isHasBirthList();
			pendingScroll = true;
			// updateScrollTarget runs later on the view's queue and may cancel the pending scroll,
			// so pendingScroll is set first.
			updateScrollTarget();
			loadAfterDelay(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initData.
		unregisterReceiver(scheduleReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		titleBar.setVisibility(View.VISIBLE);
		super.onResume();
	}

	private void initData() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rallevel.calendar.action.schedule.update");
		intentFilter.addAction("com.rallevel.calendar.action.birthday.update");
		AppUtils.registerAppReceiver(this, scheduleReceiver, intentFilter);
		// loadStart and loadEnd both start at now, so the first forward query begins today;
		// rangeStartBack starts there too until a backward load moves it.
		now = Calendar.getInstance();
		loadStart = (Calendar) now.clone();
		loadEnd = (Calendar) now.clone();
		todayCalendar = (Calendar) now.clone();
		rangeStartBack = (Calendar) now.clone();

		scheduleDb = new ScheduleRepository(this);

		if(!loading){
			// loading is still false here; true shows the spinner overlay and makes the task take
			// its reloadDayItems(true) path, while false means the task re-queries the range.
			new ScheduleLoadTask(ScheduleList.this,true).execute(false);//构造参数表示是否显示loading,执行参数表示是否跳过重新查询
		}

	}

	private void initViews() {
		emptyText = (TextView) findViewById(R.id.no_text);
		titleBar  = (RelativeLayout) findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_text_button);
		if(showBirthdays){
			titleText.setText("全部列表");
		}else {
			titleText.setText(R.string.schedule_list);
		}
		backButton = (RelativeLayout) findViewById(R.id.left_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});

		todayButton = (TextView)findViewById(R.id.back_today);
		// Hidden at first; updateTodayButton decides when to show it.
		todayButton.setVisibility(View.GONE);
		todayButton.setOnClickListener(new View.OnClickListener() {//点击今天
			@Override
			public void onClick(View view) {
				scrollToToday();
			}
		});

		addButton = (TextView) findViewById(R.id.add_schedule);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ScheduleList.this,AllEdit.class);
				intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
				intent.putExtra("hasBirthList",showBirthdays);//区分是否是生日的activity跳进新建日程界面的
				startActivity(intent);
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refresher);
		// BOTH lets the top pull load earlier days and the bottom pull load later days (see
		// onRefresh).
		swipeRefresh.setDirection(SwipeDirection.BOTH);
		swipeRefresh.setColorSchemeColors(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color),
				SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
		swipeRefresh.setOnRefreshListener(this);

		adapter = new ScheduleListAdapter(this, dayItems);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {//滚动过程中判断是否显示悬浮按钮
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				updateTodayButton();
			}
		});

		adapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Adapter items are EventInfo or AlarmInfo rows; any other object, or null, is
				// ignored.
				Object obj = adapter.getItem(position);
				if(obj != null){
					if(obj instanceof EventInfo){
						EventInfo evInfo = (EventInfo) obj;
						// Event type 15 opens the countdown detail page by id; every other event
						// type goes through openSchedule.
						if(evInfo.getType() == 15){
							//点击倒数日,进入倒数日详情页
							Intent intent2 = new Intent(ScheduleList.this,CountDownDetailActivity.class);
							intent2.putExtra("id",evInfo.getId());
							startActivity(intent2);
						} else {
							openSchedule(evInfo);
						}
					}else if(obj instanceof AlarmInfo){
						AlarmInfo alarmInfo = (AlarmInfo) obj;
						Intent intent2;
						// isEnabled() true opens the memorial editor and false the birthday
						// editor; both log an analytics event and pass the id with
						// isFromBirthdayList set.
						if(alarmInfo.isEnabled()){
							StatService.onEvent(ScheduleList.this,"日程列表点击纪念日","日程列表点击纪念日");
							intent2 = new Intent(ScheduleList.this, EditMemorialActivity.class);
						}else{
							StatService.onEvent(ScheduleList.this,"日程列表点击生日","日程列表点击生日");
							intent2 = new Intent(ScheduleList.this, EditBirthdayActivity.class);
						}
						intent2.putExtra("id",alarmInfo.getId());
						intent2.putExtra("isFromBirthdayList",true);
						startActivity(intent2);
					}
				}
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});

		// Kept as a field so scrollToDate, scrollToToday and the visibility checks use the list's
		// own layout manager.
		layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
	}

	/**
	 * Counts the 90-day blocks whose birthdays were built; reloadRangeData rebuilds loadedBlocks *
	 * 90 days so the rebuilt birthdays cover every loaded block.
	 */
	int loadedBlocks = 0;
	final int dayCount = 90;//一次加载三个月数据

	private List<DayEvents> loadDayItems(boolean isNext){
		// Returns only the new block's day groups: its schedules and birthdays are also appended
		// to the shared lists, but the merge uses just the new ones so onRefresh can add them to
		// dayItems without duplicates.
		List<Schedule> schedules = queryRangeSchedules(isNext);
		//保存查询到的当前范围内日程,避免重复查询
		this.schedules.addAll(schedules);
		//是否显示生日
		List<DayEvents> birthDays = null;
		if(showBirthdays){
			birthDays = buildBirthdayDays(isNext,true);
			birthdayDays.addAll(birthDays);
		}
		// Without birthdays an empty list is merged, so the result is just the grouped schedules.
		if(birthDays == null){
			birthDays = new ArrayList<>();
		}

		List<DayEvents> addItems = mergeDayItems(filter, schedules, birthDays);

		return addItems;
	}

	//重刷新数据
	private List<DayEvents> reloadDayItems(boolean isNext){
		// Replaces the shared schedules with this block, appends its birthdays, then merges both
		// shared lists; the initial load is its only caller, when both lists are still empty.
		List<Schedule> schedules = queryRangeSchedules(isNext);

		this.schedules.clear();
		this.schedules.addAll(schedules);
		List<DayEvents> birthDays = null;
		if(showBirthdays){
			birthDays = buildBirthdayDays(isNext,true);
			birthdayDays.addAll(birthDays);
		}
		List<DayEvents> addItems = mergeDayItems(filter, this.schedules, birthdayDays);
		return addItems;
	}

	private void scrollToDate(Calendar date){
		// Puts the adapter row for that date at the top of the viewport.
		int pos = adapter.indexOfDate(date);
		layoutManager.scrollToPositionWithOffset(pos, 0);

	}


	/**
	 * After a forward query this is the first day of the new block; after a backward query it is
	 * the new block's last day. buildBirthdayDays walks from here.
	 */
	Calendar rangeStartForward = Calendar.getInstance();//向前(后)三个月起始日期
	/**
	 * Earliest loaded day; reloadRangeData queries from here.
	 */
	Calendar rangeStartBack = Calendar.getInstance();//向后(前)三个月起始日期
	/**
	 * Last loaded day, inclusive; updated only by forward queries.
	 */
	Calendar rangeEnd = Calendar.getInstance();

	//根据当前时间向前(后)查询三个月(90)
	private List<Schedule> queryRangeSchedules(boolean isNext){
		List<Schedule> schedules = new ArrayList<>();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// Example with loadEnd on Jan 1 of a non-leap year: forward queries Jan 1 to Mar 31 and
		// leaves loadEnd on Apr 1; backward from loadStart Jan 1 queries Oct 3 to Dec 31 and
		// leaves loadStart on Oct 3. Both bounds keep the clock time of the moment initData ran.
		if(isNext){
			rangeStartForward = (Calendar) loadEnd.clone();
			start = (Calendar) loadEnd.clone();
			loadEnd.add(Calendar.DAY_OF_MONTH, dayCount);
			end = (Calendar) loadEnd.clone();
			end.add(Calendar.DAY_OF_MONTH,-1);
			rangeEnd = (Calendar) end.clone();
		}else{
			end = (Calendar) loadStart.clone();
			end.add(Calendar.DAY_OF_MONTH,-1);
			rangeStartForward = (Calendar) end.clone();
			loadStart.add(Calendar.DAY_OF_MONTH, -dayCount);
			start = (Calendar) loadStart.clone();
			rangeStartBack = (Calendar) loadStart.clone();
		}

		schedules = querySchedules(start, end);

		return schedules;
	}

	private List<Schedule> querySchedules(Calendar start,Calendar end){
		List<Schedule> schedules = new ArrayList<>();

		//查询数据库
		schedules = scheduleDb.getSchedulesInRange(start.getTime(), end.getTime());

		// With birthdays shown, a second source, ScheduleDao, is queried for the same range and
		// its results join the same list.
		if(showBirthdays){
			ScheduleDao scheduleDao = new ScheduleDao(this);
			List<Schedule> bdaySchedule = scheduleDao.getSchedulesInRange(start.getTime(), end.getTime());
			if(bdaySchedule != null && bdaySchedule.size()>0){
				schedules.addAll(bdaySchedule);
			}
		}

		//处理跨天日程
		for(Schedule sche:schedules){
			// Duration is in seconds. A timed schedule whose end is on a later day than its start,
			// and whose occurrence is not on its start day, is adjusted: if the occurrence is on
			// the end day it moves to midnight of that day, otherwise it is marked continued.
			// Example: start Monday 22:00 with 14400 s ends Tuesday 02:00, so a Tuesday occurrence
			// becomes Tuesday 00:00.
			Date startDate = sche.getStartTime();
			Date endDate = new Date(startDate.getTime() + sche.getDuration() * 1000L);
			if(sche.getDuration() != 0 && !DateUtils.isSameDayDates(startDate, endDate)
					&& !DateUtils.isSameDayDates(startDate, sche.getOccurrenceTime())){
				if(DateUtils.isSameDayDates(endDate, sche.getOccurrenceTime())){//非当天结束
					Calendar cal = Calendar.getInstance();
					cal.setTime(sche.getOccurrenceTime());
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					sche.setOccurrenceTime(cal.getTime());
				}else{
					sche.setContinued(true);
				}
			}
		}

		// Orders by occurrence time, earliest first, before linked schedules are removed and the
		// list is grouped by day.
		Collections.sort(schedules, new Comparator<Schedule>() {
			@Override
			public int compare(Schedule lhs, Schedule rhs) {
				if (lhs.getOccurrenceTime().getTime() > rhs.getOccurrenceTime().getTime()) {
					return 1;
				} else if (lhs.getOccurrenceTime().getTime() < rhs.getOccurrenceTime().getTime()) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		schedules = ScheduleAlarmHelper.removeLinkedSchedules(this,schedules);
		return schedules;
	}

	//把生日分组
	private List<DayEvents> buildBirthdayDays(boolean isNext, boolean addTodayBirthday){
		// With addTodayBirthday true it counts one more loaded block and walks 90 days from
		// rangeStartForward, forward or backward per isNext; with false it walks loadedBlocks * 90
		// days from rangeStartBack. Only days that have anniversary items produce a DayEvents.
		int day = 90;
		boolean isForward = isNext;
		ArrayList<DayEvents> birthdayDays = new ArrayList<>();

		Calendar startDay = Calendar.getInstance();
		if (addTodayBirthday){
			loadedBlocks ++;
			startDay = (Calendar)rangeStartForward.clone();
		}else{

			day = loadedBlocks * dayCount;
			startDay = (Calendar)rangeStartBack.clone();
		}
		for(int i=0;i<day;i++){
			DayEvents now = new DayEvents();
			// Each day gets its own Calendar holding a copy of the millis, so advancing startDay
			// does not change dates already stored.
			now.date = Calendar.getInstance();
			now.date.setTimeInMillis(startDay.getTimeInMillis());
			now.events = CardDataBuilder.buildDayAnniversaryItems(this, now.date);
			if(now.events.size()>0){
				birthdayDays.add(now);
			}
			if(isForward){
				startDay.add(Calendar.DAY_OF_MONTH, 1);
			}else{
				startDay.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		return birthdayDays;
	}

	/**
	 * Set by the update receiver and consumed in onPostExecute, which scrolls to scrollTarget and
	 * then clears it.
	 */
	boolean pendingScroll = false;
	Calendar scrollTarget = Calendar.getInstance();
	boolean showBirthdays = false;

	private void openSchedule(final EventInfo info) {
		// An id of -1 has no schedule to open.
		if (info.getId() == -1L) {
			return; // do nothing
		}
		ScheduleNavigator.openScheduleById(this, info.getId(), info.getLocation(), info.getEndTime(),
				info.getStartTime());
	}

	/**
	 * 隐藏空列表提示并重新加载
	 * @param visible 是否跳过重新查询
	 */
	private void loadWithSpinner(boolean visible){
		// The task is always built with showLoading false here, so no overlay appears; the
		// argument reaches doInBackground as the skip-reload flag.
		View layout = findViewById(R.id.no_schedule_layout);
		layout.setVisibility(View.GONE);
		new ScheduleLoadTask(ScheduleList.this, false).execute(visible);
	}

	/**
	 * 异步加载日程列表数据
	 */
	class ScheduleLoadTask extends LoadingTask<Object, Void, List<DayEvents>> {
		public ScheduleLoadTask(final Context context,boolean showLoading) {
			super(context);
			setDialogEnabled(false);
			this.showLoading = showLoading;
			// Only the initial load shows the overlay, with a rotating icon that onPostExecute
			// hides and clears.
			if(showLoading){
				loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
				loadingIcon = (ImageView) findViewById(R.id.loading_icon);
				loadingLayout.setVisibility(View.VISIBLE);
				Animation rotate = AnimationUtils.loadAnimation(context, R.anim.weather_rotate_anim);
				loadingIcon.startAnimation(rotate);
			}
		}

		ImageView loadingIcon ;
		RelativeLayout loadingLayout;
		boolean showLoading = true;
		boolean skipReload = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}

		@Override
		protected List<DayEvents> doInBackground(Object... params) {

			List<DayEvents> dayEventsList = new ArrayList<>();
			// execute must be given a Boolean as its first argument, or this cast fails.
			skipReload=(boolean)params[0];
			// The spinner path loads a fresh first block; otherwise it either re-queries the whole
			// loaded span or, when skipping, merges the cached lists as they are.
			if(showLoading){
				dayEventsList = reloadDayItems(true);
			}else{
				if(!skipReload){
					reloadRangeData();//重新查询当前已加载范围的数据
				}
				dayEventsList = mergeDayItems(filter,schedules,birthdayDays);
			}
			return dayEventsList;
		}

		@Override
		protected void onPostExecute(List<DayEvents> dayEvents) {
			super.onPostExecute(dayEvents);
			if(showLoading){
				loadingLayout.setVisibility(View.GONE);
				if(loadingIcon.getAnimation() !=null){
					loadingIcon.setAnimation(null);
				}
			}
			// The whole list is replaced, not extended, so the result must cover every loaded
			// block.
			dayItems.clear();
			dayItems.addAll(dayEvents);
			adapter.notifyDataSetChanged();
			loading = false;
			// The scroll is done after notifyDataSetChanged so indexOfDate sees the new rows; the
			// pending flag is cleared whether or not it scrolled.
			if (pendingScroll) {
				scrollToDate(scrollTarget);
			}
			pendingScroll = false;

			if(adapter.getItemCount() == 0){
				findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
				// A filter equal to the all-categories value gets the create-a-schedule prompt;
				// any other filter gets the no-schedules-in-this-category text.
				if(filter.equals("全部")){
					emptyText.setText("暂无日程\n" +
							"快创建日程，养成良好记录习惯" + "\n" +
							"让时间听你的话~");
				}else{
					emptyText.setText("近期无此类别的日程");
				}
			}else{
				findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
			}
			updateTodayButton();
		}
	}

	/**
	 * Groups the schedules by day, then adds each birthday day's events into the schedule group
	 * for the same day, or keeps the birthday day as its own entry when no group matches. The
	 * combined list is sorted by date and returned only when birthdays are shown; otherwise the
	 * schedule groups alone are returned.
	 */
	private List<DayEvents> mergeDayItems(final String filter, List<Schedule> schedules, List<DayEvents> birthdays){
		List<Schedule> tmps = new ArrayList<>();
		tmps.addAll(schedules);
		List<DayEvents> scheduleDayEvents = ScheduleUtils.groupScheduleList(this, tmps);
		ArrayList<DayEvents> addItems = new ArrayList<>();

		if(birthdays != null){
			for(int j=0;j<birthdays.size();j++){
				DayEvents birDay = birthdays.get(j);

				boolean fallInSchedule = false;
				for(DayEvents group:scheduleDayEvents){
					if(DateUtils.isSameDay(birDay.date, group.date)){
						group.events.addAll(birDay.events);
						fallInSchedule = true;
						break;
					}
				}
				if(!fallInSchedule){//只有生日当天没有其他日程
					addItems.add(birDay);
				}
			}
		}
		if(scheduleDayEvents != null && scheduleDayEvents.size()>0){
			addItems.addAll(scheduleDayEvents);
		}
		Collections.sort(addItems, new Comparator<DayEvents>() {
			@Override
			public int compare(DayEvents lhs, DayEvents rhs) {
				// A null entry compares as equal to anything, so it stays wherever the sort leaves
				// it.
				if (lhs != null && rhs != null && lhs.date.getTimeInMillis() > rhs.date.getTimeInMillis()) {
					return 1;
				} else if (lhs != null && rhs != null && lhs.date.getTimeInMillis() < rhs.date.getTimeInMillis()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		List<DayEvents> resultItems = new ArrayList<>();
		if(showBirthdays){//全部->用已合并生日的列表
			resultItems = addItems;
		}else{//日程->没有单独生日的列表
			resultItems = scheduleDayEvents;
		}

		return resultItems;
	}

	//回到今天
	public void scrollToToday() {
		// Scrolls only when today has a row; the analytics event is logged on every tap.
		int pos = adapter.indexOfDate(todayCalendar);
		if (pos >= 0) {
			layoutManager.scrollToPositionWithOffset(pos,0);
			todayButton.setVisibility(View.GONE);
		}
		StatService.onEvent(ScheduleList.this,"日程列表回今天","日程列表回今天");

	}

	//记录当前第一个显示item的时间
	public void updateScrollTarget() {
		// Posted to the list so it reads the layout after pending updates. An EventInfo uses its
		// start time and an AlarmInfo its alarm time; a null item cancels the pending scroll and
		// any other item type leaves scrollTarget as it was.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				int first = layoutManager.findFirstVisibleItemPosition();
				if (first >= 0 && adapter != null && adapter.getItemCount() > first) {
					Object item = adapter.getItem(first);
					if (item == null) {
						pendingScroll = false;
						return;
					} else if(item instanceof EventInfo){
						EventInfo info = (EventInfo) item;
						scrollTarget.setTimeInMillis(info.getStartTime());
					}else if(item instanceof AlarmInfo){
						AlarmInfo info = (AlarmInfo) item;
						scrollTarget.setTimeInMillis(info.getAlarmTime());
					}
				}
			}
		});
	}

	//刷新回今天按钮的显示
	public void updateTodayButton() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				boolean containToday = false;
				// With no day group for today the button stays hidden, as there is nowhere to
				// return to.
				if(dayItems != null && dayItems.size()>0){
					for(int i=0;i<dayItems.size();i++){
						if(DateUtils.isSameDay(dayItems.get(i).date,todayCalendar)){
							containToday = true;
							break;
						}
					}
				}
				if(!containToday){
					todayButton.setVisibility(View.GONE);
					return;
				}
				int pos = layoutManager.findFirstVisibleItemPosition();
				if (pos < 0) {
					pos = 0;
				}
				DayEvents day = null;
				// Maps the first visible row to its day by counting one row per day followed by
				// one row per event. Example with days of 2 and 3 events: row 4 becomes 3 after
				// the first header, then 1 after its two events, then 0 after the second header,
				// so the second day is chosen.
				for (int i = 0; i < dayItems.size(); i++) {
					day = dayItems.get(i);
					if (pos == 0) {
						break;
					}
					pos--;
					if (pos < day.events.size()) {
						break;
					}
					pos -= day.events.size();
				}
				if (day != null) {
					// The button shows only when the day at the top is not today.
					if (DateUtils.isSameDay(day.date, todayCalendar)) {
						todayButton.setVisibility(View.GONE);
					} else {
						todayButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	//重置查询数据，用于日程变更后刷新,避免重复查询
	public void reloadRangeData(){
		// Re-queries from rangeStartBack to rangeEnd, then rebuilds all birthday blocks forward
		// from rangeStartBack.
		schedules.clear();
		schedules.addAll(querySchedules(rangeStartBack, rangeEnd));
		if(showBirthdays){
			birthdayDays.clear();
			birthdayDays.addAll(buildBirthdayDays(true,false));
		}
	}

	public void loadAfterDelay(final boolean showLoading){
		// An idle list reloads at once; during a load, a background thread waits 200 ms and hands
		// the request to switchHandler.
		if(!loading){
			loadWithSpinner(showLoading);
		}else{
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 100;
					Bundle bundle = new Bundle();
					bundle.putBoolean("isSwitch",showLoading);
					msg.setData(bundle);
					switchHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Created as a field, so it handles messages on the thread that built the activity; message
	 * 100 carries the load flag under "isSwitch".
	 */
	Handler switchHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100){
				boolean visible = msg.getData().getBoolean("isSwitch");
				loadWithSpinner(visible);
			}
		}
	};

	String filter = "全部";

	@Override
	public void onRefresh(final SwipeDirection direction) {
		// load the data
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A pull during a load is cancelled at once.
				if (loading) {
					swipeRefresh.setRefreshing(false);
					return;
				}
				swipeRefresh.setRefreshing(true);
				List<DayEvents> addItems = new ArrayList<>();
				// The top pull loads the 90 days before loadStart and puts them at the front; any
				// other direction loads the 90 days from loadEnd and appends them.
				if (direction == SwipeDirection.TOP) {//刷新向后的数据
					addItems = loadDayItems(false);
					if (addItems != null && addItems.size() > 0) {
						dayItems.addAll(0, addItems);
					}
				} else {//刷新向前的数据
					addItems = loadDayItems(true);
					if (addItems != null && addItems.size() > 0) {
						dayItems.addAll(addItems);
					}
				}
				swipeRefresh.setRefreshing(false);
				adapter.notifyDataSetChanged();

				if(adapter.getItemCount() == 0){
					findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
					if(filter.equals("全部")){
						emptyText.setText("暂无日程\n" +
								"快创建日程，养成良好记录习惯" + "\n" +
								"让时间听你的话~");
					}else{
						emptyText.setText("近期无此类别的日程");
					}
				}else{
					findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
				}
				//刷新完数据后，如果列表有数据会移动位置适应刷新的item
				if (addItems != null && addItems.size() > 0) {
					DayEvents ddd = null;
					if (direction == SwipeDirection.TOP) {
						// Top pull: scrolls to the second-last new day, or the only one when one
						// was added, e.g. index 3 of 5. Bottom pull: scrolls to the first new day.
						ddd = addItems.get(addItems.size() - (addItems.size() == 1 ? 1 : 2));
					} else {
						ddd = addItems.get(0);
					}
					if (ddd != null) {
						scrollToDate(ddd.date);
					}
				}
				// Rows were added at either end, so whether today is at the top may have changed.
				updateTodayButton();
			}
		});
	}
}
