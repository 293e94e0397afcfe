/*
 * Sets a new password using the pending phone and code from the earlier steps. save checks
 * password strength, shows a loading dialog and calls AccountRepository.savePassword. On success
 * the container either finishes or, when fromChangePwd is false, is moved on with 0 and the login
 * view is filled in.
 */
package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;

/**
 * Last step of finding the password (screen 8): saves the new password for the pending phone and
 * code. Opened from the change-password page it closes; otherwise the login view follows, in
 * password mode with the phone filled in.
 */
public class FindPwdByMobileSavePwdView extends LinearLayout implements View.OnClickListener {

    private AccountScreen container;
    private boolean fromChangePwd;
    private EditText passwordInput;
    private TimeoutDialog loadingDialog;

    public FindPwdByMobileSavePwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passwordInput = (EditText) findViewById(R.id.findpwd_by_mobile_password);
        findViewById(R.id.findpwd_by_mobile_save).setOnClickListener(this);
    }

    /**
     * fromChangePwd decides what success does, so it must be set before save can run.
     */
    public void setContainer(AccountScreen container, boolean fromChangePwd) {
        this.container = container;
        this.fromChangePwd = fromChangePwd;
    }

    public void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(loadingDialog);
    }

    private void save() {
        AccountDialogUtils.hideKeyboard(getContext(), passwordInput);
        // The password is not trimmed, so leading or trailing spaces become part of it and are
        // judged by the strength check.
        final String password = passwordInput.getText().toString();
        if (!AccountDialogUtils.validatePasswordStrength(getContext(), password)) {
            return;
        }
        // Read before the request and captured, so the success handler fills the login view with
        // the same phone the password was saved for.
        final String phone = AccountDialogUtils.getPendingPhone(getContext());
        loadingDialog = AccountDialogUtils.showLoadingDialog(getContext(), 3);
        new AccountRepository(getContext()).savePassword(phone, AccountDialogUtils.getPendingCode(getContext()), password, new SimpleActionListener() {
            @Override
            public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                // Cleared so the password does not stay in the field after success.
                passwordInput.setText("");
                if (fromChangePwd) {
                    container.finish();
                    return;
                }
                // This must come before getContentView, because the cast assumes the container's
                // content view is the login view once it has been moved on with 0.
                container.setStatusBarColor(0);
                AccountLoginView loginView = (AccountLoginView) container.getContentView();
                loginView.setLoginType("password");
                loginView.setAccount(phone);
            }

            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.findpwd_by_mobile_save) {
            save();
        }
    }
}
