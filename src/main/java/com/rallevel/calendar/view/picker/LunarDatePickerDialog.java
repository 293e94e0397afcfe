/*
 * Shows a bottom-anchored dialog with year, month and day wheels for picking a date on either the
 * Gregorian or the lunar calendar, with optional leap-month entries. setup inflates the layout,
 * wires the mode toggles and buttons, then hands the start date to setDate. setDate fills the
 * wheels from a Gregorian date, going through LunarDate in lunar mode. The getters read the wheels
 * back and, in lunar mode, convert them with LunarConverter, so callers get a Gregorian year,
 * zero-based month and day. Wheel listeners are registered once and rebuild dependent adapters,
 * clamp positions and refresh five weekday labels.
 */
package com.rallevel.calendar.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.LunarConverter;
import com.rallevel.calendar.weather.entities.LunarDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LunarDatePickerDialog extends Dialog {

	/**
	 * Called by the confirm button after the dialog is dismissed; the receiver reads the chosen
	 * date through getYear, getMonth, getDay or getCalendar.
	 */
	public interface OnDateConfirmListener{
		void onDateConfirm(LunarDatePickerDialog dialog);
	}
	
	private OnDateConfirmListener listener;
	/**
	 * The year wheel spans minYear to maxYear, and every wheel index is an offset from minYear,
	 * e.g. index 99 is 2000.
	 */
	private static int minYear = 1901;
	private static int maxYear = 2048;

	private boolean solar;
	private WheelView month;
	private WheelView year;

	private WheelView day;

	private TextView weekLabel1;
	
	private TextView weekLabel2;

	private TextView weekLabel3;

	private TextView weekLabel4;

	private TextView weekLabel5;

	/**
	 * When true, the lunar month wheel gets an extra entry right after the year's leap month,
	 * which shifts every later month one slot down.
	 */
	private boolean showLeapMonth = true;

	private boolean lunarHidden = false;
	
	/**
	 * When false, leap months are treated as absent (leap forced to 0) and setDate hides the year
	 * wheel.
	 */
	private boolean leapEnabled = true;

	/**
	 * Guards against stacking duplicate change listeners, because setDate runs again on every
	 * toggle and on cancel.
	 */
	private boolean wheelListenersAdded = false;

	public LunarDatePickerDialog(Context context, boolean solar, int year,
			int month, int day) {
		super(context);
		
		// Reassigns only the parameter, so a year beyond the wheel range opens the picker in lunar
		// mode.
		if(year > maxYear){
			solar = false;
		}
		
		setup(solar, year, month, day);
		this.findViewById(R.id.year_select_layout).setVisibility(View.GONE);
	}

	public LunarDatePickerDialog(Context context, boolean leap,
			boolean isSolar, int year, int month, int day, boolean showLeapMonth) {
		super(context);
		
		this.leapEnabled = leap;
		
		this.showLeapMonth = showLeapMonth;

		setup(isSolar, year, month, day);
		this.findViewById(R.id.year_select_layout).setVisibility(View.GONE);
	}

	public LunarDatePickerDialog(Context context, boolean leap,
			boolean isSolar, int year, int month, int day,
			boolean showLeapMonth, boolean lunarHidden) {
		super(context);
		
		this.leapEnabled = leap;
		
		this.showLeapMonth = showLeapMonth;
		
		this.lunarHidden = lunarHidden;

		setup(isSolar, year, month, day);
		this.findViewById(R.id.year_select_layout).setVisibility(View.GONE);
	}

	/**
	 * Takes a one-based month wheel position, not a lunar month number. With leap = 4 and the leap
	 * entry shown, position 5 is the leap month and takes getLeapMonthDays, while position 6
	 * becomes month 5.
	 */
	private String[] buildDayNames(int year, int month) {
		List<String> list = new ArrayList<String>();

		int leap = LunarDate.getLeapMonth(year);

		if(!leapEnabled){
			leap = 0;
		}
		
		int days;

		if (showLeapMonth && leap != 0 && month == leap + 1){
			days = LunarDate.getLeapMonthDays(year);
		}else{
			if(showLeapMonth && leap != 0 && month > leap){
				month -= 1;
			}
			days = LunarDate.getMonthDays(year, month);
		}

		for (int i = 1; i <= days; i++) {
			list.add(LunarDate.getDayName(i));
		}
		
		String[] names = new String[list.size()];
		
		list.toArray(names);
		
		return names;
	}

	/**
	 * Returns 12 names, or 13 when a leap month exists and is shown, with the leap name inserted
	 * directly after its ordinary month.
	 */
	private String[] buildMonthNames(int year) {
		List<String> list = new ArrayList<String>();
		int leap = LunarDate.getLeapMonth(year);

		if(!leapEnabled){
			leap = 0;
		}
		
		for (int i = 1; i <= 12; i++) {
			list.add(LunarDate.getMonthName(i, false));

			if (showLeapMonth && i == leap) {
				list.add(LunarDate.getMonthName(i, true));
			}
		}
		
		String[] names = new String[list.size()];
		
		list.toArray(names);
		
		return names;
	}

	/**
	 * The window feature must be requested before setContentView, otherwise Android throws.
	 */
	private void setup(boolean isSolar, int year, int month, int day) {
		this.solar = isSolar;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.picker_date_layout);

		Window window = LunarDatePickerDialog.this.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The attributes object returned by getAttributes is edited in place to make the dialog
		// full width and anchored to the bottom.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;

		weekLabel1 = (TextView) findViewById(R.id.week_text1);
		weekLabel2 = (TextView) findViewById(R.id.week_text2);
		weekLabel3 = (TextView) findViewById(R.id.week_text3);
		weekLabel4 = (TextView) findViewById(R.id.week_text4);
		weekLabel5 = (TextView) findViewById(R.id.week_text5);

		LinearLayout weekLayor = (LinearLayout) findViewById(R.id.week_layout);

		if (lunarHidden) {
			ViewGroup lunarLayout = (ViewGroup) findViewById(R.id.lunar_select_layout);
			lunarLayout.setVisibility(View.GONE);
		} else {
			ViewGroup lunarLayout = (ViewGroup) findViewById(R.id.lunar_select_layout);
			ImageView box = (ImageView) lunarLayout.findViewById(R.id.box);

			// An unchecked box means Gregorian mode and a checked box means lunar mode.
			if (solar) {
				box.setBackground(SkinManager.getInstance().getSkinDrawable(
						"box_uncheck", R.drawable.box_uncheck));
			} else {
				box.setBackground(SkinManager.getInstance().getSkinDrawable(
						"box_check", R.drawable.box_check));
			}

			lunarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The current selection is read as a Gregorian date before the mode flips, so
					// setDate can redraw the same day in the other calendar.
					int y = getYear();
					int m = getMonth();
					int d = getDay();

					solar = !solar;

					ImageView box = (ImageView) view.findViewById(R.id.box);

					if (solar) {
						box.setBackground(SkinManager.getInstance()
								.getSkinDrawable("box_uncheck",
										R.drawable.box_uncheck));
					} else {
						box.setBackground(SkinManager.getInstance()
								.getSkinDrawable("box_check",
										R.drawable.box_check));
					}
					setDate(y, m, d);
				}
			});
			ViewGroup deadlineSelectLayout = (ViewGroup) findViewById(R.id.dead_line_select_layout);
			deadlineSelectLayout.setVisibility(View.GONE);
		}
		
		final ViewGroup yearSelectLayout = (ViewGroup) findViewById(R.id.year_select_layout);
		ImageView box1 = (ImageView) yearSelectLayout.findViewById(R.id.box1);

		if (leapEnabled) {
			box1.setBackground(SkinManager.getInstance().getSkinDrawable(
					"box_uncheck", R.drawable.box_uncheck));
		} else {
			box1.setBackground(SkinManager.getInstance().getSkinDrawable(
					"box_check", R.drawable.box_check));
		}

		yearSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// As with the lunar toggle, the date is captured first so the wheels can be
				// rebuilt around it once the leap setting has changed.
				int y = getYear();
				int m = getMonth();
				int d = getDay();

				leapEnabled = !leapEnabled;

				ImageView box = (ImageView) view.findViewById(R.id.box1);

				if (leapEnabled) {
					box.setBackground(SkinManager.getInstance()
							.getSkinDrawable("box_uncheck",
									R.drawable.box_uncheck));
				} else {
					box.setBackground(SkinManager.getInstance()
							.getSkinDrawable("box_check",
									R.drawable.box_check));
				}
				setDate(y, m, d);
			}
		});

		this.findViewById(R.id.negative_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancel restores the mode and date the dialog was opened with, so a later
						// read of the getters gives the original values.
						solar = isSolar;

						setDate(year, month, day);
						LunarDatePickerDialog.this.dismiss();
					}
				});
		this.findViewById(R.id.positive_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The wheels survive the dismissal, so the listener can still read the
						// selection through the getters.
						LunarDatePickerDialog.this.dismiss();
						
						if(listener != null){
							listener.onDateConfirm(LunarDatePickerDialog.this);
						}
					}
				});

		setDate(year, month, day);
	}

	/**
	 * Labels 1 to 5 show the weekdays for two days before, the selected day and two days after;
	 * the middle label shows a fixed string instead when the selection is today.
	 */
	private void updateWeekLabels() {

		int y = getYear();
		int m = getMonth();
		int d = getDay();

		Calendar now = Calendar.getInstance();

		Calendar selectDate = Calendar.getInstance();
		// Set from the Gregorian getters, so m is zero-based, matching Calendar.
		selectDate.set(y, m, d);

		int weekDay;
		if ((selectDate.get(Calendar.YEAR) == now.get(Calendar.YEAR))
				&& (selectDate.get(Calendar.MONTH) == now.get(Calendar.MONTH))
				&& (selectDate.get(Calendar.DATE) == now.get(Calendar.DATE))) {
			weekLabel3.setText("\u4eca\u5929");
		} else {
			weekDay = selectDate.get(Calendar.DAY_OF_WEEK);
			weekLabel3.setText(TimeFormatter.weekdayName(weekDay));
		}

		Calendar val = (Calendar) selectDate.clone();
		val.add(Calendar.DATE, -1);
		weekDay = val.get(Calendar.DAY_OF_WEEK);
		weekLabel2.setText(TimeFormatter.weekdayName(weekDay));

		val.add(Calendar.DATE, -1);
		weekDay = val.get(Calendar.DAY_OF_WEEK);
		weekLabel1.setText(TimeFormatter.weekdayName(weekDay));

		val = (Calendar) selectDate.clone();
		val.add(Calendar.DATE, 1);
		weekDay = val.get(Calendar.DAY_OF_WEEK);
		weekLabel4.setText(TimeFormatter.weekdayName(weekDay));

		val.add(Calendar.DATE, 1);
		weekDay = val.get(Calendar.DAY_OF_WEEK);
		weekLabel5.setText(TimeFormatter.weekdayName(weekDay));
	}

	/**
	 * In lunar mode each getter rebuilds the lunar month and converts the whole date, then keeps
	 * one field of the result array (year, one-based month, day).
	 */
	public int getDay() {

		if (this.solar) {
			return day.getCurrentItem() + 1;
		}

		int m = month.getCurrentItem() + 1;
		if (showLeapMonth && leapEnabled) {
			// Map the wheel index to a lunar month; the leap month is passed as month + 12
			int leap = LunarDate.getLeapMonth(year.getCurrentItem() + minYear);
			if (leap > 0 && m > leap) {
				m -= 1;
				
				if (m == leap) {
					m += 12;
				}
			}
		}
		int[] arr = LunarConverter.lunarToSolar(year.getCurrentItem()
				+ minYear, m, day.getCurrentItem() + 1);

		return arr[2];
	}

	public int getMonth() {

		// The solar month wheel lists 1 to 12, so its index is already the zero-based Calendar
		// month.
		if (this.solar) {
			return month.getCurrentItem();
		}

		int m = month.getCurrentItem() + 1;
		if (showLeapMonth && leapEnabled) {
			int leap = LunarDate.getLeapMonth(year.getCurrentItem() + minYear);
			if (leap > 0 && m > leap) {
				m -= 1;
				
				if (m == leap) {
					m += 12;
				}
			}
		}
		int[] arr = LunarConverter.lunarToSolar(year.getCurrentItem()
				+ minYear, m, day.getCurrentItem() + 1);

		// Converts the one-based month from the conversion result to Calendar's zero-based form.
		return arr[1] - 1;
	}

	public Calendar getCalendar() {

		Calendar now = Calendar.getInstance();
		// Hour and minute are zeroed, while seconds and milliseconds keep the values of the
		// current time.
		now.set(getYear(), getMonth(), getDay(), 0, 0);

		return now;
	}

	public int getYear() {

		if (this.solar) {
			return year.getCurrentItem() + minYear;
		}

		int m = month.getCurrentItem() + 1;
		if (showLeapMonth && leapEnabled) {
			int leap = LunarDate.getLeapMonth(year.getCurrentItem() + minYear);
			if (leap > 0 && m > leap) {
				m -= 1;
				
				if (m == leap) {
					m += 12;
				}
			}
		}
		int[] arr = LunarConverter.lunarToSolar(year.getCurrentItem()
				+ minYear, m, day.getCurrentItem() + 1);

		return arr[0];
	}

	/**
	 * Expects a Gregorian date with a zero-based month. It rebuilds all three adapters on every
	 * call, and the wheel fields are reassigned from the same views.
	 */
	public void setDate(int y, int m, int d) {

		Calendar date = Calendar.getInstance();
		date.set(y, m, d);

		LunarDate lunar = new LunarDate(date);

		// Month numbers are stored as strings and matched with String.valueOf of the one-based
		// month, so any month in neither list is treated as February.
		final String[] longMonth = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		final String[] shortMonth = new String[] { "4", "6", "9", "11" };
		
		final List<String> longList = Arrays.asList(longMonth);
		final List<String> shortList = Arrays.asList(shortMonth);
		
		year = (WheelView) findViewById(R.id.year);
		
		if(!leapEnabled){
			year.setVisibility(View.GONE);
		}else{
			year.setVisibility(View.VISIBLE);
		}
		
		year.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		year.setCyclic(false);
		
		if(solar){
			year.setCurrentItem(y - minYear);
			
		}else{
			// In lunar mode the year wheel holds the lunar year, which for early-January dates can
			// be one less than y.
			year.setCurrentItem(lunar.getYear() - minYear);
		}

		month = (WheelView) findViewById(R.id.month);
		
		if(solar){
			month.setAdapter(new NumericWheelAdapter(1, 12));
			month.setCurrentItem(m);
			
		}else{
			month.setAdapter(new ArrayWheelAdapter(buildMonthNames(lunar.getYear())));
			
			int mm = (lunar.getMonth() + 1);
			// Skips one slot when the month is the leap month itself or comes after it, because
			// the inserted leap entry takes an extra position.
			if (showLeapMonth && leapEnabled
					&& (mm > LunarDate.getLeapMonth(lunar.getYear()) && LunarDate
							.getLeapMonth(lunar.getYear()) > 0 || lunar.isLeapMonth()))
				mm += 1;

			month.setCurrentItem(mm - 1);
		}
		
		month.setCyclic(true);

		day = (WheelView) findViewById(R.id.day);
		day.setCyclic(true);
		if(solar){
			
			// m is zero-based here, hence the +1 before the lookup.
			if (longList.contains(String.valueOf(m + 1))) {
				day.setAdapter(new NumericWheelAdapter(1, 31));
				
			} else if (shortList.contains(String.valueOf(m + 1))) {
				day.setAdapter(new NumericWheelAdapter(1, 30));
				
			} else {
				// Gregorian leap-year rule: 2000 gets 29 days, 1900 gets 28.
				if(y%4 == 0 && y%100 != 0 || y%400 == 0){
					day.setAdapter(new NumericWheelAdapter(1, 29));
					
				} else {
					day.setAdapter(new NumericWheelAdapter(1, 28));
					
				} 
			}
			
			day.setCurrentItem(d - 1);
			
		}else{
			// The month wheel position, not the lunar month number, is passed on; buildDayNames
			// handles the leap offset itself.
			day.setAdapter(new ArrayWheelAdapter(buildDayNames(year
					.getCurrentItem() + minYear, month.getCurrentItem() + 1)));
			day.setCurrentItem(lunar.getDay() - 1);
		}
		
		updateWeekLabels();

		// Adapters and positions are refreshed every time, but the listeners are attached only on
		// the first call.
		if (wheelListenersAdded) {
			return;
		}
		wheelListenersAdded = true;

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the year wheel index, so adding minYear gives the year; in lunar
				// mode this is a lunar year.
				int y = newValue + minYear;
				
				if(solar){
					if (longList.contains(String.valueOf(month.getCurrentItem() + 1))) {
						day.setAdapter(new NumericWheelAdapter(1, 31));
						
					} else if (shortList.contains(String.valueOf(month.getCurrentItem() + 1))) {
						day.setAdapter(new NumericWheelAdapter(1, 30));
						
					} else {
						if(y%4 == 0 && y%100 != 0 || y%400 == 0){
							day.setAdapter(new NumericWheelAdapter(1, 29));
							
						} else {
							day.setAdapter(new NumericWheelAdapter(1, 28));
							
						} 
					}
					
				}else{
					// A new lunar year can add or remove the leap entry, so month names and day
					// counts are both rebuilt.
					month.setAdapter(new ArrayWheelAdapter(
							buildMonthNames(y)));
					day.setAdapter(new ArrayWheelAdapter(
							buildDayNames(y, month.getCurrentItem() + 1)));
				}
				
				// Clamps positions left past the end of a shorter adapter, e.g. day index 30 in a
				// 28-day February moves to 27.
				if (month.getCurrentItem() >= month.getAdapter().getItemsCount()) {
					month.setCurrentItem(month.getAdapter().getItemsCount() - 1, true);
				}
				
				if (day.getCurrentItem() >= day.getAdapter().getItemsCount()) {
					day.setCurrentItem(day.getAdapter().getItemsCount() - 1, true);
				}
				
				updateWeekLabels();
			}
		};
		this.year.addChangingListener(listener);

		OnWheelChangedListener listener2 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is zero-based; m is the one-based month in solar mode and the one-based
				// wheel position in lunar mode.
				int m = newValue + 1;
				
				if(solar){
					if (longList.contains(String.valueOf(m))) {
						day.setAdapter(new NumericWheelAdapter(1, 31));
						
					} else if (shortList.contains(String.valueOf(m))) {
						day.setAdapter(new NumericWheelAdapter(1, 30));
						
					} else {
						int y = year.getCurrentItem() + minYear;
						
						if(y%4 == 0 && y%100 != 0 || y%400 == 0){
							day.setAdapter(new NumericWheelAdapter(1, 29));
							
						} else {
							day.setAdapter(new NumericWheelAdapter(1, 28));
							
						} 
					}
					
				}else{
					day.setAdapter(new ArrayWheelAdapter(
							buildDayNames(year.getCurrentItem() + minYear, m)));
				}
				
				if (day.getCurrentItem() >= day.getAdapter().getItemsCount()) {
					day.setCurrentItem(day.getAdapter().getItemsCount() - 1, true);
				}
				
				updateWeekLabels();
			}
		};
		this.month.addChangingListener(listener2);

		OnWheelChangedListener listener3 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the day affects neither adapter, so only the weekday labels need
				// updating.
				updateWeekLabels();
			}
		};
		this.day.addChangingListener(listener3);
	}

	public boolean isSolar() {
		return solar;
	}

	/**
	 * Returns the dialog so calls can be chained.
	 */
	public LunarDatePickerDialog setListener(OnDateConfirmListener listener) {
		this.listener = listener;
		return this;
	}
}
