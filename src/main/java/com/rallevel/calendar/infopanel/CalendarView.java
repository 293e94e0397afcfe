/*
 * Draws one month as a seven-column grid of day cells with lunar labels, solar-term and festival
 * names, rest and work-day badges, and either event dots or coloured event pills, and turns
 * horizontal drags into month changes. init() must run first: it builds the paints, then
 * refreshMonth() fixes the grid start, row count and selection, fills the day labels, derives
 * every cell position from them, starts a background LoadDataTask for event marks and reads the
 * holiday types. onDraw() reads the parallel per-cell arrays those steps fill, indexed by grid
 * position. Touches go through a GestureDetector into handleDown, handleScroll, handleFling and
 * handleTap. A horizontal drag reconfigures the pager's other view for the adjacent month and
 * draws it beside this one, and an ObjectAnimator on viewStartX finishes the slide before the
 * pager shows that view.
 */
package com.rallevel.calendar.infopanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.rallevel.calendar.R;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.birthday.marker.BirthdayMarker;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.SlideAnimations;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Works as one page of an AnimatedViewFlipper: during a swipe it reconfigures and draws the
 * pager's other view itself, so two instances share one gesture, and the end of the animation
 * hands control to whichever view the pager then shows.
 */
@SuppressLint("ViewConstructor")
public class CalendarView extends View {
	/**
	 * Used for resources and for the "first_day" preference file read in refreshMonth() and
	 * getSpecialDays().
	 */
	protected Context context;

	/**
	 * Set on ACTION_DOWN and after a refused month switch; handleScroll() then zeroes the
	 * accumulated drag before adding the next distance, so each attempt is measured from its own
	 * start.
	 */
	private boolean resetTouch = false;
	/**
	 * this.width: width of the calendar view in pixels
	 */
	private int width;
	/**
	 * gridHeight: Height of the grid for the calendar rows in pixels
	 */
	private int gridHeight;
	/**
	 * columnWidth: Width of a calendar column in pixels
	 */
	private static int columnWidth = 32;
	/**
	 * Scrolling/swipe distance in pixels that will trigger a turn to the next
	 * or previous month
	 */
	private static int swipeThreshold = 16;

	/**
	 * Paints for drawing calendar
	 */
	private Paint accentPaint, gridLinePaint, eventTextPaint;
	/**
	 * These paints are shared by every cell and drawMonth() recolours them per cell, so each
	 * cell's colours must be set again before it is drawn.
	 */
	private Paint strokePaint, dotPaint, pointPaint, weekSolarPaint, workPaint, restPaint, weekLunarPaint, solorPaint, lunarPaint;

	/**
	 * Running sum of the GestureDetector scroll distances for the current gesture; positive when
	 * the finger has moved left or up, because onScroll reports the previous position minus the
	 * current one.
	 */
	private float touchDx;
	private float touchDy;
	/**
	 * Lets onDraw() clamp the vertical offset on the first draw only.
	 */
	private boolean firstLayout = true;
	/**
	 * Pixels the swipe animation has to cover when it starts; the interpolator compares the
	 * remaining fraction of it against one pixel.
	 */
	private float animDistance = 0;

	/**
	 * If tapEnabled is false, taps on the calendar will be ignored. Reset by
	 * onTouchEvent()
	 */
	private boolean tapEnabled = true;

	/** The Pager instance. */
	private final AnimatedViewFlipper pager;

	/** The gestureDetector. */
	private final GestureDetector gestureDetector;

	/**
	 * swipeState: The last recorded action while swiping, to determine how to
	 * handle a new onScroll event
	 */
	private int swipeState = 0;

	/**
	 * Identifies when the view is being scrolled for accommodating onClick
	 * event handling
	 */
	private boolean scrolled = false;

	/**
	 * The left and right padding in pixels. The default value is 8.
	 */
	private int sidePadding = 8;

	/**
	 * Row of the selected date in the calendar view
	 */
	private int currentRow;

	/**
	 * The month being displayed
	 */
	private Calendar displayMonth;

	/**
	 * The day picked by user while browsing calendar
	 */
	private Calendar selectedDate;

	/**
	 * An inner class instance, so the interpolator can read animDistance of this view.
	 */
	private final EaseOutInterpolator interpolator;

	/**
	 * Five density-independent pixels taken off the view width in onDraw().
	 */
	int edgePadding = 0;

	/**
	 * Twice the density; every entry of cornerRadii is filled with it.
	 */
	private float doubleDensity;
	float density;

	/**
	 * Receives onDateSelected and onDateChanged(…, true) after a tap, and onDateChanged(…, false)
	 * on the newly shown view after a finished swipe.
	 */
	private WeekView.OnDateChangeListener dateChangeListener;

	private boolean viewingCurrentMonth = false;
	/**
	 * Sign of scrollX (1 or -1) when the neighbour month was last prepared, 0 until the first move
	 * of a swipe; a change of sign makes handleScroll() prepare the month on the other side.
	 */
	private int pendingDirection;
	/**
	 * Calendar.DAY_OF_WEEK value the grid starts on; refreshMonth() walks gridStart back until it
	 * reaches this weekday.
	 */
	private int firstDayType;

	/**
	 * isFullMonthView() chooses between the layout with grid lines and event pills and the compact
	 * layout with dots, in layout, drawing and data loading alike.
	 */
	CalendarPreferences viewSettings;
	/**
	 * Set from AppUtils in initPaints(); cell widths are derived from it rather than from the
	 * view's own width.
	 */
	private int screenWidth;
	/**
	 * Grid index of the selected cell, -1 before any selection; drawMonth() fills that cell and
	 * whitens its text.
	 */
	private int selectedIndex = -1;

	/**
	 * The first day of the month will arrive at this offset in the grid. Derived
	 * in refreshMonth() and used in setSelectedDate()
	 */
	private int firstDayOffset;

    /**
     * Offset of the first day of the month within its week row.
     * Derived in refreshMonth() and used in drawMonth()
     */
    int weekdayOffset;

	/**
	 * Baseline of each cell's day number, indexed by grid position and filled by computeLayout().
	 */
	float[] dayNumberX;
	float[] dayNumberY;

	/**
	 * Position of each cell's lunar or festival label, 16dp below the day number.
	 */
	float[] lunarTextX;
	float[] lunarTextY;

	/**
	 * Anchor of the rest or work badge near each cell's top right corner.
	 */
	float[] festivalX;
	float[] festivalY;
	/**
	 * The x-position of the day of the week column centres Derived in
	 * computeLayout() and used in drawMonth()
	 */
	float[] cellCenterX;
	/**
	 * The y-position of the event dot under each day Derived in computeLayout()
	 * and used in drawMonth()
	 */
	float[] dotY;
	/**
	 * Which dates in the grid are in the currently displayed month Derived in
	 * computeLayout() and used in drawMonth()
	 */
	boolean[] inMonthFlags;

	/**
	 * Which dates in the grid have holiday names Derived in loadDayLabels() and
	 * used in drawMonth()
	 */
	boolean[] festivalFlags;

	/**
	 * Which dates in the grid show a solar term. Derived in loadDayLabels()
	 */
	boolean[] solarTermFlags;

	/**
	 * Lunar or festival text and day number of each grid position. Derived in
	 * loadDayLabels()
	 */
	String[] dayLabels;
	/**
	 * Solar day number of each grid position as text; drawMonth() parses it back to an int to
	 * index the neighbour months' event arrays.
	 */
	String[] dayNumbers;

	/**
	 * The x-position of the left end of each week row line. Derived in
	 * computeLayout() and used in drawMonth()
	 */
	float[] weekRowX;
	/**
	 * The y-position of each week row. Derived in computeLayout() and used in
	 * drawMonth()
	 */
	float[] weekRowY;

	/**
	 * Corner radii, filled with twice the density
	 */
	float cornerRadii[] = new float[8];
	/**
	 * Extra margin around the selection rectangle
	 */
	float selectionInset = 0;
	/**
	 * Horizontal and vertical scroll offsets
	 */
	private int scrollX, scrollY;

	/**
	 * Value of the "first_day" preference, read once in the constructor; 0 marks the last two
	 * columns as weekend, any other value the first and last.
	 */
	int firstDayPref2 = 0;
	/**
	 * Cached from getHandler() once the view is attached.
	 */
	private Handler handler;
	/** Number of week rows in displayMonth */
	private int weekRowCount;
	/**
	 * Top margin of each week row and height of a row
	 */
	private int gridTop, lineHeight;

	/**
	 * Computed in handleTap() and passed to onDateSelected(); true when the tapped day has a
	 * non-null event list.
	 */
	boolean hasEventOnSelected = false;
	/**
	 * Upper bound applied to scrollY by setViewStartY(), clampViewStartY() and handleScroll().
	 */
	private int maxScrollY;
	/**
	 * Opened in the constructor only to read firstDayPref2.
	 */
	SharedPreferences prefs;
	/** The animating. */
	private boolean animating = false;

	/** Days of the month with extra marks, filled by LoadDataTask */
	boolean[] extraDayFlags;
	/**
	 * Event marks of the previous and next months, set by LoadDataTask only in full-month view and
	 * looked up by a cell's day number in drawMonth().
	 */
	boolean[] prevMonthEventFlags;
	boolean[] nextMonthEventFlags;
	/**
	 * Marks of the displayed month looked up by day of month; cleared in refreshMonth() and
	 * replaced when LoadDataTask finishes.
	 */
	private boolean[] monthEventFlags;

	/**
	 * Per-day event lists with 43 slots, so any day number up to 31 indexes them directly; a null
	 * slot means nothing is drawn for that day.
	 */
	List<BaseInfo>[] monthEvents = new List[43];
	List<BaseInfo>[] prevMonthEvents = new List[43];
	List<BaseInfo>[] nextMonthEvents = new List[43];

	/**
	 * Reused for each selection and today highlight instead of being allocated on every draw.
	 */
	private RectF selectionRect = new RectF();

	/**
	 * Told through allowParentIntercept() when a drag turns out to be vertical, so the parent can
	 * take over the gesture.
	 */
	private CalendarPager parentCallback;

