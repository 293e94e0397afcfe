/*
 * Connects ScheduleSearchActivity's annotated fields and click handler to its layout. The
 * constructor looks up each view by id, casting it where a field needs that type, and gives the
 * search and cancel buttons debounced listeners that both forward to OnClick. unbind clears the
 * fields and listeners and may run only once; a second call throws IllegalStateException.
 */
package com.rallevel.calendar.schedule;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class ScheduleSearchActivity_ViewBinding implements Unbinder {
  private ScheduleSearchActivity target;

  private View searchButtonView;

  private View cancelButtonView;

  public ScheduleSearchActivity_ViewBinding(final ScheduleSearchActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is absent from the layout, and the description
    // strings name the field or method in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_bt, "field 'searchBt' and method 'OnClick'");
    target.searchBt = Utils.castView(view, R.id.search_bt, "field 'searchBt'", ImageView.class);
    // The button views are kept so that unbind can remove their listeners.
    searchButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before handing a click to OnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.noScheduleLayout = Utils.findRequiredViewAsType(source, R.id.no_schedule_layout, "field 'noScheduleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'OnClick'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as cleared, which is what the check above detects on
    // a second call.
    this.target = null;

    target.mRecyclerView = null;
    target.mEditText = null;
    target.searchBt = null;
    target.noScheduleLayout = null;

    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
