/*
 * Binds ScheduleDialogActivity's pager and arrow fields to views under source, and sends clicks on
 * both arrows and on the scale_alpha_bg background to the activity's OnClick. Each clicked view is
 * kept in a field of its own so unbind can clear its listener. unbind also nulls the activity's
 * fields and throws if it is called twice.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ScheduleDialogActivity_ViewBinding implements Unbinder {
  private ScheduleDialogActivity target;

  private View leftBackTodayView;

  private View rightBackTodayView;

  private View scaleAlphaBgView;

  public ScheduleDialogActivity_ViewBinding(final ScheduleDialogActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    // Each arrow is looked up once and then type-checked by castView, so one view serves as both
    // the field and the click source; the description string names both uses in any error message.
    view = Utils.findRequiredView(source, R.id.left_back_today, "field 'leftBackToday' and method 'OnClick'");
    target.leftBackToday = Utils.castView(view, R.id.left_back_today, "field 'leftBackToday'", ImageView.class);
    leftBackTodayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_back_today, "field 'rightBackToday' and method 'OnClick'");
    target.rightBackToday = Utils.castView(view, R.id.right_back_today, "field 'rightBackToday'", ImageView.class);
    rightBackTodayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
    // The background is bound for clicks only; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.scale_alpha_bg, "method 'OnClick'");
    scaleAlphaBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleDialogActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of touching views
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.leftBackToday = null;
    target.rightBackToday = null;

    leftBackTodayView.setOnClickListener(null);
    leftBackTodayView = null;
    rightBackTodayView.setOnClickListener(null);
    rightBackTodayView = null;
    scaleAlphaBgView.setOnClickListener(null);
    scaleAlphaBgView = null;
  }
}
