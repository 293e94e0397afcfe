/*
 * Connects ZodiacQueryActivity's annotated fields and click handler to the views under a given
 * root. The constructor looks up each view by id, casts it to the field's type and stores it on
 * the activity. It then gives the back and query buttons click listeners that both call the
 * activity's OnClick. unbind reverses this once: it clears the activity fields and the two
 * listeners and drops its own reference, so a second call fails. The ids and fields listed here
 * must match the @BindView and @OnClick annotations in the activity.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.view.picker.WheelView;

public class ZodiacQueryActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and null after unbind, which is how unbind detects a repeated call.
   */
  private ZodiacQueryActivity target;

  /**
   * Kept only so unbind can detach the listener it set on the back button.
   */
  private View backButtonView;

  private View queryButtonView;

  public ZodiacQueryActivity_ViewBinding(ZodiacQueryActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of another type fails here, and the quoted
    // text names the field in that failure message.
    target.editQuery = Utils.findRequiredViewAsType(source, R.id.edit_query, "field 'editQuery'", EditText.class);
    target.quertResultLayout = Utils.findRequiredViewAsType(source, R.id.quert_result_layout, "field 'quertResultLayout'", RelativeLayout.class);
    target.currZodicaIcon = Utils.findRequiredViewAsType(source, R.id.curr_zodica_icon, "field 'currZodicaIcon'", ImageView.class);
    target.zodicaText = Utils.findRequiredViewAsType(source, R.id.zodica_text, "field 'zodicaText'", TextView.class);
    target.dateAgeText = Utils.findRequiredViewAsType(source, R.id.date_age_text, "field 'dateAgeText'", TextView.class);
    target.zodiacWheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view, "field 'zodiacWheelView'", WheelView.class);
    target.zodicaIcon = Utils.findRequiredViewAsType(source, R.id.zodica_icon, "field 'zodicaIcon'", ImageView.class);
    target.birthdayDateText = Utils.findRequiredViewAsType(source, R.id.birthday_date_text, "field 'birthdayDateText'", TextView.class);
    target.birthdayAgeText = Utils.findRequiredViewAsType(source, R.id.birthday_age_text, "field 'birthdayAgeText'", TextView.class);
    target.birthdayDateText1 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text1, "field 'birthdayDateText1'", TextView.class);
    target.birthdayAgeText1 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text1, "field 'birthdayAgeText1'", TextView.class);
    target.birthdayDateText2 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text2, "field 'birthdayDateText2'", TextView.class);
    target.birthdayAgeText2 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text2, "field 'birthdayAgeText2'", TextView.class);
    target.birthdayDateText3 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text3, "field 'birthdayDateText3'", TextView.class);
    target.birthdayAgeText3 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text3, "field 'birthdayAgeText3'", TextView.class);
    target.birthdayDateText4 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text4, "field 'birthdayDateText4'", TextView.class);
    target.birthdayAgeText4 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text4, "field 'birthdayAgeText4'", TextView.class);
    target.birthdayDateText5 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text5, "field 'birthdayDateText5'", TextView.class);
    target.birthdayAgeText5 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text5, "field 'birthdayAgeText5'", TextView.class);
    target.birthdayDateText6 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text6, "field 'birthdayDateText6'", TextView.class);
    target.birthdayAgeText6 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text6, "field 'birthdayAgeText6'", TextView.class);
    target.birthdayDateText7 = Utils.findRequiredViewAsType(source, R.id.birthday_date_text7, "field 'birthdayDateText7'", TextView.class);
    target.birthdayAgeText7 = Utils.findRequiredViewAsType(source, R.id.birthday_age_text7, "field 'birthdayAgeText7'", TextView.class);
    // The same OnClick method serves both buttons, and the activity tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.back_bt, "method 'OnClick'");
    backButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.quert_bt, "method 'OnClick'");
    queryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ZodiacQueryActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field lets the views be released while the activity object lives on.
    target.editQuery = null;
    target.quertResultLayout = null;
    target.currZodicaIcon = null;
    target.zodicaText = null;
    target.dateAgeText = null;
    target.zodiacWheelView = null;
    target.zodicaIcon = null;
    target.birthdayDateText = null;
    target.birthdayAgeText = null;
    target.birthdayDateText1 = null;
    target.birthdayAgeText1 = null;
    target.birthdayDateText2 = null;
    target.birthdayAgeText2 = null;
    target.birthdayDateText3 = null;
    target.birthdayAgeText3 = null;
    target.birthdayDateText4 = null;
    target.birthdayAgeText4 = null;
    target.birthdayDateText5 = null;
    target.birthdayAgeText5 = null;
    target.birthdayDateText6 = null;
    target.birthdayAgeText6 = null;
    target.birthdayDateText7 = null;
    target.birthdayAgeText7 = null;

    // The anonymous listeners hold the activity, so removing them stops the buttons from keeping
    // it reachable.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    queryButtonView.setOnClickListener(null);
    queryButtonView = null;
  }
}
