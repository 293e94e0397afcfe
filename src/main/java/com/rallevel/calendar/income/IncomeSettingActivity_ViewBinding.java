/*
 * Connects IncomeSettingActivity to its layout. The constructor finds each required view under the
 * given root and stores it in the activity's field where there is one. It gives every clickable
 * row and button a DebouncingOnClickListener that forwards the click to the activity's onClick. It
 * keeps its own references to the clickable views so unbind can remove their listeners. unbind
 * clears the activity's fields and these references, and it works only once; a second call throws
 * IllegalStateException.
 */
package com.rallevel.calendar.income;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class IncomeSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. A null value marks the bindings as already
     * released.
     */
    private IncomeSettingActivity target;
    private View nooningSwitchView;
    private View nooningStartTimeLayoutView;
    private View nooningEndTimeLayoutView;
    private View backButtonView;
    private View monthlyPayLayoutView;
    private View currencyLayoutView;
    private View workingSystemLayoutView;
    private View workStartTimeLayoutView;
    private View workEndTimeLayoutView;
    private View saveButtonView;

    public IncomeSettingActivity_ViewBinding(final IncomeSettingActivity incomeSettingActivity, View view) {
        this.target = incomeSettingActivity;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the field and method in the error.
        View switchView = Utils.findRequiredView(view, R.id.nooning_switch, "field 'nooningSwitch' and method 'onClick'");
        // castView checks that the view has the expected type and reports a mismatch using the
        // given field description.
        incomeSettingActivity.nooningSwitch = Utils.castView(switchView, R.id.nooning_switch, "field 'nooningSwitch'", ImageView.class);
        this.nooningSwitchView = switchView;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a quick double tap opens one dialog. doClick then hands the view to onClick,
        // which switches on its id.
        switchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        // These text views are only read and written by the activity, so they get no listener and
        // no stored reference here.
        incomeSettingActivity.monthlyPayText = Utils.findRequiredViewAsType(view, R.id.monthly_pay_text, "field 'monthlyPayText'", TextView.class);
        incomeSettingActivity.currencyText = Utils.findRequiredViewAsType(view, R.id.currency_text, "field 'currencyText'", TextView.class);
        incomeSettingActivity.workingSystemText = Utils.findRequiredViewAsType(view, R.id.working_system_text, "field 'workingSystemText'", TextView.class);
        incomeSettingActivity.workStartTimeText = Utils.findRequiredViewAsType(view, R.id.work_start_time_text, "field 'workStartTimeText'", TextView.class);
        incomeSettingActivity.workEndTimeText = Utils.findRequiredViewAsType(view, R.id.work_end_time_text, "field 'workEndTimeText'", TextView.class);
        // The two break-row layouts are both fields and click targets. The activity hides them
        // through these fields, and taps on them open the break time pickers.
        View startLayout = Utils.findRequiredView(view, R.id.nooning_start_time_layout, "field 'nooningStartTimeLayout' and method 'onClick'");
        incomeSettingActivity.nooningStartTimeLayout = Utils.castView(startLayout, R.id.nooning_start_time_layout, "field 'nooningStartTimeLayout'", RelativeLayout.class);
        this.nooningStartTimeLayoutView = startLayout;
        startLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        incomeSettingActivity.nooningStartTimeText = Utils.findRequiredViewAsType(view, R.id.nooning_start_time_text, "field 'nooningStartTimeText'", TextView.class);
        View endLayout = Utils.findRequiredView(view, R.id.nooning_end_time_layout, "field 'nooningEndTimeLayout' and method 'onClick'");
        incomeSettingActivity.nooningEndTimeLayout = Utils.castView(endLayout, R.id.nooning_end_time_layout, "field 'nooningEndTimeLayout'", RelativeLayout.class);
        this.nooningEndTimeLayoutView = endLayout;
        endLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        incomeSettingActivity.nooningEndTimeText = Utils.findRequiredViewAsType(view, R.id.nooning_end_time_text, "field 'nooningEndTimeText'", TextView.class);
        // The back, pay, currency, working-system, work-time and save views are click targets
        // only. The activity has no field for them, so this class alone holds the reference needed
        // to detach the listener.
        View backButton = Utils.findRequiredView(view, R.id.back_bt, "method 'onClick'");
        this.backButtonView = backButton;
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View monthlyPayLayout = Utils.findRequiredView(view, R.id.monthly_pay_layout, "method 'onClick'");
        this.monthlyPayLayoutView = monthlyPayLayout;
        monthlyPayLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View currencyLayout = Utils.findRequiredView(view, R.id.currency_layout, "method 'onClick'");
        this.currencyLayoutView = currencyLayout;
        currencyLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View workingSystemLayout = Utils.findRequiredView(view, R.id.working_system_layout, "method 'onClick'");
        this.workingSystemLayoutView = workingSystemLayout;
        workingSystemLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View workStartLayout = Utils.findRequiredView(view, R.id.work_start_time_layout, "method 'onClick'");
        this.workStartTimeLayoutView = workStartLayout;
        workStartLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View workEndLayout = Utils.findRequiredView(view, R.id.work_end_time_layout, "method 'onClick'");
        this.workEndTimeLayoutView = workEndLayout;
        workEndLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
        View saveButton = Utils.findRequiredView(view, R.id.save_bt, "method 'onClick'");
        this.saveButtonView = saveButton;
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                incomeSettingActivity.onClick(view2);
            }
        });
    }

    @Override
    public void unbind() {
        // target is copied, then nulled, which makes the method single-use: a second call fails
        // the null check and reaches the exception.
        IncomeSettingActivity incomeSettingActivity = this.target;
        if (incomeSettingActivity != null) {
            this.target = null;
            // Nulls the activity's view fields so the activity no longer holds the views after
            // unbind.
            incomeSettingActivity.nooningSwitch = null;
            incomeSettingActivity.monthlyPayText = null;
            incomeSettingActivity.currencyText = null;
            incomeSettingActivity.workingSystemText = null;
            incomeSettingActivity.workStartTimeText = null;
            incomeSettingActivity.workEndTimeText = null;
            incomeSettingActivity.nooningStartTimeLayout = null;
            incomeSettingActivity.nooningStartTimeText = null;
            incomeSettingActivity.nooningEndTimeLayout = null;
            incomeSettingActivity.nooningEndTimeText = null;
            // Each listener is removed before its reference is dropped, so the view stops
            // forwarding clicks to the activity.
            this.nooningSwitchView.setOnClickListener(null);
            this.nooningSwitchView = null;
            this.nooningStartTimeLayoutView.setOnClickListener(null);
            this.nooningStartTimeLayoutView = null;
            this.nooningEndTimeLayoutView.setOnClickListener(null);
            this.nooningEndTimeLayoutView = null;
            this.backButtonView.setOnClickListener(null);
            this.backButtonView = null;
            this.monthlyPayLayoutView.setOnClickListener(null);
            this.monthlyPayLayoutView = null;
            this.currencyLayoutView.setOnClickListener(null);
            this.currencyLayoutView = null;
            this.workingSystemLayoutView.setOnClickListener(null);
            this.workingSystemLayoutView = null;
            this.workStartTimeLayoutView.setOnClickListener(null);
            this.workStartTimeLayoutView = null;
            this.workEndTimeLayoutView.setOnClickListener(null);
            this.workEndTimeLayoutView = null;
            this.saveButtonView.setOnClickListener(null);
            this.saveButtonView = null;
            return;
        }
        // Reached only when target is already null, meaning unbind has run before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
