/*
 * Wires the result screen's views to RetireAgeResultActivity. The constructor looks up each
 * required view by id under the given root, casts it and stores it in the activity's field. It
 * also routes clicks on the back and restart views to the activity's single onClick method. The
 * two click views are kept here so unbind can detach their listeners; unbind must follow the
 * constructor and may run only once.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RetireAgeResultActivity_ViewBinding implements Unbinder {
  private RetireAgeResultActivity target;

  /**
   * Held only so unbind can remove the listener; this view is not written into any field of the
   * activity.
   */
  private View backButtonView;

  private View restartCalculatorView;

  public RetireAgeResultActivity_ViewBinding(final RetireAgeResultActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class, so a layout lacking any of these ids fails here instead of leaving a null
    // field.
    target.dayText = Utils.findRequiredViewAsType(source, R.id.day_text, "field 'dayText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.retireDayLayout = Utils.findRequiredViewAsType(source, R.id.retire_day_layout, "field 'retireDayLayout'", RelativeLayout.class);
    target.retireTip = Utils.findRequiredViewAsType(source, R.id.retire_tip, "field 'retireTip'", TextView.class);
    target.retireAgeText = Utils.findRequiredViewAsType(source, R.id.retire_age_text, "field 'retireAgeText'", TextView.class);
    target.retireAgeText1 = Utils.findRequiredViewAsType(source, R.id.retire_age_text1, "field 'retireAgeText1'", TextView.class);
    target.retireDateText = Utils.findRequiredViewAsType(source, R.id.retire_date_text, "field 'retireDateText'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.retireAgeCountText = Utils.findRequiredViewAsType(source, R.id.retire_age_count_text, "field 'retireAgeCountText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first is handled, so
    // a double tap does not call onClick twice; both buttons call the same target.onClick with the
    // clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.restart_calculator, "method 'onClick'");
    restartCalculatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RetireAgeResultActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of touching views
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dayText = null;
    target.dateText = null;
    target.retireDayLayout = null;
    target.retireTip = null;
    target.retireAgeText = null;
    target.retireAgeText1 = null;
    target.retireDateText = null;
    target.progressText = null;
    target.retireAgeCountText = null;
    target.progressBar = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    restartCalculatorView.setOnClickListener(null);
    restartCalculatorView = null;
  }
}
