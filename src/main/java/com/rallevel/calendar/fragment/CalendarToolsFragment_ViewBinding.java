/*
 * Connects CalendarToolsFragment's fields and its onClick method to views in an inflated root, and
 * undoes that in unbind. The constructor looks up every id and fails with the given description if
 * one is missing. It assigns the four view fields and gives ten views a debouncing listener that
 * forwards to target.onClick. Those ten views are kept so unbind can clear their listeners before
 * dropping all references, and unbind may run only once.
 */
package com.rallevel.calendar.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class CalendarToolsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CalendarToolsFragment target;

  private View xzQueryView;

  private View woodenFishView;

  private View dateIntervalView;

  private View lunarConversionView;

  private View dateCalculationView;

  private View worldTimeView;

  private View zodiacQueryView;

  private View clockView;

  private View incomeClockView;

  private View ageView;

  public CalendarToolsFragment_ViewBinding(final CalendarToolsFragment target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception if the id is missing from the layout or the
    // view has the wrong type.
    view = Utils.findRequiredView(source, R.id.xz_query_layout, "field 'xzQueryLayout' and method 'onClick'");
    target.xzQueryLayout = Utils.castView(view, R.id.xz_query_layout, "field 'xzQueryLayout'", RelativeLayout.class);
    xzQueryView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread handles its re-enable
    // post, so a quick double tap launches one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wooden_fish_layout, "field 'woodenFishLayout' and method 'onClick'");
    target.woodenFishLayout = Utils.castView(view, R.id.wooden_fish_layout, "field 'woodenFishLayout'", RelativeLayout.class);
    woodenFishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // These two image views only receive fields and get no click handler.
    target.incomeNewIcon = Utils.findRequiredViewAsType(source, R.id.income_new_icon, "field 'incomeNewIcon'", ImageView.class);
    target.ageNewIcon = Utils.findRequiredViewAsType(source, R.id.age_new_icon, "field 'ageNewIcon'", ImageView.class);
    // The eight entries from here on are click targets only, so no fragment field is assigned.
    view = Utils.findRequiredView(source, R.id.date_interva_layout, "method 'onClick'");
    dateIntervalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lunar_conversion_layout, "method 'onClick'");
    lunarConversionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_calculation_layout, "method 'onClick'");
    dateCalculationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.world_time_layout, "method 'onClick'");
    worldTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.zodiac_query_layout, "method 'onClick'");
    zodiacQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.clock_layout, "method 'onClick'");
    clockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.income_clock_layout, "method 'onClick'");
    incomeClockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.age_layout, "method 'onClick'");
    ageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CalendarToolsFragment target = this.target;
    // A second unbind throws rather than touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first so the fragment no longer refers to the released views.
    target.xzQueryLayout = null;
    target.woodenFishLayout = null;
    target.incomeNewIcon = null;
    target.ageNewIcon = null;

    // Listeners are removed because each anonymous listener holds the target fragment it captured.
    xzQueryView.setOnClickListener(null);
    xzQueryView = null;
    woodenFishView.setOnClickListener(null);
    woodenFishView = null;
    dateIntervalView.setOnClickListener(null);
    dateIntervalView = null;
    lunarConversionView.setOnClickListener(null);
    lunarConversionView = null;
    dateCalculationView.setOnClickListener(null);
    dateCalculationView = null;
    worldTimeView.setOnClickListener(null);
    worldTimeView = null;
    zodiacQueryView.setOnClickListener(null);
    zodiacQueryView = null;
    clockView.setOnClickListener(null);
    clockView = null;
    incomeClockView.setOnClickListener(null);
    incomeClockView = null;
    ageView.setOnClickListener(null);
    ageView = null;
  }
}
