/*
 * Shows a non-cancelable two-button prompt, inflated from app_list_permission_dialog at 80% of
 * screen width, and forwards the choice to PermissionDialogListener. The layout is inflated in
 * onCreate. Each button click calls the matching listener method and then dismisses the dialog.
 */
package com.rallevel.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rallevel.calendar.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private PermissionDialogListener listener;

    public PermissionDialog(Context context, PermissionDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.app_list_permission_dialog, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics();
            lp.width = (int) (d.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }

        setCancelable(false);

        // Uses the same button ids as the rating prompt, so this layout must define
        // comment_dialog_positive and comment_dialog_negative. If either is missing, findViewById
        // returns null and the next setOnClickListener call throws.
        View positive = view.findViewById(R.id.comment_dialog_positive);
        View negative = view.findViewById(R.id.comment_dialog_negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
    }

    @Override
    public void create() {
        super.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_dialog_positive:
                listener.onPositive();
                // The listener runs before dismiss, so it sees the dialog still showing.
                dismiss();
                break;
            case R.id.comment_dialog_negative:
                listener.onNegative();
                dismiss();
                break;
        }
    }

    public interface PermissionDialogListener {
        void onPositive();

        void onNegative();
    }
}