	/**
	 * The constructor for the CalendarView - you MUST call init() on the new
	 * CalendarView to prepare the view
	 *
	 * @param context context ：context for the view
	 * @param pager ：Reference to the pager to which the CalendarView belong
	 */
	public CalendarView(Context context, final AnimatedViewFlipper pager) {
		super(context);
		this.density = context.getResources().getDisplayMetrics().density;
		viewSettings = new CalendarPreferences(context);
		AppUtils.getDensity(context);
		this.doubleDensity = this.density * 2.0F;
		// Fills all eight radii, the x and y radius of each of the four corners.
		Arrays.fill(this.cornerRadii, this.doubleDensity);
		this.edgePadding = (int) (5 * this.density);
		if (prefs == null) {
			// Both the preference file and the key inside it are named "first_day".
			prefs = context.getSharedPreferences("first_day", 0);
		}
		firstDayPref2 = prefs.getInt("first_day", 0);
		this.context = context;
		this.pager = pager;
		this.gestureDetector = new GestureDetector(context, new GestureListener());
		// With long press disabled, a finger held still does not end the scroll and tap detection.
		this.gestureDetector.setIsLongpressEnabled(false);
		this.interpolator = new EaseOutInterpolator();
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	/**
	 * Preps the next month view for swiping
	 */
	private boolean prepareNextMonth(int change) {
		// Reconfigures the pager's existing other view rather than creating one: a positive change
		// moves it one month back, zero or negative one month forward. Example: a drag to the left
		// gives dx > 0, handleScroll() passes -dx, so the neighbour gets the following month.
		CalendarView cvNext = (CalendarView) pager.getNextView();
		cvNext.displayMonth = (Calendar) this.displayMonth.clone();
		boolean left = true;

		if (change > 0) {
			left = false;
			cvNext.displayMonth.add(Calendar.MONTH, -1);
		} else {
			cvNext.displayMonth.add(Calendar.MONTH, 1);
		}
		// When the neighbour lands on today's month it takes the current time, so
		// refreshMonth(null) selects today; any other month starts on day 1.
		if (DateUtils.isSameMonth(Calendar.getInstance(), cvNext.displayMonth)) {
			cvNext.displayMonth = Calendar.getInstance();
		} else {
			cvNext.displayMonth.set(Calendar.DAY_OF_MONTH, 1);
		}
		refreshView(cvNext);

		// True when the neighbour holds the following month.
		return left;
	}

	/**
	 * Builds every paint with its colour from SkinManager, falling back to the resource id; text
	 * sizes are a dimension's pixel size multiplied by density. Must run before refreshMonth(),
	 * since computeLayout() measures text with solorPaint and lunarPaint.
	 */
	private void initPaints(Context context) {
		this.screenWidth = AppUtils.getScreenWidth(context);
		this.accentPaint = new Paint();
		this.accentPaint.setColor(SkinManager.getInstance().getSkinColor(
				"main_color", R.color.main_color));
		this.accentPaint.setAntiAlias(true);// 基本公历的画笔

		this.solorPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
		this.solorPaint.setColor(SkinManager.getInstance().getSkinColor(
				"month_solar_color", R.color.month_solar_color));
		this.solorPaint.setTextSize(this.density
				* getResources().getDimensionPixelSize(R.dimen.solor_size));
		this.solorPaint.setAntiAlias(true);

		// Outline paint for today's highlight when today is not the selected cell.
		this.strokePaint = new Paint();
		this.strokePaint.setStrokeWidth(this.density * 1f);
		this.strokePaint.setColor(SkinManager.getInstance().getSkinColor(
				"main_color", R.color.main_color));
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);

		this.gridLinePaint = new Paint();
		this.gridLinePaint.setColor(SkinManager.getInstance().getSkinColor(
				"line_color", R.color.line_color));
		this.gridLinePaint.setAntiAlias(true);

		this.eventTextPaint = new Paint();
		this.eventTextPaint.setColor(this.context.getResources().getColor(
				R.color.white));
		this.eventTextPaint.setTextSize(10 * this.density);
		this.eventTextPaint.setAntiAlias(true);

		// dotPaint marks event days inside the displayed month; pointPaint below marks them on the
		// leading and trailing days of neighbour months.
		this.dotPaint = new Paint();
		this.dotPaint.setColor(SkinManager.getInstance().getSkinColor(
				"main_color", R.color.main_color));
		this.dotPaint.setAntiAlias(true);
		this.dotPaint.setStyle(Paint.Style.FILL);

		this.pointPaint = new Paint();
		this.pointPaint.setColor(SkinManager.getInstance().getSkinColor(
				"no_this_month_point_color",
				R.color.no_this_month_point_color));
		this.pointPaint.setAntiAlias(true);
		this.pointPaint.setStyle(Paint.Style.FILL);

		this.weekSolarPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
		this.weekSolarPaint.setTextSize(this.density
				* getResources().getDimensionPixelSize(R.dimen.solor_size));
		this.weekSolarPaint.setAntiAlias(true);
		this.weekSolarPaint.setColor(SkinManager.getInstance().getSkinColor(
				"week_solar_color", R.color.week_solar_color));

		this.weekLunarPaint = new Paint();
		this.weekLunarPaint.setTextSize(this.density
				* getResources().getDimensionPixelSize(R.dimen.lunar_size1));
		this.weekLunarPaint.setAntiAlias(true);
		this.weekLunarPaint.setColor(SkinManager.getInstance().getSkinColor(
				"week_lunar_color", R.color.week_lunar_color));

		this.lunarPaint = new Paint();
		this.lunarPaint.setColor(SkinManager.getInstance().getSkinColor(
				"month_lunar_color", R.color.month_lunar_color));
		this.lunarPaint.setTextSize(this.density
				* getResources().getDimensionPixelSize(R.dimen.lunar_size1));
		this.lunarPaint.setAntiAlias(true);

		// workPaint and restPaint draw the "班" and "休" badge text; drawMonth() switches their
		// colour to white before each use.
		this.workPaint = new Paint();
		this.workPaint.setFakeBoldText(true);
		this.workPaint.setTextSize(9f * this.density);
		this.workPaint.setColor(SkinManager.getInstance().getSkinColor(
				"ban_bg_color", R.color.ban_bg_color));
		this.workPaint.setStrokeWidth(this.density * 0f);
		this.workPaint.setStyle(Paint.Style.FILL);

		this.restPaint = new Paint();
		this.restPaint.setFakeBoldText(true);
		this.restPaint.setTextSize(9f * this.density);
		this.restPaint.setColor(SkinManager.getInstance().getSkinColor(
				"xiu_bg_color", R.color.xiu_bg_color));
		this.restPaint.setStrokeWidth(this.density * 0f);
		this.restPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Refreshes the given view for its displayed month
	 *
	 * @param presentCV1 The view to refresh
	 */
	private void refreshView(CalendarView presentCV1) {
		// Null makes refreshMonth() select today in the current month and day 1 in any other.
		presentCV1.refreshMonth(null);
	}

	/**
	 * Compares only year and month, so any day of today's month returns true.
	 */
	private boolean isCurrentMonth(Calendar day) {
		Calendar today = Calendar.getInstance();
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts a grid index to a date by adding it to gridStart; for example index 10 with
	 * gridStart on the 28th of a 30-day month is the 8th of the next month.
	 */
	private boolean isTodayOffset(int offset) {
		Calendar today = Calendar.getInstance();
		Calendar cal = (Calendar) this.gridStart.clone();
		cal.add(Calendar.DAY_OF_MONTH, offset);
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) == cal
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only the upper bound is enforced here; a negative scrollY is left as it is.
	 */
	private void clampViewStartY(int w, int h) {
		if (this.scrollY > this.maxScrollY) {
			this.scrollY = this.maxScrollY;
		}
	}

	/**
	 * Slides from the current offset to a full width in the direction of the drag, so the
	 * neighbour drawn at ±width ends fully in view. Example: width 1080 and offset -300 give
	 * animDistance 780 and a target of -1080. The duration comes from
	 * SlideAnimations.calcDuration() with the remaining distance, full width and fling velocity;
	 * animating makes onTouchEvent() drop touches until the end.
	 */
	private View animateSwipe(boolean next, float viewStartX1, float actualWidth, float velocityX) {
		animating = true;
		this.animDistance = actualWidth - Math.abs(viewStartX1);
		if (viewStartX1 < 0) {
			actualWidth *= -1;
		}
		float maxWidth = Math.abs(actualWidth);
			// ObjectAnimator finds setViewStartX() from the property name, so each frame sets
			// scrollX and redraws.
			ObjectAnimator anim = ObjectAnimator.ofFloat(this, "viewStartX",
					viewStartX1, actualWidth);
			anim.setDuration(SlideAnimations.calcDuration(this.animDistance,
					maxWidth, velocityX));
			anim.setInterpolator(this.interpolator);
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// Both views return to idle with zero offset before the pager swaps them, so
					// the newly shown view starts without a residual shift.
					scrollX = 0;
					swipeState = 0;

					CalendarView next1 = (CalendarView) pager.getNextView();
					next1.scrollX = 0;
					next1.swipeState = 0;
					pager.showNextInstant();
					// After showNextInstant() the current view is the former neighbour; its own
					// listener gets its selected date with false, unlike the true sent after a
					// tap.
					CalendarView current = (CalendarView) pager.getCurrentView();

					if (current != null && current.dateChangeListener != null) {
						current.dateChangeListener.onDateChanged(
								current.selectedDate, false);
					}
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationStart(Animator animator) {
				}

			});
			anim.start();

		return null;
	}

	/**
	 * offset / |offset| reduces the drag to one month step, +1 for a positive offset and -1 for a
	 * negative one, so offset must not be zero; both callers pass only non-zero values. A true
	 * result from DateUtils.isMonthOutOfRange() makes handleScroll() refuse the switch.
	 */
	private boolean canSwitchMonth(int offset) {
		Calendar tmp = (Calendar) this.displayMonth.clone();
		tmp.add(Calendar.MONTH, offset / Math.abs(offset));
		return DateUtils.isMonthOutOfRange(offset, tmp);
	}

