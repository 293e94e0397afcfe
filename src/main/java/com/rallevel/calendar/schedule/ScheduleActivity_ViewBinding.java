/*
 * Generated view binding: the constructor fills ScheduleActivity.permissionDialog from the
 * inflated view tree, and unbind clears it again.
 */
package com.rallevel.calendar.schedule;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class ScheduleActivity_ViewBinding implements Unbinder {
  private ScheduleActivity target;

  public ScheduleActivity_ViewBinding(ScheduleActivity target, View source) {
    this.target = target;

    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ScheduleActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionDialog = null;
  }
}
