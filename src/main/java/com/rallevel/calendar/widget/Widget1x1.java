/*
 * Draws a 1x1 home widget showing today's day of month, the lunar date text and the app name, and
 * opens StartActivity when tapped. Every received broadcast rebuilds all instances through
 * refreshAllWidgets before normal dispatch. Enabling or disabling the widget sets WidgetReceiver
 * to enabled.
 */
package com.rallevel.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.rallevel.calendar.R;
import com.rallevel.calendar.StartActivity;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.Calendar;

public class Widget1x1 extends AppWidgetProvider {

	private static RemoteViews buildViews(Context context) {

		RemoteViews viewsSmall = new RemoteViews(context.getPackageName(),
				R.layout.widget_1x1_layout);
		fillData(viewsSmall, context);
		// The tap opens StartActivity in a new task, with the "widget1x1" extra marking where it
		// came from.
		Intent infrid = new Intent(context, StartActivity.class);
		infrid.putExtra("widget1x1", true);
		infrid.setAction("widgt1x1.calendar");
		infrid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ScheduleWidgetUtils.setActivityClickIntent(context,
				Widget1x1.class, infrid,
				viewsSmall, R.id.img);
		return viewsSmall;
	}

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int i) {
		appWidgetManager.updateAppWidget(i, buildViews(context));
	}

	private static void fillData(RemoteViews rv, Context context) {

		final Calendar now = Calendar.getInstance();
		LunarDate lunarDate = new LunarDate(now);
		rv.setImageViewResource(R.id.img, R.drawable.main_icon_bg);
		// Calendar.DATE gives the day of month, so the widget shows, for example, "7" with no
		// padding.
		rv.setTextViewText(R.id.widget_day, "" + now.get(Calendar.DATE));
		rv.setTextViewText(R.id.data_lunar, lunarDate.getLunarText());
		rv.setTextViewText(R.id.widget_name, "日历");

	}

	/**
	 * Looks up instances by a fixed class name and rebuilds each one. It returns true only if at
	 * least one exists.
	 */
	public static boolean refreshAllWidgets(Context context) {
		final ComponentName cn = new ComponentName(context,
				"com.rallevel.calendar.widget.Widget1x1");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

		if (appWidgetIds == null) {
			return false;
		}
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; ++i) {
			updateWidget(context, appWidgetManager, appWidgetIds[i]);

		}
		return N > 0;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	@Override
	public void onDisabled(Context context) {
		// Sets the receiver to enabled when the widget is disabled, which is the same call
		// onEnabled makes.
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName("com.rallevel.calendar",
						"com.rallevel.calendar.receiver.WidgetReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(
				new ComponentName("com.rallevel.calendar",
						"com.rallevel.calendar.receiver.WidgetReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every broadcast, including the standard update, before the base class routes it
		// to onUpdate.
		refreshAllWidgets(context);
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