	/**
	 * The index is the day's distance from displayMonth's day plus the leading cells. Example:
	 * firstDayOffset 3 and the 15th give index 14 + 3 = 17, row 2. Relies on refreshMonth() having
	 * set displayMonth to day 1 and computed firstDayOffset first.
	 */
	private void setSelectedDate(Calendar newSelected) {
		this.selectedDate = (Calendar) newSelected.clone();
		this.selectedIndex = (newSelected.get(Calendar.DAY_OF_MONTH) - this.displayMonth
				.get(Calendar.DAY_OF_MONTH)) + this.firstDayOffset;
		this.currentRow = this.selectedIndex / 7;
	}

	/**
	 * Finds the first grid position outside the displayed month that borders a
	 * position inside it
	 *
	 * @return the numeric index, or 42 if there is none
	 */
	private int getEmptyPosition() {
		// Scans left to right for the first out-of-month cell whose left or right neighbour is in
		// the month; the left test is skipped at index 0.
		int i = 0;
		while (true) {
			if (i < this.inMonthFlags.length) {
				if (!this.inMonthFlags[i]
						&& ((i > 0 && this.inMonthFlags[i - 1]) || this.inMonthFlags[i + 1])) {
					break;
				}
				i++;
			} else {
				// Reached when the whole array is scanned without a match.
				i = 42;
				break;
			}
		}
		return i;
	}

	/**
	 * Screen width less both side paddings, split into seven columns: 1080 px with padding 8 gives
	 * (1080 - 16) / 7 = 152 px.
	 */
	private float getRectWidth() {
		return (this.screenWidth - this.sidePadding * 2) * 1.0f / 7.0f;
	}

	/**
	 * State 1 marks a fresh gesture, so handleScroll() decides anew whether it is horizontal or
	 * vertical; any leftover drag offset is cleared.
	 */
	private void handleDown(MotionEvent e) {
		this.swipeState = 1;
		this.scrollX = 0;
		this.hasMoved = false;
		invalidate();
	}

	private void onScrollSettled() {
	}

