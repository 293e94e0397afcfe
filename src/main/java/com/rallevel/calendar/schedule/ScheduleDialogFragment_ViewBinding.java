/*
 * Connects a `ScheduleDialogFragment` to its inflated layout. It looks up each view by id into the
 * fragment's fields and routes add-icon clicks to `onClick`. `unbind` undoes all of it once.
 */
package com.rallevel.calendar.schedule;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.rallevel.calendar.R;

public class ScheduleDialogFragment_ViewBinding implements Unbinder {
  private ScheduleDialogFragment target;

  private View scheduleAddIconView;

  public ScheduleDialogFragment_ViewBinding(final ScheduleDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so the layout must
    // contain all six views and the add icon.
    target.dateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.weekAfterDayText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.week_after_day_text, "field 'weekAfterDayText'", TextView.class);
    target.lunarText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lunar_text, "field 'lunarText'", TextView.class);
    target.yearWeekText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.year_week_text, "field 'yearWeekText'", TextView.class);
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noScheduleLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.no_schedule, "field 'noScheduleLayout'", RelativeLayout.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.schedule_add_icon, "method 'onClick'");
    // Kept so that `unbind` can detach the click listener later.
    scheduleAddIconView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks opens the editor
    // once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleDialogFragment target = this.target;
    // A second call fails here because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateText = null;
    target.weekAfterDayText = null;
    target.lunarText = null;
    target.yearWeekText = null;
    target.recyclerView = null;
    target.noScheduleLayout = null;

    // Clears the listener so the icon no longer holds a reference back to the fragment.
    scheduleAddIconView.setOnClickListener(null);
    scheduleAddIconView = null;
  }
}
