/*
 * Connects WoodenFishActivity's annotated fields to views in its layout and sends clicks on three
 * of them to its onClick. The constructor looks each required view up by id, casts it to the
 * field's type and stores it on the target. For the back button, settings button and fish icon it
 * also keeps the view so unbind can remove the click listeners later. unbind clears every field
 * and listener and may run only once per binding.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.utils.FlowLikeView;

public class WoodenFishActivity_ViewBinding implements Unbinder {
  private WoodenFishActivity target;

  private View backBtView;

  private View settingBtView;

  private View woodenFishIconView;

  public WoodenFishActivity_ViewBinding(final WoodenFishActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the layout lacks this id; the description string names the field and method in that
    // failure.
    view = Utils.findRequiredView(source, R.id.back_bt, "field 'backBt' and method 'onClick'");
    target.backBt = Utils.castView(view, R.id.back_bt, "field 'backBt'", ImageView.class);
    backBtView = view;
    // Each bound click goes through DebouncingOnClickListener before reaching the single onClick,
    // which then dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.todayText = Utils.findRequiredViewAsType(source, R.id.today_text, "field 'todayText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.setting_bt, "field 'settingBt' and method 'onClick'");
    target.settingBt = Utils.castView(view, R.id.setting_bt, "field 'settingBt'", ImageView.class);
    settingBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wooden_fish_icon, "field 'woodenFishIcon' and method 'onClick'");
    target.woodenFishIcon = Utils.castView(view, R.id.wooden_fish_icon, "field 'woodenFishIcon'", ImageView.class);
    woodenFishIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.flowLikeView = Utils.findRequiredViewAsType(source, R.id.likeViewLayout, "field 'flowLikeView'", FlowLikeView.class);
  }

  @Override
  public void unbind() {
    WoodenFishActivity target = this.target;
    // A second unbind call throws here, since target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBt = null;
    target.layout = null;
    target.titleText = null;
    target.todayText = null;
    target.settingBt = null;
    target.woodenFishIcon = null;
    target.flowLikeView = null;

    // Removing the listeners drops the anonymous classes' reference to the activity held by the
    // views.
    backBtView.setOnClickListener(null);
    backBtView = null;
    settingBtView.setOnClickListener(null);
    settingBtView = null;
    woodenFishIconView.setOnClickListener(null);
    woodenFishIconView = null;
  }
}