	/**
	 * Loads event and extra marks off the main thread and publishes them to the view's fields in
	 * onPostExecute(). The month is cloned when the task is created, so the result can be matched
	 * against the month shown when it finishes.
	 */
	public class LoadDataTask extends
			AsyncTask<Void, Void, boolean[]> {
		/**
		 * This initializer runs when the task is constructed on the calling thread, fixing the
		 * month before the background work starts.
		 */
		private final Calendar month = (Calendar) displayMonth.clone();
		private boolean[] extraFlags;
		private boolean[] prevFlags;
		private boolean[] nextFlags;
		private List<BaseInfo>[] prevEvents;
		private List<BaseInfo>[] nextEvents;
		private List<BaseInfo>[] events;

		@Override
		protected boolean[] doInBackground(Void... params) {
			boolean[] result = null;
			Context context = getContext();
			if (context == null) {
				return result;
			}

			// These results are kept in the task and copied to the view's fields in
			// onPostExecute on the main thread, which also requests the redraw.
			if (DateUtils.hasHolidayData(month)) {
				extraFlags = BirthdayMarker.markBirthdays(context,
						month, 0);
			} else {
				extraFlags = new boolean[43];
			}

			// Only full-month view builds neighbour-month marks and per-day event lists for the
			// pills; in compact view events stays null, which onPostExecute() uses to keep the old
			// arrays.
			if (viewSettings.isFullMonthView()) {
				prevEvents = new List[43];
				nextEvents = new List[43];
				events = new List[43];
				Calendar cal = (Calendar) month.clone();
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// Turns DAY_OF_WEEK of day 1 into the count of leading previous-month cells, as
				// refreshMonth() does for weekdayOffset: with weeks starting Monday a Sunday first
				// gives 6 and a Wednesday (4) gives 2; with weeks starting Sunday a Wednesday
				// gives 3. cal1 then steps back that many days to the first visible previous-month
				// day.
				int firstDayTypeOfMonth = cal.get(Calendar.DAY_OF_WEEK);
				Calendar cal1 = (Calendar) cal.clone();
				if (firstDayTypeOfMonth > 0) {
					if (context.getSharedPreferences("first_day", 0).getInt(
							"first_day", 0) == 0) {
						if (firstDayTypeOfMonth == 1) {
							firstDayTypeOfMonth = 6;
						} else {
							firstDayTypeOfMonth -= 2;
						}
					} else {
						firstDayTypeOfMonth -= 1;
					}
					cal1.add(Calendar.DAY_OF_MONTH, -firstDayTypeOfMonth);
				}

				// 下月1号
				Calendar calMonthNextFirst = (Calendar) month.clone();
				calMonthNextFirst.set(Calendar.DAY_OF_MONTH, 1);
				calMonthNextFirst.add(Calendar.MONTH, 1);

				// At least one day is requested even when the month starts in the first column.
				int pervDates = firstDayTypeOfMonth != 0 ? firstDayTypeOfMonth
						: 1;

				prevFlags = ScheduleAlarmHelper.getMarks(context,
						cal1, pervDates, 0);
				// Seven days from the next month's 1st cover the trailing cells of the last row.
				nextFlags = ScheduleAlarmHelper.getMarks(context,
						calMonthNextFirst, 7, 0);
				// Each marked index is used as a day of month in cal1's month and only marked days
				// are queried, so unmarked slots stay null.
				for (int i = 0; i < prevFlags.length; i++) {
					if (prevFlags[i]) {

						Calendar cal3 = (Calendar) cal1.clone();
						cal3.set(Calendar.DAY_OF_MONTH, i);
						prevEvents[i] = CardDataBuilder.getDaySchedules(
								context, cal3);

					} else {

						prevEvents[i] = null;
					}

				}

				for (int i = 0; i < nextFlags.length; i++) {
					if (nextFlags[i]) {

						Calendar cal3 = (Calendar) calMonthNextFirst.clone();
						cal3.set(Calendar.DAY_OF_MONTH, i);
						nextEvents[i] = CardDataBuilder.getDaySchedules(
								context, cal3);

					} else {

						nextEvents[i] = null;
					}

				}

			}

			// Marks of the displayed month are fetched in both layouts; drawMonth() indexes them
			// by day of month.
			result = ScheduleAlarmHelper.getMonthMarks(context, month, 0);

			if (viewSettings.isFullMonthView()) {
				for (int i = 0; i < result.length; i++) {
					if (result[i]) {

						Calendar cal3 = (Calendar) month.clone();
						cal3.set(Calendar.DAY_OF_MONTH, i);
						events[i] = CardDataBuilder.getDaySchedules(
								context, cal3);

					} else {

						events[i] = null;
					}

				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(boolean[] booleans) {
			// The result is dropped when there was no context or when the view now shows another
			// month, since prepareNextMonth() and setSelected() reuse views for other months.
			if (booleans != null && DateUtils.isSameMonth(month, displayMonth)) {
				extraDayFlags = extraFlags;
				// events is non-null only when full-month data was built, so a compact load leaves
				// the previous arrays in place.
				if (events != null) {
					prevMonthEventFlags = prevFlags;
					nextMonthEventFlags = nextFlags;
					prevMonthEvents = prevEvents;
					nextMonthEvents = nextEvents;
					monthEvents = events;
				}
				monthEventFlags = booleans;
				invalidate();
			}

			super.onPostExecute(booleans);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Set by handleFling() and cleared on each down; lets ACTION_UP return early once a fling has
	 * started the animation.
	 */
	private boolean hasMoved;

	/**
	 * Draw the days in the month to canvas
	 *
	 * @param canvas The canvas to draw the days on
	 */
	private void drawMonth(Canvas canvas) {
		// Rows start 35dp down, below the band that onSizeChanged() removes from gridHeight and
		// handleTap() subtracts from the touch; gridTop * 3 / 3 equals gridTop.
		int weekRowTop = this.gridTop * 3 / 3
				+ (int) (this.density * 35);

		float rectLeft1 = getRectWidth();
		int itemIndex = 0;
		// itemIndex walks the grid row by row, so cell (row, col) is row * 7 + col and matches the
		// arrays from loadDayLabels() and computeLayout().
		for (int row = 0; row < weekRowCount; row++) {

			if (viewSettings.isFullMonthView()) {

				// In full-month view a separator is drawn under every row except the last.
				if(row != weekRowCount - 1){

					canvas.drawLine(this.weekRowX[row], this.weekRowY[row],
							screenWidth, this.weekRowY[row],
							this.gridLinePaint);
				}
			}

			for (int col = 0; col < 7; col++) {

				// Vertical separators between columns are drawn while drawing the first row only,
				// each spanning from 35dp to the bottom of the grid.
				if (viewSettings.isFullMonthView() && row == 0) {
					if (col != 0 && col != 7) {
						canvas.drawLine(
								sidePadding + (col * rectLeft1),
								(int) (35 * this.density),
								(col * rectLeft1 + sidePadding),
								gridHeight + (int) (35 * this.density),
								this.gridLinePaint);
					}
				}
				// Shared paints are reset at the start of every cell because the selected cell and
				// the branches below recolour them.
				this.solorPaint.setColor(SkinManager.getInstance()
						.getSkinColor("month_solar_color",
								R.color.month_solar_color));
				this.dotPaint.setColor(SkinManager.getInstance().getSkinColor(
						"main_color", R.color.main_color));
				boolean foregroundFlag = false;
				if (this.festivalFlags[itemIndex]) {
					this.lunarPaint.setColor(SkinManager.getInstance()
							.getSkinColor("main_color",
									R.color.main_color));// 节日对应的农历颜色
				} else {
					this.lunarPaint.setColor(SkinManager.getInstance()
							.getSkinColor("month_lunar_color",
									R.color.month_lunar_color));// 非节日对应的农历颜色
				}

				// With weeks starting Monday columns 5 and 6 are weekend; with weeks starting
				// Sunday columns 0 and 6.
				boolean rowStyle = col % 7 > 4;
				// weekend columns when the week starts on Monday
				if (this.firstDayPref2 == 0 && rowStyle) {
					foregroundFlag = true;
				}
				// weekend columns when the week starts on Sunday
				if (this.firstDayPref2 != 0 && ((col % 7 == 6) || col % 7 == 0)) {
					foregroundFlag = true;
				}
				this.weekSolarPaint.setColor(SkinManager.getInstance()
						.getSkinColor("week_solar_color",
								R.color.week_solar_color));
				this.weekLunarPaint.setColor(SkinManager.getInstance()
						.getSkinColor("week_lunar_color",
								R.color.week_lunar_color));

				// The selected cell gets a rounded rectangle filled in the accent colour, and all
				// its text paints turn white (-1 is 0xFFFFFFFF).
				if (this.selectedIndex == itemIndex) {// 显示选中的日期

					float rectWidth1 = getRectWidth();

					// Radius is half the smaller of cell width and row height less one dp: a 152
					// px cell, 200 px row and density 3 give 76 - 3 = 73 px. The rectangle is
					// centred on the column with the side padding added; its top depends on the
					// layout and the row count.
					float radius = Math.min(rectWidth1, this.lineHeight)
							* 0.5f - this.density;
					if (viewSettings.isFullMonthView()) {
						if (weekRowCount == 6) {
							this.selectionRect.left = rectWidth1 * col
									+ (rectWidth1 / 2) - radius
									+ this.sidePadding - this.selectionInset;
							this.selectionRect.top = (float) (weekRowTop
									- this.selectionInset + this.density * 2); //用于调圈大小和位置，一定要一起修改
							this.selectionRect.right = this.selectionRect.left
									+ (radius * 2) + (this.selectionInset * 2);
							this.selectionRect.bottom = this.selectionRect.top
									+ (radius * 2) + (this.selectionInset * 2)
									- this.density * 2;
						} else {
							this.selectionRect.left = rectWidth1 * col
									+ (rectWidth1 / 2) - radius
									+ this.sidePadding - this.selectionInset;
							this.selectionRect.top = (float) (weekRowTop
									- this.selectionInset - 19 * this.density); //用于调圈大小和位置，一定要一起修改
							this.selectionRect.right = this.selectionRect.left
									+ (radius * 2) + (this.selectionInset * 2);
							this.selectionRect.bottom = this.selectionRect.top
									+ (radius * 2) + (this.selectionInset * 2)
									- this.density * 2;
						}
					} else {
						this.selectionRect.left = rectWidth1 * col
								 + (rectWidth1 / 2) - radius
								+ this.sidePadding - this.selectionInset;
						this.selectionRect.top = this.lineHeight / 2.0f
								- radius + weekRowTop - this.selectionInset
								- this.density * 4;
						this.selectionRect.right = this.selectionRect.left
								+ ((radius * 2) + (this.selectionInset * 2));
						this.selectionRect.bottom = this.selectionRect.top
								+ ((radius * 2) + (this.selectionInset * 2))
								+ this.density * 6;
					}

					this.accentPaint.setColor(SkinManager.getInstance()
							.getSkinColor("main_color",
									R.color.main_color));

					this.accentPaint.setStyle(Paint.Style.STROKE); //空心线
					this.accentPaint.setStrokeWidth(1f * this.density);
					// The style ends as FILL, so the highlight is drawn as a solid shape.
					this.accentPaint.setStyle(Paint.Style.FILL);
					canvas.drawRoundRect(this.selectionRect, 20.0f, 20.0f,
							this.accentPaint);
					this.solorPaint.setColor(-1);
					this.lunarPaint.setColor(-1);
					this.dotPaint.setColor(-1);
					this.weekSolarPaint.setColor(-1);
					this.weekLunarPaint.setColor(-1);
				} else if (this.inMonthFlags[itemIndex]) {
					if (isTodayOffset(itemIndex)) {

						float rectWidth1 = getRectWidth();

						float radius = Math.min(rectWidth1, this.lineHeight)
								* 0.5f - this.density;
						if (viewSettings.isFullMonthView()) {
							 if (weekRowCount == 6) {
								this.selectionRect.left = rectWidth1 * col
										+ (rectWidth1 / 2) - radius
										+ this.sidePadding - this.selectionInset;
								this.selectionRect.top = (float) (weekRowTop
										- this.selectionInset + this.density * 2); //用于调圈大小和位置，一定要一起修改
								this.selectionRect.right = this.selectionRect.left
										+ (radius * 2)
										+ (this.selectionInset * 2);
								this.selectionRect.bottom = this.selectionRect.top
										+ (radius * 2)
										+ (this.selectionInset * 2)
										- this.density * 2;
							} else {
								this.selectionRect.left = rectWidth1 * col
										+ (rectWidth1 / 2) - radius
										+ this.sidePadding - this.selectionInset;
								this.selectionRect.top = (float) (weekRowTop
										- this.selectionInset - 19 * this.density); //用于调圈大小和位置，一定要一起修改
								this.selectionRect.right = this.selectionRect.left
										+ (radius * 2)
										+ (this.selectionInset * 2);
								this.selectionRect.bottom = this.selectionRect.top
										+ (radius * 2)
										+ (this.selectionInset * 2)
										- this.density * 2;
							}
						} else {
							this.selectionRect.left = rectWidth1 * col
									+ (rectWidth1 / 2) - radius
									+ this.sidePadding - this.selectionInset;
							this.selectionRect.top = this.lineHeight / 2.0f
									- radius + weekRowTop - this.selectionInset
									- this.density * 4;
							this.selectionRect.right = this.selectionRect.left +
									((radius * 2) + (this.selectionInset * 2));
							this.selectionRect.bottom = this.selectionRect.top
									+ ((radius * 2) + (this.selectionInset * 2))
									 + this.density * 6;
						}

						canvas.drawRoundRect(this.selectionRect, 20.0f, 20.0f,
								this.strokePaint);
					}
				}

				/**
				 * 画放假标志
				 */
				boolean restDay = false;
				// restWorkTypes is filled by getSpecialDays() by grid index; type 1 draws a "休"
				// badge and type 2 a "班" badge, any other value nothing.
				if (this.restWorkTypes != null && itemIndex >= 0
						&& this.restWorkTypes.length > itemIndex) {
					if (this.restWorkTypes[itemIndex] == 1) {

						float rectWidth1 = getRectWidth();
						Math.min(rectWidth1, this.lineHeight);
						RectF rectF = new RectF();
						// The badge oval is a 13dp square placed 4dp left of and 10dp above the
						// festival anchor.
						rectF.left = this.festivalX[itemIndex]
								- (this.density * 4);
						rectF.top = this.festivalY[itemIndex]
								- (this.density * 10);
						rectF.right = (float) (this.festivalX[itemIndex] - (this.density * 4) + (this.density * 13));
						rectF.bottom = (float) (this.festivalY[itemIndex]
								- (this.density * 10) + (this.density * 13));
						// The selected cell gets no coloured oval; only the white badge text is
						// drawn over the selection fill.
						if (this.selectedIndex != itemIndex) {
							Paint paintCircle = new Paint();
							paintCircle.setAntiAlias(true);// 抗锯齿
							paintCircle.setStrokeWidth(1f * this.density);
							paintCircle.setStyle(Paint.Style.FILL);
							// Days outside the displayed month use the dimmer no_this_month
							// colour.
							if (!this.inMonthFlags[itemIndex]) {
								paintCircle.setColor(SkinManager.getInstance()
										.getSkinColor(
												"xiu_no_this_month_bg_color",
												R.color.xiu_no_this_month_bg_color));// 填充颜色

							} else {
								paintCircle.setColor(SkinManager.getInstance()
										.getSkinColor("xiu_bg_color",
												R.color.xiu_bg_color));// 填充颜色

							}
							canvas.drawOval(rectF, paintCircle);// 画椭圆

						}
						this.restPaint.setColor(Color.parseColor("#ffffff"));
						canvas.drawText("休", (this.festivalX[itemIndex]
								- (this.density * 2) ),
								festivalY[itemIndex], this.restPaint);
						// restDay lets the later branch whiten the day number when a rest day is
						// selected.
						restDay = true;

					} else if (this.restWorkTypes[itemIndex] == 2) {

						float rectWidth1 = getRectWidth();
						Math.min(rectWidth1, this.lineHeight);
						RectF rectF = new RectF();
						rectF.left = this.festivalX[itemIndex]
								- (this.density * 4);
						rectF.top = this.festivalY[itemIndex]
								- (this.density * 10);
						rectF.right = (float) (festivalX[itemIndex]
								- (this.density * 4) + (this.density * 13));
						rectF.bottom = (float) (festivalY[itemIndex]
								- (this.density * 10) + (this.density * 13));
						if (this.selectedIndex != itemIndex) {
							Paint paintCircle = new Paint();
							paintCircle.setAntiAlias(true);// 抗锯齿
							paintCircle.setStrokeWidth(1f * this.density);
							paintCircle.setStyle(Paint.Style.FILL);
							if (!this.inMonthFlags[itemIndex]) {
								paintCircle.setColor(SkinManager.getInstance()
										.getSkinColor(
												"ban_no_this_month_bg_color",
												R.color.ban_no_this_month_bg_color));// 填充颜色

							} else {
								paintCircle.setColor(SkinManager.getInstance()
										.getSkinColor("ban_bg_color",
												R.color.ban_bg_color));// 填充颜色

							}
							canvas.drawOval(rectF, paintCircle);// 画椭圆

						}
						workPaint.setColor(Color.parseColor("#ffffff"));

						canvas.drawText("班", (this.festivalX[itemIndex]
								- (this.density * 2) ),
								festivalY[itemIndex], this.workPaint);

					}
				}

				// day of the displayed month for this grid position
				int dayOfMonth = itemIndex + 1 - this.weekdayOffset;

				// Weekend columns draw with the week paints, other columns with the month paints;
				// each branch dims out-of-month cells and recolours solar-term and festival labels
				// unless the cell is selected.
				if (foregroundFlag) {
					// 周六日显示不同颜色

					if (this.inMonthFlags[itemIndex] || selectedIndex == itemIndex) {
						if(selectedIndex == itemIndex){
							this.weekSolarPaint.setColor(this.context.getResources().getColor(
									R.color.white));
						}else{
							this.weekSolarPaint.setColor(SkinManager
									.getInstance().getSkinColor(
											"week_solar_color",
											R.color.week_solar_color));
						}

					} else {
						this.weekSolarPaint.setColor(SkinManager
								.getInstance().getSkinColor(
										"no_this_month_week_solar_color",
										R.color.no_this_month_week_solar_color));
						this.weekLunarPaint.setColor(SkinManager.getInstance()
								.getSkinColor(
										"no_this_month_week_lunar_color",
										R.color.no_this_month_week_lunar_color));
					}

					String dayLabel = this.dayLabels[itemIndex];
					// Labels longer than four characters are cut to three plus "...", so a
					// five-character name shows its first three; computeLayout() centres the same
					// shortened text.
					if (!StringUtils.isEmpty(dayLabel) && dayLabel.length() > 4) {
						dayLabel = dayLabel.substring(0, 3) + "...";
					}
					// The festival colour is set after the solar-term colour, so it wins when both
					// flags are set.
					if (this.selectedIndex != itemIndex && this.solarTermFlags[itemIndex]) {
						this.weekLunarPaint.setColor(SkinManager.getInstance()
								.getSkinColor(
										"month_jieqi_lunar_color",
										R.color.month_jieqi_lunar_color)); // 重置节气颜色
					}
					if (this.selectedIndex != itemIndex && this.festivalFlags[itemIndex]) {
						this.weekLunarPaint.setColor(SkinManager.getInstance()
								.getSkinColor(
										"month_jieri_lunar_color",
										R.color.month_jieri_lunar_color)); // 重置节日颜色
					}

					// Day numbers of 30 and above shift the label one dp to the left.
					if(Integer.parseInt(dayNumbers[itemIndex]) >= 30 ){
						canvas.drawText(dayLabel, lunarTextX[itemIndex] - density, this.lunarTextY[itemIndex],
								this.weekLunarPaint);
					}else{
						canvas.drawText(dayLabel, lunarTextX[itemIndex], this.lunarTextY[itemIndex],
								this.weekLunarPaint);
					}
					canvas.drawText(this.dayNumbers[itemIndex],
							this.dayNumberX[itemIndex],
							this.dayNumberY[itemIndex], this.weekSolarPaint);
				} else {
					if (this.inMonthFlags[itemIndex] || selectedIndex == itemIndex) {
						if (restDay && selectedIndex == itemIndex) {
							this.solorPaint.setColor(this.context.getResources().getColor(
									R.color.white));
						}
						if (this.selectedIndex != itemIndex && this.solarTermFlags[itemIndex]) {
							this.lunarPaint.setColor(SkinManager.getInstance()
									.getSkinColor(
											"month_jieqi_lunar_color",
											R.color.month_jieqi_lunar_color)); // 重置节气颜色
						}
						if (this.selectedIndex != itemIndex && this.festivalFlags[itemIndex]) {
							this.lunarPaint.setColor(SkinManager.getInstance()
									.getSkinColor(
											"month_jieri_lunar_color",
											R.color.month_jieri_lunar_color)); // 重置节日颜色
						}
						// Labels containing "月" use the accent colour, or white when the cell is
						// selected.
						if (dayLabels[itemIndex].contains("月")) {
							if(selectedIndex == itemIndex){
								this.lunarPaint.setColor(this.context.getResources().getColor(
										R.color.white));
							}else{
								this.lunarPaint.setColor(SkinManager.getInstance()
										.getSkinColor("main_color",
												R.color.main_color));
							}

						}


					} else {
						this.solorPaint.setColor(SkinManager.getInstance()
								.getSkinColor(
										"no_this_month_solar_color",
										R.color.no_this_month_solar_color));
						this.lunarPaint.setColor(SkinManager.getInstance()
								.getSkinColor(
										"no_this_month_lunar_color",
										R.color.no_this_month_lunar_color));
					}

					String dayLabel = this.dayLabels[itemIndex];
					if (!StringUtils.isEmpty(dayLabel) && dayLabel.length() > 4) {
						dayLabel = dayLabel.substring(0, 3) + "...";
					}

					if(Integer.parseInt(dayNumbers[itemIndex]) >= 30 ){
						canvas.drawText(dayLabel, lunarTextX[itemIndex] - density, this.lunarTextY[itemIndex],
								this.lunarPaint);
					}else{
						canvas.drawText(dayLabel, lunarTextX[itemIndex], this.lunarTextY[itemIndex],
								this.lunarPaint);
					}

					canvas.drawText(this.dayNumbers[itemIndex],
							this.dayNumberX[itemIndex],
							this.dayNumberY[itemIndex], this.solorPaint);
				}

				// Out-of-month cells look up neighbour-month marks by their own day number.
				// dayOfMonth tells the two sides apart: leading cells have values of 0 or less and
				// trailing cells exceed the month length, so < 10 picks the previous month's flags
				// and > 20 the next month's. Example: weekdayOffset 2 makes index 0 day -1 and
				// index 2 day 1.
				if (!this.inMonthFlags[itemIndex]) {
					int day = Integer.parseInt(this.dayNumbers[itemIndex]);
					//不是当前月前几天
					if (prevMonthEventFlags != null
							&& prevMonthEventFlags.length > day && day > 0
							&& prevMonthEventFlags[day] && dayOfMonth < 10) {
						if (viewSettings.isFullMonthView()) {
							if (prevMonthEvents != null
									&& prevMonthEvents.length > (day)) {
								drawEventLabels(canvas, itemIndex,
										prevMonthEvents[day]);
							}
						} else {
							// Compact view marks such a day with a pointPaint dot of radius 2.2dp,
							// 3dp below dotY.
							canvas.drawCircle(cellCenterX[itemIndex],
									(dotY[itemIndex] + 3 * this.density),
									(float) (2.2f * this.density), this.pointPaint);
						}
					}

					//不是当前月后几天
					if (nextMonthEventFlags != null
							&& nextMonthEventFlags.length > day && day > 0
							&& nextMonthEventFlags[day] && dayOfMonth > 20) {
						if (viewSettings.isFullMonthView()) {
							if (nextMonthEvents != null
									&& nextMonthEvents.length > (day)) {
								drawEventLabels(canvas, itemIndex,
										nextMonthEvents[day]);
							}
						}else{
							canvas.drawCircle((cellCenterX[itemIndex]),
									(dotY[itemIndex] + 3 * this.density),
									(float) (2.2f * this.density), this.pointPaint);
						}

					}

				}

				//当前月
				if ((monthEventFlags != null
						&& monthEventFlags.length > dayOfMonth && dayOfMonth > 0
						&& monthEventFlags[dayOfMonth]) ||
						(extraDayFlags != null
								&& extraDayFlags.length > dayOfMonth && dayOfMonth > 0
								&& extraDayFlags[dayOfMonth])

						) {

					// Either an event mark or an extraDayFlags mark triggers drawing; in
					// full-month view the list slot may be null when only the extra mark is set,
					// and drawEventLabels() then draws nothing.
					if (viewSettings.isFullMonthView()) {
						drawEventLabels(canvas, itemIndex,
								monthEvents[dayOfMonth]);
					}else{
						canvas.drawCircle(cellCenterX[itemIndex], dotY[itemIndex] + 3
								* this.density, 2.2f * this.density, this.dotPaint);
					}

				}


				itemIndex++;
			}
			// The next row starts one gap plus one row height lower.
			weekRowTop = weekRowTop + this.gridTop + this.lineHeight;
		}
	}

	/**
	 * A fling during a horizontal swipe (bit 64) starts the slide with the fling velocity, and
	 * hasMoved then makes ACTION_UP return early. A fling during a vertical drag (bit 32) resets
	 * the state; in any other state nothing changes.
	 */
	private void handleFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		onScrollSettled();
		this.hasMoved = true;
		if ((this.swipeState & 64) != 0) {
			animateSwipe((int) e2.getX() - (int) e1.getX() < 0 , this.scrollX, this.width,
					velocityX);
			return;
		}
		if ((this.swipeState & 32) == 0) {
			return;
		}
		this.swipeState = 0;
		this.scrollX = 0;
	}

	/**
	 * swipeState acts as a small state machine: 1 after a down, 64 once the drag is a horizontal
	 * month swipe, 32 once it is vertical.
	 */
	private void handleScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		onScrollSettled();

		if (this.resetTouch) {
			this.touchDx = 0;
			this.touchDy = 0;
			this.resetTouch = false;
		}

		this.touchDx += distanceX;
		this.touchDy += distanceY;

		int dx = (int) this.touchDx;
		int dy = (int) this.touchDy;

		// The first decisive move fixes the direction: horizontal wins when three times |dx|
		// exceeds |dy|, e.g. dx 30 and dy 60 (90 > 60), and needs more than 16 px; vertical needs
		// more than 64 px.
		if (this.swipeState == 1) {
			int absDx = Math.abs(dx);
			int absDy = Math.abs(dy);
			this.pendingDirection = 0;
			if (absDx * 3 > absDy) {
				if (absDx > swipeThreshold) {
					// A month out of range keeps state 1 and restarts the accumulation instead of
					// starting the swipe.
					if (canSwitchMonth(dx)) {
						this.resetTouch = true;
					} else {
						this.swipeState = 64;
						this.scrollX = dx;
						prepareNextMonth(-dx);
					}
				}
			} else if (absDy > 64) {
				this.swipeState = 32;
				if (this.parentCallback != null) {
					this.parentCallback.allowParentIntercept();
				}
			}
		} else if ((this.swipeState & 64) != 0) {
			this.scrollX = dx;
			if (this.scrollX != 0) {
				int trend = this.scrollX > 0 ? 1 : -1;
				if (this.pendingDirection == 0) {
					this.pendingDirection = trend;
				} else if (trend != this.pendingDirection) {
					boolean needReset = canSwitchMonth(this.scrollX);
					if (!needReset) {
						prepareNextMonth(-this.scrollX);
						this.pendingDirection = trend;
					} else {
						this.resetTouch = true;
						this.scrollX = 0;
						this.pendingDirection = 0;
						this.swipeState = 1;
					}
				}
			}
		}

		// Vertical drags keep scrollY within 0..maxScrollY.
		if ((this.swipeState & 32) != 0) {
			if (this.scrollY < 0) {
				this.scrollY = 0;
			} else if (this.scrollY > this.maxScrollY) {
				this.scrollY = this.maxScrollY;
			}
		}
		// scrolled makes handleTap() ignore a tap that the detector would report for this gesture.
		this.scrolled = true;
		invalidate();
	}

	/**
	 * Maps the touch to a grid cell, selects gridStart plus that index and notifies the listener
	 * afterwards.
	 */
	private void handleTap(MotionEvent e) {
		if (!this.tapEnabled || this.scrolled) {
			return;
		}

		// Columns here use the full screen width, without sidePadding.
		float cellWidth = this.screenWidth * 1.0f / 7.0f;
		float rectTop = this.gridTop * 3 / 3;
		float rectRight = 0;

		float endy = e.getY()
				- (float) ((int) (this.density * (35)));

		//确定行的位置
		int newLine = 0;
		// Each row spans gridTop + lineHeight; the loop counts the row boundaries above the touch.
		// Example with gridTop 40, lineHeight 200, density 2 and a touch at y 400: endy 330 is
		// past 240, so row 1; 330 is not past 480, so the loop stops.
		while (endy > this.lineHeight + rectTop) {
			rectTop += this.lineHeight + this.gridTop;
			newLine++;
		}

		// column of the tap
		float x = e.getX();
		int newColumn = 0;
		// Example: a screen width of 1050 gives 150 px columns; x 250 passes 150 but not 300, so
		// column 1 and index 1 * 7 + 1 = 8.
		while (true) {
			rectRight += cellWidth;
			if (!(x > rectRight)) {
				break;
			}
			newColumn++;
		}

		//得到序号
		int rowNum = newLine * 7 + newColumn;
		// A touch below the last row gives an index past the array and is ignored.
		if (rowNum < inMonthFlags.length) {
			this.selectedIndex = rowNum;
			this.currentRow = newLine;
			this.selectedDate = (Calendar) this.gridStart.clone();
			this.selectedDate.add(Calendar.DAY_OF_MONTH,
					this.selectedIndex);
			invalidate();

			int finalDate = this.selectedDate.get(Calendar.DAY_OF_MONTH);

			//是否有标记
			hasEventOnSelected = false;

			// In-month cells look up this month's events and out-of-month cells either neighbour
			// list, all by day of month; only a non-null list counts.
			if (inMonthFlags[rowNum] && monthEvents != null && monthEvents.length > finalDate && monthEvents[finalDate] != null) {
				hasEventOnSelected = true;
			} else if (!inMonthFlags[rowNum]) {
				if ((prevMonthEvents != null && prevMonthEvents.length > finalDate && prevMonthEvents[finalDate] != null) ||
						(nextMonthEvents != null && nextMonthEvents.length > finalDate && nextMonthEvents[finalDate] != null)) {
					hasEventOnSelected = true;
				}
			}

			if (this.dateChangeListener != null) {
				// Posting defers both callbacks until the tap handling and the invalidate() above
				// have returned; onDateSelected runs before onDateChanged(…, true).
				Handler sign = new Handler();
				sign.post(new Runnable() {
					@Override
					public void run() {
						dateChangeListener.onDateSelected(selectedDate, hasEventOnSelected);
						dateChangeListener.onDateChanged(selectedDate, true);
					}
				});
			}
		}
	}

	/**
	 * Draws calendar label for the date to canvas
	 *
	 * @param canvas Canvas to draw on
	 */
	private void drawEventLabels(Canvas canvas, int topsNextPosition,
			List<BaseInfo> baseInfos) {
		// Draws up to showNum coloured pills stacked below the day, each with at most the first
		// four characters of its event name.
		if (baseInfos != null && baseInfos.size() > 0) {

			int cardsObjectLength = (int) (this.density * 13);

			int cardsCount = baseInfos.size();
			// Rows of 190 px or less fit fewer pills: six rows allow 2 or 3, other row counts 3 or
			// 4; e.g. 6 rows with a 180 px row give 2.
			int showNum = 4;
			if (weekRowCount == 6) {
				if (lineHeight <= 190) {
					showNum = 2;
				} else {
					showNum = 3;
				}
			} else {
				if (lineHeight>190) {
					showNum = 4;

				} else {
					showNum = 3;

				}

			}

			if (cardsCount > showNum) {
				cardsCount = showNum;
			}
			float dayWidth = getRectWidth();
			int dotMargin = (int) (this.density * 2);
			for (int cardPosition = 0; cardPosition < cardsCount; cardPosition++) {

				BaseInfo baseInfo = baseInfos.get(cardPosition);
				String eventName = baseInfo.getName();

				if (!StringUtils.isEmpty(eventName) && eventName.length() > 4) {
					eventName = eventName.substring(0, 4);
				}

				// Pill n starts 8dp below the dot position and steps down by 13dp plus a 2dp gap;
				// at density 2, pill 1 starts 16 + 26 + 4 = 46 px below dotY.
				float notBirthdayRectTop = (float) (this.dotY[topsNextPosition]
						+ 8 * this.density + cardPosition * cardsObjectLength
						+ cardPosition * dotMargin);
				// Type 15 events use the countdown colour; other events keep a colour string in
				// their tag, and Color.parseColor() throws IllegalArgumentException for a string
				// it cannot parse. Alarms use the memorial colour when enabled and the birthday
				// colour when not; any other type keeps accentPaint's last colour.
				if (baseInfo != null && baseInfo instanceof EventInfo) {
					if (baseInfo.getType() == 15) {
						accentPaint.setColor(SkinManager.getInstance().getSkinColor("countdown_color", R.color.countdown_color));
					} else {
						// 用tag字段储存颜色
						String colorString = ((EventInfo) baseInfo).getTag();
						if (StringUtils.isEmpty(colorString)) {
							accentPaint.setColor(SkinManager.getInstance()
									.getSkinColor("schedule_color",
											R.color.schedule_color));
						} else {
							accentPaint.setColor(Color.parseColor(colorString));
						}

					}

				} else if (baseInfo != null
						&& baseInfo instanceof AlarmInfo) {
					if (((AlarmInfo) baseInfo).isEnabled()) {
						accentPaint.setColor(SkinManager.getInstance()
								.getSkinColor("memorial_color", R.color.memorial_color));
					}else{
						accentPaint.setColor(SkinManager.getInstance()
								.getSkinColor("birthday_color",
										R.color.birthday_color));
					}
				}

				this.eventTextPaint.setColor(Color.WHITE);
				RectF rectF1 = new RectF();
				// The pill spans the cell width less 2dp on each side; the text is centred on the
				// cell with its baseline 3dp below the pill's middle.
				rectF1.left = this.cellCenterX[topsNextPosition]
						- (dayWidth / 2 ) + (2 * this.density);
				rectF1.right = this.cellCenterX[topsNextPosition]
						+ (dayWidth / 2 ) - (2 * this.density);
				rectF1.top = notBirthdayRectTop;
				rectF1.bottom = rectF1.top + cardsObjectLength;

				canvas.drawRoundRect(rectF1, 10.0f, 10.0f, accentPaint);
				canvas.drawText(eventName,
						this.cellCenterX[topsNextPosition]
								- (this.eventTextPaint
										.measureText(eventName) / 2),
								(notBirthdayRectTop + cardsObjectLength / 2 + 3 * this.density),
								this.eventTextPaint);
			}

		}
	}

	/**
	 * Fills the label, number and flag arrays for every grid cell by walking solar and lunar dates
	 * forward together from gridStart. Each cell gets the lunar day name, or the lunar month text
	 * on lunar day 1; a solar term or mapped festival may replace it, and a holiday name from
	 * HolidayUtils replaces that in turn.
	 */
	private void loadDayLabels() {
		this.dayLabels = new String[this.weekRowCount * 7];
		this.dayNumbers = new String[this.weekRowCount * 7];
		this.festivalFlags = new boolean[this.weekRowCount * 7];
		this.solarTermFlags = new boolean[this.weekRowCount * 7];


		// 得到节日名称信息
		HolidayUtils mFestivalUtils = new HolidayUtils();

		Calendar cal = (Calendar) this.gridStart.clone();
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
		int maxDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int fistDayTypeOfMonth = cal.get(Calendar.DAY_OF_WEEK);

		// 获取农历信息
		LunarCalendar lunarcal = new LunarCalendar(getContext());
		int[] solarTerms = new int[2];

		// Solar terms are requested two per month from the zero-based month: March (MONTH 2) asks
		// for terms 4 and 5.
		solarTerms[0] = LunarCalendar.getSolarTermDay(
				this.displayMonth.get(Calendar.YEAR),
				2 * (this.displayMonth.get(Calendar.MONTH) + 1) - 2);
		solarTerms[1] = LunarCalendar.getSolarTermDay(
				this.displayMonth.get(Calendar.YEAR),
				2 * (this.displayMonth.get(Calendar.MONTH) + 1) - 1);
		Map<String, String> solarTermList = lunarcal.getSolarTermMap(
				this.displayMonth.get(Calendar.YEAR),
				this.displayMonth.get(Calendar.MONTH) + 1);
		Map<String, String> festivalList = lunarcal.getFestivalMap(
				this.displayMonth.get(Calendar.YEAR),
				this.displayMonth.get(Calendar.MONTH) + 1);
		// The lunar day, month and month length start from gridStart and advance one day per cell;
		// the month length is recomputed only when the day runs past it.
		LunarDate lunarDate = new LunarDate(cal);
		int currDay = lunarDate.getDay(); // 农历数字
		int currentMonth = lunarDate.getMonth();
		int maxLunarMonthDays = 0;
		if (lunarDate.isLeapMonth()) {
			maxLunarMonthDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
		} else {
			maxLunarMonthDays = LunarDate.getMonthDays(lunarDate.getYear(),
					lunarDate.getMonth() + 1);
		}

		// 遍历需要创建text的天数
		for (int i = 0; i < this.weekRowCount * 7; i++) {
			this.dayLabels[i] = "";
			this.dayNumbers[i] = String.valueOf(currentDay);
			cal.set(Calendar.DAY_OF_MONTH, currentDay);

			String text = "";

			// 农历初一
			if (currDay == 1) {
				cal.set(Calendar.DAY_OF_MONTH, currentDay);
				LunarDate lunarDate1 = new LunarDate(cal);

				if (lunarDate1.isLeapMonth()) { // 闰月
					text = "闰" + lunarDate1.toString();
				} else {
					text = lunarDate1.toString();
				}
			} else {
				text = LunarDate.getDayName(currDay);
			}

			// 获取农历节气显示和公历节日显示
			if (currentDay == solarTerms[0] || currentDay == solarTerms[1]) {
				String lunarText = text;
				text = lunarcal.getSolarTermName(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1, currentDay);
				if (text.length() > 1) {
					this.solarTermFlags[i] = true;
				} else {
					text = lunarText;
				}
			} else if (solarTermList.containsKey(DateUtils.dateFormat
					.format(cal.getTime()))) {
				text = solarTermList.get(DateUtils.dateFormat
						.format(cal.getTime()));
				this.solarTermFlags[i] = true;
			} else if (festivalList.containsKey(DateUtils.dateFormat
					.format(cal.getTime()))) {
				text = festivalList.get(DateUtils.dateFormat
						.format(cal.getTime()));
				this.festivalFlags[i] = true;
			}

			String festival = mFestivalUtils.getLunarFestivalName(currentMonth,
					currDay, maxLunarMonthDays);

			// 获取公历节假日显示
			if (festival.length() > 1) { // 农历节日
				// A lunar festival falling on 1 January gives way to the solar festival name for
				// that day.
				if (cal.get(Calendar.MONTH) + 1 == 1 && currentDay == 1) {
					festival = mFestivalUtils.getFestivalName(
							cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
							currentDay, fistDayTypeOfMonth);
				}
				this.festivalFlags[i] = true;
				text = festival;
			} else {
				festival = mFestivalUtils.getFestivalName(
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						currentDay, fistDayTypeOfMonth);
				if (festival.length() > 1) { // 公历节日
					this.festivalFlags[i] = true;

					text = festival;

				}
			}

			this.dayLabels[i] = text;

			currDay++;
			currentDay++;
			fistDayTypeOfMonth++;

			// Example: a grid starting on 29 January moves to 1 February after the 31st, and the
			// month length is reread for February.
			if (currentDay > maxDaysInMonth) {
				cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				maxDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				currentDay = 1;
			}
			// Past the lunar month's last day the lunar date is rebuilt from the solar date, which
			// also picks up leap months.
			if (currDay > maxLunarMonthDays) {
				cal.set(Calendar.DAY_OF_MONTH, currentDay);
				LunarDate lunarDate1 = new LunarDate(cal);

				currDay = lunarDate1.getDay();
				currentMonth = lunarDate1.getMonth();
				if (lunarDate1.isLeapMonth()) {
					maxLunarMonthDays = LunarDate.getLeapMonthDays(lunarDate1
							.getYear());
				} else {
					maxLunarMonthDays = LunarDate.getMonthDays(
							lunarDate1.getYear(),
							lunarDate1.getMonth() + 1);
				}
			}
			// The weekday wraps from 7 back to 1, matching Calendar.DAY_OF_WEEK.
			if (fistDayTypeOfMonth > 7) {
				fistDayTypeOfMonth = 1;
			}

		}
	}

	/**
	 * First date shown in the grid, found by refreshMonth(); grid index i is gridStart plus i
	 * days.
	 */
	private Calendar gridStart;
	/**
	 * Holiday type per grid index; cleared and refilled within refreshMonth(), and checked for
	 * null and length in drawMonth().
	 */
	int[] restWorkTypes;

	/**
	 * Derives pixel positions for each cell from gridTop, lineHeight and the cell width. It
	 * measures dayNumbers and dayLabels, so loadDayLabels() must run first; inMonthFlags comes
	 * from comparing each date's month with the displayed one.
	 */
	private void computeLayout() {

		int currentMonth = this.displayMonth.get(Calendar.MONTH);

		Calendar cal = (Calendar) this.gridStart.clone();

		float itemLeft = sidePadding;
		int weekRowTop = this.gridTop * 3 / 3;

		this.dayNumberX = new float[this.weekRowCount * 7];
		this.dayNumberY = new float[this.weekRowCount * 7];
		this.lunarTextX = new float[this.weekRowCount * 7];
		this.lunarTextY = new float[this.weekRowCount * 7];
		this.cellCenterX = new float[this.weekRowCount * 7];
		this.dotY = new float[this.weekRowCount * 7];
		this.inMonthFlags = new boolean[this.weekRowCount * 7];
		this.festivalX = new float[this.weekRowCount * 7];
		this.festivalY = new float[this.weekRowCount * 7];
		this.weekRowX = new float[this.weekRowCount];
		this.weekRowY = new float[this.weekRowCount];

		float rectLeft1 = getRectWidth();

		int row = 0;

		boolean hasContent = this.viewSettings.isFullMonthView();
		// 遍历需要创建text的天数
		for (int i = 0; i < this.weekRowCount; i++) {

			row = i;

			// 遍历每周的行
			for (int ii = 0; ii < 7; ii++) {

				// Day numbers are centred in their cell: a 152 px cell and a 40 px wide number
				// start 56 px from the cell's left edge.
				this.dayNumberX[row * 7 + ii] = itemLeft
						+ ((rectLeft1 - this.solorPaint
								.measureText(this.dayNumbers[row * 7 + ii])) / 2);
				// Full-month view puts numbers a fixed 60dp (six rows) or 40dp below the row top
				// to leave room for pills; compact view centres them vertically, lifted by a sixth
				// of the row height and pushed down by the 35dp band.
				if (hasContent) {
					if(weekRowCount == 6){
						this.dayNumberY[row * 7 + ii] = weekRowTop
								+ (int) (60 * this.density);
					}else{
						this.dayNumberY[row * 7 + ii] = weekRowTop
								+ (int) (40 * this.density); //数字位置
					}

				} else {
					this.dayNumberY[row * 7 + ii] = (this.lineHeight
							- (this.solorPaint.descent() + this.solorPaint
									.ascent())) * 0.5f
							- this.lineHeight / 6.0f + weekRowTop + (int) (35 * this.density); //非展开态数字位置
				}

				String dayLabel = this.dayLabels[row * 7 + ii];
				if (!StringUtils.isEmpty(dayLabel) && dayLabel.length() > 4) {
					dayLabel = dayLabel.substring(0, 3);
					dayLabel = dayLabel.substring(0, 3) + "...";
				}

				// Measured on the shortened label, so it is centred the same way drawMonth() draws
				// it.
				this.lunarTextX[row * 7 + ii] = itemLeft
						+ (rectLeft1 - this.lunarPaint.measureText(dayLabel))
						/ 2; //农历的位置
				this.lunarTextY[row * 7 + ii] = this.dayNumberY[row * 7 + ii]
						+ 16 * this.density; //农历的位置
				this.cellCenterX[row * 7 + ii] = rectLeft1 / 2 + itemLeft; //dot的位置
				this.dotY[row * 7 + ii] = this.lunarTextY[row * 7 + ii]
						+ 5 * this.density; //dot的位置
				// 如果不在当前月份，则设为FALSE
				if (cal.get(Calendar.MONTH) == currentMonth) {
					this.inMonthFlags[row * 7 + ii] = true;
				} else {
					this.inMonthFlags[row * 7 + ii] = false;
				}

				if (hasContent) {
					// Both layouts place the badge anchor 10dp in from the cell's right edge; only
					// its height differs.
					this.festivalX[row * 7 + ii] = itemLeft + rectLeft1
							- (10 * this.density); //休班标志位置
					this.festivalY[row * 7 + ii] = this.dayNumberY[row * 7 + ii]
							- (this.density * 13);
				} else {
					this.festivalX[row * 7 + ii] = itemLeft + rectLeft1
							- (10 * this.density); //休班标志位置
					this.festivalY[row * 7 + ii] = weekRowTop + 9 * this.density
							+ (int) (40 * this.density);
				}

				cal.add(Calendar.DAY_OF_MONTH, 1);

				itemLeft += rectLeft1;
			}

			itemLeft = sidePadding;

			// Row separator lines are placed relative to the next row's top.
			weekRowTop = weekRowTop + this.gridTop + this.lineHeight;
			// 计算每周的Y坐标
			this.weekRowX[row] = sidePadding;
			if(weekRowCount == 6){
				this.weekRowY[row] = weekRowTop + (int) (33 * this.density); //下划线
			}else{
				this.weekRowY[row] = weekRowTop + (int) (12 * this.density); //下划线
			}

		}

	}

	/**
	 * getHandler() returns a handler only once the view is attached, so it is read here.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler == null) {
			handler = this.getHandler();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		resetFlags();
		super.onDetachedFromWindow();
	}

	/**
	 * Draws the calendar and calendar events into the canvas
	 *
	 * @param canvas The canvas to draw on
	 */
	@SuppressLint("WrongCall")
	@Override
	protected void onDraw(Canvas canvas) {
		// Shifts the canvas by -scrollX, draws this month and, while swiping, draws the neighbour
		// one width away on the side the content moves towards: scrollX 200 comes from a drag to
		// the left, so the neighbour is drawn at +width.
		int w = getWidth() - this.edgePadding;
		int h = getHeight();
		if (this.firstLayout) {
			clampViewStartY(w, h);
			this.firstLayout = false;
		}

		canvas.save();
		canvas.translate(-this.scrollX, 0);
		canvas.save();
		drawMonth(canvas);
		canvas.restore();

		if ((this.swipeState & 64) != 0) {
			int adjacentOffset = this.scrollX > 0 ? this.width : -this.width;
			canvas.translate((float) adjacentOffset, -0);
			CalendarView ncv = (CalendarView) this.pager.getNextView();
			// The neighbour's state is zeroed before its onDraw(), so it does not in turn draw its
			// own neighbour.
			ncv.swipeState = 0;
			ncv.onDraw(canvas);
			canvas.translate((float) (-adjacentOffset), 0);
		} else {
			canvas.translate((float) this.scrollX, -0);
		}
		canvas.restore();
	}

	/**
	 * columnWidth is static, so the most recently sized instance sets the release threshold for
	 * all of them.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.gridHeight = h - (int) (35 * this.density);
		columnWidth = w / 7;
		clampViewStartY(w, h);
	}

	/**
	 * Every touch is dropped while the swipe animation runs. Down starts a new gesture, up
	 * finishes or cancels a drag unless a fling already started the slide, and move and cancel
	 * only feed the detector.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e1) {
		if (animating) {
			return false;
		}

		switch (e1.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.resetTouch = true;
			this.tapEnabled = true;
			this.gestureDetector.onTouchEvent(e1);
			return true;
		case MotionEvent.ACTION_UP:
			this.resetTouch = false;
			this.gestureDetector.onTouchEvent(e1);
			if (!this.tapEnabled) {
				this.tapEnabled = true;
				this.scrollX = 0;
				invalidate();
				return true;
			}
			if (this.hasMoved) {
				return true;
			}
			if (this.scrolled) {
				this.scrolled = false;
				invalidate();
			}
			// Released mid-swipe without a fling: past one column width (w / 7) the slide
			// completes, otherwise the offset snaps back to 0. Example: a 1080 px view gives 154,
			// so a 200 px drag completes.
			if ((this.swipeState & 64) != 0) {
				if (Math.abs(this.scrollX) > columnWidth) {
					animateSwipe(this.scrollX > 0 , this.scrollX, this.width,
							0);
					return true;
				}
				invalidate();
				scrollX = 0;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			this.gestureDetector.onTouchEvent(e1);
			return true;
		case MotionEvent.ACTION_CANCEL:
			this.gestureDetector.onTouchEvent(e1);
			this.scrolled = false;
			return true;
		default:
			break;
		}

		if (this.gestureDetector.onTouchEvent(e1)) {
			return true;
		}

		return super.onTouchEvent(e1);
	}

	/**
	 * Resets variables set by a specific scroll motion on exit from the scroll gesture in onTouchEvent()
	 */
	public void resetFlags() {
		// firstLayout stays false, so onDraw() does not clamp again after reattaching.
		this.firstLayout = false;
		this.scrolled = false;
	}

	/**
	 * Sets the first day of the week and refreshes the month
	 *
	 * @param d The first day of the week
	 */
	public void setFirstDayType(int d) {
		// The refresh keeps the current selection.
		this.firstDayType = d;
		refreshMonth(this.selectedDate);
	}

	/**
	 * Sets the listener for date selection and changes
	 *
	 * @param listener the listener
	 */
	public void setOnDateChangedListener(
			WeekView.OnDateChangeListener listener) {
		this.dateChangeListener = listener;
	}

	/**
	 * Keeps a reference to the parent pager
	 *
	 * @param parent the parent pager
	 */
	public void setParent(CalendarPager parent) {
		this.parentCallback = parent;
	}

	/**
	 * Selects the given date, switching month first if needed
	 *
	 * @param newSelected the day to select and focus
	 */
	public void setSelected(Calendar newSelected) {
		// A date in another month first rebuilds the grid for that month, so setSelectedDate()
		// works with that month's firstDayOffset.
		if (!DateUtils.isSameMonth(newSelected, this.displayMonth)) {
			initDate(getContext(), newSelected, newSelected);
		}
		setSelectedDate(newSelected);
		invalidate();
	}

	/**
	 * Set the viewStartX to be displayed
	 *
	 * @param f
	 *            ： The new view scrollX
	 */
	public void setViewStartX(float f) {
		// Target of the ObjectAnimator property "viewStartX" in animateSwipe().
		this.scrollX = (int) f;
		invalidate();
	}

	/**
	 * Set the viewStartY to be displayed
	 *
	 * @param minViewStartY
	 *            ： The new view scrollY
	 */
	public void setViewStartY(int minViewStartY) {
		this.scrollY = minViewStartY > this.maxScrollY ? this.maxScrollY
				: minViewStartY;
		invalidate();
	}

	/**
	 * Sets the displayed month and the selected date, then refreshes the month
	 */
	public void initDate(Context context, Calendar DisplayDate, Calendar date) {
		// Cloned because refreshMonth() moves displayMonth to day 1.
		this.displayMonth = (Calendar) DisplayDate.clone();

		this.lineHeight = AppUtils.getLargeItemHeight(context);
		refreshMonth(date);
	}

	/**
	 * lineHeight feeds gridTop and the paints feed computeLayout(), so both are set before
	 * initDate() runs refreshMonth().
	 */
	public void init(Calendar date, int firstDayType1, int heightForGrid) {
		this.firstDayType = firstDayType1;
		this.gridHeight = heightForGrid;
		this.lineHeight = AppUtils.getLargeItemHeight(getContext());
		initPaints(getContext());
		initDate(getContext(), date, null);
	}

	/**
	 * Refreshes the month by recalculating the first day of the month according the first day of the week and redrawing
	 *
	 * @param newDate
	 *            The date to set as selected
	 */
	public void refreshMonth(Calendar newDate) {
		// Day 1 is needed by setSelectedDate(), which measures the selection from displayMonth's
		// day.
		this.displayMonth.set(Calendar.DAY_OF_MONTH, 1); // 设置为每月1号
		this.weekRowCount = DateUtils.getWeekRowCount(this.displayMonth,
				this.firstDayType);

		this.gridStart = (Calendar) this.displayMonth.clone();
		this.firstDayOffset = 0;

		// Walks back to the configured first weekday; e.g. a month starting Wednesday with
		// firstDayType Monday (2) steps back two days, so firstDayOffset is 2.
		while (this.gridStart.get(Calendar.DAY_OF_WEEK) != this.firstDayType) {
			this.gridStart.add(Calendar.DAY_OF_YEAR, -1);
			this.firstDayOffset++;
		}
		// Recomputed from the preference: with weeks starting Monday a Wednesday first (4) gives 2
		// and a Sunday first (1) gives 6; with weeks starting Sunday it is DAY_OF_WEEK - 1.
		this.weekdayOffset = this.displayMonth.get(Calendar.DAY_OF_WEEK);
		SharedPreferences prefs = this.context.getSharedPreferences("first_day",
				0);
		int startWithSunday = prefs.getInt("first_day", 0);

		if (startWithSunday == 0) {
			if (this.weekdayOffset == 1) {
				this.weekdayOffset = 6;
			} else {
				this.weekdayOffset -= 2;
			}
		} else {
			this.weekdayOffset--;
		}

		// Gap above each row: the grid height shared among the rows less one row height, e.g. 1200
		// / 5 - 200 = 40.
		this.gridTop = this.gridHeight / this.weekRowCount - this.lineHeight;

		this.viewingCurrentMonth = isCurrentMonth(this.displayMonth);

		// Without an explicit date, today is selected in the current month and day 1 in any other.
		if (newDate == null) {
			if (this.viewingCurrentMonth) {
				setSelectedDate(Calendar.getInstance());
			} else {
				setSelectedDate(this.displayMonth);
			}
		} else {
			setSelectedDate(newDate);
		}

		// Marks are cleared so the new month is not drawn with another month's marks while
		// LoadDataTask runs.
		this.monthEventFlags = null;
		this.restWorkTypes = null;
		this.extraDayFlags = null;

		// Labels come before layout because computeLayout() measures them; the task clones
		// displayMonth when it is created here.
		loadDayLabels();

		computeLayout();
		new LoadDataTask().execute();
		getSpecialDays();
		invalidate();
	}

	/**
	 * Reloads the event marks of the displayed month
	 */
	public void reloadData() {
		new LoadDataTask().execute();
	}

	/**
	 * Row of the selected cell, set by setSelectedDate() and handleTap().
	 */
	public int getCurrentLine() {
		return this.currentRow;
	}

	public int getLineHeight() {
		return this.lineHeight;
	}

	/**
	 * Gap above each row, as computed in refreshMonth().
	 */
	public int getMarginTop() {
		return this.gridTop;
	}

	public Calendar getSelected() {
		return this.selectedDate;
	}

	/**
	 * Fills holiday types for 42 grid cells: the leading previous-month days, counted as in
	 * LoadDataTask, from cal1, then day 1 onward from calendar. Slots beyond 41 stay 0, which
	 * drawMonth() treats as no badge.
	 */
	public void getSpecialDays() {
		this.restWorkTypes = new int[52];

		HolidayUtils mFestivalUtils = new HolidayUtils();

		Calendar calendar = (Calendar) this.displayMonth.clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int weekdayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);// 这月一日是星期几
		Calendar cal1 = (Calendar) calendar.clone();
		if (weekdayOfMonth > 0) {
			if (this.context.getSharedPreferences("first_day", 0).getInt(
					"first_day", 0) == 0) {
				if (weekdayOfMonth == 1) {
					weekdayOfMonth = 6;
				} else {
					weekdayOfMonth -= 2;
				}
			} else {
				weekdayOfMonth -= 1;
			}
			cal1.add(Calendar.DATE, -weekdayOfMonth);
		}

		int maxCalendarMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < 42; i++) {
			if (weekdayOfMonth > i) {
				this.restWorkTypes[i] = mFestivalUtils.getHolidayType(cal1);
				cal1.add(Calendar.DATE, 1);
			} else {

				this.restWorkTypes[i] = mFestivalUtils.getHolidayType(calendar);
				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Quintic ease-out: t = 0.5 maps to 1 - 0.5^5 = 0.96875, so most of the distance is covered
	 * early.
	 */
	private class EaseOutInterpolator implements Interpolator {
		public EaseOutInterpolator() {
		}

		@Override
		public float getInterpolation(float t) {
			t -= 1;
			t = (float) (((t * t * t * t * t) + 1));
			// Once less than one pixel of animDistance remains, onScrollSettled() is called.
			if ((1 - t) * animDistance < 1) {
				onScrollSettled();
			}
			return t;
		}
	}

	/**
	 * Forwards detector callbacks to the handle methods and returns true, so the detector keeps
	 * reporting the rest of the gesture.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			handleDown(e);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			handleFling(e1, e2, velocityX, velocityY);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			handleScroll(e1, e2, distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			handleTap(e);
			return true;
		}
	}

}
