package com.rallevel.calendar.weather;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class WeatherAddCity_ViewBinding implements Unbinder {
  private WeatherAddCity target;

  /**
   * findRequiredViewAsType throws if the layout has no permission_dialog view of type
   * LinearLayout.
   */
  public WeatherAddCity_ViewBinding(WeatherAddCity paramWeatherAddCity, View paramView) {
    this.target = paramWeatherAddCity;
    paramWeatherAddCity.permissionDialog = Utils.findRequiredViewAsType(paramView,  R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WeatherAddCity localWeatherAddCity = this.target;
    // A second unbind call throws, because target is cleared on the first one.
    if (localWeatherAddCity != null) {
      this.target = null;
      localWeatherAddCity.permissionDialog = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
