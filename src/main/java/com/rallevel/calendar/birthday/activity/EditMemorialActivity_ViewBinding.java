/*
 * Binds the memorial edit activity's permission dialog layout to its field when constructed and
 * clears it again on unbind. The binder holds the target only between those two calls.
 */
package com.rallevel.calendar.birthday.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class EditMemorialActivity_ViewBinding implements Unbinder {
    private EditMemorialActivity target;

    public EditMemorialActivity_ViewBinding(EditMemorialActivity target, View source) {
        this.target = target;
        target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        EditMemorialActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target before the field means any repeated unbind hits the exception instead
        // of clearing the field twice.
        this.target = null;
        target.permissionDialog = null;
    }
}
