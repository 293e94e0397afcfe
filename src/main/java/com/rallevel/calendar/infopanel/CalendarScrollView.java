/*
 * Vertical scroll container that stacks a week-day header over a content column. The column holds
 * the CalendarPager, a divider, and an InfoPanel that is added when InfoLoadTask completes.
 * Scrolling is meant to rest at either 0 or getScrollRange: on release, snapScroll picks an end
 * from fling velocity or drag distance. Every scroll change also arms settleChecker, which calls
 * settleScroll once scrolling has been quiet for 100 ms. onScrollChanged reports position to the
 * ScrollListener, including whether the offset has passed the pager's week threshold. The
 * VelocityTracker is filled in onInterceptTouchEvent and onTouchEvent and recycled when a child
 * disallows interception.
 */
package com.rallevel.calendar.infopanel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.fragment.FragmentPagerLayout;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.LoadingTask;

import java.util.Calendar;

public class CalendarScrollView extends ScrollView {
   LinearLayout weekHeader;
   private CalendarPager calendarPager;
   LinearLayout contentLayout;
   FragmentPagerLayout viewPager;
   private int flingThreshold;
   private int fullHeight;
   private int headerHeight;
   private int maxFlingVelocity;
   FrameLayout dividerLine;
   InfoPanel infoContainer;
   private VelocityTracker velocityTracker;
   private float density;

   public CalendarScrollView(Context context, FragmentManager fragmentManager) {
      super(context);
      setId(3888);
      setupLayout(context);
   }

   // Snaps to the top or the bottom, decided by fling velocity or drag distance
   private void snapScroll(final float eventY) {
      // Only acts between the two rest positions; at either end the tracker is just cleared.
      if (getScrollY() > 0 && getScrollY() < getScrollRange()) {
         // Units of 1000 give pixels per second, capped at the platform's maximum fling velocity.
         velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
         final int velocity = (int) velocityTracker.getYVelocity();
         final boolean scrollToBottom;
         // A fling faster than 400 dp/s decides by direction alone: negative velocity, with the
         // finger moving up, goes to the bottom.
         if (Math.abs(velocity) > flingThreshold) {
            scrollToBottom = velocity < 0;
         } else {
            // A slow release decides by distance from touch-down against a seventh of the content
            // height. Example: fullHeight 1400 gives minSwipe 200; dragging down 150 px keeps
            // scrollToBottom true, dragging down 250 px scrolls to the top, and dragging up 250 px
            // scrolls to the bottom.
            float minSwipe = fullHeight / 7f;
            float yDiff = eventY - touchDownY;
            if (yDiff > 0f) {
               scrollToBottom = !(Math.abs(yDiff) > minSwipe);
            } else {
               scrollToBottom = Math.abs(yDiff) > minSwipe;
            }
         }

         velocityTracker.clear();
         ViewCompat.postOnAnimation(CalendarScrollView.this, new Runnable() {
            @Override
            public void run() {
               if (scrollToBottom) {
                  smoothScrollTo(0, getScrollRange());
               } else {
                  smoothScrollTo(0, 0);
               }
            }
         });
      } else {
         velocityTracker.clear();
      }
   }

