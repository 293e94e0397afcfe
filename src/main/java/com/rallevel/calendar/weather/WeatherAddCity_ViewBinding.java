/*
 * ButterKnife view binding for WeatherAddCity. The constructor finds permission_dialog in the
 * source view and assigns it to the activity's permissionDialog field. unbind clears both the
 * field and the stored target, and a second call throws IllegalStateException.
 */
package com.rallevel.calendar.weather;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class WeatherAddCity_ViewBinding implements Unbinder {
  private WeatherAddCity target;

  public WeatherAddCity_ViewBinding(WeatherAddCity target, View source) {
    this.target = target;
    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WeatherAddCity target = this.target;
    if (target != null) {
      this.target = null;
      target.permissionDialog = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
