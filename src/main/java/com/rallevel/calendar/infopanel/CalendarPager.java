/*
 * Month calendar pager that keeps two CalendarView pages in an AnimatedViewFlipper and flips
 * between them. showNext and showPrevious load the requested date into the hidden page, then
 * advance the flipper, which wraps between the two pages, using a right-to-left or left-to-right
 * slide. Most getters and setters forward to the current page, or to both pages, by casting the
 * flipper's children. resetDate rebuilds the flipper for a new date and reattaches the stored date
 * listener. On touch down it asks the enclosing CalendarScrollView, set through setParent, not to
 * intercept the gesture.
 */
package com.rallevel.calendar.infopanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.utils.AppUtils;

import java.util.Calendar;

public class CalendarPager extends RelativeLayout {
    private AnimatedViewFlipper flipper;
    private CalendarScrollView parentScroll;
    private int maxHeight;
    private int viewHeight;
    private int firstDayType;
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * Type 1 is Animation.RELATIVE_TO_SELF, so X runs from one view width to 0, sliding in from
     * the right; the other three use the same scheme with widths of 0, 1 and -1.
     */
    TranslateAnimation inFromRight = new TranslateAnimation(1, 1, 1, 0, 0, 0, 0, 0);
    TranslateAnimation outToLeft = new TranslateAnimation(1, 0, 1, -1, 0, 0, 0, 0);
    TranslateAnimation inFromLeft = new TranslateAnimation(1, -1, 1, 0, 0, 0, 0, 0);
    TranslateAnimation outToRight = new TranslateAnimation(1, 0, 1, 1, 0, 0, 0, 0);
    private float density;
    private WeekView.OnDateChangeListener dateChangeListener;
    public CalendarPager(Context ctx) {
        super(ctx);
        init(ctx);

    }

    private void initFlipper(Context ctx){
        flipper = new AnimatedViewFlipper(ctx);
        flipper.addPage(createMonthView());
        flipper.addPage(createMonthView());
        flipper.getCurrentView().requestFocus();
        flipper.setBackgroundColor(Color.TRANSPARENT);
        // The flipper's height is viewHeight, which init or resetDate sets before this runs.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        addView(flipper, layoutParams);
        setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner",R.drawable.item_bg_shape_corner));
    }

    private int readFirstDayType(Context ctx) {
        int firstday = ctx.getSharedPreferences("first_day",Context.MODE_PRIVATE).getInt("first_day",0);
        // A stored 0, also the default when the value is unset, means weeks start on Monday; any
        // other value means Sunday.
        return firstday == 0 ? Calendar.MONDAY : Calendar.SUNDAY;
    }

    @SuppressLint("NewApi")
    private void init(Context context){
        setId(12);
        density = getContext().getResources().getDisplayMetrics().density;
        firstDayType = readFirstDayType(context);
        // Height is the content height plus 40 dp; for example, content of 1200 px at density 3
        // gives 1320 px for both maxHeight and viewHeight.
        maxHeight = viewHeight = AppUtils.getContentHeight(context) +
                (int) (40 * density);
        initFlipper(context);
    }

    public View createMonthView() {
        // Called from initFlipper after flipper is assigned; each page gets its own clone of
        // selectedDate, so the two pages never share one Calendar object.
        CalendarView cv = new CalendarView(getContext(), flipper);
        cv.setParent(this);
        cv.init((Calendar) selectedDate.clone(), firstDayType, AppUtils.getContentHeight(getContext()));
        cv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return cv;
    }

    /**
     * Identical to showNext except for slide direction: both move forward in the flipper, because
     * with two pages forward and back land on the same hidden page.
     */
    public void showPrevious(Calendar cal,boolean animated){
        getNextView().initDate(getContext(),cal,cal);
        if (animated){
            inFromLeft.setDuration(500);
            outToRight.setDuration(500);
            flipper.setInAnimation(inFromLeft);
            flipper.setOutAnimation(outToRight);
            flipper.showNext();
        } else {
            flipper.showNextInstant();
        }
    }

    public void showNext(Calendar cal,boolean animated) {
        getNextView().initDate(getContext(),cal,cal);
        if (animated){
            inFromRight.setDuration(500);
            outToLeft.setDuration(500);
            flipper.setInAnimation(inFromRight);
            flipper.setOutAnimation(outToLeft);
            flipper.showNext();
        } else {
            flipper.showNextInstant();
        }
    }

    /**
     * Undoes the request made in onInterceptTouchEvent so the scroll view may take over the
     * gesture again.
     */
    public void allowParentIntercept(){
        parentScroll.requestDisallowInterceptTouchEvent(false);
    }

    public CalendarView getCurrentView() {
        return (CalendarView) flipper.getCurrentView();
    }

    public int getFirstDayType(){
        return firstDayType;
    }

    public int getLineHeight() {
        return ((CalendarView)flipper.getCurrentView()).getLineHeight();
    }

    public int getMaxHeight() {
        return  maxHeight;
    }

    public int getMinHeight() {
        return ((CalendarView)flipper.getCurrentView()).getLineHeight();
    }

    public CalendarView getNextView() {
        return (CalendarView) flipper.getNextView();
    }

    public Calendar getSelectedDate(){
        return ((CalendarView)flipper.getCurrentView()).getSelected();
    }

    public int getWeekThresHold(){
        CalendarView cur = (CalendarView) flipper.getCurrentView();
        int hou = cur.getMarginTop();
        int qian = cur.getHeight() / 6 - getLineHeight();
        return hou-qian+cur.getCurrentLine()*(getLineHeight()+cur.getMarginTop());
    }

    public void refreshDisplay() {
        CalendarView vi = (CalendarView) flipper.getCurrentView();
        vi.reloadData();
        vi = (CalendarView)flipper.getNextView();
        vi.reloadData();
    }

    public void loadSpecialDays(){
        ((CalendarView) flipper.getCurrentView()).getSpecialDays();
        ((CalendarView) flipper.getNextView()).getSpecialDays();
    }

    /**
     * selectedDate must be replaced before initFlipper because createMonthView clones it; the
     * rebuilt pages start without a listener, so the saved one is reapplied.
     */
    public void resetDate(Context ctx,Calendar cal){
        maxHeight = viewHeight = AppUtils.getContentHeight(ctx) +
                (int) (40 * density);
        if (flipper!=null){
            removeView(flipper);
        }
        selectedDate = (Calendar) cal.clone();
        initFlipper(ctx);
        if (dateChangeListener != null) {
            setOnDateChangedListener(dateChangeListener);
        }
        setSelectedDate(selectedDate);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN. This calls CalendarScrollView's override, which also recycles
        // that view's velocity tracker. Returning false leaves the events to the child pages.
        if (ev.getAction()==0&& parentScroll !=null){
            parentScroll.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    public void setFirstDayType(int type) {
        firstDayType = type;
        ((CalendarView) flipper.getCurrentView()).setFirstDayType(type);
        ((CalendarView) flipper.getNextView()).setFirstDayType(type);
    }

    /**
     * The listener is stored so resetDate can reapply it to rebuilt pages.
     */
    public void setOnDateChangedListener(WeekView.OnDateChangeListener listener) {
        dateChangeListener = listener;
        ((CalendarView)flipper.getCurrentView()).setOnDateChangedListener(listener);
        ((CalendarView)flipper.getNextView()).setOnDateChangedListener(listener);
    }

    public void setParent(CalendarScrollView v) {
        parentScroll = v;
    }

    public void setSelectedDate(Calendar cal) {
        ((CalendarView)flipper.getCurrentView()).setSelected(cal);
    }
}