   private void setupLayout(Context ctx) {
      density = getContext().getResources().getDisplayMetrics().density;
      ViewCompat.setOverScrollMode(this, OVER_SCROLL_NEVER);
      setFadingEdgeLength(0);
      setVerticalFadingEdgeEnabled(false);
      setVerticalScrollBarEnabled(false);
      setSmoothScrollingEnabled(true);
      setFillViewport(true);
      loadScreenMetrics(ctx);
      weekHeader = new LinearLayout(ctx);
      weekHeader.setOrientation(LinearLayout.VERTICAL);
      weekHeader.setBackground(SkinManager.getInstance().getSkinDrawable("week_bg_shape_corner",R.drawable.week_bg_shape_corner));
      setupWeekHeader(ctx, weekHeader);
      contentLayout = new LinearLayout(ctx);
      contentLayout.setFocusable(true);
      contentLayout.setFocusableInTouchMode(true);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      contentLayout.removeAllViews();
      calendarPager = new CalendarPager(ctx);
      calendarPager.setPadding(0, 0, 0, (int) (density * 2));

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      contentLayout.addView(calendarPager, lp);
      contentLayout.setGravity(Gravity.CENTER);
      contentLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
      addDividerLine(ctx, contentLayout);
      // infoContainer stays null until this task's onPostExecute adds the InfoPanel after the
      // divider, so showDate and getInfoContainer depend on it having finished.
      new InfoLoadTask(ctx, false).execute(contentLayout);
      RelativeLayout rootlayout = new RelativeLayout(ctx);
      rootlayout.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // weekHeader is added after contentLayout, so in the RelativeLayout it draws over the top of
      // the content.
      rootlayout.addView(weekHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      removeAllViews();
      addView(rootlayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      ViewConfiguration configuration = ViewConfiguration.get(ctx);
      // This is 400 dp per second in pixels, the speed snapScroll compares against.
      flingThreshold = (int) (ctx.getResources().getDisplayMetrics().density * 400);
      maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
   }

   private void addDividerLine(Context ctx, ViewGroup group) {
      int dividerHeight = (int) (getContext().getResources().getDisplayMetrics().density * 1.0F);
      dividerLine = new FrameLayout(ctx);
      dividerLine.setLayoutParams(new LinearLayout.LayoutParams(-1,dividerHeight));
      dividerLine.setBackgroundColor(Color.WHITE);
      LinearLayout lineplace = new LinearLayout(ctx);
      lineplace.setGravity(Gravity.BOTTOM);
      lineplace.addView(dividerLine);
      group.addView(lineplace);
   }

   private void resetVelocityTracker() {
      if (velocityTracker == null) {
         velocityTracker = VelocityTracker.obtain();
      } else {
         velocityTracker.clear();
      }
   }

   private void ensureVelocityTracker() {
      if (velocityTracker == null) {
         velocityTracker = VelocityTracker.obtain();
      }
   }

   public void fling(int velocity) {
      super.fling(velocity);
   }

   public boolean fullScroll(int direction) {
      isAtTop();
      return fullScrollInternal(direction);
   }

   public InfoPanel getInfoContainer() {
      return infoContainer;
   }

   /**
    * Distance between the two rest positions; fullHeight and headerHeight come from
    * loadScreenMetrics.
    */
   public int getScrollRange() {
      return fullHeight - headerHeight;
   }


   public int getWASHeight() {
      return (int) (10.5 * density);
   }

   public void loadScreenMetrics(Context ctx) {
      headerHeight = AppUtils.getItemHeight(ctx);
      fullHeight = AppUtils.getContentHeight(ctx);
   }

   private boolean fullScrollInternal(int direction) {
      return super.fullScroll(direction);
   }

   public boolean isAtTop() {
      return getScrollY() <= 0;
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   private void settleScroll() {
      // Example at density 2 with an item height of 100 px: val is 260, so a resting offset of 300
      // goes to the bottom and 200 goes to the top; offsets above the range plus 160 are left
      // alone.
      int val = AppUtils.getItemHeight(getContext()) + (int)(80 * density);
      if (getScrollY() > val && getScrollY() <= getScrollRange() + (int) (80 * density)) {
         smoothScrollTo(0, getScrollRange());
      } else if (getScrollY() > 0 && getScrollY() <= val) {
         smoothScrollTo(0, 0);
      }
   }

   private long checkIntervalMs = 100L;
   private long lastScrollTime = -1L;
   /**
    * Posts itself again every 100 ms while onScrollChanged keeps refreshing lastScrollTime, and
    * settles once a full interval passes with no change.
    */
   private Runnable settleChecker = new Runnable() {
      @Override
      public void run() {
         if (System.currentTimeMillis() - lastScrollTime > checkIntervalMs){
            // Resetting to -1 lets the next scroll change post a fresh checker.
            lastScrollTime = -1L;
            settleScroll();
         } else {
            postDelayed(this, checkIntervalMs);
         }
      }
   };

   private void prepareSettle(){
   }

   public boolean onInterceptTouchEvent(MotionEvent ev) {
      if (ev.getAction() == 0) {
         this.touchDownY = ev.getY();
         resetVelocityTracker();
         this.velocityTracker.addMovement(ev);
      }
      return super.onInterceptTouchEvent(ev);
   }

   protected void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
      super.onOverScrolled(l, t, clampedX, clampedY);
      // At a clamped edge the tracker is reset so earlier movement does not feed the next
      // velocity.
      if (clampedY) {
         resetVelocityTracker();
      }
      if (scrollListener!=null){
         scrollListener.onOverScrolled2(l,t,clampedX,clampedY);
      }
   }

   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      int distance = getScrollRange();
      if (scrollListener!=null){
         scrollListener.onScrollChanged2(l,t,oldl,oldt);
         // The check t != 0 makes the top position report false even if the threshold is zero or
         // negative.
         if (t>=calendarPager.getWeekThresHold()&&t!=0){
            scrollListener.onPastThreshold(true);
         } else {
            scrollListener.onPastThreshold(false);
         }
         if (viewPager!=null){
            int[] pos = new int[2];
            viewPager.getLocationOnScreen(pos);
            // The header counts as near the top when the view pager's on-screen y is less than 55
            // dp.
            if (pos[1]<(int) (density*55)){
               scrollListener.onHeaderNearTop(true);
            } else {
               scrollListener.onHeaderNearTop(false);
            }

         }
      }
      // pendingListener fires only once: it is called when the offset reaches the full range and
      // then cleared.
      if (t >= distance &&
              pendingListener!=null){
         pendingListener.onScrollChanged2(l,t,oldl,oldt);
         pendingListener=null;
      }

      // A value of -1 means no settleChecker is pending, so only one checker is ever queued at a
      // time.
      if (lastScrollTime==-1L){
         prepareSettle();
         postDelayed(settleChecker, checkIntervalMs);
      }
      lastScrollTime = System.currentTimeMillis();
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
   }

   private float touchDownY;
   private boolean touchConsumed = false;

   public boolean onTouchEvent(MotionEvent ev) {
      ensureVelocityTracker();
      velocityTracker.addMovement(ev);
      // Actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. A touch that starts
      // mid-range is swallowed until up or cancel, so super never drags the view and snapScroll is
      // skipped on release.
      if (ev.getAction()==0&&getScrollY()>0&&getScrollY()<this.getScrollRange()){
         touchConsumed = true;
         return true;
      } else if (ev.getAction()==1||ev.getAction()==3){
         if (!touchConsumed){
            // touchDownY was recorded in onInterceptTouchEvent on the down event.
            snapScroll(ev.getY());
         }
         touchConsumed = false;
      } else if (touchConsumed){
         return true;
      }
      return super.onTouchEvent(ev);
   }

   public void showDate(Calendar cal) {
      infoContainer.showMonth(cal);
      infoContainer.showDay(cal);
      infoContainer.showWeek(cal);
   }

   private ScrollListener scrollListener;
   private ScrollListener pendingListener = null;

   /**
    * A scroll listener for observing CalendarScrollView scrolls
    */
   public static interface ScrollListener {
      public void onOverScrolled2(int l, int t, boolean clampedX, boolean clampedY);
      public void onPastThreshold(boolean flag);
      public void onScrollChanged2(int l, int t, int oldl, int oldt);
      public void onHeaderNearTop(boolean flag);
   }

   public void requestDisallowInterceptTouchEvent(boolean flag) {
      // Disallowing interception discards the tracker; ensureVelocityTracker obtains a new one on
      // the next touch.
      if (flag) {
         recycleVelocityTracker();
      }
      super.requestDisallowInterceptTouchEvent(flag);
   }

   private void recycleVelocityTracker() {
      if (velocityTracker != null) {
         velocityTracker.recycle();
         velocityTracker = null;
      }
   }

   private int readFirstDayType(Context ctx) {
      int firstday = ctx.getSharedPreferences("first_day",Context.MODE_PRIVATE)
              .getInt("first_day",0);
      // A stored 0, the default when unset, maps to a Monday start, and anything else maps to
      // Sunday, matching CalendarPager.
      return firstday == 0 ? Calendar.MONDAY : Calendar.SUNDAY;
   }

   public void refreshWeekHeader(Context ctx) {
      if (weekHeader!=null){
         setupWeekHeader(ctx, weekHeader);
      }
   }

   private void setupWeekHeader(Context ctx, ViewGroup parent) {
      LinearLayout ridiculousWrapper = new LinearLayout(ctx);
      ridiculousWrapper.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * 35));
      lp.gravity = Gravity.CENTER;
      ridiculousWrapper.setLayoutParams(lp);
      ridiculousWrapper.setPadding(0,(int)(8*density),0,(int)(6*density));
      ridiculousWrapper.setBackground(SkinManager.getInstance().getSkinDrawable("week_bg_shape_corner",R.drawable.week_bg_shape_corner));
      int firstype = readFirstDayType(ctx);
      // Seven labels starting on Monday; with a Sunday start the last label moves to the front.
      String[] days = new String[]{"一", "二", "三", "四", "五", "六", "日"};
      if (firstype == Calendar.SUNDAY) {
         days = new String[]{"日", "一", "二", "三", "四", "五", "六"};
      }
      for (int i = 0; i < 7; i++) {
         TextView dayHeaderLabel = new TextView(ctx);
         dayHeaderLabel.setIncludeFontPadding(false);
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         // Equal weights give seven columns of equal width.
         layoutParams.weight = 0.1f;
         dayHeaderLabel.setTextSize(15);
         dayHeaderLabel.setText(days[i]);
         dayHeaderLabel.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
         dayHeaderLabel.setLayoutParams(layoutParams);
         dayHeaderLabel.setGravity(Gravity.CENTER_HORIZONTAL);
         ridiculousWrapper.addView(dayHeaderLabel);
      }
      // Clearing first lets refreshWeekHeader replace the row rather than stack another one.
      parent.removeAllViews();
      parent.addView(ridiculousWrapper);
   }

   public void setInfoHeight(int height){
   }

   public void setOnScrollChangedListener(ScrollListener listener) {
      this.scrollListener = listener;
   }

   public void setViewPagerPos(int flag) {
      if (viewPager!=null){
        viewPager.setCurrentItem(flag);
      }
   }

   public class InfoLoadTask extends LoadingTask<Object, Void, ViewGroup> {
      private Context taskContext;

      public InfoLoadTask(Context ctx,  boolean showDialog) {
         super(ctx);
         taskContext = ctx;
         setIndeterminate(true);
         setCancelable(false);
         setDialogEnabled(showDialog);
      }

      @Override
      protected final void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected final ViewGroup doInBackground(Object... objects) {
         // The background step only passes the layout through; the real work happens in
         // onPostExecute.
         return (ViewGroup) objects[0];
      }

      @Override
      protected final void onPostExecute(ViewGroup parentLayout) {
         super.onPostExecute(parentLayout);
         infoContainer = new InfoPanel(taskContext);
         parentLayout.addView(infoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
   }
}
