/*
 * Takes the SMS code and password for the phone left pending by the phone step, registers it
 * through AccountRepository and, on success, switches the container to the login screen and logs
 * in there with the same phone and password. The phone step calls start once the code is sent,
 * which clears the form, shows the number and starts the resend countdown on sendButton.
 * loadingDialog holds whichever dialog is current, from a resend or a register, and dismissDialogs
 * closes it.
 */
package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;

/**
 * Code and password step of the down-SMS registration (screen 4): registers the pending phone
 * with the SMS code and password, then logs in with them on the login view.
 */
public class RegisterDownSmsCaptchaView extends LinearLayout implements View.OnClickListener {

    private AccountScreen container;
    private TextView phoneText;
    private TextView sendButton;
    private EditText codeInput;
    private EditText passwordInput;
    /**
     * Shared by resend and register; each call replaces it, so dismissDialogs reaches only the
     * latest dialog.
     */
    private TimeoutDialog loadingDialog;

    public RegisterDownSmsCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneText = (TextView) findViewById(R.id.register_down_sms_captcha_phone);
        sendButton = (TextView) findViewById(R.id.register_down_sms_captcha_click);
        codeInput = (EditText) findViewById(R.id.register_down_sms_captcha_text);
        passwordInput = (EditText) findViewById(R.id.register_down_sms_password);
        sendButton.setOnClickListener(this);
        findViewById(R.id.register_down_sms_submit).setOnClickListener(this);
    }

    public void setContainer(AccountScreen container) {
        this.container = container;
    }

    /** Clears the form. */
    public void reset() {
        codeInput.setText("");
        passwordInput.setText("");
    }

    /** The code was sent to phone: show it and lock the resend button for the countdown. */
    void start(String phone) {
        // Clearing first keeps a code or password typed in an earlier attempt from being submitted
        // for the new number.
        reset();
        phoneText.setText(phone);
        AccountDialogUtils.startSmsCountdown(getContext(), sendButton);
    }

    public void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(loadingDialog);
    }

    private void resend() {
        loadingDialog = AccountDialogUtils.resendSmsCode(getContext(), sendButton);
    }

    private void register() {
        AccountDialogUtils.hideKeyboard(getContext(), passwordInput);
        // The registered phone is read from AccountDialogUtils, not from phoneText, which only
        // shows it.
        final String phone = AccountDialogUtils.getPendingPhone(getContext());
        String code = codeInput.getText().toString().trim();
        // Unlike the code, the password is not trimmed, so spaces typed in it count.
        final String password = passwordInput.getText().toString();
        // The checks short-circuit: if the code is invalid, the password strength is not checked,
        // and nothing is sent.
        if (!AccountDialogUtils.validateSmsCode(getContext(), code)
                || !AccountDialogUtils.validatePasswordStrength(getContext(), password)) {
            return;
        }
        loadingDialog = AccountDialogUtils.showLoadingDialog(getContext(), 2);
        new AccountRepository(getContext()).register(phone, code, password, null, new SimpleActionListener() {
            @Override
            public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                // Stops the resend countdown begun in start before the screen is left.
                AccountDialogUtils.stopSmsCountdown(getContext(), sendButton);
                // Screen 0 is the login screen; getContentView is read after this switch and cast
                // to AccountLoginView, so the switch must come first.
                container.setStatusBarColor(0);
                AccountLoginView loginView = (AccountLoginView) container.getContentView();
                loginView.setLoginType("password");
                loginView.setAccount(phone);
                loginView.setPsw(password);
                // The type was set to password just above, so this login uses the phone and
                // password given here.
                loginView.login();
            }

            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_down_sms_captcha_click) {
            resend();
        } else if (id == R.id.register_down_sms_submit) {
            register();
        }
    }
}
