/*
 * Connects the detail screen's twenty-one text and image views to the activity's fields and hooks
 * the back button to its onClick. The constructor looks up every id in the given root view and
 * fails at once on a missing id or a wrong type. unbind reverses this by nulling each field and
 * removing the back button's listener, and it may run only once.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class XzQueryDetailActivity_ViewBinding implements Unbinder {
  private XzQueryDetailActivity target;

  /**
   * Held only for unbind; the back button has no field on the activity.
   */
  private View viewBackBt;

  public XzQueryDetailActivity_ViewBinding(final XzQueryDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both looks up and casts, so changing a view's type in the layout
    // fails here, with the field name in the message.
    target.currXzIcon = Utils.findRequiredViewAsType(source, R.id.curr_xz_icon, "field 'currXzIcon'", ImageView.class);
    target.xzText = Utils.findRequiredViewAsType(source, R.id.xz_text, "field 'xzText'", TextView.class);
    target.dateXzText = Utils.findRequiredViewAsType(source, R.id.date_xz_text, "field 'dateXzText'", TextView.class);
    target.tedian = Utils.findRequiredViewAsType(source, R.id.tedian, "field 'tedian'", TextView.class);
    target.sixiang = Utils.findRequiredViewAsType(source, R.id.sixiang, "field 'sixiang'", TextView.class);
    target.gongwei = Utils.findRequiredViewAsType(source, R.id.gongwei, "field 'gongwei'", TextView.class);
    target.yingyan = Utils.findRequiredViewAsType(source, R.id.yingyan, "field 'yingyan'", TextView.class);
    target.zuida = Utils.findRequiredViewAsType(source, R.id.zuida, "field 'zuida'", TextView.class);
    target.zhuguang = Utils.findRequiredViewAsType(source, R.id.zhuguang, "field 'zhuguang'", TextView.class);
    target.xinyun = Utils.findRequiredViewAsType(source, R.id.xinyun, "field 'xinyun'", TextView.class);
    target.jixiang = Utils.findRequiredViewAsType(source, R.id.jixiang, "field 'jixiang'", TextView.class);
    target.haoma = Utils.findRequiredViewAsType(source, R.id.haoma, "field 'haoma'", TextView.class);
    target.kaiyun = Utils.findRequiredViewAsType(source, R.id.kaiyun, "field 'kaiyun'", TextView.class);
    target.biaoxian = Utils.findRequiredViewAsType(source, R.id.biaoxian, "field 'biaoxian'", TextView.class);
    target.youdian = Utils.findRequiredViewAsType(source, R.id.youdian, "field 'youdian'", TextView.class);
    target.quedian = Utils.findRequiredViewAsType(source, R.id.quedian, "field 'quedian'", TextView.class);
    target.jbtzText = Utils.findRequiredViewAsType(source, R.id.jbtz_text, "field 'jbtzText'", TextView.class);
    target.jttzText = Utils.findRequiredViewAsType(source, R.id.jttz_text, "field 'jttzText'", TextView.class);
    target.xsfgText = Utils.findRequiredViewAsType(source, R.id.xsfg_text, "field 'xsfgText'", TextView.class);
    target.gxmdText = Utils.findRequiredViewAsType(source, R.id.gxmd_text, "field 'gxmdText'", TextView.class);
    target.zjText = Utils.findRequiredViewAsType(source, R.id.zj_text, "field 'zjText'", TextView.class);
    // The description names only the method, since the button is bound for its click alone.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'onClick'");
    viewBackBt = view;
    // Butter Knife's debouncing listener drops a second click delivered before the main thread has
    // run the re-enable posted by the first, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    XzQueryDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else is what makes a repeated unbind throw instead of running
    // twice.
    this.target = null;

    target.currXzIcon = null;
    target.xzText = null;
    target.dateXzText = null;
    target.tedian = null;
    target.sixiang = null;
    target.gongwei = null;
    target.yingyan = null;
    target.zuida = null;
    target.zhuguang = null;
    target.xinyun = null;
    target.jixiang = null;
    target.haoma = null;
    target.kaiyun = null;
    target.biaoxian = null;
    target.youdian = null;
    target.quedian = null;
    target.jbtzText = null;
    target.jttzText = null;
    target.xsfgText = null;
    target.gxmdText = null;
    target.zjText = null;

    // Removing the listener drops the view's reference to the anonymous listener, which holds the
    // activity.
    viewBackBt.setOnClickListener(null);
    viewBackBt = null;
  }
}
