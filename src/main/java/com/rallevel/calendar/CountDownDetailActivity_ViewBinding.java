/*
 * Connects a CountDownDetailActivity to its layout. It fills thirteen view fields and routes
 * clicks on three views to target.onClick. Unbinding clears the fields and listeners and marks the
 * binding spent.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the detail fields and sends clicks on left_button, edit_layout and delete_layout to
 * target.onClick. unbind() undoes this and may run only once.
 */
public class CountDownDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which doubles as the already-unbound marker.
   */
  private CountDownDetailActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View leftButtonView;

  private View editLayoutView;

  private View deleteLayoutView;

  public CountDownDetailActivity_ViewBinding(final CountDownDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup names the field in its failure message, so a missing or wrongly typed view
    // points straight to the field.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.hasText = Utils.findRequiredViewAsType(source, R.id.has_text, "field 'hasText'", TextView.class);
    target.leftDays = Utils.findRequiredViewAsType(source, R.id.left_days, "field 'leftDays'", TextView.class);
    target.dayText = Utils.findRequiredViewAsType(source, R.id.day_text, "field 'dayText'", TextView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.countDownText = Utils.findRequiredViewAsType(source, R.id.count_down_text, "field 'countDownText'", TextView.class);
    target.alarmTitle = Utils.findRequiredViewAsType(source, R.id.alarm_title, "field 'alarmTitle'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_text, "field 'alarmText'", TextView.class);
    target.alarmDescLayout = Utils.findRequiredViewAsType(source, R.id.alarm_desc_layout, "field 'alarmDescLayout'", LinearLayout.class);
    target.repeatAlarmText = Utils.findRequiredViewAsType(source, R.id.repeat_alarm_text, "field 'repeatAlarmText'", TextView.class);
    target.descLayout = Utils.findRequiredViewAsType(source, R.id.desc_layout, "field 'descLayout'", RelativeLayout.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_button, "method 'onClick'");
    leftButtonView = view;
    // The listener is debounced, so a quick double tap reaches onClick once. All three views share
    // target.onClick, which tells them apart by view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_layout, "method 'onClick'");
    editLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_layout, "method 'onClick'");
    deleteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The check uses a local copy so a second unbind throws instead of running against null
    // fields.
    CountDownDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the activity from using views after unbind.
    target.nameText = null;
    target.titleText = null;
    target.hasText = null;
    target.leftDays = null;
    target.dayText = null;
    target.dateText = null;
    target.countDownText = null;
    target.alarmTitle = null;
    target.alarmText = null;
    target.alarmDescLayout = null;
    target.repeatAlarmText = null;
    target.descLayout = null;
    target.descText = null;

    // Removing the listeners drops their references to the target.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    editLayoutView.setOnClickListener(null);
    editLayoutView = null;
    deleteLayoutView.setOnClickListener(null);
    deleteLayoutView = null;
  }
}
