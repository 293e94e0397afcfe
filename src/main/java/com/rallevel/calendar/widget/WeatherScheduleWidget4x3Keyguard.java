/*
 * Drives a lock-screen home widget that shows today's date, weather for one chosen city, and a
 * schedule list with completed/uncompleted tabs. Every broadcast and update funnels into
 * refreshAllScheduleWidgets, then updateWidget and buildViews, and finally updateViews, which
 * reads theme and city ids from the "widgetScheduleWeather4x3" preferences and fills the
 * RemoteViews. Below API 14 schedules are paged by hand, five per page, and the page offset is
 * kept in preferences. From API 14 on, a remote adapter list is used instead. State such as
 * refreshRequested, currentCity and the static showCompleted flag is held in fields between these
 * calls.
 */
package com.rallevel.calendar.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.WidgetActivity;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.settings.WidgetStatisticsPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.WeatherActivity;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherScheduleWidget4x3Keyguard extends AppWidgetProvider {
	private int pageOffset = 0;
	private int pageCount = 1;
	/**
	 * Filled only on the pre-API-14 path and passed to fillScheduleViews for manual paging.
	 */
	private List<WidgetEventLoader.EventItem> schedules = new ArrayList<WidgetEventLoader.EventItem>();
	private int colorTheme = 1;
	private boolean runBackground = true;
	/**
	 * Shared by every instance: updateScheduleVisibility replaces it on each pass, and
	 * updateCounts then reads its counts.
	 */
	private static WidgetEventLoader scheduleLoader = null;
	String locationId = "";
	String savedCityId = "";
	WeatherData currentCity = null;
	Context appContext;
	boolean refreshRequested = false;
	/**
	 * Chooses between manual paging (true) and a collection-backed list (false) everywhere in this
	 * class.
	 */
	public boolean isBelowApi14 = ScheduleWidgetUtils.getSdkVersion() < 14;

	/**
	 * Binds the list to RemoteViewsServiceKeyguard, passing the widget id as an extra, and shows
	 * R.id.note while the list is empty. Item clicks are merged into one template PendingIntent
	 * aimed at WidgetActivity, with request code 1 and ACTION_SCHEDULE_ITEM as the action.
	 */
	@SuppressLint("NewApi")
	private void setupScheduleList(RemoteViews views, Context context,
			int appWidgetId) {
		Intent intent = new Intent(context, RemoteViewsServiceKeyguard.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		views.setRemoteAdapter(R.id.schedule_list, intent);
		views.setScrollPosition(R.id.schedule_list, 0);
		views.setEmptyView(R.id.schedule_list, R.id.note);// 设置无数据时显示的视图
		intent = new Intent(context, WidgetActivity.class);
		intent.setAction(ACTION_SCHEDULE_ITEM);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setPendingIntentTemplate(R.id.schedule_list, pendingIntent);
	}

	private int uncompletedCount = 0;
	private int completedCount = 0;
	String channel = "";

	// 天气
	private void updateWeather(RemoteViews views, Context context) {
		// Picks a city in this order: the default weather id, then the located city id (only when
		// it is non-empty and not "0", which also shows the location icon), then the first stored
		// city. With no stored cities, only an add-city prompt is shown and currentCity keeps its
		// previous value.
		views.setViewVisibility(R.id.weather_layout, View.VISIBLE);
		String noData = context.getResources()
				.getString(R.string.weather_no_data);
		List<WeatherData> citys = WeatherStore.getAllCities(context);
		if (citys == null || citys.size() == 0) {
			views.setTextViewText(R.id.temp, context.getResources()
					.getString(R.string.add_city));
			return;
		}

		WeatherPrefs wp = new WeatherPrefs(context);
		locationId = wp.getDefaultWeather();
		LocationPrefs lp = new LocationPrefs(context);
		savedCityId = lp.getCityId();
		if (StringUtils.isEmpty(locationId)) {

			if (StringUtils.isEmpty(savedCityId) || savedCityId.equals("0")) {
				if (citys != null && citys.size() > 0) {
					currentCity = citys.get(0);
				}
				views.setViewVisibility(R.id.location_img, View.GONE);
			} else {
				currentCity = WeatherStore.getCity(context, savedCityId);
				if (currentCity == null) {
					if (citys != null && citys.size() > 0) {
						currentCity = citys.get(0);
					}

				}
				views.setViewVisibility(R.id.location_img, View.VISIBLE);
			}

		} else {
			currentCity = WeatherStore.getCity(context, locationId);
			if (currentCity == null) {

				if (citys != null && citys.size() > 0) {
					currentCity = citys.get(0);
				}

			}
			views.setViewVisibility(R.id.location_img, View.GONE);
		}
		// Stops after the location icon has been set but before any weather text, if no usable
		// city was found.
		if (currentCity == null || StringUtils.isEmpty(currentCity.getCityName())) {
			return;
		}

		// A checked city takes its label from the location preferences instead of the stored city
		// name.
		if (currentCity.isChecked()) {
			views.setTextViewText(R.id.city, lp.getCityCn());
		} else {
			views.setTextViewText(R.id.city, currentCity.getCityName());
		}

		CurrentConditions cc = currentCity.getCurrentConditions();
		if (cc != null) {
			views.setViewVisibility(R.id.current_temperature, View.VISIBLE);
			views.setViewVisibility(R.id.condition_temperature, View.VISIBLE);
			views.setTextViewText(R.id.current_temperature, cc.getWeather()
					+ "    " + cc.getTemp()
					+ context.getResources().getString(R.string.weather_c_du));
			// 获取天气图标下标，根据天气状况设置背景
			int iconnum = Integer.parseInt(cc.getIcon());
			// 图标下标超过32时按1处理
			if (iconnum > 32) {
				iconnum = 1;
			}
			int weatherIndex = WeatherIconMapper.getWeatherIcon(iconnum);
			views.setInt(R.id.weather_img, "setBackgroundResource",
					weatherIndex);
			views.setViewVisibility(R.id.weather_img, View.VISIBLE);
		}
		List<ForecastCondition> fcs = currentCity.getForecastConditions();
		if (fcs != null && fcs.size() > 0) {

			// Scans the forecasts for the one dated today and writes its night~day range, for
			// example "18℃ ~ 26℃". Entries that are null, undated or have fewer than three
			// dash-separated parts are skipped.
			for (int i = 0; i < fcs.size(); i++) {
				ForecastCondition fc = fcs.get(i);
				if (fc == null) {
					continue;
				}
				String dayString = fc.getDate();
				if (StringUtils.isEmpty(dayString) || !dayString.contains("-")) {
					continue;
				}
				String[] dayStringsArr = dayString.split("-");
				if (dayStringsArr.length > 2) {
					java.util.Calendar fcCal = java.util.Calendar.getInstance();
					fcCal.set(java.util.Calendar.YEAR,
							Integer.parseInt(dayStringsArr[0]));
					// Calendar months start at zero, so the month part is reduced by one.
					fcCal.set(java.util.Calendar.MONTH,
							Integer.parseInt(dayStringsArr[1]) - 1);
					fcCal.set(java.util.Calendar.DATE,
							Integer.parseInt(dayStringsArr[2]));

					int dayOffset = DateUtils.daysBetween(
							java.util.Calendar.getInstance(), fcCal);
					// daysBetween returning 0 means the forecast is for today. The loop stops at
					// the first such match.
					if (dayOffset == 0) {

						views.setTextViewText(R.id.condition_temperature,
								fc.getTempNight()
										+ "℃"
										+ " ~ "
										+ fc.getTempDay()
										+ "℃");

						break;
					}
				}

			}
		}
	}

	private RemoteViews buildViews(Context context, int appWidgetId) {

		// 统计日程小部件的用户量
		WidgetStatisticsPreferences spreWidget = new WidgetStatisticsPreferences(
				context);
		// Each build records that the 4x3 schedule widget is in use.
		spreWidget.setWidgetSchedule4x3(true);

		// 获取渠道
		channel = AppUtils.getBaiduChannel(context);

		// Kept so that refreshHandler can redraw later, after the refresh delay, without being
		// handed a context.
		appContext = context;
		RemoteViews viewsBig = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x3_weather_schedule_layout_big_keyguard);

		// updateViews has to run before bindClickIntents, because the weather click target depends
		// on currentCity, which updateWeather sets.
		updateViews(viewsBig, context, appWidgetId);
		bindClickIntents(viewsBig, context);
		return viewsBig;

	}

	/**
	 * Creates the shared loader the first time it is needed and filters with the current tab, so
	 * callers see the same completed/uncompleted choice as the widget.
	 */
	public static List<WidgetEventLoader.EventItem> getScheduleList(
			Context context, String cityIds) {
		if (scheduleLoader == null) {
			scheduleLoader = new WidgetEventLoader();
		}
		return scheduleLoader.filterEvents(context, cityIds, 2, showCompleted);
	}

	/**
	 * Themes 0, 1 and 2 pick a background that also marks the selected tab. Any other value leaves
	 * the image unchanged. The selected tab's text is orange and the other tab's text is white.
	 */
	private void applyColorTheme(RemoteViews basicView) {
		if (colorTheme == 0) {

			if (showCompleted) {
				basicView.setImageViewResource(R.id.img,
						R.drawable.widget_weather_schedule_4x3_completed_bg);
			} else {

				basicView.setImageViewResource(R.id.img,
						R.drawable.widget_weather_schedule_4x3_uncompleted_bg);
			}

		} else if (colorTheme == 1) {
			if (showCompleted) {

				basicView
						.setImageViewResource(
								R.id.img,
								R.drawable.widget_weather_schedule_4x3_white_completed_bg);
			} else {

				basicView
						.setImageViewResource(
								R.id.img,
								R.drawable.widget_weather_schedule_4x3_white_uncompleted_bg);
			}
		} else if (colorTheme == 2) {
			if (showCompleted) {
				basicView
						.setImageViewResource(
								R.id.img,
								R.drawable.widget_weather_schedule_4x3_blue_completed_bg);
			} else {
				basicView
						.setImageViewResource(
								R.id.img,
								R.drawable.widget_weather_schedule_4x3_blue_uncompleted_bg);
			}
		}

		if (showCompleted) {
			basicView.setTextColor(R.id.uncompleted_text,
					Color.parseColor("#ffffff"));
			basicView.setTextColor(R.id.completed_text,
					Color.parseColor("#f89142"));
		} else {
			basicView.setTextColor(R.id.uncompleted_text,
					Color.parseColor("#f89142"));
			basicView.setTextColor(R.id.completed_text,
					Color.parseColor("#ffffff"));
		}
	}

	private void updateCounts(RemoteViews basicView) {
		// Relies on scheduleLoader having just been rebuilt by updateScheduleVisibility in the
		// same pass. Otherwise it may still be null. Counts above 99 are shown as "99+", so 150 is
		// shown as "已完成(99+)".
		completedCount = scheduleLoader.getDoneCount();
		uncompletedCount = scheduleLoader.getPendingCount();
		String uncompedString = completedCount > 99 ? "99+" : String
				.valueOf(completedCount);
		String compedString = uncompletedCount > 99 ? "99+" : String
				.valueOf(uncompletedCount);
		basicView.setTextViewText(R.id.completed_text, "已完成(" + uncompedString
				+ ")");
		basicView.setTextViewText(R.id.uncompleted_text, "未完成(" + compedString
				+ ")");
	}

	private void updateScheduleVisibility(RemoteViews views, Context context) {
		// Replaces the shared loader on every pass, so the counts read later match this filter.
		// The result only switches between the list layout and the empty layout.
		scheduleLoader = new WidgetEventLoader();
		List<WidgetEventLoader.EventItem> events = scheduleLoader.filterEvents(context, cityIds,
				2, showCompleted);
		if (events != null && events.size() > 0) {
			views.setViewVisibility(R.id.no_schedule_layout, View.GONE);
			views.setViewVisibility(R.id.schedule_layout, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.no_schedule_layout, View.VISIBLE);
			views.setViewVisibility(R.id.schedule_layout, View.GONE);
			// The empty-state icon and text color follow the theme. Theme 2 gets a blue icon and
			// grey text, and every other theme gets a white icon with white text.
			if (colorTheme == 2) {
				views.setImageViewResource(R.id.no_schedule_icon,
						R.drawable.widget_no_schedule_blue_icon);
				views.setTextColor(R.id.no_schedule_text,
						Color.parseColor("#a2aab0"));
			} else if (colorTheme == 1) {
				views.setImageViewResource(R.id.no_schedule_icon,
						R.drawable.widget_no_schedule_white_icon);
				views.setTextColor(R.id.no_schedule_text,
						Color.parseColor("#ffffff"));

			} else {
				views.setImageViewResource(R.id.no_schedule_icon,
						R.drawable.widget_no_schedule_white_icon);
				views.setTextColor(R.id.no_schedule_text,
						Color.parseColor("#ffffff"));
			}

		}
	}

	private void bindClickIntents(RemoteViews viewsBig, Context context) {
		Intent setupIntent = new Intent();
		setupIntent
				.setComponent(new ComponentName("com.rallevel.calendar",
						"com.rallevel.calendar.WidgetWeatherScheduleSetup"));
		// Using the current time as the action gives each built setup intent a distinct action.
		setupIntent.setAction(String.valueOf(System.currentTimeMillis()));
		setupIntent.putExtra("scheduleWidget4x3_setup", true);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, setupIntent,
				viewsBig, R.id.right_setup_bt);
		// One intent object is reused for the five row targets, and only its action changes before
		// each binding.
		Intent scheduleIntent = new Intent(context, MainTab.class);
		scheduleIntent.putExtra("scheduleWidget4x3_schedule", true);
		scheduleIntent.setAction(Intent.ACTION_VIEW);
		scheduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, scheduleIntent,
				viewsBig, R.id.schedule_1);
		scheduleIntent.setAction(ACTION_SCHEDULE_ITEM_2);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, scheduleIntent,
				viewsBig, R.id.schedule_2);
		scheduleIntent.setAction(ACTION_SCHEDULE_ITEM_3);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, scheduleIntent,
				viewsBig, R.id.schedule_3);
		scheduleIntent.setAction(ACTION_SCHEDULE_ITEM_4);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, scheduleIntent,
				viewsBig, R.id.schedule_4);
		scheduleIntent.setAction(ACTION_SCHEDULE_ITEM_5);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, scheduleIntent,
				viewsBig, R.id.schedule_5);
		Intent addScheduleIntent = new Intent(context, WidgetActivity.class);
		addScheduleIntent.setAction(Intent.ACTION_VIEW);
		addScheduleIntent.putExtra("widget4x3_add_schedule", true);
		addScheduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, addScheduleIntent,
				viewsBig, R.id.right_add_schedule_bt);
		// Reflects the last updateWeather run on this instance. When no city was found, the tap
		// opens the add-city screen instead of the weather screen.
		Intent weatherActivityIntent = null;
		if (currentCity != null) {
			weatherActivityIntent = new Intent(context, WeatherActivity.class);
			weatherActivityIntent.putExtra("widget_faxian", true);
		} else {
			weatherActivityIntent = new Intent(context, WeatherAddCity.class);

		}
		weatherActivityIntent.putExtra("scheduleWidget4x3_weather", true);
		weatherActivityIntent.setAction(Intent.ACTION_VIEW);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				WeatherScheduleWidget4x3Keyguard.class, weatherActivityIntent,
				viewsBig, R.id.weather_layout);
		Intent dateIntent = new Intent(context, MainTab.class);
		dateIntent.putExtra("scheduleWidget4x3_date", true);
		dateIntent.setAction(Intent.ACTION_VIEW);
		dateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ScheduleWidgetUtils
				.setActivityClickIntent(context,
						WeatherScheduleWidget4x3Keyguard.class, dateIntent, viewsBig,
						R.id.time_information_layout);
		// These five broadcasts (page up, page down, refresh, and the two tabs) come back into
		// onReceive, which adjusts state and redraws.
		ScheduleWidgetUtils
				.setBroadcastClickIntent(
						context,
						WeatherScheduleWidget4x3Keyguard.class,
						"com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.UPDATE_WIDGET_UP_DAY",
						viewsBig, R.id.left_bt);
		ScheduleWidgetUtils
				.setBroadcastClickIntent(
						context,
						WeatherScheduleWidget4x3Keyguard.class,
						"com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.UPDATE_WIDGET_DOWN_DAY",
						viewsBig, R.id.right_bt);
		ScheduleWidgetUtils
				.setBroadcastClickIntent(
						context,
						WeatherScheduleWidget4x3Keyguard.class,
						"com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.refresh",
						viewsBig, R.id.refresh_layout);
		ScheduleWidgetUtils
				.setBroadcastClickIntent(
						context,
						WeatherScheduleWidget4x3Keyguard.class,
						"com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.completed",
						viewsBig, R.id.completed_bt);
		ScheduleWidgetUtils
				.setBroadcastClickIntent(
						context,
						WeatherScheduleWidget4x3Keyguard.class,
						"com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.uncompleted",
						viewsBig, R.id.uncompleted_bt);
	}

	private void showRefreshAnimation(final RemoteViews basicViews,
			Context context) {
		// Swaps the refresh icon for the animation layout, then redraws every instance from a
		// background thread after 4 seconds. That redraw puts the static refresh layout back.
		final RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget4x3_refresh_anim_layout);
		basicViews.removeAllViews(R.id.refresh_layout);
		rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
		basicViews.addView(R.id.refresh_layout, rv);

		new Thread(new Runnable() {
			public void run() {
				// The sleeping thread only posts a message and does no looper work. The delay
				// itself is what produces the spinner's visible duration.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 1;
				msg.obj = basicViews;

				refreshHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with the looper of the thread that builds this provider, so the delayed redraw runs
	 * there rather than on the sleeping thread.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshAllScheduleWidgets(appContext);
			}
			super.handleMessage(msg);
		}
	};

	private void setIcons(RemoteViews viewsBig) {
		viewsBig.setImageViewResource(R.id.refresh, R.drawable.widget_refresh);
		viewsBig.setImageViewResource(R.id.right_setup_bt,
				R.drawable.widget_setup);
		viewsBig.setImageViewResource(R.id.right_add_schedule_bt,
				R.drawable.widget_add_schedule);
	}

	private void updateViews(RemoteViews viewsBig, Context context,
			int appWidgetId) {
		SharedPreferences sp = context.getSharedPreferences(
				WIDGET_SCHEDULE_WEATHER_4x3, 0);
		// Overwrites the field's initial value of 1. Stored themes default to 0.
		colorTheme = sp.getInt("selectedPosition", 0);
		cityIds = sp.getString("cids", "");
		// A refresh pass draws everything as any other pass does, then shows the spinner in place
		// of the refresh icon.
		if (refreshRequested) {
			refreshRequested = false;
			// The flag is cleared before recursing, so the nested call takes the normal branch.
			// With several instances, only the first one rebuilt in a refresh pass shows the
			// animation.
			updateViews(viewsBig, context, appWidgetId);
			showRefreshAnimation(viewsBig, context);
		} else if (!refreshRequested) {
			updateScheduleVisibility(viewsBig, context);
			final Calendar now = Calendar.getInstance();
			LunarDate lunarDate = new LunarDate(now);
			// Calendar.MONTH is zero-based, hence the +1 before formatting the month-day text.
			viewsBig.setTextViewText(R.id.day_text, TimeFormatter
					.formatTwoDigits(now.get(Calendar.MONTH) + 1)
					+ "-"
					+ TimeFormatter.formatTwoDigits(now.get(Calendar.DAY_OF_MONTH)));

			viewsBig.setTextViewText(R.id.week_and_lunarday,
					ScheduleWidgetUtils.getWeekdayName(now));
			viewsBig.setTextViewText(R.id.solarday_festival,
					ScheduleWidgetUtils.buildSubtitle(context, now, lunarDate));
			if (isBelowApi14) {
				if (!StringUtils.isEmpty(cityIds)) {
					schedules = WidgetEventLoader.loadEvents(context, cityIds,
							2);

					if (null != schedules && schedules.size() > 0) {
						// Rounds up. For example, 12 schedules with 5 per page give 12/5+1 = 3
						// pages, so offsets run from 0 to 2.
						pageCount = (schedules.size() % Page_Schedule_Count == 0) ? (schedules
								.size() / Page_Schedule_Count) : (schedules
								.size() / Page_Schedule_Count + 1);
					}
				}
				ScheduleWidgetUtils.fillScheduleViews(viewsBig, context, now,
						schedules, cityIds, pageOffset);
			} else {
				setupScheduleList(viewsBig, context, appWidgetId);
			}

			// onReceive stores false after a page move, so paging skips the theme background and
			// tab colors. Any other broadcast turns them back on.
			runBackground = sp.getBoolean("runBackground", true);
			if (runBackground) {
				applyColorTheme(viewsBig);
			}
			// For the Channel_Xiaodu_Type channel, the weather block is hidden and updateWeather
			// is not called.
			if (!StringUtils.isEmpty(channel)
					&& channel.equals(Channel_Xiaodu_Type)) {
				viewsBig.setViewVisibility(R.id.weather_layout, View.GONE);
			} else {
				updateWeather(viewsBig, context);
			}
			setIcons(viewsBig);
			// Must follow updateScheduleVisibility, which builds the loader that this call reads.
			updateCounts(viewsBig);
			// Replaces any running refresh animation with the static refresh icon layout.
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.widget4x3_refresh_layout);
			viewsBig.removeAllViews(R.id.refresh_layout);
			rv.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);
			viewsBig.addView(R.id.refresh_layout, rv);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;
		if (isBelowApi14) {
			SharedPreferences sp = context.getSharedPreferences(
					WIDGET_SCHEDULE_WEATHER_4x3, 0);
			// Page moves stay within 0 to pageCount-1. Before a downward move, pageCount is
			// computed from the stored city ids, or stays 1 if there are none.
			// Any other action returns to page 0 and turns the background back on.
			pageOffset = sp.getInt("pageoffset", 0);
			if (intent
					.getAction()
					.equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.UPDATE_WIDGET_DOWN_DAY")) {
				String cids = sp.getString("cids", "");
				if (!StringUtils.isEmpty(cids)) {
					List<WidgetEventLoader.EventItem> items = WidgetEventLoader
							.loadEvents(context, cids, 2);
					if (null != items && items.size() > 0) {
						// Same ceiling division as in updateViews: 12 items give (12+4)/5 = 3
						// pages.
						pageCount = (items.size() + Page_Schedule_Count - 1)
								/ Page_Schedule_Count;
					}
				}
				if (pageOffset < pageCount - 1) {
					pageOffset++;
					runBackground = false;
				}

			} else if (intent
					.getAction()
					.equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.UPDATE_WIDGET_UP_DAY")) {
				if (pageOffset > 0) {
					pageOffset--;
					runBackground = false;
				}
			} else {
				pageOffset = 0;
				runBackground = true;
			}
			SharedPreferences.Editor editorOffSet = sp.edit();
			editorOffSet.putInt("pageoffset", pageOffset);
			editorOffSet.putBoolean("runBackground", runBackground);
			// commit writes synchronously, so the updateViews pass that follows sees the new
			// offset.
			editorOffSet.commit();
		}
		if (intent
				.getAction()
				.equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.refresh")) {
			// Only the first updateViews pass after this consumes the flag, and every other action
			// clears it.
			refreshRequested = true;
		} else {
			refreshRequested = false;
		}
		if (intent
				.getAction()
				.equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.completed")) {
			// showCompleted is static, so switching tabs affects every instance and
			// getScheduleList.
			showCompleted = true;
		}
		if (intent
				.getAction()
				.equals("com.rallevel.calendar.widget.WeatherScheduleWidget4x3Keyguard.uncompleted")) {
			showCompleted = false;
		}
		// Redraws before the base class dispatches standard widget actions. An update broadcast
		// therefore causes a redraw here and another one in onUpdate.
		refreshAllScheduleWidgets(context);
		super.onReceive(context, intent);
	}

	@Override
	@SuppressLint("NewApi")
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appContext = context;
		if (isBelowApi14) {
			// Every id receives views built for the first id.
			appWidgetManager.updateAppWidget(appWidgetIds,
					buildViews(context, appWidgetIds[0]));
			super.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			// From API 14 on, the views are pushed to every instance of this provider by component
			// name, and the list data of the first id is reloaded.
			widgetComponent = new ComponentName(context,
					WeatherScheduleWidget4x3Keyguard.class);
			RemoteViews levelListView = buildViews(context, appWidgetIds[0]);
			appWidgetManager.updateAppWidget(widgetComponent, levelListView);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.notifyAppWidgetViewDataChanged(appWidgetIds[0],
					R.id.schedule_list);
		}

	}

	/**
	 * The class name is built from the package name, so it resolves to this provider only while
	 * the package name is "com.rallevel.calendar". Returns true only if at least one instance exists.
	 * Any exception yields false.
	 */
	public boolean refreshAllScheduleWidgets(Context context) {
		if (context == null) {
			return false;
		}
		try {
			final ComponentName cn = new ComponentName(context,
					context.getPackageName()
							+ ".widget.WeatherScheduleWidget4x3Keyguard");
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			if (appWidgetManager == null)
				return false;
			// Returns false when the manager or the id array is missing, and also on any
			// exception.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
			if (appWidgetIds == null) {
				return false;
			}
			final int N = appWidgetIds.length;
			// Each iteration rebuilds the views. On API 14+ each call pushes them to the whole
			// component.
			for (int i = 0; i < N; ++i) {
				updateWidget(context, appWidgetManager, appWidgetIds[i]);
			}

			return N > 0;
		} catch (Exception e) {
			return false;
		}

	}

	@SuppressLint("NewApi")
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int i) {
		if (isBelowApi14) {

			RemoteViews levelListViews = buildViews(context, i);

			appWidgetManager.updateAppWidget(i, levelListViews);
		} else {

			// Pushes to all instances, but reloads the list of widget i only.
			widgetComponent = new ComponentName(context,
					WeatherScheduleWidget4x3Keyguard.class);
			RemoteViews levelListView = buildViews(context, i);
			appWidgetManager.updateAppWidget(widgetComponent, levelListView);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.notifyAppWidgetViewDataChanged(i, R.id.schedule_list);
		}

	}

	@Override
	// 第一次创建的时候调用 应该在这里设置一些默认值 第一次创建时一定会调用onUpdate方法
	public void onEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				WIDGET_SCHEDULE_WEATHER_4x3, 0);
		String cids = sp.getString("cids", "");
		// Defaults are written only when no city ids are stored yet: theme 0, background on,
		// first-run flag set, and the cids string "1,2,22,". Existing settings survive when the
		// widget is re-enabled.
		if (StringUtils.isEmpty(cids)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("selectedPosition", 0);
			editor.putBoolean("runBackground", true);
			editor.putBoolean("isFrist", true);
			editor.putString("cids", "1,2,22,");
			editor.commit();
		}
		PackageManager pm = context.getPackageManager();
		// Enables WidgetReceiver without killing the app process.
		pm.setComponentEnabledSetting(
				new ComponentName("com.rallevel.calendar",
						"com.rallevel.calendar.receiver.WidgetReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				WIDGET_SCHEDULE_WEATHER_4x3, 0);
		// Clears all settings when the last instance is removed, so the next onEnabled writes the
		// defaults again.
		sp.edit().clear().commit();
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		// The size values are read, but the layout does not depend on them. Every instance is
		// simply redrawn.
		int min_Width = newOptions
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions
				.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		// 尺寸变化不影响布局，只需刷新
		if (110 <= minHeight) {
		}

		refreshAllScheduleWidgets(context);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	/**
	 * Preferences file shared by onReceive, updateViews, onEnabled and onDisabled.
	 */
	private static final String WIDGET_SCHEDULE_WEATHER_4x3 = "widgetScheduleWeather4x3";

	/**
	 * Action of the list-item template in setupScheduleList. ACTION_SCHEDULE_ITEM_2 to _5 tag the
	 * fixed rows 2 to 5.
	 */
	private static final String ACTION_SCHEDULE_ITEM = "widget.schedule_id";

	private static final String ACTION_SCHEDULE_ITEM_2 = "widget.schedule_2";

	private static final String ACTION_SCHEDULE_ITEM_3 = "widget.schedule_3";

	private static final String ACTION_SCHEDULE_ITEM_4 = "widget.schedule_4";

	private static final String ACTION_SCHEDULE_ITEM_5 = "widget.schedule_5";
	private static final String Channel_Xiaodu_Type = "xiaodu";

	/**
	 * Schedules per page on the manual-paging path, which has five row views.
	 */
	private static final int Page_Schedule_Count = 5;

	private ComponentName widgetComponent;

	private String cityIds;

	/**
	 * Static, so the tab selection outlives provider instances and is shared with getScheduleList.
	 */
	private static boolean showCompleted = false;

}
