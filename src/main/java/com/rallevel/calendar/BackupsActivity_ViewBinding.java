/*
 * Links BackupsActivity's permissionDialog field to the layout view with that id when constructed,
 * and clears it again on unbind.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BackupsActivity_ViewBinding implements Unbinder {
  private BackupsActivity target;

  public BackupsActivity_ViewBinding(BackupsActivity target, View source) {
    this.target = target;

    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BackupsActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionDialog = null;
  }
}
