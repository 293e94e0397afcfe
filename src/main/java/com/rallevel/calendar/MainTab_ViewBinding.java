/*
 * Binds MainTab's five tab TextViews from the given view into the target's fields. unbind clears
 * those fields again, and a second unbind throws because target is already null.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainTab_ViewBinding implements Unbinder {
  private MainTab target;

  public MainTab_ViewBinding(MainTab target, View source) {
    this.target = target;

    target.tabCalendarText = Utils.findRequiredViewAsType(source, R.id.tab_calendar_text, "field 'tabCalendarText'", TextView.class);
    target.tabHuangliText = Utils.findRequiredViewAsType(source, R.id.tab_huangli_text, "field 'tabHuangliText'", TextView.class);
    target.tabAlarmText = Utils.findRequiredViewAsType(source, R.id.tab_alarm_text, "field 'tabAlarmText'", TextView.class);
    target.tabToolsText = Utils.findRequiredViewAsType(source, R.id.tab_tools_text, "field 'tabToolsText'", TextView.class);
    target.tabSettingText = Utils.findRequiredViewAsType(source, R.id.tab_setting_text, "field 'tabSettingText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainTab target = this.target;
    // The target is nulled before the fields are cleared, so any later unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabCalendarText = null;
    target.tabHuangliText = null;
    target.tabAlarmText = null;
    target.tabToolsText = null;
    target.tabSettingText = null;
  }
}
