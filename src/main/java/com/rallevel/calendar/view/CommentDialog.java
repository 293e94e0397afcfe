/*
 * Shows a non-cancelable rating prompt at 80% of screen width and reports the user's choice
 * through CommentDialogListener. onCreate builds the view, logs a StatService event that the
 * prompt appeared, and wires both buttons to onClick. onClick tells the listener which button was
 * pressed and then stores the answer through CalendarPreferences.setComment.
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

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.CalendarPreferences;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private CommentDialogListener listener;

    public CommentDialog(Context context, int themeResId, CommentDialogListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs from onCreate, so the layout is inflated when the dialog is first created or shown, not
     * in the constructor.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics();
            // Width is 80% of the display width, truncated to an int; for example, a 1080 px wide
            // screen gives 864 px.
            lp.width = (int) (d.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }

        // Because the dialog is not cancelable, the back key and outside touches do not close it,
        // and only the two buttons act.
        setCancelable(false);

        View positive = view.findViewById(R.id.comment_dialog_positive);
        View negative = view.findViewById(R.id.comment_dialog_negative);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        StatService.onEvent(getContext(), "出现好评弹框", "出现好评弹框");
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
        // Each click calls the listener first and then writes the flag. This method never
        // dismisses the dialog.
        CalendarPreferences preferences = new CalendarPreferences(context);
        switch (v.getId()) {
            case R.id.comment_dialog_positive:
                listener.onPositiveClick();
                preferences.setComment(true);
                break;
            case R.id.comment_dialog_negative:
                listener.onNegativeClick();
                preferences.setComment(false);
                break;
        }
    }

    public interface CommentDialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
