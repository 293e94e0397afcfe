/*
 * Shows the step after email registration. Its submit button opens a link for the pending email
 * kept by AccountDialogUtils, then raises an error dialog whose buttons call back into onClick.
 * From that dialog the user can close it, wait through a timed loading dialog, or move to the
 * login view with the stored email and code filled in and login started. The submitting flag is
 * set by showWaitDialog and cleared by dismissListener, so only one wait dialog is opened while
 * one is pending.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;

public class RegisterEmailActiveView extends LinearLayout implements View.OnClickListener {
    
    // 数据模型
    private String email;
    
    // 上下文
    private Context context;

    // 控件
    private TextView submitButton;

    // 对话框
    private TimeoutDialog waitDialog;
    private Dialog errorDialog;
    /**
     * True from showWaitDialog until the wait dialog's timeout listener runs; while it is set, a
     * second cancel tap opens no new wait dialog.
     */
    private boolean submitting;
    
    // 父容器
    private AccountScreen container;
    
    // 等待对话框超时后关闭并重置提交状态
    private final TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {
        
        // TimeoutDialog calls this from its timeout task, so submitting is cleared only once the
        // timeout has elapsed.
        @Override
        public void onDismiss(Dialog mDialog) {
            mDialog.dismiss();
            submitting = false;
        }
    };

    public RegisterEmailActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 关闭错误对话框
     */
    private final void dismissErrorDialog() {
        AccountDialogUtils.dismissDialog(context, errorDialog);
    }

    /**
     * 关闭所有对话框
     */
    public final void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(errorDialog);
        AccountDialogUtils.dismissDialogSafely(waitDialog);
    }
    
    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_email_submit) {                         // 提交请求
            submitEmail();
        } else if (id == R.id.add_accounts_dialog_error_title_icon) {   // 关闭错误对话框
            dismissErrorDialog();
        } else if (id == R.id.add_accounts_dialog_error_cancel_btn) {   // 打开等待对话框
            // Cancel does not end the flow: it replaces the error dialog with the timed wait
            // dialog.
            dismissErrorDialog();
            showWaitDialog();
        } else if (id == R.id.add_accounts_dialog_error_ok_btn) {       // 跳转到登录页
            dismissErrorDialog();
            // container must have been given through setContainer before this button is pressed,
            // or this branch throws a NullPointerException.
            container.setStatusBarColor(0);
            ((AccountLoginView) container.getContentView()).setAccount(AccountDialogUtils.getPendingEmail(context));
            ((AccountLoginView) container.getContentView()).setPsw(AccountDialogUtils.getPendingCode(context));
            // The pending email and code are read into the login view on the two lines above
            // before being cleared here; in the other order the login view would receive empty
            // strings.
            AccountDialogUtils.setPendingEmail(context, "");
            AccountDialogUtils.setPendingCode(context, "");
            ((AccountLoginView) container.getContentView()).login();
        }
    }

    /**
     * 提交电子邮件
     */
    private void submitEmail() {

        email = AccountDialogUtils.getPendingEmail(context);

        // The value passed to openLink is read from the pending email store.
        AccountDialogUtils.openLink(context, email);

        // 弹出错误对话框
        errorDialog = AccountDialogUtils.createErrorDialog(context, this, 6,
                10002, 20108, "");

    }

    /**
     * 展示等待对话框
     */
    private final void showWaitDialog() {
        if (submitting) {
            return;
        }
        submitting = true;
        waitDialog = AccountDialogUtils.showLoadingDialog(
                context, 5);
        waitDialog.setDismissListener(dismissListener);
    }
    
    /**
     * 初始化界面
     */
    private void initViews() {
        // context is assigned only here, so every helper call that uses it works only after
        // inflation has finished.
        context = getContext();
        submitButton = (TextView) findViewById(R.id.register_email_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 设置是否登录时需要邮件验证
     */
    public final void setLoginNeedEmailActive(boolean need) {

    }

    /**
     * 设置容器
     */
    public final void setContainer(AccountScreen container) {
        this.container = container;
    }

}
