/*
 * Connects the custom dialog's views to its fields and to its single click handler. The
 * constructor looks up each required view in the inflated root, casts it into the matching field,
 * and routes clicks from eleven views (two tabs, seven weekdays, cancel and OK) to target.onClick,
 * which tells them apart by view id. A missing or wrongly typed view makes the lookup fail during
 * binding, and the quoted description names the field or method involved. unbind clears those
 * fields and listeners, and a second call throws.
 */
package com.rallevel.calendar.income.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class WorkingSystemCustomDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private WorkingSystemCustomDialog target;

  /**
   * Each clickable view is kept so that unbind can remove its listener, including cancel and OK,
   * which have no field in the target.
   */
  private View weekTitleView;

  private View monthTitleView;

  private View monTextView;

  private View tuesTextView;

  private View wedTextView;

  private View thurTextView;

  private View friTextView;

  private View satTextView;

  private View sunTextView;

  private View cancelButtonView;

  private View okButtonView;

  public WorkingSystemCustomDialog_ViewBinding(WorkingSystemCustomDialog target, View source) {
    this.target = target;

    View view;
    // The recycler view has no click handler, so it is looked up and cast in one step and not kept
    // here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.week_title, "field 'weekTitle' and method 'onClick'");
    target.weekTitle = Utils.castView(view, R.id.week_title, "field 'weekTitle'", TextView.class);
    weekTitleView = view;
    // Filters rapid repeat clicks before forwarding them; every clickable view below uses the same
    // pattern and the same target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.month_title, "field 'monthTitle' and method 'onClick'");
    target.monthTitle = Utils.castView(view, R.id.month_title, "field 'monthTitle'", TextView.class);
    monthTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both mode panels are only shown or hidden by the target, so they are bound without a
    // listener.
    target.weekLayout = Utils.findRequiredViewAsType(source, R.id.week_layout, "field 'weekLayout'", RelativeLayout.class);
    target.monthLayout = Utils.findRequiredViewAsType(source, R.id.month_layout, "field 'monthLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.mon_text, "field 'monText' and method 'onClick'");
    target.monText = Utils.castView(view, R.id.mon_text, "field 'monText'", TextView.class);
    monTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tues_text, "field 'tuesText' and method 'onClick'");
    target.tuesText = Utils.castView(view, R.id.tues_text, "field 'tuesText'", TextView.class);
    tuesTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wed_text, "field 'wedText' and method 'onClick'");
    target.wedText = Utils.castView(view, R.id.wed_text, "field 'wedText'", TextView.class);
    wedTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.thur_text, "field 'thurText' and method 'onClick'");
    target.thurText = Utils.castView(view, R.id.thur_text, "field 'thurText'", TextView.class);
    thurTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fri_text, "field 'friText' and method 'onClick'");
    target.friText = Utils.castView(view, R.id.fri_text, "field 'friText'", TextView.class);
    friTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sat_text, "field 'satText' and method 'onClick'");
    target.satText = Utils.castView(view, R.id.sat_text, "field 'satText'", TextView.class);
    satTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sun_text, "field 'sunText' and method 'onClick'");
    target.sunText = Utils.castView(view, R.id.sun_text, "field 'sunText'", TextView.class);
    sunTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Cancel and OK are looked up only to attach listeners; the target has no fields for them.
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_bt, "method 'onClick'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WorkingSystemCustomDialog target = this.target;
    // Guards against unbinding twice; the target reference is cleared first, so the second call
    // always reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, target methods that touch them, such as updateModeTabs or
    // updateWeekdayButtons, would throw NullPointerException.
    target.mRecyclerView = null;
    target.weekTitle = null;
    target.monthTitle = null;
    target.weekLayout = null;
    target.monthLayout = null;
    target.monText = null;
    target.tuesText = null;
    target.wedText = null;
    target.thurText = null;
    target.friText = null;
    target.satText = null;
    target.sunText = null;

    // Removing each listener stops clicks on the still-live views from reaching the released
    // target.
    weekTitleView.setOnClickListener(null);
    weekTitleView = null;
    monthTitleView.setOnClickListener(null);
    monthTitleView = null;
    monTextView.setOnClickListener(null);
    monTextView = null;
    tuesTextView.setOnClickListener(null);
    tuesTextView = null;
    wedTextView.setOnClickListener(null);
    wedTextView = null;
    thurTextView.setOnClickListener(null);
    thurTextView = null;
    friTextView.setOnClickListener(null);
    friTextView = null;
    satTextView.setOnClickListener(null);
    satTextView = null;
    sunTextView.setOnClickListener(null);
    sunTextView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
