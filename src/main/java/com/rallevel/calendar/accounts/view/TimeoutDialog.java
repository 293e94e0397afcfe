/*
 * Dialog that closes itself after timeoutMillis, 30000 by default, counted from the moment
 * setContentView(View) posts dismissTask on the content view. When that task runs it dismisses the
 * dialog only if it is showing and its Activity is not finishing, but it calls the listener in
 * every case.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class TimeoutDialog extends Dialog {
    
    /**
     * Cast to Activity inside dismissTask, so the context passed in must be an Activity.
     */
    private final Context activity;
    
    private int timeoutMillis = 30000;
    
    private View contentView = null;
    
    private DismissListener listener = null;
    
    private final Runnable dismissTask = new Runnable() {
        
        @Override
        public void run() {
            if (!((Activity) activity).isFinishing() && isShowing()) {
                dismiss();
            }
            if (listener != null) {
                listener.onDismiss(TimeoutDialog.this);
            }
        }
    };

    /**
     * 构造方法
     */
    public TimeoutDialog(Context context, int theme) {
        super(context, theme);
        this.activity = context;
    }
    
    /**
     * 取消超时对话框自动关闭
     */
    public void cancelTimeout() {
        // contentView stays null until setContentView(View) has run, so this must be called only
        // after that.
        this.contentView.removeCallbacks(dismissTask);
    }

    /**
     * 设置超时毫秒数
     */
    public void setTimeout(int millisecond) {
        // The value is read when setContentView posts the task, so it must be set before that call
        // to take effect.
        timeoutMillis = millisecond;
    }
    
    /**
     * 设置关闭事件监听器
     */
    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }
    
    /**
     * 超时关闭事件监听器
     */
    public static interface DismissListener {
        /**
         * 对话框关闭事件响应
         * @param dialog 对话框实例
         */
        public void onDismiss(Dialog dialog);
    }
    

    
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.contentView = view;
        // Only this overload schedules the timeout.
        this.contentView.postDelayed(dismissTask, timeoutMillis);
    }

}
