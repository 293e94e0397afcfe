/*
 * ButterKnife binding for StartActivity. The constructor finds the three required views in the
 * source view and casts them into the activity's fields. Each click goes to StartActivity.onClick
 * through a debouncing listener. unbind undoes this exactly once: it nulls the fields, removes the
 * listeners and drops its held views, and a second call throws IllegalStateException.
 */
package com.rallevel.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StartActivity_ViewBinding implements Unbinder {
    private StartActivity target;
    private View frameLayoutView;
    private View timeViewView;
    private View detailBtView;

    public StartActivity_ViewBinding(StartActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the id is absent, so the layout must contain all three ids.
        // The description string names the field and method in that error.
        View view = Utils.findRequiredView(source, R.id.frameLayout, "field 'frameLayout' and method 'onClick'");
        target.frameLayout = Utils.castView(view, R.id.frameLayout, "field 'frameLayout'", ViewGroup.class);
        frameLayoutView = view;
        
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // posted, so a quick double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.time_view, "field 'timeView' and method 'onClick'");
        target.timeView = Utils.castView(view, R.id.time_view, "field 'timeView'", TextView.class);
        timeViewView = view;
        
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.detail_bt, "field 'detailBt' and method 'onClick'");
        target.detailBt = Utils.castView(view, R.id.detail_bt, "field 'detailBt'", ImageView.class);
        detailBtView = view;
        
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }
    
    @Override
    public void unbind() {
        StartActivity target = this.target;
        // target doubles as the bound flag; it is cleared first so that any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.frameLayout = null;
        target.timeView = null;
        target.detailBt = null;
        
        frameLayoutView.setOnClickListener(null);
        frameLayoutView = null;
        
        timeViewView.setOnClickListener(null);
        timeViewView = null;
        
        detailBtView.setOnClickListener(null);
        detailBtView = null;

    }
}
