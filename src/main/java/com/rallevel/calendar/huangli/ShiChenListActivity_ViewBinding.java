/*
 * Connects ShiChenListActivity to its layout: the constructor fills the activity's mRecyclerView
 * and routes back_bt clicks to OnClick, and unbind undoes both. Calling unbind a second time
 * throws.
 */
package com.rallevel.calendar.huangli;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

/**
 * Binds the list and the back button of ShiChenListActivity. unbind releases them.
 */
public class ShiChenListActivity_ViewBinding implements Unbinder {
    private ShiChenListActivity target;

    /**
     * Held only so unbind can detach its listener.
     */
    private View backView;

    public ShiChenListActivity_ViewBinding(final ShiChenListActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);

        View view = Utils.findRequiredView(source, R.id.back_bt, "method 'OnClick'");
        this.backView = view;
        // DebouncingOnClickListener ignores further taps until the main thread runs its next
        // posted task, so a quick double tap calls OnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ShiChenListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind hit the exception above.
        this.target = null;

        target.mRecyclerView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
