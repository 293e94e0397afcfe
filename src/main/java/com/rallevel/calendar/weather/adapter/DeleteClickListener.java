/*
 * Handles a tap on a row's delete icon by asking for confirmation. The dialog's positive button
 * hands this listener, with its row data and bound position, to ConfirmDeleteListener.
 */
package com.rallevel.calendar.weather.adapter;

import android.view.View;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.entities.LocationInfo;

/**
 * 删除单个城市监听器
 */
class DeleteClickListener implements View.OnClickListener {
    final LocationInfo info;
    final CityManagerAdapter adapter;
    final int position;

    DeleteClickListener(CityManagerAdapter adapter, LocationInfo info, final int position) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // With one row left, deletion is refused and a tip toast is shown instead of the dialog.
        if (null != adapter.items && adapter.items.size() == 1) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.tip), Toast.LENGTH_SHORT).show();
            return;
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(adapter.context);
        {
            builder.setTitle("");
            // The prompt quotes the row's display name between curly quotation marks.
            builder.setMessage("确定要删除" + "\u201C" + info.getProvince() + "\u201D" + "天气信息吗？");
            builder.setPositiveButton(R.string.alert_dialog_ok, new ConfirmDeleteListener(this));
            builder.setNegativeButton(R.string.cancel, null);

            builder.create().show();
        }
    }
}
