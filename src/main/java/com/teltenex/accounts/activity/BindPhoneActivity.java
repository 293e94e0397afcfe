/*
 * Binds a phone number to the signed-in account in two user steps: request an SMS code for the
 * typed number, then submit the number with the code. sendCaptcha validates the number for the
 * current region and shows its own loading dialog. It blocks repeat sends through sendingCode
 * until the request ends or the dialog is dismissed, and on success moves focus to the code field
 * and starts a countdown on the send button. bindPhone runs from the confirm button or from
 * enterKeyListener on the code field. It validates again, posts token, number and code, and closes
 * the screen only on success.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import accounts.sdk.core.Ids;
import accounts.sdk.core.Layouts;
import accounts.sdk.core.Strings;
import accounts.sdk.core.callback.RequestCallback;
import accounts.sdk.core.util.AccountUtils;
import accounts.sdk.core.util.NetworkUtils;
import accounts.sdk.core.util.StatusBarUtils;

import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.LoadingDialog;

public class BindPhoneActivity extends Activity implements View.OnClickListener {
    private EditText captchaEdit;
    private TextView captchaButton;
    /**
     * Reread from phoneEdit at the start of every send and every bind.
     */
    String phone;
    LinearLayout stepOneLayout;
    EditText phoneEdit;
    /**
     * Null until the code field is first edited; the text watcher refreshes it after every change.
     */
    String captchaCode;
    /**
     * Separate dialogs for sending and binding, so each callback dismisses only the one it opened.
     */
    private LoadingDialog loadingDialog;
    private LoadingDialog bindingDialog;
    /**
     * True while a send is in flight; cleared by either send callback or by dismissListener.
     */
    private boolean sendingCode;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.findpwd_by_mobile_next) {
            bindPhone();
        } else if (id == Ids.findpwd_by_mobile_captcha_click) {
            sendCaptcha();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setColor(this, Color.parseColor("#FECC52"), true);
        setContentView(Layouts.account_bind_phone_layout);
        setResult(0);
        initViews();
    }

    private final void dismissLoading() {
        AccountUtils.dismissLoadingDialog(this, this.loadingDialog);
    }

    /**
     * The keyboard is hidden first so it closes even when a check below returns early.
     */
    private void bindPhone() {
        AccountUtils.hideSoftInput((Context) this, (View) captchaEdit);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, Strings.no_network, 0).show();
            return;
        }
        this.phone = phoneEdit.getText().toString();
        // The phone rule depends on the region code, so the same digits can pass or fail by
        // region. On failure this method simply stops; any message is left to the validator.
        if (!AccountUtils.isValidPhone(this, this.phone, AccountUtils.getRegion(this).getCode())) {
            return;
        }
        if (!AccountUtils.isValidCaptcha(this, this.captchaCode)) {
            return;
        }
        // Shown only after every check passes, so the early returns never leave a dialog open.
        bindingDialog = AccountUtils.showLoadingDialog(this, 14);
        final AccountManager accountManager = new AccountManager(this);
        String token = accountManager.getAccountInfo().getAccessToken();
        String str = this.phone;
        String str2 = captchaCode;
        StringBuilder sb = new StringBuilder();
        sb.append("access_token=");
        sb.append(token);
        sb.append("&oldMobile=");
        // The old-number fields are sent empty, and the number and code are appended unescaped.
        sb.append("&oldSmsCode=");
        sb.append("&mobile=");
        sb.append(str);
        sb.append("&smsCode=");
        sb.append(str2);
        sb.append("&appId=43&v=111");
        accountManager.bindPhone(phone, sb.toString(), new RequestCallback() {
            @Override
            public void onFailure() {
                AccountUtils.dismissDialog(bindingDialog);
            }

            @Override
            public void onSuccess() {
                AccountUtils.dismissDialog(bindingDialog);
                // Only success closes the screen; on failure the dialog hides and the entered
                // values stay for a retry.
                finish();
            }
        });
    }


    private void setupTopBar() {
        ((TextView) findViewById(Ids.accounts_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(Ids.accounts_top_title)).setText(getString(Strings.cellphone));
    }

    /**
     * Attached to the send dialog so that closing it by any path also clears sendingCode and
     * allows a new send.
     */
    private final LoadingDialog.DismissListener dismissListener = new LoadingDialog.DismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            sendingCode = false;
        }
    };

    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // For key code 66 only the down event starts a bind, but both down and up are consumed
            // so the field does not also act on them; other keys pass through.
            if (i == 66) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    bindPhone();
                }
                return true;
            }
            return false;
        }
    };

    private void initViews() {
        stepOneLayout = (LinearLayout) findViewById(Ids.accounts_findpwd_step1_layout);
        TextView textView = (TextView) stepOneLayout.findViewById(Ids.findpwd_by_mobile_next);
        textView.setText(getText(Strings.alert_dialog_ok));
        textView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(Ids.findpwd_by_mobile_text);
        findViewById(Ids.findpwd_by_other_button).setOnClickListener(this);
        // Returns false so the touch still reaches the views beneath after the phone field is
        // focused and the keyboard raised.
        stepOneLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AccountUtils.requestFocus(phoneEdit);
                AccountUtils.showSoftInput((Context) BindPhoneActivity.this, (View) BindPhoneActivity.this.phoneEdit);
                return false;
            }
        });
        captchaEdit = (EditText) findViewById(Ids.findpwd_by_mobile_captcha_text);
        captchaEdit.setOnKeyListener(this.enterKeyListener);
        captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                captchaCode = captchaEdit.getText().toString();
            }
        });
        this.captchaButton = (TextView) findViewById(Ids.findpwd_by_mobile_captcha_click);
        this.captchaButton.setOnClickListener(this);
        ((RelativeLayout) findViewById(Ids.accounts_reg_down_sms_captcha_layout)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AccountUtils.requestFocus(captchaEdit);
                AccountUtils.showSoftInput((Context) BindPhoneActivity.this, (View) captchaEdit);
                return false;
            }
        });
        setupTopBar();
    }

    public final void sendCaptcha() {
        AccountUtils.hideSoftInput((Context) this, (View) phoneEdit);
        // Taps while a send is pending are ignored.
        if (this.sendingCode) {
            return;
        }
        this.phone = phoneEdit.getText().toString();
        if (!AccountUtils.isValidPhone(this, this.phone, AccountUtils.getRegion(this).getCode())) {
            return;
        }
        this.sendingCode = true;
        this.loadingDialog = AccountUtils.showLoadingDialog(this, 5);
        // Set before the request starts, so a dismissal at any point resets the guard.
        this.loadingDialog.setDismissListener(this.dismissListener);
        new AccountManager(this).sendSmsCode(this.phone, new RequestCallback() {
            @Override
            public void onFailure() {
                sendingCode = false;
                dismissLoading();
            }

            @Override
            public void onSuccess() {
                sendingCode = false;
                dismissLoading();
                AccountUtils.focusInput(BindPhoneActivity.this, captchaEdit);
                // The code field gets focus and the countdown starts only after the server accepts
                // the send.
                AccountUtils.startCountdown((Context) BindPhoneActivity.this, (TextView) captchaButton);
            }
        });
    }
}
