/*
 * Builds the app's main calendar screen: a month pager inside a scroll view, a one-week strip
 * pinned above it once the scroll passes a threshold, and a header with the Gregorian month, lunar
 * text, a jump-to-today button, a date picker, add-schedule and search buttons, and a month-style
 * toggle. The selected date lives in currentDate. The week-strip and month-pager listeners replace
 * it with a clone and then call updateHeader, syncSelectedDate or updateWeekView, and
 * updateCalendarPage, so every view follows the date the user touched. onCreate must run first to
 * set context, density and settings. onCreateView then inflates the layout and calls initViews,
 * which builds the scroll view, week flipper and pager, and then bindViews wires the header. The
 * public refresh methods dereference these views and expect them to exist.
 */
package com.rallevel.calendar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.R;
import com.rallevel.calendar.ScheduleDialogActivity;
import com.rallevel.calendar.huangli.LunarCalendar;
import com.rallevel.calendar.infopanel.AnimatedViewFlipper;
import com.rallevel.calendar.infopanel.CalendarPager;
import com.rallevel.calendar.infopanel.CalendarScrollView;
import com.rallevel.calendar.infopanel.InfoPanel;
import com.rallevel.calendar.infopanel.MainFrame;
import com.rallevel.calendar.infopanel.WeekView;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.NewsPreferences;
import com.rallevel.calendar.schedule.ScheduleSearchActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.utils.SlideAnimations;
import com.rallevel.calendar.utils.VisitorDialogs;
import com.rallevel.calendar.view.picker.LunarDatePickerDialog;
import com.rallevel.calendar.weather.entities.ActivityLocator;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarFragment extends Fragment {

    /**
     * Builds a Handler whose callback handles only messages with what == 1. It reads "gameURL" and
     * "gameIconURL" from the message bundle, then hides gameIcon or shows it with the icon loaded
     * through Glide.
     */
    public CalendarFragment() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        Bundle bundle = msg.getData();
                        String gameURL = bundle.getString("gameURL");
                        String gameIconUrl = bundle.getString("gameIconURL");

                        // If either string is empty, the icon is hidden, so a link with no
                        // picture, or a picture with no link, never shows.
                        if (StringUtils.isEmpty(gameURL) || StringUtils.isEmpty(gameIconUrl)) {
                            gameIcon.setVisibility(View.GONE);
                        } else {
                            gameIcon.setVisibility(View.VISIBLE);
                            com.bumptech.glide.Glide.with(getActivity()).load(gameIconUrl).into(gameIcon);
                            gameIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when the block above throws, so the message always counts as
                // handled.
                return true;
            }
        });
    }

    Context context;
    private TextView lunarText;
    private TextView monthText;
    View rootView;
    float density;
    private CalendarPager monthSwitcher;
    CalendarPreferences settings;
    private CalendarScrollView calendarScroll;
    int firstDayOfWeek;
    LinearLayout backCalendarLayout;
    private TextView backTodayView;
    FrameLayout weekLayout;
    FrameLayout pickerLayout;
    TextView changeStyleText;
    /**
     * Formats the year, then the month number without padding, each followed by its Chinese unit;
     * month 3 prints as "3", not "03".
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
    /**
     * Shared selected date read by every view. It is always replaced by a clone so later changes
     * to a caller's Calendar don't leak in.
     */
    private Calendar currentDate = Calendar.getInstance();

    /**
     * 是否允许弹出日期选择框
     */
    boolean canPickDate = true;
    /**
     * Created lazily in updateHeader once a context exists.
     */
    LunarCalendar lunar;
    /**
     * Mirrors the hidden state reported to onHiddenChanged.
     */
    boolean visible = true;
    private SwipeLayout swipeLayout;
    private AnimatedViewFlipper weekFlipper;

    ImageView gameIcon;

    private MainFrame mainFrame;
    SwipeablePagerLayout pickerPager;

    /**
     * FrameLayout that hosts the week flipper and passes every touch event through a fling
     * detector before normal dispatch.
     */
    class SwipeLayout extends FrameLayout {

        private GestureDetectorCompat gestureDetector;
        private float minFlingVelocity;

        public SwipeLayout(Context context) {
            super(context);
            initGesture(context);
        }

        private void initGesture(Context context) {
            gestureDetector = new GestureDetectorCompat(context, new FlingListener());
            ViewConfiguration.get(context);
            // Minimum fling speed scaled by screen density; with density 3 and a platform minimum
            // of 50, this gives 150.
            minFlingVelocity = context.getResources().getDisplayMetrics().density * ViewConfiguration.getMinimumFlingVelocity();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The detector sees each event before the children, and its result is ignored, so
            // normal touch handling is unchanged.
            gestureDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
        }

        @Override
        @Deprecated
        public void setBackgroundDrawable(Drawable background) {
            super.setBackgroundDrawable(background);
        }

        /**
         * Reports every fling as consumed, whatever its direction or speed.
         */
        class FlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent startPoint, MotionEvent lastPoint, float velocityX, float velocityY) {
                if (velocityY > 0.0F) {
                    float threshold = minFlingVelocity;
                }
                return true;
            }
        }
    }

    /**
     * Listener given to each WeekView in the strip.
     */
    WeekView.OnDateChangeListener dayClickListener = new WeekView.OnDateChangeListener() {
        @Override
        public void onDateSelected(Calendar calendar, boolean fromUser) {
            // A schedule dialog opens only in full-month view, and only for a user tap or for
            // reselecting the current day (daysBetween == 0); a programmatic move to another day
            // opens nothing.
            if (settings!=null && settings.isFullMonthView()) {
                int differenceTime = DateUtils.daysBetween(currentDate, calendar);
                if (fromUser || differenceTime == 0) {
                    Intent intent = new Intent(getActivity(), ScheduleDialogActivity.class);
                    // The dialog receives the tapped day as epoch milliseconds under
                    // "mCurrentDate".
                    intent.putExtra("mCurrentDate", calendar.getTimeInMillis());
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onDateChanged(Calendar calendar, boolean isFromUser) {
            currentDate = (Calendar) calendar.clone();
            // updateHeader calls getString, which needs the fragment attached, so the views are
            // only refreshed while added.
            if(isAdded()){
                updateHeader();
                // The strip already shows the new day, so only the month pager and the page below
                // are brought in line, not the strip.
                syncSelectedDate();
                updateCalendarPage();
            }
        }
    };

    /**
     * Listener given to the month pager; it is reattached after each style toggle.
     */
    WeekView.OnDateChangeListener monthChangeListener = new WeekView.OnDateChangeListener() {
        @Override
        public void onDateSelected(Calendar calendar, boolean fromUser) {
            if (settings!=null && settings.isFullMonthView()) {
                int differenceTime = DateUtils.daysBetween(currentDate, calendar);
                if (fromUser || differenceTime == 0) {
                    Intent intent = new Intent(getActivity(), ScheduleDialogActivity.class);
                    intent.putExtra("mCurrentDate", calendar.getTimeInMillis());
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onDateChanged(Calendar calendar, boolean fromUser) {
            // 切换到其他月份时联动月视图
            if(calendarScroll.isAtTop() && fromUser && calendar.get(Calendar.MONTH)!=currentDate.get(Calendar.MONTH)){
                // Only a user move to a different month while the scroll is at the top goes
                // through navigateToDate, which pages the pager; any other change just adopts the
                // date and updates the week strip.
                navigateToDate(calendar,true);
            }else {
                currentDate = (Calendar) calendar.clone();
                if(isAdded()){
                    updateHeader();
                    updateWeekView();
                    updateCalendarPage();
                }
            }
        }
    };

    /**
     * Reloads the pager and both flipper pages, so the hidden page is current when a later flip
     * brings it in.
     */
    public void refreshViews() {
        monthSwitcher.refreshDisplay();
        WeekView currentView = (WeekView) weekFlipper.getCurrentView();
        currentView.reloadData();
        WeekView nextView = (WeekView) weekFlipper.getNextView();
        nextView.reloadData();
    }

    /**
     * 刷新节假日数据
     */
    public void refreshSpecialDays(){
        // Same two-page pattern as refreshViews, limited to holiday data.
        monthSwitcher.loadSpecialDays();
        WeekView currentView = (WeekView) weekFlipper.getCurrentView();
        currentView.getSpecialDays();
        WeekView nextView = (WeekView) weekFlipper.getNextView();
        nextView.getSpecialDays();
    }

    /**
     * Height of the week-strip container: item height plus 10dp in initViews, item height plus 2dp
     * after a style toggle.
     */
    private int containerHeight;


    /**
     * Chooses the branch by comparing the month of the pager's selected day with currentDate, not
     * with the target, except when the target is today, which then stands in for the pager's day.
     * Example: the pager's day is in month 4 and currentDate is in month 3, so the months differ;
     * currentDate is not after the pager's day, so it calls showNext. The target becomes
     * currentDate either way, and header, strip and page are refreshed.
     */
    private void navigateToDate(Calendar calendar, boolean update) {
        Calendar monthDate = monthSwitcher.getCurrentView().getSelected();
        if (DateUtils.isSameDay(calendar, Calendar.getInstance())) {
            monthDate = (Calendar) calendar.clone();
        }
        if (DateUtils.isSameMonth(monthDate, currentDate)) {
            currentDate = (Calendar) calendar.clone();
            syncSelectedDate();
        } else {
            if (currentDate.after(monthDate)) {
                monthSwitcher.showPrevious(calendar, update);
            } else {
                monthSwitcher.showNext(calendar, update);
            }
            currentDate = (Calendar) calendar.clone();
        }
        updateHeader();
        updateWeekView();
        updateCalendarPage();
    }

    /**
     * 在月选择器中选择一天
     */
    private void syncSelectedDate() {
        // Pushes currentDate into the month pager so its highlight matches.
        monthSwitcher.setSelectedDate(currentDate);
    }

    /**
     * 更新周日期
     */
    private void updateWeekView() {
        // If currentDate is outside the shown week, the current page is refilled in place, with no
        // animation. It walks back one day at a time to firstDayOfWeek; a Thursday with Monday
        // first steps back three days.
        WeekView currentView = (WeekView) weekFlipper.getCurrentView();
        if (currentView.isInCurrentWeek(currentDate)) {
            currentView.setSelected(currentDate);
        } else {
            Calendar weekStart = (Calendar) currentDate.clone();
            while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                weekStart.add(Calendar.DAY_OF_YEAR, -1);
            }
            currentView.setDates(weekStart, currentDate);
        }
    }

    LinearLayout weekDateLayout;
    LinearLayout weeksLayout;

    /**
     * Rebuilds the weekday label row from scratch. removeAllViews stops repeat calls from
     * refreshTheme or bindViews from stacking rows.
     */
    private void addWeekHeader(int firstDay) {
        weeksLayout = (LinearLayout) rootView.findViewById(R.id.weeks);
        weeksLayout.removeAllViews();
        LinearLayout llWeek = new LinearLayout(getContext());
        llWeek.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llWeekParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(35*density));
        llWeekParams.gravity = Gravity.CENTER;
        llWeek.setLayoutParams(llWeekParams);
        llWeek.setPadding(0, (int) (8 * density), 0, (int) (6 * density));
        llWeek.setBackground(SkinManager.getInstance().getSkinDrawable("week_bg_shape_corner", R.drawable.week_bg_shape_corner));

        String[] weekTitles;
        // 2 is Calendar.MONDAY, the value getFirstDayOfWeek returns; any other value gives
        // Sunday-first labels.
        if (firstDay == 2) {
            weekTitles = new String[]{"一", "二", "三", "四", "五", "六", "日"};
        } else {
            weekTitles = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        }

        for (String day : weekTitles) {
            TextView textView = new TextView(context);
            textView.setIncludeFontPadding(false);
            LinearLayout.LayoutParams textTitleParmas = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // All seven labels have MATCH_PARENT width and the same weight, so the row splits into
            // seven equal columns.
            textTitleParmas.weight = 0.1f;
            textView.setTextSize(15f);
            textView.setText(day);
            textView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            textView.setLayoutParams(textTitleParmas);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            llWeek.addView(textView);
        }
        weeksLayout.addView(llWeek);
    }

    /**
     * Non-negative distance between the current vertical scroll and the scroll range. It is
     * written on each scroll and read later by the posted runnable, which therefore uses the
     * latest value.
     */
    int scrollOffset = 0;

    private CalendarScrollView.ScrollListener scrollListener = new CalendarScrollView.ScrollListener() {
        @Override
        public void onOverScrolled2(int horizontalScroll, int verticalOverscroll, boolean leftOverscrolled, boolean topOverscrolled) {
        }

        @Override
        public void onPastThreshold(boolean visible) {
            if (visible) {
                swipeLayout.setVisibility(View.VISIBLE);
                weeksLayout.setVisibility(View.VISIBLE);
            } else {
                weeksLayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollChanged2(int horizontalScroll, int verticalScroll, int previousHorizontal, int previousVertical) {
            //滚动后的距离
            if (verticalScroll >= calendarScroll.getScrollRange()) {
                scrollOffset = verticalScroll - calendarScroll.getScrollRange();
            } else {
                scrollOffset = calendarScroll.getScrollRange() - verticalScroll;
            }
            // Applied on the next animation frame; the move is skipped when the offset exceeds the
            // activity's content height.
            ViewCompat.postOnAnimation(weekDateLayout, new Runnable() {
                @Override
                public void run() {
                    if (scrollOffset > AppUtils.getContentHeight(getActivity())) {
                        return;
                    }
                    weekDateLayout.scrollTo(0, scrollOffset);
                }
            });
            //回到今天显示
            if (verticalScroll <= calendarScroll.getScrollRange() + (int) (33 * density)) {
                updateTodayButton();
            } else {
                backTodayView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onHeaderNearTop(boolean tocab) {

            if (pickerLayout == null) {
                return;
            }
            NewsPreferences newsPreferences = new NewsPreferences(getActivity());
            if (tocab) {
                canPickDate = false;
                newsPreferences.setShowNews(true);
                int position = newsPreferences.getViewpagerPos();
                pickerPager.setCurrentItem(position);
                pickerLayout.setVisibility(View.VISIBLE);
                backCalendarLayout.setVisibility(View.VISIBLE);
            } else {
                canPickDate = true;
                newsPreferences.setShowNews(false);
                pickerLayout.setVisibility(View.GONE);
                backCalendarLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 读取屏幕宽高和状态栏高度
     */
    private void applyWindowInsets(ViewGroup root) {
        int width = AppUtils.getScreenWidth(context);
        int height = AppUtils.getScreenHeight(context);
        int statusHeight = AppUtils.getStatusBarHeight(context);
    }

    /**
     * A stored 0, or no stored value, gives Calendar.MONDAY (2); any other value gives
     * Calendar.SUNDAY (1).
     */
    private int getFirstDayOfWeek(Context context) {
        int firstDay = context.getSharedPreferences("first_day",
                Context.MODE_PRIVATE).getInt("first_day", 0);
        if (firstDay == 0) {
            return Calendar.MONDAY;
        } else {
            return Calendar.SUNDAY;
        }
    }

    /**
     * Called from initViews and again each time the fragment is shown, so each call re-reads
     * views, rewires click listeners, refreshes the header and rebuilds the label row. Before
     * onCreateView, rootView is null and it returns early.
     */
    private void bindViews() {
        if (rootView == null) {
            return;
        }
        backCalendarLayout = rootView.findViewById(R.id.back_calendar);
        backTodayView = rootView.findViewById(R.id.back_today);
        backTodayView.setOnClickListener(todayClickListener);

        // initViews reads addScheduleIcon after this call, so bindViews must run before that.
        addScheduleIcon = rootView.findViewById(R.id.add_schedule_icon);
        addScheduleIcon.setOnClickListener(addScheduleClickListener);

        monthText = (TextView) rootView.findViewById(R.id.top_month_text);
        lunarText = (TextView) rootView.findViewById(R.id.lunar_text);
        // Needs monthText and lunarText from the two lines above; it is called before the
        // listeners so the header has text first.
        updateHeader();
        monthText.setOnClickListener(datePickClickListener);
        lunarText.setOnClickListener(datePickClickListener);
        addWeekHeader(firstDayOfWeek);

        backCalendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePicker();
            }
        });
    }
    FrameLayout bottomLayout;
    /**
     * Order matters: firstDayOfWeek must be read before createWeekView; calendarScroll must exist
     * before the pager is looked up inside it; bindViews must run before addScheduleIcon is used.
     */
    private void initViews() {
        gameIcon = (ImageView) rootView.findViewById(R.id.game_icon);
        firstDayOfWeek = getFirstDayOfWeek(context);
        RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);

        weekDateLayout = (LinearLayout) rootView.findViewById(R.id.week_date_layout);
        weekLayout = (FrameLayout) rootView.findViewById(R.id.week_layout);
        calendarScroll = new CalendarScrollView(context, getChildFragmentManager());
        calendarScroll.setOnScrollChangedListener(scrollListener);
        // bottomLayout comes from onCreateView and is cleared so the scroll view is its only
        // child.
        bottomLayout.removeAllViews();
        bottomLayout.addView(calendarScroll);

        weekFlipper = new AnimatedViewFlipper(context);
        // weekFlipper is assigned first because createWeekView passes that field to each WeekView.
        // Two pages let the flipper animate from the shown week into the next.
        weekFlipper.addPage(createWeekView());
        weekFlipper.addPage(createWeekView());
        // Item height plus 10dp; for example, a 120px item at density 3 gives 150px.
        containerHeight = AppUtils.getItemHeight(context) +(int) (10 * density);
        FrameLayout.LayoutParams flip = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, containerHeight);
        swipeLayout = new SwipeLayout(context);
        swipeLayout.removeAllViews();
        swipeLayout.addView(weekFlipper, flip);

        // Stays invisible until onPastThreshold reports the week bar as visible.
        swipeLayout.setVisibility(View.INVISIBLE);
        swipeLayout.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));

        FrameLayout.LayoutParams flipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, containerHeight);
        weekLayout.removeAllViews();
        weekLayout.addView(swipeLayout, flipParams);

        // The pager lives inside calendarScroll, so it can only be found after the scroll view
        // above is built.
        monthSwitcher = (CalendarPager) calendarScroll.findViewById(12);
        monthSwitcher.setParent(calendarScroll);
        monthSwitcher.setOnDateChangedListener(monthChangeListener);

        applyWindowInsets(mainFrame);
        int scrollRange = calendarScroll.getScrollRange();
        bindViews();
        changeStyleText = (TextView) rootView.findViewById(R.id.change_month_style);

        // The add-schedule button and the style icon follow the full-month setting.
        if (settings.isFullMonthView()) {
            addScheduleIcon.setVisibility(View.VISIBLE);
            changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_full_style_icon", R.drawable.month_full_style_icon));
        } else {
            addScheduleIcon.setVisibility(View.GONE);
            changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_style_icon", R.drawable.month_style_icon));
        }

        changeStyleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In visitor mode the toggle only shows the visitor dialog and changes nothing.
                if(settings.isVisitorMode()){
                    VisitorDialogs.showVisitorDialog(context);
                    return;
                }
                // showSchedule takes the value from before the toggle, so leaving full-month view
                // sets it true and entering it sets it false.
                settings.setShowSchedule(settings.isFullMonthView());
                settings.setFullMonthView(!settings.isFullMonthView());
                // The pager is reset to currentDate, then monthChangeListener is set on it again.
                monthSwitcher.resetDate(context, currentDate);
                monthSwitcher.setOnDateChangedListener(monthChangeListener);
                calendarScroll.loadScreenMetrics(context);
                if (settings.isFullMonthView()) {
                    addScheduleIcon.setVisibility(View.VISIBLE);
                    changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_full_style_icon", R.drawable.month_full_style_icon));
                } else {
                    addScheduleIcon.setVisibility(View.GONE);
                    changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_style_icon", R.drawable.month_style_icon));
                }

                // The old flipper and strip are discarded and rebuilt, this time with a 2dp margin
                // instead of 10dp; the new strip starts invisible, like the first.
                if(weekFlipper!=null){
                    weekFlipper.removeAllViews();
                    weekFlipper = null;
                }
                weekFlipper = new AnimatedViewFlipper(context);
                weekFlipper.addPage(createWeekView());
                weekFlipper.addPage(createWeekView());

                containerHeight = AppUtils.getItemHeight(context) + (int) (2 * density);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, containerHeight);
                swipeLayout = new SwipeLayout(context);
                swipeLayout.removeAllViews();
                swipeLayout.addView(weekFlipper, params2);
                swipeLayout.setVisibility(View.INVISIBLE);
                swipeLayout.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, containerHeight);
                weekLayout.removeAllViews();
                weekLayout.addView(swipeLayout, layoutParams);

                if(context!=null){
                    // Scoped to this package with setPackage, so only this app's receivers get the
                    // schedule-update broadcast.
                    context.sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update").setPackage(context.getPackageName()));
                }
            }
        });

        ImageView scheduleSearchBt = rootView.findViewById(R.id.schedule_search_bt);
        scheduleSearchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleSearch = new Intent(getActivity(), ScheduleSearchActivity.class);
                startActivity(scheduleSearch);
            }
        });

    }

    ImageView addScheduleIcon;

    View.OnClickListener todayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At the top of the scroll, the month pager is moved; further down, the week strip
            // animates to today.
            if (calendarScroll.isAtTop()) {
                navigateToDate(Calendar.getInstance(), true);
            } else {
                switchToDate(Calendar.getInstance(), true, true);
            }
        }
    };

    View.OnClickListener addScheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(context,AllEdit.class);
            // AllEdit receives currentDate in milliseconds as "starttime", and its result comes
            // back under request code 123.
            intent.putExtra("starttime", currentDate.getTimeInMillis());
            ActivityLocator.fromView(rootView).startActivityForResult(intent, 123);
        }
    };

    /**
     * The old selection is read from the shown page before currentDate changes, so the animation
     * direction compares the old and new days. Within the same week, it only moves the highlight.
     * Otherwise it fills the hidden page with the new week and flips to it; a later day slides in
     * from the right.
     */
    private void switchToDate(final Calendar today, boolean refreshPager,boolean isAnimation) {
        final WeekView stayView = (WeekView) weekFlipper.getCurrentView();
        final WeekView moveView = (WeekView) weekFlipper.getNextView();

        Calendar current = stayView.getSelectedDate();
        currentDate = (Calendar) today.clone();
        updateHeader();
        syncSelectedDate();
        // A final copy of refreshPager for the animation callback.
        final boolean updatePage=refreshPager;
        if (stayView.isInCurrentWeek(today)) {
            stayView.setSelected(today);
            if (refreshPager) {
                updateCalendarPage();
            }
        } else {
            Calendar weekStart = (Calendar) today.clone();
            while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                weekStart.add(Calendar.DAY_OF_YEAR, -1);
            }
            moveView.setDates(weekStart, today);
            if (isAnimation) {
                if (today.after(current)) {
                    weekFlipper.setInAnimation(SlideAnimations.slideInFromRight);
                    weekFlipper.setOutAnimation(SlideAnimations.slideOutToLeft);
                } else {
                    weekFlipper.setInAnimation(SlideAnimations.slideInFromLeft);
                    weekFlipper.setOutAnimation(SlideAnimations.slideOutToRight);
                }
                weekFlipper.showNextWithCallback(new Runnable() {
                    @Override
                    public void run() {
                        // When animating, the page update waits until the flip ends.
                        if (updatePage) {
                            updateCalendarPage();
                        }
                    }
                });
            } else {
                // Without animation the page is always updated, even when refreshPager is false.
                weekFlipper.showNextInstant();
                updateCalendarPage();
            }
        }
    }

    View.OnClickListener datePickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Date picking is off while the news panel is showing (see onHeaderNearTop).
            if(!canPickDate){
                return ;
            }
            // Opens on currentDate, passing the zero-based Calendar.MONTH through unchanged.
            LunarDatePickerDialog pickerDialog = new LunarDatePickerDialog(context, true, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
            pickerDialog.setListener(new LunarDatePickerDialog.OnDateConfirmListener() {
                @Override
                public void onDateConfirm(LunarDatePickerDialog pd) {
                    // A confirmed date is routed the same way as the today button: pager at the
                    // top, week strip lower down.
                    if (calendarScroll.isAtTop()) {
                        navigateToDate(pd.getCalendar(), true);
                    } else {
                        switchToDate(pd.getCalendar(), true,true);
                    }
                }
            });
            pickerDialog.show();
        }
    };



    /**
     * Builds a strip page for the week containing currentDate; tapping a day reports to
     * dayClickListener.
     */
    public View createWeekView() {
        WeekView view = new WeekView(context, weekFlipper, AppUtils.getLargeItemHeight(context));
        // A transparent background lets the strip container's skin show through.
        view.setBackgroundColor(0);

        view.setPadding((int) (3 * density), 0, (int) (3 * density), (int) (5 * density));

        Calendar cal = (Calendar) currentDate.clone();
        Calendar weekStart = (Calendar) cal.clone();
        while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            weekStart.add(Calendar.DAY_OF_YEAR, -1);
        }
        view.setDates(weekStart, cal);
        view.setOnDateChange(dayClickListener);
        return view;
    }

    /**
     * The button is shown only when currentDate is not today.
     */
    private void updateTodayButton() {
        if (DateUtils.isSameDay(currentDate, Calendar.getInstance())) {
            backTodayView.setVisibility(View.INVISIBLE);
        } else {
            backTodayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the news picker and stores that news is off. It hands the saved pager position to the
     * scroll view, then scrolls to the top on the next frame and re-checks the today button.
     */
    public void hidePicker() {
        if (pickerLayout != null) {
            pickerLayout.setVisibility(View.GONE);
        }
        NewsPreferences settings = new NewsPreferences(getActivity());
        settings.setShowNews(false);
        calendarScroll.setViewPagerPos(settings.getViewpagerPos());
        ViewCompat.postOnAnimation(calendarScroll, new Runnable() {
            @Override
            public void run() {
                calendarScroll.smoothScrollTo(0, 0);
                updateTodayButton();
            }
        });
    }

    public void showInfoFully() {
        InfoPanel infoPanel = calendarScroll.getInfoContainer();
        if (infoPanel != null) {
            // Passes Integer.MAX_VALUE to the panel's refresh; hideInfo, showSecondaryInfo and
            // showTertiaryInfo pass 4, 16 and 32.
            infoPanel.refresh(Integer.MAX_VALUE);
        }
    }

    public void updateCalendarPage() {
        // Called by listeners that can fire before initViews has built the scroll view.
        if (calendarScroll == null) {
            return;
        }
        calendarScroll.showDate(currentDate);
    }

    public void hideInfo() {
        InfoPanel infoPanel = calendarScroll.getInfoContainer();
        if (infoPanel != null) {
            infoPanel.refresh(4);
        }
        // After the panel refresh, reloads the pager and both strip pages.
        refreshViews();
    }

    /**
     * Reapplies skin drawables to the style icon, pager and strip, each only when set, and
     * rebuilds the label row so its text color follows the skin.
     */
    public void refreshTheme() {
        if(settings!=null&&changeStyleText!=null){
            if (settings.isFullMonthView()) {
                changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_full_style_icon", R.drawable.month_full_style_icon));
            } else {
                changeStyleText.setBackground(SkinManager.getInstance().getSkinDrawable("month_style_icon", R.drawable.month_style_icon));
            }
        }
        if (rootView != null) {
            addWeekHeader(firstDayOfWeek);
        }

        if(monthSwitcher!=null){
            monthSwitcher.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner", R.drawable.item_bg_shape_corner));
        }
        if (swipeLayout != null) {
            swipeLayout.setBackground(SkinManager.getInstance().getSkinDrawable("item_bg_shape_corner_down", R.drawable.item_bg_shape_corner_down));
        }
        if(calendarScroll!=null){
            calendarScroll.refreshWeekHeader(context);
        }
        showTertiaryInfo();
    }

    public void updateHeader() {
        // The month text is set before the context check, so it updates even when the lunar part
        // is skipped.
        monthText.setText(monthFormat.format(currentDate.getTime()));
        if (context == null) {
            return;
        }
        if (lunar == null) {
            lunar = new LunarCalendar(context);
        }
        int year = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added before the lunar lookups.
        int month = currentDate.get(Calendar.MONTH) + 1;
        int day = currentDate.get(Calendar.DAY_OF_MONTH);

        String ganZhi = LunarCalendar.getYearGanZhi(year, month, day);
        String animal = LunarCalendar.getZodiac(year, month, day)+ getString(R.string.nian);
        LunarDate lunarDate = new LunarDate(currentDate);
        String date = lunarDate.getLunarText();
        // The text combines the year's stem-branch name, the zodiac animal with the year suffix
        // string, and the lunar date; it is then hidden.
        lunarText.setText(ganZhi + animal + date);

        lunarText.setVisibility(View.GONE);

        updateTodayButton();
    }

    public void showSecondaryInfo() {
        InfoPanel infoPanel = calendarScroll.getInfoContainer();
        if (infoPanel != null) {
            infoPanel.refresh(16);
        }
    }

    public void showTertiaryInfo() {
        InfoPanel infoPanel = calendarScroll.getInfoContainer();
        if (infoPanel != null) {
            infoPanel.refresh(32);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets context, density and settings, which initViews and every size calculation read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        density = getResources().getDisplayMetrics().density;
        settings = new CalendarPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the view itself.
        rootView = inflater.inflate(R.layout.my_list_layout, container, false);
        ButterKnife.bind(rootView);
        mainFrame= rootView.findViewById(R.id.main_frame);

        // Must be set before initViews, which clears and fills it.
        bottomLayout=mainFrame.findViewById(R.id.bottom_layout);

        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, bindViews refreshes the header and listeners.
        visible = !hidden;
        if (visible) {
            bindViews();
        }
    }

    /**
     * Re-reads the first-day preference and passes it to the pager and the scroll view's week
     * header.
     */
    public void reloadFirstDay() {
        firstDayOfWeek = getFirstDayOfWeek(context);
        monthSwitcher.setFirstDayType(firstDayOfWeek);
        calendarScroll.refreshWeekHeader(context);
    }
}
