/*
 * Looks up every view the date-calculation fragment needs in the given root view, stores each one
 * in a field of the fragment, and routes clicks on seven of them to the fragment's onViewClicked
 * handlers. The constructor binds everything at once and fails fast if a layout id is missing or
 * has the wrong widget type. unbind reverses the binding by nulling the fragment's fields and
 * detaching the listeners. The fragment reference and the seven clickable views kept here are the
 * only state the two methods share, so unbind must run after the constructor and at most once.
 */
package com.rallevel.calendar.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class DateViewPagerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind; once it is null the binding is
   * spent, which is how a second unbind call is detected.
   */
  private DateViewPagerFragment target;

  /**
   * Each view that received a click listener is also kept in its own field, so unbind can still
   * remove the listener after the fragment's fields have been nulled.
   */
  private View viewBtnCalculationResult;

  private View viewLinearLayoutBeginTime;

  private View viewLinearEndTime;

  private View viewDateTvChooseType;

  private View viewImgChooseType;

  private View viewLinearLayoutCountry;

  private View viewContainSwitch;

  /**
   * Binds views in layout order, and each required lookup throws as soon as an id is absent from
   * source, using the quoted description in the message, so no half-bound fragment comes back to
   * the caller. target is final because every anonymous listener below captures it.
   */
  public DateViewPagerFragment_ViewBinding(final DateViewPagerFragment target, View source) {
    this.target = target;

    View view;
    target.tvBegin = Utils.findRequiredViewAsType(source, R.id.tv_begin, "field 'tvBegin'", TextView.class);
    target.dateTvBeginTime = Utils.findRequiredViewAsType(source, R.id.date_tv_beginTime, "field 'dateTvBeginTime'", TextView.class);
    // A clickable view is fetched untyped first, so the same View can be cast into the fragment
    // field and also kept for listener removal; castView throws if the element is not a
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.linearLayout_beginTime, "field 'linearLayoutBeginTime' and method 'onViewClicked'");
    target.linearLayoutBeginTime = Utils.castView(view, R.id.linearLayout_beginTime, "field 'linearLayoutBeginTime'", LinearLayout.class);
    viewLinearLayoutBeginTime = view;
    // The debouncing listener drops further clicks until the main thread has handled the first
    // one, so a double tap reaches onViewClicked once. The clicked view is passed on because one
    // handler serves several views and can tell them apart only by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    target.dateTvEndTime = Utils.findRequiredViewAsType(source, R.id.date_tv_endTime, "field 'dateTvEndTime'", TextView.class);
    target.dateTvImg = Utils.findRequiredViewAsType(source, R.id.date_tv_img, "field 'dateTvImg'", ImageView.class);
    // The end-time row follows the same pattern as the begin-time row and shares the same
    // onViewClicked(View) handler, so its id must stay distinct from the other clickable views.
    view = Utils.findRequiredView(source, R.id.linear_end_time, "field 'linearEndTime' and method 'onViewClicked'");
    target.linearEndTime = Utils.castView(view, R.id.linear_end_time, "field 'linearEndTime'", LinearLayout.class);
    viewLinearEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvCalculation = Utils.findRequiredViewAsType(source, R.id.tv_calculation, "field 'tvCalculation'", TextView.class);
    target.dateEtInput = Utils.findRequiredViewAsType(source, R.id.date_et_input, "field 'dateEtInput'", EditText.class);
    // The type label and its arrow image are two separate click targets bound to the same handler,
    // and each tap passes its own view.
    view = Utils.findRequiredView(source, R.id.date_tv_choose_type, "field 'dateTvChooseType' and method 'onViewClicked'");
    target.dateTvChooseType = Utils.castView(view, R.id.date_tv_choose_type, "field 'dateTvChooseType'", TextView.class);
    viewDateTvChooseType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_choose_type, "field 'imgChooseType' and method 'onViewClicked'");
    target.imgChooseType = Utils.castView(view, R.id.img_choose_type, "field 'imgChooseType'", ImageView.class);
    viewImgChooseType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvShowCalculationResult = Utils.findRequiredViewAsType(source, R.id.tv_show_calculation_result, "field 'tvShowCalculationResult'", TextView.class);
    target.linearDateCalculation = Utils.findRequiredViewAsType(source, R.id.linear_date_calculation, "field 'linearDateCalculation'", LinearLayout.class);
    // From here the result rows are display-only fields with no listeners, so unbind only nulls
    // them.
    target.dateTvDay = Utils.findRequiredViewAsType(source, R.id.date_tv_day, "field 'dateTvDay'", TextView.class);
    target.dateTvDay1 = Utils.findRequiredViewAsType(source, R.id.date_tv_day1, "field 'dateTvDay1'", TextView.class);
    target.dateTvWeek = Utils.findRequiredViewAsType(source, R.id.date_tv_week, "field 'dateTvWeek'", TextView.class);
    target.dateTvMonth = Utils.findRequiredViewAsType(source, R.id.date_tv_month, "field 'dateTvMonth'", TextView.class);
    target.dateTvYear = Utils.findRequiredViewAsType(source, R.id.date_tv_year, "field 'dateTvYear'", TextView.class);
    target.dateTvHour = Utils.findRequiredViewAsType(source, R.id.date_tv_hour, "field 'dateTvHour'", TextView.class);
    target.dateTvMinute = Utils.findRequiredViewAsType(source, R.id.date_tv_minute, "field 'dateTvMinute'", TextView.class);
    target.dateInterval = Utils.findRequiredViewAsType(source, R.id.date_interval, "field 'dateInterval'", LinearLayout.class);
    target.tvOtherCountry = Utils.findRequiredViewAsType(source, R.id.tv_other_country, "field 'tvOtherCountry'", TextView.class);
    // The country row is the fifth view routed to onViewClicked(View).
    view = Utils.findRequiredView(source, R.id.linearLayout_country, "field 'linearLayoutCountry' and method 'onViewClicked'");
    target.linearLayoutCountry = Utils.castView(view, R.id.linearLayout_country, "field 'linearLayoutCountry'", LinearLayout.class);
    viewLinearLayoutCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.dateTvStandardTime = Utils.findRequiredViewAsType(source, R.id.date_tv_standardTime, "field 'dateTvStandardTime'", TextView.class);
    target.dateTvDst = Utils.findRequiredViewAsType(source, R.id.date_tv_dst, "field 'dateTvDst'", TextView.class);
    target.dateWorldTime = Utils.findRequiredViewAsType(source, R.id.date_world_time, "field 'dateWorldTime'", LinearLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_calculation_result, "field 'btnCalculationResult' and method 'onViewClicked'");
    target.btnCalculationResult = Utils.castView(view, R.id.btn_calculation_result, "field 'btnCalculationResult'", Button.class);
    viewBtnCalculationResult = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other six listeners, this one calls the no-argument onViewClicked overload,
        // so the calculate button is handled outside the id-based handler and the clicked view is
        // not passed.
        target.onViewClicked();
      }
    });
    target.tvCurrentCountry = Utils.findRequiredViewAsType(source, R.id.tv_current_country, "field 'tvCurrentCountry'", TextView.class);
    target.dateTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.date_tv_currentTime, "field 'dateTvCurrentTime'", TextView.class);
    target.linearDst = Utils.findRequiredViewAsType(source, R.id.linear_dst, "field 'linearDst'", LinearLayout.class);
    // The switch image is both stored in the fragment and clickable, so it is cast to ImageView
    // and kept for listener removal like the rows above.
    view = Utils.findRequiredView(source, R.id.contain_switch, "field 'containSwitch' and method 'onViewClicked'");
    target.containSwitch = Utils.castView(view, R.id.contain_switch, "field 'containSwitch'", ImageView.class);
    viewContainSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining views are display-only; none of them gets a listener.
    target.linearContainEndTime = Utils.findRequiredViewAsType(source, R.id.linear_contain_end_time, "field 'linearContainEndTime'", LinearLayout.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.linearResult = Utils.findRequiredViewAsType(source, R.id.linear_result, "field 'linearResult'", LinearLayout.class);
    target.tvContainEndDate = Utils.findRequiredViewAsType(source, R.id.tv_contain_endDate, "field 'tvContainEndDate'", TextView.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.tvDay1 = Utils.findRequiredViewAsType(source, R.id.tv_day1, "field 'tvDay1'", TextView.class);
    target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.tvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'tvYear'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    target.tvMinute = Utils.findRequiredViewAsType(source, R.id.tv_minute, "field 'tvMinute'", TextView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    target.tvStandardTime = Utils.findRequiredViewAsType(source, R.id.tv_standardTime, "field 'tvStandardTime'", TextView.class);
    target.tvDst = Utils.findRequiredViewAsType(source, R.id.tv_dst, "field 'tvDst'", TextView.class);
    target.linearIntervalDays = Utils.findRequiredViewAsType(source, R.id.linear_interval_days, "field 'linearIntervalDays'", LinearLayout.class);
    target.tvLabel1 = Utils.findRequiredViewAsType(source, R.id.tv_label1, "field 'tvLabel1'", TextView.class);
  }

  /**
   * May be called at most once. The target is copied to a local and the field is cleared before
   * anything else, so a repeat call sees null and throws IllegalStateException instead of touching
   * the views again.
   */
  @Override
  public void unbind() {
    DateViewPagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment release its view references when its view
    // hierarchy goes away while the fragment instance stays alive.
    target.tvBegin = null;
    target.dateTvBeginTime = null;
    target.linearLayoutBeginTime = null;
    target.tvEnd = null;
    target.dateTvEndTime = null;
    target.dateTvImg = null;
    target.linearEndTime = null;
    target.tvCalculation = null;
    target.dateEtInput = null;
    target.dateTvChooseType = null;
    target.imgChooseType = null;
    target.tvShowCalculationResult = null;
    target.linearDateCalculation = null;
    target.dateTvDay = null;
    target.dateTvDay1 = null;
    target.dateTvWeek = null;
    target.dateTvMonth = null;
    target.dateTvYear = null;
    target.dateTvHour = null;
    target.dateTvMinute = null;
    target.dateInterval = null;
    target.tvOtherCountry = null;
    target.linearLayoutCountry = null;
    target.dateTvStandardTime = null;
    target.dateTvDst = null;
    target.dateWorldTime = null;
    target.date = null;
    target.btnCalculationResult = null;
    target.tvCurrentCountry = null;
    target.dateTvCurrentTime = null;
    target.linearDst = null;
    target.containSwitch = null;
    target.linearContainEndTime = null;
    target.img1 = null;
    target.tvResult = null;
    target.linearResult = null;
    target.tvContainEndDate = null;
    target.tvDay = null;
    target.tvDay1 = null;
    target.tvWeek = null;
    target.tvMonth = null;
    target.tvYear = null;
    target.tvHour = null;
    target.tvMinute = null;
    target.img2 = null;
    target.tvStandardTime = null;
    target.tvDst = null;
    target.linearIntervalDays = null;
    target.tvLabel1 = null;

    // Each anonymous listener holds the fragment, so removing it breaks the view-to-fragment
    // reference, and each stored view is then nulled so this binding holds no views either. These
    // fields are non-null here because the constructor assigns all seven.
    viewLinearLayoutBeginTime.setOnClickListener(null);
    viewLinearLayoutBeginTime = null;
    viewLinearEndTime.setOnClickListener(null);
    viewLinearEndTime = null;
    viewDateTvChooseType.setOnClickListener(null);
    viewDateTvChooseType = null;
    viewImgChooseType.setOnClickListener(null);
    viewImgChooseType = null;
    viewLinearLayoutCountry.setOnClickListener(null);
    viewLinearLayoutCountry = null;
    viewBtnCalculationResult.setOnClickListener(null);
    viewBtnCalculationResult = null;
    viewContainSwitch.setOnClickListener(null);
    viewContainSwitch = null;
  }
}
