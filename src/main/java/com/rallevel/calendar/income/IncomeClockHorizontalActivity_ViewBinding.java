/*
 * Connects the landscape income layout to the activity. The constructor looks up each required
 * view by id, casts it and stores it in the activity's fields. It routes clicks on six views to
 * the activity's onClick through debouncing listeners. unbind reverses all of this, and a second
 * call throws.
 */
package com.rallevel.calendar.income;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class IncomeClockHorizontalActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which uses that as the sign that the bindings are already cleared.
     */
    private IncomeClockHorizontalActivity target;

    /**
     * Click views are kept here so unbind can detach their listeners; the back button is also
     * stored in the activity's backBt field.
     */
    private View backView;
    private View settingView;
    private View todayIncomeIconView;
    private View monthIncomeIconView;
    private View yearIncomeIconView;
    private View orientationView;

    /**
     * Each lookup fails with an exception that names the quoted field or method when the view is
     * absent from the layout.
     */
    public IncomeClockHorizontalActivity_ViewBinding(IncomeClockHorizontalActivity target, View view) {
        this.target = target;
        View view0 = Utils.findRequiredView(view, R.id.back_bt, "field 'backBt' and method 'onClick'");
        target.backBt = Utils.castView(view0, R.id.back_bt, "field 'backBt'", ImageView.class);
        backView = view0;
        // The debouncing listener drops repeat clicks that arrive in quick succession before
        // passing the view to the activity's onClick.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These views are only stored in the activity's fields and get no listeners.
        target.timeText = Utils.findRequiredViewAsType(view, R.id.time_text, "field 'timeText'", TextView.class);
        target.workTimeText = Utils.findRequiredViewAsType(view, R.id.today_time_text, "field 'workTimeText'", TextView.class);
        target.endWorkTimeText = Utils.findRequiredViewAsType(view, R.id.finish_work_time_text, "field 'endWorkTimeText'", TextView.class);
        target.todayIncomeText = Utils.findRequiredViewAsType(view, R.id.today_income_text, "field 'todayIncomeText'", TextView.class);
        target.monthIncomeText = Utils.findRequiredViewAsType(view, R.id.month_income_text, "field 'monthIncomeText'", TextView.class);
        target.yearIncomeText = Utils.findRequiredViewAsType(view, R.id.year_income_text, "field 'yearIncomeText'", TextView.class);
        target.incomeEyeIcon0 = Utils.findRequiredViewAsType(view, R.id.income_eye_icon0, "field 'incomeEyeIcon0'", ImageView.class);
        target.incomeEyeIcon1 = Utils.findRequiredViewAsType(view, R.id.income_eye_icon1, "field 'incomeEyeIcon1'", ImageView.class);
        target.incomeEyeIcon2 = Utils.findRequiredViewAsType(view, R.id.income_eye_icon2, "field 'incomeEyeIcon2'", ImageView.class);
        // view0 is reused for each click-only view; those views are kept only in this class, not
        // in the activity.
        view0 = Utils.findRequiredView(view, R.id.setting_bt, "method 'onClick'");
        settingView = view0;
        settingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view0 = Utils.findRequiredView(view, R.id.today_income_icon, "method 'onClick'");
        todayIncomeIconView = view0;
        todayIncomeIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view0 = Utils.findRequiredView(view, R.id.month_income_icon, "method 'onClick'");
        monthIncomeIconView = view0;
        monthIncomeIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view0 = Utils.findRequiredView(view, R.id.year_income_icon, "method 'onClick'");
        yearIncomeIconView = view0;
        yearIncomeIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view0 = Utils.findRequiredView(view, R.id.orientation_icon, "method 'onClick'");
        orientationView = view0;
        orientationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads the target into a local, then clears the field first, so a second unbind throws
        // instead of clearing twice.
        IncomeClockHorizontalActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.backBt = null;
        target.timeText = null;
        target.workTimeText = null;
        target.endWorkTimeText = null;
        target.todayIncomeText = null;
        target.monthIncomeText = null;
        target.yearIncomeText = null;
        target.incomeEyeIcon0 = null;
        target.incomeEyeIcon1 = null;
        target.incomeEyeIcon2 = null;

        // Listeners are detached before the references are dropped, so a detached view can no
        // longer call into the finished activity.
        backView.setOnClickListener(null);
        backView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        todayIncomeIconView.setOnClickListener(null);
        todayIncomeIconView = null;
        monthIncomeIconView.setOnClickListener(null);
        monthIncomeIconView = null;
        yearIncomeIconView.setOnClickListener(null);
        yearIncomeIconView = null;
        orientationView.setOnClickListener(null);
        orientationView = null;
    }
}
