/*
 * Wires the query screen's views into the activity's fields and sends clicks on four of them to
 * its single onClick handler. The constructor finds every view in the given root view, casting
 * where a field is typed, and keeps each clickable view so that unbind can later detach its
 * listener. unbind may run only once: it nulls the activity's fields and the stored views'
 * listeners, and it throws if the bindings are already cleared.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.view.scrollpicker.view.ScrollPickerView;

public class XzQueryActivity_ViewBinding implements Unbinder {
  private XzQueryActivity target;

  /**
   * Kept only so unbind can remove the listener; the same View is also stored in target.editQuery.
   */
  private View viewEditQuery;

  private View viewMoreText;

  private View viewBackBt;

  private View viewQuertBt;

  public XzQueryActivity_ViewBinding(final XzQueryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and method when the id is absent from
    // the layout, so a renamed id fails here at bind time rather than later as a null field.
    view = Utils.findRequiredView(source, R.id.edit_query, "field 'editQuery' and method 'onClick'");
    target.editQuery = Utils.castView(view, R.id.edit_query, "field 'editQuery'", TextView.class);
    viewEditQuery = view;
    // The anonymous listener captures target, which is why unbind has to clear it from the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.quertResultLayout = Utils.findRequiredViewAsType(source, R.id.quert_result_layout, "field 'quertResultLayout'", RelativeLayout.class);
    target.currXzIcon = Utils.findRequiredViewAsType(source, R.id.curr_xz_icon, "field 'currXzIcon'", ImageView.class);
    target.xzText = Utils.findRequiredViewAsType(source, R.id.xz_text, "field 'xzText'", TextView.class);
    target.xzIcon = Utils.findRequiredViewAsType(source, R.id.xz_icon, "field 'xzIcon'", ImageView.class);
    target.dateXzText = Utils.findRequiredViewAsType(source, R.id.date_xz_text, "field 'dateXzText'", TextView.class);
    target.scrollPickerView = Utils.findRequiredViewAsType(source, R.id.scroll_picker, "field 'scrollPickerView'", ScrollPickerView.class);
    target.descText = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'descText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_text, "field 'moreText' and method 'onClick'");
    target.moreText = Utils.castView(view, R.id.more_text, "field 'moreText'", TextView.class);
    viewMoreText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back and query buttons have no field on the activity; they are looked up only to attach
    // the click handler.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.quert_bt, "method 'onClick'");
    viewQuertBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    XzQueryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind call fail the check above.
    this.target = null;

    target.editQuery = null;
    target.quertResultLayout = null;
    target.currXzIcon = null;
    target.xzText = null;
    target.xzIcon = null;
    target.dateXzText = null;
    target.scrollPickerView = null;
    target.descText = null;
    target.moreText = null;

    viewEditQuery.setOnClickListener(null);
    viewEditQuery = null;
    viewMoreText.setOnClickListener(null);
    viewMoreText = null;
    viewBackBt.setOnClickListener(null);
    viewBackBt = null;
    viewQuertBt.setOnClickListener(null);
    viewQuertBt = null;
  }
}
