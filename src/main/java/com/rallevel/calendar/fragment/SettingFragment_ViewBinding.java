/*
 * Connects the settings fragment to its layout. It looks up the views the fragment uses, assigns
 * nine of them to fragment fields, and sends clicks from seven views to the fragment's single
 * onClick(View) handler. The constructor binds everything and throws if any id is missing or has
 * the wrong type. unbind clears the fragment fields and removes the seven listeners, and it can
 * run only once because it nulls the stored target first.
 */
package com.rallevel.calendar.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * One field per clickable view, kept so unbind can remove its listener; five of these views have
   * no matching fragment field.
   */
  private View viewSyncSwitch;

  private View viewAboutLayout;

  private View viewPersonalInfoLayout;

  private View viewThirdPartyInfoLayout;

  private View viewUserEditLayout;

  private View viewRecordNumberText;

  private View viewThemeItem;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    target.nickName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'nickName'", TextView.class);
    target.headPortrait = Utils.findRequiredViewAsType(source, R.id.head_portrait, "field 'headPortrait'", ImageView.class);
    // The sync switch icon is both stored in the fragment and clickable, so it is found untyped,
    // cast to ImageView, and kept here.
    view = Utils.findRequiredView(source, R.id.sys_switch, "field 'syncSwitchIcon' and method 'onClick'");
    target.syncSwitchIcon = Utils.castView(view, R.id.sys_switch, "field 'syncSwitchIcon'", ImageView.class);
    viewSyncSwitch = view;
    // Every listener forwards to the same onClick(View), so the handler has to branch on the id of
    // v; the debouncing listener ignores a second tap until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.commentLine = Utils.findRequiredViewAsType(source, R.id.comment_line, "field 'commentLine'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.about_layout, "field 'aboutLayout' and method 'onClick'");
    target.aboutLayout = Utils.castView(view, R.id.about_layout, "field 'aboutLayout'", RelativeLayout.class);
    viewAboutLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The feedback and weather views get no listener from this binding; they are only assigned to
    // fields.
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedbackLayout'", RelativeLayout.class);
    target.weatherLayout = Utils.findRequiredViewAsType(source, R.id.weather_layout, "field 'weatherLayout'", RelativeLayout.class);
    target.weatherLine = Utils.findRequiredViewAsType(source, R.id.weather_line, "field 'weatherLine'", FrameLayout.class);
    target.themeTypeText = Utils.findRequiredViewAsType(source, R.id.theme_type_text, "field 'themeTypeText'", TextView.class);
    // The next five views are needed only as click sources, so findRequiredView still checks that
    // each exists, but nothing is assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.personal_infor_layout, "method 'onClick'");
    viewPersonalInfoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.third_party_info_layout, "method 'onClick'");
    viewThirdPartyInfoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_edit_layout, "method 'onClick'");
    viewUserEditLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_number_text, "method 'onClick'");
    viewRecordNumberText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme_item, "method 'onClick'");
    viewThemeItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target before touching the fields makes a second call throw IllegalStateException.
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nickName = null;
    target.headPortrait = null;
    target.syncSwitchIcon = null;
    target.commentLine = null;
    target.aboutLayout = null;
    target.feedbackLayout = null;
    target.weatherLayout = null;
    target.weatherLine = null;
    target.themeTypeText = null;

    // Removing each listener drops the anonymous class's reference to the fragment before the
    // stored view is nulled.
    viewSyncSwitch.setOnClickListener(null);
    viewSyncSwitch = null;
    viewAboutLayout.setOnClickListener(null);
    viewAboutLayout = null;
    viewPersonalInfoLayout.setOnClickListener(null);
    viewPersonalInfoLayout = null;
    viewThirdPartyInfoLayout.setOnClickListener(null);
    viewThirdPartyInfoLayout = null;
    viewUserEditLayout.setOnClickListener(null);
    viewUserEditLayout = null;
    viewRecordNumberText.setOnClickListener(null);
    viewRecordNumberText = null;
    viewThemeItem.setOnClickListener(null);
    viewThemeItem = null;
  }
}
