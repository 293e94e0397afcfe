/*
 * Draws a one-week strip of seven day cells and lets the user tap a day or swipe to the
 * neighbouring week. Each cell shows the solar day number, a lunar, solar-term or festival label,
 * an optional "休" or "班" badge, and either a dot or, in full-month view, up to four coloured event
 * chips. Touches go through onTouchEvent into a GestureDetector, whose GestureHandler forwards to
 * handleDown, handleScroll, handleFling and handleTap. A horizontal drag prepares the pager's
 * other WeekView, and onDraw paints it beside this one. Releasing or flinging runs animateSwipe,
 * which flips the pager at its end. setDates must run before the first draw, because layoutDays
 * computes every cell position and starts the asynchronous SpecialDaysLoader that fills the marks.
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
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cards.AlarmInfo;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.CardDataBuilder;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.birthday.marker.BirthdayMarker;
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
 * The only constructor takes the pager and a fixed height, so this view cannot be inflated from
 * layout XML.
 */
@SuppressLint("ViewConstructor")
public class WeekView extends View {
    /**
     * Shared by every WeekView and reset in onSizeChanged to one seventh of the view width. On
     * release, a horizontal drag longer than this completes the swipe, and a shorter one snaps
     * back.
     */
    private static int sCellWidth = 32;
    /**
     * No code here assigns it, so it keeps Java's default of 0. handleScroll therefore treats a
     * drag as horizontal as soon as its horizontal travel exceeds its vertical travel.
     */
    private static int sFlingThreshold;
    private Paint fillPaint;

    /**
     * Left and right padding in pixels. Every cell width is (screenWidth - 2 * padding) / 7, and
     * cell x positions start at padding.
     */
    private int padding = 8;
    /**
     * True from ACTION_DOWN until the first scroll callback of that gesture. handleScroll uses it
     * to zero the accumulated drag distances exactly once per gesture.
     */
    private boolean touchDown = false;

    /**
     * The pixels still to travel when a swipe animation starts. QuinticInterpolator reads it to
     * detect the final sub-pixel part of the slide.
     */
    private float remainingDistance = 0.0F;
    /**
     * Gesture state tested with bit masks. 0 is idle, 1 follows a down with the direction still
     * undecided, 32 marks a vertical drag and 64 marks a horizontal drag that moves the week.
     */
    private int scrollMode = 0;

    /**
     * Set while a horizontal drag moves the content, so handleTap ignores the touch. It is cleared
     * on release, cancel, animation end and detach.
     */
    private boolean dragging = false;
    /**
     * True while animateSwipe's animator runs. During that time onTouchEvent returns false for
     * every event, so no new gesture can start mid-flip.
     */
    private boolean swiping = false;
    /** Whether a fling happened since the last touch down */
    private boolean scrolled = false;
    private final GestureDetector gestureDetector;

    /**
     * Holds this view and a sibling. getNextView and getCurrentView are cast to WeekView, so the
     * pager must contain only WeekViews.
     */
    private final AnimatedViewFlipper pager;
    private Handler handler;
    /**
     * Running sums of GestureDetector scroll distances for the current gesture. Those distances
     * are previous minus current position, so a positive X sum means the finger moved left.
     */
    private float dragDistanceX;
    private float dragDistanceY;
    /**
     * Horizontal shift in pixels. onDraw translates the canvas by its negative, handleScroll sets
     * it while dragging, and the swipe animator writes it through setViewStartX.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Upper bound for offsetY in setViewStartY.
     */
    private int maxOffsetY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Sign of the drag when horizontal scrolling began, +1 for left and -1 for right. When the
     * sign flips, handleScroll prepares the week on the other side.
     */
    private int dragDirection;

    private final QuinticInterpolator interpolator;

    /**
     * First day shown in column 0. It is cloned whenever it is handed out or copied, so each view
     * owns its own instance.
     */
    private Calendar weekStart;
    private Calendar selectedDate;
    /**
     * Marks read in drawDays by day-of-month index rather than by column. They are null between
     * layoutDays and the loader's onPostExecute, and drawDays then draws no dots or chips.
     */
    private boolean[] scheduleDays;
    /**
     * One entry per column from HolidayUtils.getHolidayType. A value of 1 draws the "休" badge and
     * 2 draws the "班" badge.
     */
    int[] specialDayTypes;
    boolean[] holidays;
    private int screenWidth;

    private Paint solarPaint;
    private Paint lunarPaint;
    private Paint markPaint;
    private Paint borderPaint;
    private Paint gridPaint;
    private Paint weekSolarPaint;
    private Paint weekLunarPaint;
    private Paint xiuLabelPaint;
    private Paint banLabelPaint;
    private Paint eventTextPaint;
    private String[] dayNumbers;
    private String[] lunarTexts;
    private float[] solarX;
    private float[] solarY;
    private float[] lunarX;
    private float[] lunarY;
    private float[] markerX;
    private float[] markerY;
    private float[] centerX;
    private float[] eventY;
    /**
     * Per-column flags set by loadLunarTexts. drawDays uses them to recolour the lunar label in
     * cells that are not selected.
     */
    boolean[] solarTermFlags;
    boolean[] festivalFlags;
    private float[] dayPaddings = new float[8];
    /**
     * Column 0 to 6 of selectedDate within this week, or -1 before any selection. drawDays
     * highlights a cell only when its column equals this.
     */
    private int selectedIndex = -1;
    private RectF selectedRect = new RectF();
    private RectF todayRect = new RectF();
    private WeekView.OnDateChangeListener dateChangeListener = null;

    /**
     * Extra pixels added on every side of the selection and today rectangles.
     */
    float selectionInset = 0.0F;
    CalendarPreferences settings;
    /**
     * Per-day event lists indexed by day of month, copied in by SpecialDaysLoader and read by
     * drawDays and handleTap. An index beyond 42 in the loader's array would overflow this array.
     */
    List<BaseInfo>[] dayEvents = new List[43];
    boolean hasEvents = false;
    /**
     * When true, onSingleTapUp still consumes the tap but does not change the selection.
     */
    public boolean tapDisabled = false;

    /**
     * Field initializers run after super(context) returns, so getContext already yields the
     * constructor's context here.
     */
    private float density = this.getContext().getResources().getDisplayMetrics().density;
    /**
     * Two density-independent pixels. The constructor fills dayPaddings with it.
     */
    private float edgeInset = density * 2.0F;
    protected Context context;


    /**
     * viewHeight comes only from this argument, because onSizeChanged updates only the width. Long
     * press is disabled so a slow press followed by a drag still reaches onScroll instead of
     * ending as a long press.
     */
    public WeekView(Context context, AnimatedViewFlipper pager, int height) {
        super(context);
        Arrays.fill(this.dayPaddings, this.edgeInset);
        this.setPadding(this.padding, 0, this.padding, 0);
        this.viewHeight = height;
        this.context = context;
        this.pager = pager;
        this.gestureDetector = new GestureDetector(context, new WeekView.GestureHandler());
        this.gestureDetector.setIsLongpressEnabled(false);
        this.interpolator = new WeekView.QuinticInterpolator();
        this.initPaints(context);
    }

