/*
 * Wires a CountBackwardsEditActivity to its layout. The constructor looks up the permission_dialog
 * view and stores it in the activity's permissionDialog field. It also routes taps on left_button
 * and right_button to the activity's onClick through debouncing listeners. unbind undoes this by
 * clearing the field and both listeners, and it can run only once: a second call finds target
 * already null and throws.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CountBackwardsEditActivity_ViewBinding implements Unbinder {
  private CountBackwardsEditActivity target;

  /**
   * Held only so unbind can remove its click listener.
   */
  private View leftButtonView;

  private View rightButtonView;

  public CountBackwardsEditActivity_ViewBinding(final CountBackwardsEditActivity target,
      View source) {
    this.target = target;

    View view;
    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, 
        "field 'permissionDialog'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.left_button, "method 'onClick'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_button, "method 'onClick'");
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CountBackwardsEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail at the check above.
    this.target = null;

    target.permissionDialog = null;

    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
