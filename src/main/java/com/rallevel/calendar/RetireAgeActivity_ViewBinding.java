/*
 * ButterKnife-style binder for RetireAgeActivity. It looks up each annotated view in the source
 * view and assigns it to the activity's field. It also wires six clickable views to the activity's
 * single onClick through debouncing listeners. It keeps its own reference to every clicked view so
 * unbind can detach the listeners later. unbind nulls all fields and listeners and throws if it
 * runs a second time.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RetireAgeActivity_ViewBinding implements Unbinder {
  private RetireAgeActivity target;

  /**
   * Each of these six view fields exists only so unbind can remove the click listener from that
   * view.
   */
  private View nanItemLayoutView;

  private View nvItemLayoutView;

  private View backButtonView;

  private View dateButtonView;

  private View ageLayoutView;

  private View startCalculatorView;

  public RetireAgeActivity_ViewBinding(final RetireAgeActivity target, View source) {
    this.target = target;

    View view;
    target.retireAgeLayout = Utils.findRequiredViewAsType(source, R.id.retire_age_layout, "field 'retireAgeLayout'", LinearLayout.class);
    // The two gender items are both a field and a click target. They are found once as a plain
    // View, then cast, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.nan_item_layout, "field 'nanItemLayout' and method 'onClick'");
    target.nanItemLayout = Utils.castView(view, R.id.nan_item_layout, "field 'nanItemLayout'", RelativeLayout.class);
    nanItemLayoutView = view;
    // The debouncing wrapper forwards the clicked view to onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nv_item_layout, "field 'nvItemLayout' and method 'onClick'");
    target.nvItemLayout = Utils.castView(view, R.id.nv_item_layout, "field 'nvItemLayout'", RelativeLayout.class);
    nvItemLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Plain display fields have no click handling, so they are found and typed in one call.
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.ageText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'ageText'", TextView.class);
    target.nanIcon = Utils.findRequiredViewAsType(source, R.id.nan_icon, "field 'nanIcon'", ImageView.class);
    target.nanIext = Utils.findRequiredViewAsType(source, R.id.nan_text, "field 'nanIext'", TextView.class);
    target.nvIcon = Utils.findRequiredViewAsType(source, R.id.nv_icon, "field 'nvIcon'", ImageView.class);
    target.nvText = Utils.findRequiredViewAsType(source, R.id.nv_text, "field 'nvText'", TextView.class);
    // The back, date, age and start views are click targets only; the activity holds no field for
    // them.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_bt, "method 'onClick'");
    dateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.age_layout, "method 'onClick'");
    ageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_calculator, "method 'onClick'");
    startCalculatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RetireAgeActivity target = this.target;
    // A second unbind throws here because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retireAgeLayout = null;
    target.nanItemLayout = null;
    target.nvItemLayout = null;
    target.dateText = null;
    target.ageText = null;
    target.nanIcon = null;
    target.nanIext = null;
    target.nvIcon = null;
    target.nvText = null;

    // The listeners are removed before the references are dropped, so the views no longer call
    // into the released activity.
    nanItemLayoutView.setOnClickListener(null);
    nanItemLayoutView = null;
    nvItemLayoutView.setOnClickListener(null);
    nvItemLayoutView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    dateButtonView.setOnClickListener(null);
    dateButtonView = null;
    ageLayoutView.setOnClickListener(null);
    ageLayoutView = null;
    startCalculatorView.setOnClickListener(null);
    startCalculatorView = null;
  }
}
