/*
 * Binds the permissionDialog field of SetupAlarmRingsActivity to the R.id.permission_dialog
 * LinearLayout inside the source view, and sets it back to null on unbind.
 */
package com.rallevel.calendar;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SetupAlarmRingsActivity_ViewBinding implements Unbinder{
    private SetupAlarmRingsActivity target;

    public SetupAlarmRingsActivity_ViewBinding(SetupAlarmRingsActivity target, View source) {
        this.target = target;

        // Throws if the view is absent or is not a LinearLayout, naming the field in the message.
        target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SetupAlarmRingsActivity target = this.target;
        // A second unbind fails here because the line below has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.permissionDialog = null;
    }
}
