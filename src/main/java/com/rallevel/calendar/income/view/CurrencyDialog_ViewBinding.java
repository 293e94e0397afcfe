/*
 * Connects CurrencyDialog to views in its inflated layout. It fills mRecyclerView and routes taps
 * on the cancel and OK buttons to CurrencyDialog.onClick through debouncing listeners.
 * ButterKnife.bind creates it. unbind clears the field and both click listeners, and may run only
 * once.
 */
package com.rallevel.calendar.income.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class CurrencyDialog_ViewBinding implements Unbinder {
  private CurrencyDialog target;

  private View cancelView;

  private View okView;

  public CurrencyDialog_ViewBinding(final CurrencyDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks one of these ids, naming the field or method in
    // the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_bt, "method 'onClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CurrencyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