    /**
     * Used by prepareNextWeek to lay out the pager's sibling after its dates have been changed.
     */
    private void refreshView(WeekView view) {
        view.layoutDays();
    }

    /**
     * Compares only year, month and day of month, so any time of day counts as today.
     */
    private boolean isToday(int offset) {
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar)this.weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Starts the slide from the current offset to a full view width off-screen. For example, with
     * viewWidth 1080 and from -300, remainingDistance is 780 and the target becomes -1080, so the
     * content keeps moving the way it was dragged. The duration comes from
     * SlideAnimations.calcDuration using the remaining distance, the total width and the fling
     * velocity. The method always returns null.
     */
    private View animateSwipe(boolean left, float from, float to, float velocity) {
        this.swiping = true;
        this.remainingDistance = to - Math.abs(from);
        if (from < 0.0F) {
            to *= -1.0F;
        }

        // The animator updates the "viewStartX" property through setViewStartX, so each frame sets
        // offsetX and redraws both weeks through onDraw.
        ObjectAnimator slide = ObjectAnimator.ofFloat(this, "viewStartX", new float[]{from, to});
        long duration = SlideAnimations.calcDuration(this.remainingDistance, Math.abs(to), velocity);
        slide.setDuration(duration);
        slide.setInterpolator(this.interpolator);
        slide.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {}

            // Both views return to idle before showNextInstant swaps them. The view that becomes
            // current then reports its own selectedDate, so its dateChangeListener must already be
            // set or this throws a NullPointerException.
            public void onAnimationEnd(Animator animation) {
                WeekView.this.offsetX = 0;
                WeekView.this.scrollMode = 0;
                WeekView.this.endDragging();
                WeekView nextWeek = (WeekView)WeekView.this.pager.getNextView();
                nextWeek.offsetX = 0;
                nextWeek.scrollMode = 0;
                WeekView.this.pager.showNextInstant();
                WeekView currentWeek = (WeekView)WeekView.this.pager.getCurrentView();
                currentWeek.dateChangeListener.onDateChanged(currentWeek.selectedDate, false);
                WeekView.this.swiping = false;
            }

            public void onAnimationRepeat(Animator animation) {}

            public void onAnimationStart(Animator animation) {}
        });
        slide.start();
        return null;
    }

    /**
     * Moves a copy of weekStart one day in the drag's direction (offset / |offset| is +1 or -1)
     * and asks DateUtils.isMonthOutOfRange. handleScroll starts horizontal dragging only when this
     * returns false. A zero offset would divide by zero, but handleScroll calls this only for a
     * non-zero deltaX.
     */
    private boolean canSwipe(int offset) {
        Calendar day = (Calendar)this.weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, offset / Math.abs(offset));
        return DateUtils.isMonthOutOfRange(offset, day);
    }

    /**
     * The column is the day-of-year difference. When the week spans a new year, the difference is
     * negative, and adding the length of weekStart's year fixes it. For example, with weekStart on
     * 29 December of a 365-day year (day 363) and the selection on 2 January (day 2), 2 - 363 =
     * -361, and -361 + 365 = 4.
     */
    private void updateSelection(Calendar date) {
        this.selectedDate = (Calendar)date.clone();
        int previous = this.selectedIndex;
        this.selectedIndex = date.get(Calendar.DAY_OF_YEAR) - this.weekStart.get(Calendar.DAY_OF_YEAR);
        if (this.selectedIndex < 0) {
            this.selectedIndex += this.weekStart.getActualMaximum(6);
        }

        if (previous != this.selectedIndex) {
            this.onSelectionChanged(previous, this.selectedIndex);
        }
    }

    /**
     * Rebuilds everything derived from weekStart: day numbers, lunar labels, text and marker
     * coordinates, holiday badges and selection index. It then starts a fresh mark load and
     * redraws. weekStart and selectedDate must be non-null.
     */
    private void layoutDays() {

        Calendar day = (Calendar)this.weekStart.clone();
        for(int i = 0; i < 7; ++i) {
            this.dayNumbers[i] = "" + day.get(Calendar.DAY_OF_MONTH);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }


        this.loadLunarTexts();
        // For example, with a screen width of 1080 and padding 8, each cell is (1080 - 16) / 7 =
        // 152 pixels wide.
        float width = (1.0F * (screenWidth - padding * 2)) / 7.0F;
        float x = padding;
        boolean fullMonth = settings.isFullMonthView();

        for(int col = 0; col < 7; ++col) {

            this.solarX[col] = (width - this.solarPaint.measureText(this.dayNumbers[col])) / 2.0F + x;
            if (fullMonth) {
                // In full-month view the day number's baseline sits 25dp from the top, leaving
                // space below for event chips.
                this.solarY[col] = (int)(density * 25);
            } else {
                // Adding the descent and the negative ascent centres the text baseline vertically.
                // The result is then raised by a sixth of the height to leave room for the lunar
                // line below.
                this.solarY[col] = (viewHeight - (solarPaint.descent() + solarPaint.ascent())) * 1 / 2 - viewHeight / 6.0F;
            }

            String lunar = this.lunarTexts[col];
            // Labels longer than four characters are measured as their first three characters plus
            // "...". drawDays truncates the same way, so the centring matches the drawn text.
            if(!StringUtils.isEmpty(lunar) && lunar.length() > 4){//补充截取显示 无论是节气 以及农历 甚至其他 最多显示4个字符
                lunar = lunar.substring(0,3) + "...";
            }
            this.lunarX[col] = (width - this.lunarPaint.measureText(lunar)) / 2.0F + x;

            // The lunar line sits 16dp below the day number, and eventY sits 5dp below that. The
            // dot or first chip is positioned from eventY.
            this.lunarY[col] = this.solarY[col] + 16 * density;
            this.centerX[col] = width / 2.0F + x;
            eventY[col] = this.lunarY[col] + density * 5;
            // Badge anchor near the top-right corner, 12dp in from the cell's right edge.
            this.markerX[col] = x + width - density * 12;
            if(fullMonth){
                markerY[col] = density * 13;
            }else{
                markerY[col] = density * 15;
            }
            x += width;

        }
        // Clears the previous week's marks so they are not drawn on the new dates. The loader
        // computes scheduleDays and holidays off the UI thread and fills them in later.
        scheduleDays=null;
        specialDayTypes=null;
        holidays=null;
        // Recomputes selectedIndex against the new weekStart before the first draw of the new
        // week.
        this.updateSelection(this.selectedDate);
        new SpecialDaysLoader().execute();
        // Holiday badge types are computed synchronously, so badges appear on the first draw.
        // Schedule and birthday marks arrive later from the loader.
        this.getSpecialDays();
        this.invalidate();
    }


    private float getRectWidth() {
        float width = (1.0F * (screenWidth - padding * 2)) / 7.0F;
        return width;
    }


    /**
     * Puts the gesture in the undecided state. Clearing scrolled lets ACTION_UP run its own
     * release handling unless a fling follows.
     */
    private void handleDown(MotionEvent e) {
        this.scrollMode = 1;
        this.offsetX = 0;
        this.scrolled = false;
        this.invalidate();
    }

    /**
     * Paints seven cells on a canvas translated down by one sixth of the content height minus the
     * large item height. onDraw's save and restore undo this translation.
     */
    private void drawDays(Canvas canvas) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("first_day",0);
        // With the "first_day" preference at 0, columns 5 and 6 use the bold weekend paints. Any
        // other value bolds columns 0 and 6.
        int showDayType = sharedPreferences.getInt("first_day",0);

        float diff = (AppUtils.getContentHeight(getContext()) / 6 - AppUtils.getLargeItemHeight(getContext()));
        canvas.translate(0, diff);

        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar)this.weekStart.clone();
        float dayWidth = this.getRectWidth();
        // Half of the smaller of cell width and view height, minus 1dp. For example, with 152
        // pixels, height 300 and density 3, the radius is 76 - 3 = 73.
        float selectionRadius = Math.min(dayWidth, (float)this.viewHeight) * 0.5F - density;

        for(int col = 0; col < 7; ++col) {
            // Paint colours are reset for every column, because a selected column before this one
            // may have switched them to white.
            this.solarPaint.setColor(SkinManager.getInstance().getSkinColor("month_solar_color", R.color.month_solar_color));
            if (festivalFlags[col]) {
                this.lunarPaint.setColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            } else {
                this.lunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_lunar_color", R.color.month_lunar_color));
            }
            this.markPaint.setColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));

            // Vertical grid lines sit on column boundaries, offset by padding. They start 35dp
            // down, and the first column gets no line on its left edge.
            if (settings.isFullMonthView() && col != 0 && col != 7) {
                canvas.drawLine(col*dayWidth+padding, (int) (density * 35),col*dayWidth+padding, viewHeight + (int) (density * 35),gridPaint);
            }

            //周六 周日加粗
            boolean isBold = false;
            if(showDayType == 0x0 && (col%7 > 4)){
                isBold = true;
            }else if(showDayType != 0x0){
                if(col%7 == 6 || col%7 == 0){
                    isBold = true;
                }
            }
            weekSolarPaint.setColor(SkinManager.getInstance().getSkinColor("week_solar_color", R.color.week_solar_color));
            weekLunarPaint.setColor(SkinManager.getInstance().getSkinColor("week_lunar_color", R.color.week_lunar_color));
            // The selected cell is a filled rounded rectangle in the main colour, and every text
            // paint turns white. In full-month view the rectangle hangs from the top; otherwise it
            // is centred on half the view height.
            if (selectedIndex == col) {
                if (settings.isFullMonthView()) {
                    selectedRect.left = (col * dayWidth + dayWidth / 2.0F) - selectionRadius + padding - selectionInset;
                    selectedRect.top = 2 * density + selectionInset;
                    selectedRect.right = selectedRect.left + 2 * selectionRadius + selectionInset * 2;
                    selectedRect.bottom = selectedRect.top + 2 * selectionRadius + selectionInset * 2 - 4 * density;
                } else {
                    selectedRect.left = (col * dayWidth + dayWidth / 2.0F) - selectionRadius + padding - selectionInset;
                    selectedRect.top = this.viewHeight / 2.0F - selectionRadius - selectionInset - 2 * density;
                    selectedRect.right = selectedRect.left + 2 * selectionRadius + selectionInset * 2;
                    selectedRect.bottom = selectedRect.top + 2 * selectionRadius + selectionInset * 2 + 4 * density;
                }
                fillPaint.setColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));
                fillPaint.setStyle(Style.STROKE);
                fillPaint.setStrokeWidth(density * 1);
                // The style is set last to FILL, so the selection is drawn as a solid block.
                fillPaint.setStyle(Style.FILL);

                canvas.drawRoundRect(selectedRect, 20, 20, fillPaint);
                solarPaint.setColor(Color.WHITE);
                lunarPaint.setColor(Color.WHITE);
                markPaint.setColor(Color.WHITE);
                weekSolarPaint.setColor(Color.WHITE);
                weekLunarPaint.setColor(Color.WHITE);
            } else if (this.isToday(col)) {
                if (settings.isFullMonthView()) {
                    todayRect.left = (col * dayWidth + dayWidth / 2.0F) - selectionRadius + padding - selectionInset;
                    todayRect.top = 2 * density + selectionInset;
                    todayRect.right = todayRect.left + 2 * selectionRadius + selectionInset * 2;
                    todayRect.bottom = todayRect.top + 2 * selectionRadius + selectionInset * 2 - 4 * density;
                } else {
                    todayRect.left = (col * dayWidth + dayWidth / 2.0F) - selectionRadius + padding - selectionInset;
                    todayRect.top = this.viewHeight / 2.0F - selectionRadius - selectionInset - 2 * density;
                    todayRect.right = todayRect.left + 2 * selectionRadius + selectionInset * 2;
                    todayRect.bottom = todayRect.top + 2 * selectionRadius + selectionInset * 2 + 4 * density;
                }
                canvas.drawRoundRect(todayRect, 20, 20, this.borderPaint);
            }



            if (col != 0) {//默认每次都+1天
                day.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Set only for a "休" badge. The non-bold branch uses it to force a white day number
            // when that cell is also selected.
            boolean markedToday = false;
            //对比日期 是否是节假日
            if (specialDayTypes != null) {

                // The badge is a 13dp circle just left of and above markerX and markerY, with the
                // label drawn at the anchor. The circle is skipped on the selected cell, whose
                // filled block already forms the background.
                if (specialDayTypes[col] == 1) {//休
                    RectF rectF = new RectF();
                    rectF.left = this.markerX[col]-2*density;;
                    rectF.top = this.markerY[col] - 10*density;
                    rectF.right = rectF.left + 13*density;
                    rectF.bottom = rectF.top + 13*density;
                    if (selectedIndex!=col) {
                        Paint vPaint = new Paint();
                        vPaint.setAntiAlias(true);        //设置抗锯齿
                        vPaint.setColor(SkinManager.getInstance().getSkinColor("xiu_bg_color", R.color.xiu_bg_color));
                        vPaint.setStrokeWidth(density * 1);
                        vPaint.setStyle(Style.FILL);
                        canvas.drawOval(rectF, vPaint);//绘制椭圆
                    }
                    xiuLabelPaint.setColor(Color.parseColor("#ffffff"));

                    canvas.drawText("休", this.markerX[col], this.markerY[col], this.xiuLabelPaint);
                    markedToday = true;
                } else if (specialDayTypes[col] == 2) {//班
                    RectF rectF = new RectF();
                    rectF.left = this.markerX[col]-2*density;;
                    rectF.top = this.markerY[col] - 10*density;
                    rectF.right = rectF.left + 13*density;
                    rectF.bottom = rectF.top + 13*density;
                    if (selectedIndex!=col) {
                        Paint vPaint = new Paint();
                        vPaint.setAntiAlias(true);        //设置抗锯齿
                        vPaint.setColor(SkinManager.getInstance().getSkinColor("ban_bg_color", R.color.ban_bg_color));
                        vPaint.setStrokeWidth(density * 1);
                        vPaint.setStyle(Style.FILL);
                        canvas.drawOval(rectF, vPaint);
                    }


                    banLabelPaint.setColor(Color.parseColor("#ffffff"));
                    canvas.drawText("班", this.markerX[col], this.markerY[col] , this.banLabelPaint);
                }

            }

            // Weekend columns use the week paints. The festival colour is applied after the
            // solar-term colour, so festival wins when both flags are set.
            if (isBold) {
                if(selectedIndex == col){
                    weekSolarPaint.setColor(context.getResources().getColor(R.color.white));
                }else{
                    weekSolarPaint.setColor(SkinManager.getInstance().getSkinColor("week_solar_color", R.color.week_solar_color));
                }
                String lunar = this.lunarTexts[col];
                if(!StringUtils.isEmpty(lunar) && lunar.length() > 4){
                    lunar = lunar.substring(0,3) + "...";
                }
                if (selectedIndex!=col && solarTermFlags[col]) {
                    weekLunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_jieqi_lunar_color",R.color.month_jieqi_lunar_color));
                }
                if (selectedIndex!=col && festivalFlags[col]) {
                    weekLunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_jieri_lunar_color",R.color.month_jieri_lunar_color));
                }
                // Two-digit day numbers of 30 or more shift the lunar label 1dp left.
                if(Integer.parseInt(dayNumbers[col]) >= 30){
                    canvas.drawText(lunar, this.lunarX[col]-1*density , this.lunarY[col], this.weekLunarPaint);
                }else{
                    canvas.drawText(lunar, this.lunarX[col] , this.lunarY[col], this.weekLunarPaint);
                }


                canvas.drawText(this.dayNumbers[col], this.solarX[col], this.solarY[col], this.weekSolarPaint);
            } else {
                // Weekday columns use the month paints. The extra white override covers a selected
                // "休" cell.
                if (markedToday && selectedIndex == col) {
                    solarPaint.setColor(context.getResources().getColor(R.color.white));
                }
                if (selectedIndex!=col && solarTermFlags[col]) {
                    lunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_jieqi_lunar_color",R.color.month_jieqi_lunar_color));
                }
                if (selectedIndex!=col && festivalFlags[col]) {
                    lunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_jieri_lunar_color",R.color.month_jieri_lunar_color));
                }
                //农历显示*月
                if(lunarTexts[col].contains("月")){
                    if(selectedIndex == col){
                        lunarPaint.setColor(context.getResources().getColor(R.color.white));
                    }else{
                        lunarPaint.setColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                    }
                }

                String note = lunarTexts[col];
                if(!StringUtils.isEmpty(note) && note.length() > 4){
                    note = note.substring(0,3) + "...";
                }
                if(Integer.parseInt(dayNumbers[col]) >= 30){
                    canvas.drawText(note, this.lunarX[col]-1*density , this.lunarY[col], this.lunarPaint);
                }else{
                    canvas.drawText(note, this.lunarX[col] , this.lunarY[col], this.lunarPaint);
                }
                canvas.drawText(this.dayNumbers[col], this.solarX[col], this.solarY[col], this.solarPaint);
            }
            // 是否有日程、生日标记
            int index = Integer.parseInt(dayNumbers[col]);
            if ((scheduleDays!=null && index>0 && scheduleDays.length > index && scheduleDays[index]) || (holidays != null && index>0 && holidays.length>index && holidays[index])) {
                // Outside full-month view, or when there is no event array, a marked day gets a
                // small dot 3dp below eventY. In full-month view the day's event list is drawn as
                // chips instead, so a marked day with an empty or null list shows nothing.
                if (!settings.isFullMonthView() || dayEvents == null || dayEvents.length <= index) {
                    canvas.drawCircle(centerX[col], eventY[col] + 3*density, 2.2f*density, markPaint);
                } else {
                    List<BaseInfo> events = dayEvents[index];
                    if (events != null && events.size() > 0) {
                        int height = (int)(13 * density);
                        // At most four chips fit when viewHeight exceeds 190 pixels, and three
                        // otherwise. Further events are not drawn.
                        int displayCount = events.size();
                        if (viewHeight > 190) {
                            displayCount = displayCount > 4 ? 4 : displayCount;
                        } else {
                            displayCount = displayCount > 3 ? 3 : displayCount;
                        }
                        //间距
                        int verticalSpace = (int)(2 * density);
                        //绘制圆角矩形
                        for (int i=0; i<displayCount; i++) {
                            BaseInfo event = events.get(i);
                            String title = event.getName();
                            //存在length 存在空的情况
                            if(!StringUtils.isEmpty(title) && title.length() > 4){
                                title = title.substring(0,4);
                            }
                            // Chips stack 13dp tall with 2dp gaps, starting 6dp below eventY. For
                            // example, at density 3 the third chip (i = 2) starts at eventY + 18 +
                            // 78 + 12.
                            float top = eventY[col] + 6*density + i*height + i*verticalSpace;
                            if (event != null && event instanceof EventInfo) {
                                // Event type 15 uses the countdown colour. Any other EventInfo
                                // uses its tag string through Color.parseColor, which throws
                                // IllegalArgumentException on a badly formed colour.
                                if (event.getType() == 15) {
                                    fillPaint.setColor(SkinManager.getInstance().getSkinColor("countdown_color",R.color.countdown_color));
                                } else {
                                    String tagColor = ((EventInfo) event).getTag();
                                    if (StringUtils.isEmpty(tagColor)) {
                                        fillPaint.setColor(SkinManager.getInstance().getSkinColor("schedule_color",R.color.schedule_color));
                                    } else {
                                        fillPaint.setColor(Color.parseColor(tagColor));
                                    }


                                }
                            } else if (event != null && event instanceof AlarmInfo) {
                                // Enabled alarms use the memorial colour, and disabled ones the
                                // birthday colour. Any other BaseInfo subtype keeps whatever
                                // colour fillPaint last held.
                                if (((AlarmInfo) event).isEnabled()) {
                                    fillPaint.setColor(SkinManager.getInstance().getSkinColor("memorial_color",R.color.memorial_color));
                                } else {
                                    fillPaint.setColor(SkinManager.getInstance().getSkinColor("birthday_color",R.color.birthday_color));
                                }

                            }
                            eventTextPaint.setColor(Color.WHITE);
                            RectF rectangle = new RectF();
                            rectangle.left = centerX[col] - dayWidth / 2.0f + 2*density;
                            rectangle.top = top;
                            rectangle.right = centerX[col] + dayWidth / 2.0f - 2*density;
                            rectangle.bottom = top + height;
                            canvas.drawRoundRect(rectangle, 10, 10, fillPaint);
                            // The title is centred horizontally on the cell, with its baseline 3dp
                            // below the chip's vertical middle.
                            canvas.drawText(title, centerX[col] - eventTextPaint.measureText(title) / 2.0f, top+height/2+3*density, eventTextPaint);
                        }
                    }
                }

            }
        }
    }

    /**
     * Handle fling registered by gesture detector
     * @param e1 First down motion event that started the fling.
     * @param e2 Move motion event that triggered the current onFling.
     * @param velocityX Velocity of the fling along the x axis
     * @param velocityY Velocity of the fling along the y axis
     */
    private void handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Setting scrolled makes the following ACTION_UP return early, so a fling and the release
        // logic never both start an animation. GestureDetector reports the fling from inside that
        // same ACTION_UP.
        this.onDragUpdate();
        this.scrolled=true;
        if ((this.scrollMode & 64) != 0) {
            boolean left = (int)e2.getX() - (int)e1.getX() < 0;
            // A horizontal fling always completes the swipe at the fling's velocity, however short
            // the drag was.
            this.animateSwipe(left, (float)this.offsetX, (float)this.viewWidth, velocityX);
        } else {
            if ((this.scrollMode & 32) == 0) {
                return;
            }

            // A vertical fling just returns the view to idle. In the undecided state the method
            // returns without changing anything.
            this.scrollMode = 0;
            this.offsetX = 0;
        }

    }

    private void handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.onDragUpdate();
        // The first scroll of each gesture clears the sums left over from the previous gesture.
        if (this.touchDown) {
            this.dragDistanceX = 0.0F;
            this.dragDistanceY = 0.0F;
            this.touchDown = false;
        }

        this.dragDistanceX += distanceX;
        this.dragDistanceY += distanceY;
        int deltaX = (int)this.dragDistanceX;
        int deltaY = (int)this.dragDistanceY;
        int direction;
        // Chooses the direction once per gesture. For example, 40 pixels left and 10 down gives x
        // 40 > y 10, so mode 64 begins with offsetX 40, and prepareNextWeek(-40) loads the
        // following week. A drag that is equal or mostly vertical locks into mode 32. If canSwipe
        // refuses, the mode stays 1 and the next scroll decides again.
        if (this.scrollMode == 1) {
            int x = Math.abs(deltaX);
            int y = Math.abs(deltaY);
            this.dragDirection = 0;
            if (x <= y) {
                // vertical scroll
                this.scrollMode = 32;
            } else if (x > sFlingThreshold && !this.canSwipe(deltaX)) {
                // horizontal scroll
                this.scrollMode = 64;
                this.offsetX = deltaX;
                this.prepareNextWeek(-deltaX);
            }
        } else if ((this.scrollMode & 64) != 0) {
            this.offsetX = deltaX;
            if (deltaX != 0) {
                direction = deltaX > 0 ? 1 : -1;
                if (this.dragDirection == 0) {
                    this.dragDirection = direction;
                } else if (direction != this.dragDirection) {
                    // Reversing direction mid-drag re-prepares the sibling as the week on the
                    // other side, because onDraw places it by the sign of offsetX.
                    this.prepareNextWeek(-this.offsetX);
                    this.dragDirection = direction;
                }
            }

            this.dragging = true;
            this.invalidate();
        }

    }

    /**
     * Taps are ignored while a horizontal drag is active. The column comes from the tap's x
     * position, split into seven slices of screenWidth / 7. For example, with a width of 1080 each
     * slice is about 154.3 pixels, and x = 500 falls in column 3.
     */
    private void handleTap(MotionEvent e) {
        if (!this.dragging) {
            float x = e.getX();
            float width = (float)this.screenWidth * 1.0F / 7.0F;
            int previous = this.selectedIndex;
            float boundary = width;

            int i;
            for(i = 0; i < 7 && x >= boundary; ++i) {
                boundary += width;
            }

            // tap lies outside the seven day cells
            if (i >= 7) {
                return;
            }

            if (i != previous) {
                if (this.selectedDate == null) {
                    this.selectedDate = (Calendar)this.weekStart.clone();
                    this.selectedDate.add(Calendar.DAY_OF_MONTH, i);
                } else {
                    // Shifting by the column difference keeps the selection's time of day and
                    // moves it correctly across month boundaries.
                    this.selectedDate.add(Calendar.DAY_OF_MONTH, i - this.selectedIndex);
                }

                this.selectedIndex = i;
                this.onSelectionChanged(previous, i);
                float d = Math.min(width, (float)this.viewHeight) * 0.5F - 5.0F;
                // This rectangle is recomputed by drawDays on every draw, so these values last
                // only until the next invalidate.
                this.selectedRect.left = (float)this.selectedIndex * width + width / 2.0F - d;
                this.selectedRect.top = (float)this.viewHeight / 2.0F - d;
                this.selectedRect.right = this.selectedRect.left + 2.0F * d;
                this.selectedRect.bottom = this.selectedRect.top + 2.0F * d;
                int date = this.selectedDate.get(Calendar.DAY_OF_MONTH);
                this.hasEvents = false;
                // A day counts as having events when dayEvents holds a non-null list at its day of
                // month, even an empty one.
                if (this.dayEvents != null && this.dayEvents.length > date && this.dayEvents[date] != null) {
                    this.hasEvents = true;
                }
                // A new column reports both callbacks. Tapping the already selected column reports
                // only onDateSelected.
                if (this.dateChangeListener != null) {
                    this.dateChangeListener.onDateSelected(this.selectedDate, this.hasEvents);
                    this.dateChangeListener.onDateChanged(this.selectedDate, false);
                }

                this.invalidate();
            } else if (this.selectedDate != null) {
                int date = this.selectedDate.get(Calendar.DAY_OF_MONTH);
                this.hasEvents = false;
                if (this.dayEvents != null && this.dayEvents.length > date && this.dayEvents[date] != null) {
                    this.hasEvents = true;
                }
                if (this.dateChangeListener != null) {
                    this.dateChangeListener.onDateSelected(this.selectedDate, this.hasEvents);
                }
            }

        }
    }

    /**
     * Walks the seven days with running solar, lunar and weekday counters, and rebuilds the
     * LunarDate only when the lunar month ends. Solar terms from getSolarTermDay come first, then
     * the term map, then the festival map. A lunar festival, or failing that a solar festival,
     * overrides all of them.
     */
    private void loadLunarTexts() {
        this.lunarTexts = new String[7];
        this.festivalFlags = new boolean[7];
        this.solarTermFlags = new boolean[7];
        HolidayUtils festivalQuery = new HolidayUtils();
        Calendar cal = (Calendar)this.weekStart.clone();
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar constant 5 is DAY_OF_MONTH, so this is the length of the current solar month.
        int maxDay = cal.getActualMaximum(5);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        LunarCalendar lunar = new LunarCalendar(this.getContext());
        LunarDate lunarDate = new LunarDate(cal);
        int lunarDay = lunarDate.getDay();
        int lunarMonth = lunarDate.getMonth();
        int lunarMonthDays;
        // The length of the lunar month. Leap months use their own day count.
        if(lunarDate.isLeapMonth()) {
            lunarMonthDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
        } else {
            lunarMonthDays = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
        }

        for(int col = 0; col < 7; ++col) {
            String lunarText;
            this.lunarTexts[col] = "";
            // Re-pins cal to the current solar day, because cal advances by hand rather than
            // through add.
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The first day of a lunar month shows the full lunar date, prefixed with "闰" in a
            // leap month, instead of a plain day name.
            if(lunarDay == 1) {
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                lunarDate = new LunarDate(cal);
                lunarText = lunarDate.isLeapMonth()? "闰" + lunarDate.toString():lunarDate.toString();
            } else {
                lunarText = LunarDate.getDayName(lunarDay);
            }

            //获取24节气

            int[] solarTermIndex = new int[]{
                    LunarCalendar.getSolarTermDay(cal.get(Calendar.YEAR), ((cal.get(Calendar.MONTH) + 1) * 2) - 2),
                    LunarCalendar.getSolarTermDay(cal.get(Calendar.YEAR), ((cal.get(Calendar.MONTH) + 1) * 2) - 1)
            };

            Map<String, String> solarTermMap = lunar.getSolarTermMap(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1);
            Map<String, String> festivalMap = lunar.getFestivalMap(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1);

            if(dayOfMonth == solarTermIndex[0] || dayOfMonth == solarTermIndex[1]){
                String note = lunar.getSolarTermName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, dayOfMonth);
                // A term is applied only when its name is longer than one character.
                if(note.length() > 1){
                    lunarText = note;
                    this.solarTermFlags[col] = true;
                }
            }else{
                if(solarTermMap.containsKey(DateUtils.dateFormat.format(cal.getTime()))){
                    lunarText = solarTermMap.get(DateUtils.dateFormat.format(cal.getTime()));
                    this.solarTermFlags[col] = true;
                }else {
                    if (festivalMap.containsKey(DateUtils.dateFormat.format(cal.getTime()))) {
                        lunarText = festivalMap.get(DateUtils.dateFormat.format(cal.getTime()));
                        // Festival-map entries set solarTermFlags, not festivalFlags, so drawDays
                        // gives them the solar-term colour.
                        this.solarTermFlags[col] = true;
                    }
                }
            }

            String lunarFestivalName = festivalQuery.getLunarFestivalName(lunarMonth, lunarDay, lunarMonthDays);
            if(lunarFestivalName.length() > 1) {
                // On 1 January a lunar festival is replaced by the solar festival name for that
                // date.
                if(cal.get(Calendar.MONTH)+1 == 1 && dayOfMonth == 1){
                    lunarText = festivalQuery.getFestivalName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), dayOfMonth, dayOfWeek);
                }else{
                    lunarText = lunarFestivalName;
                }
                this.festivalFlags[col] = true;
            } else {
                lunarFestivalName = festivalQuery.getFestivalName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), dayOfMonth, dayOfWeek);
                if(lunarFestivalName.length() > 1) {
                    lunarText = lunarFestivalName;
                    this.festivalFlags[col] = true;
                }
            }

            this.lunarTexts[col] = lunarText;
            ++lunarDay;
            ++dayOfMonth;
            ++dayOfWeek;

            //以下是处理跨月数据的
            if(dayOfMonth > maxDay) {
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                maxDay = cal.getActualMaximum(5);
                dayOfMonth = 1;
            }
            // Crossing a lunar month end rebuilds the lunar date from the current solar day, so
            // lunarDay restarts at that month's day.
            if(lunarDay > lunarMonthDays) {
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                lunarDate = new LunarDate(cal);
                lunarDay = lunarDate.getDay();
                lunarMonth = lunarDate.getMonth();
                if(lunarDate.isLeapMonth()) {
                    lunarMonthDays = LunarDate.getLeapMonthDays(lunarDate.getYear());
                } else {
                    lunarMonthDays = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
                }
            }

            // The weekday counter wraps from 7 back to 1, matching Calendar's SUNDAY to SATURDAY
            // numbering.
            if(dayOfWeek > 7) {
                dayOfWeek = 1;
            }
        }

    }

    /**
     * Points the pager's next view at the week before (offset > 0) or the week after, and lays it
     * out. Each WEEK_OF_YEAR step is 7 days. Returns true for the following week.
     */
    private boolean prepareNextWeek(int offset) {
        WeekView nextWeek = (WeekView)this.pager.getNextView();
        nextWeek.weekStart = (Calendar)this.weekStart.clone();
        nextWeek.selectedDate = (Calendar)this.selectedDate.clone();
        boolean toLeft = true;
        if (offset > 0) {
            toLeft = false;
            nextWeek.weekStart.add(Calendar.WEEK_OF_YEAR, -1);
        } else {
            nextWeek.weekStart.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // The sibling's selection is its first day, or the current moment when today falls inside
        // that week.
        nextWeek.selectedDate = (Calendar)nextWeek.weekStart.clone();
        if (nextWeek.isInCurrentWeek(Calendar.getInstance())) {
            nextWeek.selectedDate = Calendar.getInstance();
        }

        this.refreshView(nextWeek);
        return toLeft;
    }

    /**
     * Builds every paint once and allocates the seven-entry coordinate arrays that layoutDays
     * fills. Text sizes multiply a pixel dimension resource by density. Colours come from
     * SkinManager and are mostly reset per cell in drawDays.
     */
    private void initPaints(Context context) {
        settings = new CalendarPreferences(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.selectedIndex = -1;
        fillPaint=new Paint();
        fillPaint.setColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        fillPaint.setAntiAlias(true);



        this.solarPaint = new Paint(32);
        this.solarPaint.setColor(SkinManager.getInstance().getSkinColor("month_solar_color", R.color.month_solar_color));
        this.solarPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.solor_size) * this.density);
        this.solarPaint.setAntiAlias(true);


        eventTextPaint = new Paint();
        eventTextPaint.setColor(context.getResources().getColor(R.color.white));
        eventTextPaint.setTextSize(10 * this.density);//圆角矩形文本
        eventTextPaint.setAntiAlias(true);


        this.borderPaint = new Paint();
        this.borderPaint.setStrokeWidth(1.0F * this.density);
        this.borderPaint.setColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));
        this.borderPaint.setAntiAlias(true);

        this.borderPaint.setStyle(Style.STROKE);

        this.gridPaint = new Paint();
        this.gridPaint.setColor(SkinManager.getInstance().getSkinColor("line", R.color.line));
        this.gridPaint.setAntiAlias(true);

        this.markPaint = new Paint();
        this.markPaint.setColor(SkinManager.getInstance().getSkinColor("main_color",R.color.main_color));
        this.markPaint.setAntiAlias(true);
        this.markPaint.setStyle(Style.FILL);

        this.lunarPaint = new Paint();
        this.lunarPaint.setColor(SkinManager.getInstance().getSkinColor("month_lunar_color", R.color.month_lunar_color));
        this.lunarPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.lunar_size1) * this.density);
        this.lunarPaint.setAntiAlias(true);

        this.weekSolarPaint = new Paint(32);
        this.weekSolarPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.solor_size1) * this.density);
        this.weekSolarPaint.setAntiAlias(true);
        this.weekSolarPaint.setColor(SkinManager.getInstance().getSkinColor("main_color", R.color.week_solar_color));


        this.weekLunarPaint=new Paint();
        this.weekLunarPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.lunar_size1) * this.density);
        this.weekLunarPaint.setAntiAlias(true);
        this.weekLunarPaint.setColor(SkinManager.getInstance().getSkinColor("main_color", R.color.week_lunar_color));


        this.banLabelPaint = new Paint();
        this.banLabelPaint.setFakeBoldText(true);
        this.banLabelPaint.setTextSize((float) 9 * this.density);
        this.banLabelPaint.setColor(SkinManager.getInstance().getSkinColor("xiu_bg_color", R.color.xiu_bg_color));
        this.banLabelPaint.setStrokeWidth(0 * this.density);
        this.banLabelPaint.setStyle(Style.FILL);

        this.xiuLabelPaint = new Paint();
        this.xiuLabelPaint.setFakeBoldText(true);
        this.xiuLabelPaint.setTextSize((float) 9 * this.density);
        this.xiuLabelPaint.setColor(SkinManager.getInstance().getSkinColor("ban_bg_color", R.color.ban_bg_color));
        this.xiuLabelPaint.setStrokeWidth(0 * this.density);
        this.xiuLabelPaint.setStyle(Style.FILL);

        // The screen width, not the view width, drives cell layout in layoutDays, drawDays and
        // handleTap.
        screenWidth = AppUtils.getScreenWidth(context);
        this.solarX = new float[7];
        this.solarY = new float[7];
        this.lunarX = new float[7];
        this.lunarY = new float[7];
        this.centerX = new float[7];
        eventY = new float[7];
        this.markerX = new float[7];
        this.markerY = new float[7];
        this.dayNumbers = new String[7];


    }

    /**
     * Reloads schedule, birthday and event marks for the current week without recomputing labels
     * or positions.
     */
    public void reloadData(){
        new SpecialDaysLoader().execute();
    }


    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * Allocates a new array and fills it from index 0 with one HolidayUtils.getHolidayType result
     * per consecutive day, starting at weekStart.
     */
    public void getSpecialDays() {
        specialDayTypes = new int[52];
        HolidayUtils festivalQuery = new HolidayUtils();
        Calendar cal = (Calendar) weekStart.clone();

        for (int col = 0; col <= 7; ++col) {
            specialDayTypes[col] = festivalQuery.getHolidayType(cal);
            cal.add(Calendar.DATE, 1);
        }

    }
    /**
     * Caches the view's handler once the view is attached to a window.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.handler == null) {
            handler = getHandler();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the drag flag so a view removed mid-drag does not block taps after it is attached
        // again.
        this.endDragging();
        super.onDetachedFromWindow();
    }

    /**
     * Draws this week shifted by -offsetX. During a horizontal drag it then draws the sibling one
     * view width to the side by calling its onDraw directly. For example, at offsetX 200 the
     * sibling appears at viewWidth - 200. The sibling's scrollMode is set to 0 first, so its
     * onDraw does not draw this view back.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate((float)(-this.offsetX), 0.0F);
        canvas.save();
        this.drawDays(canvas);
        canvas.restore();
        float next;
        if ((this.scrollMode & 64) != 0) {
            next = this.offsetX > 0 ? (float)this.viewWidth : (float)(-this.viewWidth);
            canvas.translate(next, -0.0F);
            WeekView nextWeek = (WeekView)this.pager.getNextView();
            nextWeek.scrollMode = 0;
            nextWeek.onDraw(canvas);
            canvas.translate(-next, 0.0F);
        } else {
            canvas.translate((float)this.offsetX, -0.0F);
        }

        canvas.restore();
    }

    /**
     * Only the width is recorded. The height stays the value passed to the constructor.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        sCellWidth = this.viewWidth / 7;
    }

    /**
     * All events are refused while a swipe animation runs. On ACTION_UP, a horizontal drag longer
     * than sCellWidth completes the swipe with zero velocity. For example, with cells of 154
     * pixels, an offset of 200 swipes and an offset of 100 snaps back. A gesture that already
     * flung skips this.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (this.swiping) {
            return false;
        }
        else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDown = true;
                    this.gestureDetector.onTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    this.gestureDetector.onTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    this.touchDown = false;
                    this.gestureDetector.onTouchEvent(event);
                    if (this.scrolled) {
                        return true;
                    }
                    if (this.dragging) {
                        this.dragging = false;
                        this.invalidate();
                    }

                    if ((this.scrollMode & 64) != 0) {
                        if (Math.abs(this.offsetX) > sCellWidth) {
                            this.animateSwipe(this.offsetX > 0, (float)this.offsetX, (float)this.viewWidth, 0.0F);
                        } else {
                            this.invalidate();
                            this.offsetX = 0;
                        }
                    }

                    return true;
                case MotionEvent.ACTION_CANCEL:
                    this.gestureDetector.onTouchEvent(event);
                    this.dragging = false;
                    return true;
                default:
                    // Other actions go to the detector first and fall back to View's handling only
                    // when the detector does not consume them.
                    if (this.gestureDetector.onTouchEvent(event)){
                        return true;
                    }
                    return super.onTouchEvent(event);
            }
        }
    }

    public void endDragging() {
        this.dragging = false;
    }

    /**
     * The range runs from midnight of weekStart up to, but not including, midnight seven days
     * later.
     */
    public boolean isInCurrentWeek(Calendar today) {
        Calendar start = (Calendar)this.weekStart.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar)start.clone();
        end.add(Calendar.DAY_OF_MONTH, 7);
        return today.getTimeInMillis() >= start.getTimeInMillis() && today.getTimeInMillis() < end.getTimeInMillis();
    }

    /**
     * A value of 2 moves a Sunday-start week to a Monday start, and any other value moves a
     * Monday-start week to a Sunday start, while keeping selectedDate inside the week. For
     * example, a Sunday-start week with Sunday selected moves back 6 days to the Monday before
     * that Sunday. Otherwise the start moves forward 1. A start day that already matches the
     * requested type is left unchanged.
     */
    public void setFirstDayType(int firstDayType) {

        if (firstDayType == 2) {
            if (weekStart.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (this.selectedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weekStart.add(Calendar.DATE, -6);
                } else {
                    weekStart.add(Calendar.DATE, 1);
                }
                layoutDays();
            }
        } else {
            if (weekStart.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                if (this.selectedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    weekStart.add(Calendar.DATE, 6);
                } else {
                    weekStart.add(Calendar.DATE, -1);
                }
                layoutDays();
            }
        }
    }

    public void setOnDateChange(WeekView.OnDateChangeListener listener) {
        this.dateChangeListener = listener;
    }

    /**
     * Does not relayout. A date outside this week yields a selectedIndex outside 0 to 6, so no
     * cell is highlighted.
     */
    public void setSelected(Calendar c) {
        this.updateSelection(c);
        this.invalidate();
    }

    /**
     * Property setter for the animator in animateSwipe. Truncating to int keeps offsetX in whole
     * pixels.
     */
    public void setViewStartX(float x) {
        this.offsetX = (int)x;
        this.invalidate();
    }

    public void setViewStartY(int y) {
        this.offsetY = y > this.maxOffsetY ? this.maxOffsetY : y;
        this.invalidate();
    }

    /**
     * Stores copies of both dates and lays out the whole week. This must be called before the
     * first draw or touch.
     */
    public void setDates(Calendar start, Calendar selection) {
        this.weekStart = (Calendar)start.clone();
        this.selectedDate = (Calendar)selection.clone();
        this.layoutDays();
    }

    private void onSelectionChanged(int oldIndex, int newIndex) {
    }

    private void onDragUpdate() {
    }

    @SuppressWarnings("WeakerAccess")
    public interface OnDateChangeListener {
        void onDateSelected(Calendar date, boolean hasEvent);

        void onDateChanged(Calendar date, boolean refresh);
    }

    /**
     * Loads birthday marks, schedule marks and, in full-month view, per-day event lists for the
     * seven days from weekStart. holidays, dayEvents and scheduleDays are applied on the UI
     * thread in onPostExecute, and only while weekStart is still the week that was loaded.
     */
    class SpecialDaysLoader extends AsyncTask<Void, Void, boolean[]> {
        private Calendar start;
        private boolean[] birthdays;
        private List<BaseInfo>[] events;

        SpecialDaysLoader() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Snapshots weekStart on the UI thread, so the result can be matched against the week
            // current when it arrives.
            this.start = (Calendar) WeekView.this.weekStart.clone();
        }

        protected boolean[] doInBackground(Void... param) {
            Context cx = WeekView.this.getContext();
            // A missing context produces a null result, which onPostExecute ignores.
            if (cx == null) {
                return null;
            } else {
                this.birthdays = BirthdayMarker.markBirthdays(cx, this.start, 7);
                boolean[] scheduleDays = ScheduleAlarmHelper.getMarks(cx, this.start, 7, 0L);
                if (WeekView.this.settings.isFullMonthView()) {
                    // The event array has the same length as the schedule marks and uses
                    // day-of-month indexes. For each marked index, the seven days from start are
                    // searched for the matching day of month. For example, in a week from 29
                    // January to 4 February, index 2 loads the schedules of 2 February.
                    this.events = new List[scheduleDays.length];
                    for(int i = 0; i < scheduleDays.length; ++i) {
                        if (scheduleDays[i]) {
                            Calendar day = (Calendar) this.start.clone();

                            for (int j = 0; j < 7; ++j) {
                                if (day.get(Calendar.DAY_OF_MONTH) == i) {
                                    this.events[i] = CardDataBuilder.getDaySchedules(cx, day);
                                    break;
                                }

                                day.add(Calendar.DATE, 1);
                            }
                        } else {
                            this.events[i] = null;
                        }
                    }
                }
                return scheduleDays;
            }
        }

        protected void onPostExecute(boolean[] result) {
            // Results are applied only when the snapshot still equals weekStart to the
            // millisecond, so a load for a week already swiped away is discarded.
            if (result != null && this.start.getTimeInMillis() == WeekView.this.weekStart.getTimeInMillis()) {
                WeekView.this.holidays = this.birthdays;
                if (this.events != null) {
                    // Copies into the existing dayEvents array instead of replacing it. Slots
                    // beyond the new array's length keep their earlier lists.
                    for (int i = 0; i < this.events.length; ++i) {
                        WeekView.this.dayEvents[i] = this.events[i];
                    }
                }
                WeekView.this.scheduleDays = result;
                WeekView.this.invalidate();
            }
            super.onPostExecute(result);

        }

    }

    /**
     * Ease-out curve (t - 1)^5 + 1, fast at the start and slowing to the end. For example, t = 0.5
     * gives 1 - 0.03125 = 0.96875. It calls onDragUpdate once the pixels still to travel, (1 -
     * result) * remainingDistance, fall below one.
     */
    private class QuinticInterpolator implements Interpolator {
        public QuinticInterpolator() {
        }

        public float getInterpolation(float input) {
            input -= 1.0F;
            float result = input * input * input * input * input + 1.0F;
            if ((1.0F - result) * WeekView.this.remainingDistance < 1.0F) {
                WeekView.this.onDragUpdate();
            }

            return result;
        }
    }

    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        GestureHandler() {
        }

        /**
         * Returning true from onDown is required for the detector to keep delivering the scroll,
         * fling and tap callbacks of the gesture.
         */
        public boolean onDown(MotionEvent e) {
            WeekView.this.handleDown(e);
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            WeekView.this.handleScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            WeekView.this.handleFling(e1, e2, velocityX, velocityY);
            return true;
        }

        /**
         * Taps are consumed even when tapDisabled blocks selection, so they do not reach other
         * handlers.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (!WeekView.this.tapDisabled) {
                WeekView.this.handleTap(e);
            }

            return true;
        }
    }
}
