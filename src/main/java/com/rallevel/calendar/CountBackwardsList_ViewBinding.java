/*
 * Connects a CountBackwardsList to its layout by sending taps on back_bt and add_bt to the
 * activity's onClick through debouncing listeners. It assigns no fields on the target. unbind
 * drops both listeners and the target, and throws if the bindings were already cleared.
 */
package com.rallevel.calendar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CountBackwardsList_ViewBinding implements Unbinder {
  private CountBackwardsList target;

  private View backButtonView;

  private View addButtonView;

  public CountBackwardsList_ViewBinding(final CountBackwardsList target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_bt, "method 'onClick'");
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // There is no field on the target to clear, so only the listener references are released.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
