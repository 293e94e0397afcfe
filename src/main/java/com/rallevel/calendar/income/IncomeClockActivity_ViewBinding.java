/*
 * Connects IncomeClockActivity to its inflated layout: the constructor finds each view by id,
 * stores the display views in the activity's fields and routes clicks from six views to its
 * onClick. The clickable views are kept so unbind can detach their listeners and clear the
 * activity fields.
 */
package com.rallevel.calendar.income;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class IncomeClockActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private IncomeClockActivity target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View backBtView;

  private View settingBtView;

  private View todayIncomeIconView;

  private View monthIncomeIconView;

  private View yearIncomeIconView;

  private View orientationIconView;

  /**
   * Every id is required: a missing view or a view of the wrong type throws, and the description
   * string names the field or method in that error.
   */
  public IncomeClockActivity_ViewBinding(final IncomeClockActivity target, View source) {
    this.target = target;

    View view;
    // back_bt is both a field and a click target, so the one lookup serves both.
    view = Utils.findRequiredView(source, R.id.back_bt, "field 'backBt' and method 'onClick'");
    target.backBt = Utils.castView(view, R.id.back_bt, "field 'backBt'", ImageView.class);
    backBtView = view;
    // DebouncingOnClickListener ignores clicks that arrive too soon after a previous one, so rapid
    // taps do not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
    target.workTimeText = Utils.findRequiredViewAsType(source, R.id.today_time_text, "field 'workTimeText'", TextView.class);
    target.endWorkTimeText = Utils.findRequiredViewAsType(source, R.id.finish_work_time_text, "field 'endWorkTimeText'", TextView.class);
    target.todayIncomeText = Utils.findRequiredViewAsType(source, R.id.today_income_text, "field 'todayIncomeText'", TextView.class);
    target.monthIncomeText = Utils.findRequiredViewAsType(source, R.id.month_income_text, "field 'monthIncomeText'", TextView.class);
    target.yearIncomeText = Utils.findRequiredViewAsType(source, R.id.year_income_text, "field 'yearIncomeText'", TextView.class);
    target.incomeEyeIcon0 = Utils.findRequiredViewAsType(source, R.id.income_eye_icon0, "field 'incomeEyeIcon0'", ImageView.class);
    target.incomeEyeIcon1 = Utils.findRequiredViewAsType(source, R.id.income_eye_icon1, "field 'incomeEyeIcon1'", ImageView.class);
    target.incomeEyeIcon2 = Utils.findRequiredViewAsType(source, R.id.income_eye_icon2, "field 'incomeEyeIcon2'", ImageView.class);
    // These views only carry clicks, so no activity field is set.
    view = Utils.findRequiredView(source, R.id.setting_bt, "method 'onClick'");
    settingBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.today_income_icon, "method 'onClick'");
    todayIncomeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.month_income_icon, "method 'onClick'");
    monthIncomeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.year_income_icon, "method 'onClick'");
    yearIncomeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.orientation_icon, "method 'onClick'");
    orientationIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    IncomeClockActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBt = null;
    target.timeText = null;
    target.workTimeText = null;
    target.endWorkTimeText = null;
    target.todayIncomeText = null;
    target.monthIncomeText = null;
    target.yearIncomeText = null;
    target.incomeEyeIcon0 = null;
    target.incomeEyeIcon1 = null;
    target.incomeEyeIcon2 = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes that hold target.
    backBtView.setOnClickListener(null);
    backBtView = null;
    settingBtView.setOnClickListener(null);
    settingBtView = null;
    todayIncomeIconView.setOnClickListener(null);
    todayIncomeIconView = null;
    monthIncomeIconView.setOnClickListener(null);
    monthIncomeIconView = null;
    yearIncomeIconView.setOnClickListener(null);
    yearIncomeIconView = null;
    orientationIconView.setOnClickListener(null);
    orientationIconView = null;
  }
}
