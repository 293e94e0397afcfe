/*
 * Binds the three switch icons of WorkingSystemDialog and wires six clickable views (cancel, OK
 * and four item layouts) to its onClick, which tells them apart by view id. Each lookup fails
 * during binding if the id is missing or has the wrong type. unbind releases the icons and
 * listeners, and a second call throws.
 */
package com.rallevel.calendar.income.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class WorkingSystemDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks the bindings as released.
   */
  private WorkingSystemDialog target;

  /**
   * Views kept only so that unbind can detach their listeners; the target has no fields for them.
   */
  private View cancelButtonView;

  private View okButtonView;

  private View itemLayout1View;

  private View itemLayout2View;

  private View itemLayout3View;

  private View itemLayout4View;

  public WorkingSystemDialog_ViewBinding(WorkingSystemDialog target, View source) {
    this.target = target;

    View view;
    // The icons are display-only, so they get no listener and are not kept here.
    target.switchIcon1 = Utils.findRequiredViewAsType(source, R.id.switch_icon1, "field 'switchIcon1'", ImageView.class);
    target.switchIcon2 = Utils.findRequiredViewAsType(source, R.id.switch_icon2, "field 'switchIcon2'", ImageView.class);
    target.switchIcon3 = Utils.findRequiredViewAsType(source, R.id.switch_icon3, "field 'switchIcon3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onClick'");
    cancelButtonView = view;
    // Filters rapid repeat clicks before forwarding them; all six clickable views share this
    // pattern.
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
    view = Utils.findRequiredView(source, R.id.item_layout1, "method 'onClick'");
    itemLayout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_layout2, "method 'onClick'");
    itemLayout2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_layout3, "method 'onClick'");
    itemLayout3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_layout4, "method 'onClick'");
    itemLayout4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WorkingSystemDialog target = this.target;
    // The reference is cleared right after this check, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, updateSwitchIcons on the target would throw NullPointerException.
    target.switchIcon1 = null;
    target.switchIcon2 = null;
    target.switchIcon3 = null;

    // Detaching each listener stops clicks on the views from reaching the released target.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    itemLayout1View.setOnClickListener(null);
    itemLayout1View = null;
    itemLayout2View.setOnClickListener(null);
    itemLayout2View = null;
    itemLayout3View.setOnClickListener(null);
    itemLayout3View = null;
    itemLayout4View.setOnClickListener(null);
    itemLayout4View = null;
  }
}
