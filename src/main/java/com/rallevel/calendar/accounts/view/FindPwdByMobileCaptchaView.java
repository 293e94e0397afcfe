/*
 * Checks an SMS code against the server for the phone that an earlier step stored as pending. The
 * send button also acts as the resend button under a countdown. next validates the typed code,
 * shows a loading dialog and calls AccountRepository.checkSmsCode. Only on success is the code
 * stored and the container moved on with 8.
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
 * Second step of finding the password (screen 7): the SMS code sent to the pending phone is
 * checked with the server and kept for the last step (screen 8).
 */
public class FindPwdByMobileCaptchaView extends LinearLayout implements View.OnClickListener {

    private AccountScreen container;
    private EditText codeInput;
    private TextView sendButton;
    /**
     * Holds the latest dialog from resend or next, so dismissDialogs can close whichever one is
     * current.
     */
    private TimeoutDialog loadingDialog;

    public FindPwdByMobileCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeInput = (EditText) findViewById(R.id.findpwd_by_mobile_captcha_text);
        sendButton = (TextView) findViewById(R.id.findpwd_by_mobile_captcha_click);
        sendButton.setOnClickListener(this);
        findViewById(R.id.findpwd_by_mobile_captcha_next).setOnClickListener(this);
    }

    public void setContainer(AccountScreen container) {
        this.container = container;
    }

    /** The code was just sent: empty the field and lock the resend button for the countdown. */
    void start() {
        // Clears any code left from an earlier try before the new one arrives.
        codeInput.setText("");
        AccountDialogUtils.startSmsCountdown(getContext(), sendButton);
    }

    public void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(loadingDialog);
    }

    private void resend() {
        loadingDialog = AccountDialogUtils.resendSmsCode(getContext(), sendButton);
    }

    private void next() {
        AccountDialogUtils.hideKeyboard(getContext(), codeInput);
        final String code = codeInput.getText().toString().trim();
        // An invalid code stops here, with no request sent and no dialog shown.
        if (!AccountDialogUtils.validateSmsCode(getContext(), code)) {
            return;
        }
        loadingDialog = AccountDialogUtils.showLoadingDialog(getContext(), 3);
        // The phone is read from the pending state at tap time, not captured when the view was set
        // up.
        new AccountRepository(getContext()).checkSmsCode(getContext(), AccountDialogUtils.getPendingPhone(getContext()), code, new SimpleActionListener() {
            @Override
            public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                // The code is stored before the container moves on, so the next step can find it;
                // the countdown is then stopped.
                AccountDialogUtils.setPendingCode(getContext(), code);
                AccountDialogUtils.stopSmsCountdown(getContext(), sendButton);
                container.setStatusBarColor(8);
            }

            @Override
            public void onFailure() {
                // On failure only the dialog closes; the typed code and the countdown stay as they
                // were.
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.findpwd_by_mobile_captcha_click) {
            resend();
        } else if (id == R.id.findpwd_by_mobile_captcha_next) {
            next();
        }
    }
}
