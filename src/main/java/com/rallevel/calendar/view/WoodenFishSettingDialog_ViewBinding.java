/*
 * Connects WoodenFishSettingDialog's annotated fields and click handler to views inside its
 * inflated layout, in the class form that ButterKnife.bind looks up for that target. The
 * constructor finds each required view, casts it into the target field and attaches a debouncing
 * listener that forwards clicks to target.onClick. unbind reverses this once, nulling the fields
 * and clearing the listeners so the views no longer refer to the dialog.
 */
package com.rallevel.calendar.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class WoodenFishSettingDialog_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; its null state is what makes a second unbind
     * throw.
     */
    private WoodenFishSettingDialog target;

    /**
     * These view references are kept only so unbind can clear their listeners. cancel_bt and ok_bt
     * have no target field, only a click handler.
     */
    private View cancelBtView;
    private View themeBt1View;
    private View themeBt2View;
    private View voideType1View;
    private View voideType2View;
    private View voideType3View;
    private View voideType4View;
    private View vibrateSwitchView;
    private View okBtView;

    public WoodenFishSettingDialog_ViewBinding(final WoodenFishSettingDialog target, View source) {
        this.target = target;

        // content is bound as a field only, with no click handler, so no view reference is kept
        // for it. findRequiredView throws if the id is absent and uses the description string in
        // its message.
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
        // Each clickable field follows the same pattern: find the view, cast it to the declared
        // type, remember it, and set a DebouncingOnClickListener whose doClick passes the clicked
        // view to target.onClick, which switches on its id.
        View view = Utils.findRequiredView(source, R.id.theme_bt1, "field 'themeBt1' and method 'onClick'");
        target.themeBt1 = Utils.castView(view, R.id.theme_bt1, "field 'themeBt1'", ImageView.class);
        themeBt1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.theme_bt2, "field 'themeBt2' and method 'onClick'");
        target.themeBt2 = Utils.castView(view, R.id.theme_bt2, "field 'themeBt2'", ImageView.class);
        themeBt2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.voide_type1, "field 'voideType1' and method 'onClick'");
        target.voideType1 = Utils.castView(view, R.id.voide_type1, "field 'voideType1'", TextView.class);
        voideType1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.voide_type2, "field 'voideType2' and method 'onClick'");
        target.voideType2 = Utils.castView(view, R.id.voide_type2, "field 'voideType2'", TextView.class);
        voideType2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.voide_type3, "field 'voideType3' and method 'onClick'");
        target.voideType3 = Utils.castView(view, R.id.voide_type3, "field 'voideType3'", TextView.class);
        voideType3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.voide_type4, "field 'voideType4' and method 'onClick'");
        target.voideType4 = Utils.castView(view, R.id.voide_type4, "field 'voideType4'", TextView.class);
        voideType4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.vibrate_switch, "field 'vibrateSwitch' and method 'onClick'");
        target.vibrateSwitch = Utils.castView(view, R.id.vibrate_switch, "field 'vibrateSwitch'", ImageView.class);
        vibrateSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Method-only bindings: the views are found and given a listener but never cast or stored
        // on the target.
        View view2 = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onClick'");
        cancelBtView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view2 = Utils.findRequiredView(source, R.id.ok_bt, "method 'onClick'");
        okBtView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        WoodenFishSettingDialog target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field, so the dialog no longer holds its views.
        target.content = null;
        target.themeBt1 = null;
        target.themeBt2 = null;
        target.voideType1 = null;
        target.voideType2 = null;
        target.voideType3 = null;
        target.voideType4 = null;
        target.vibrateSwitch = null;

        // Clearing each listener matters because the anonymous listeners capture target, so
        // leaving them would keep the dialog reachable from its views.
        themeBt1View.setOnClickListener(null);
        themeBt1View = null;
        themeBt2View.setOnClickListener(null);
        themeBt2View = null;
        voideType1View.setOnClickListener(null);
        voideType1View = null;
        voideType2View.setOnClickListener(null);
        voideType2View = null;
        voideType3View.setOnClickListener(null);
        voideType3View = null;
        voideType4View.setOnClickListener(null);
        voideType4View = null;
        vibrateSwitchView.setOnClickListener(null);
        vibrateSwitchView = null;
        cancelBtView.setOnClickListener(null);
        cancelBtView = null;
        okBtView.setOnClickListener(null);
        okBtView = null;
    }
}
