package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.ResultCallback;
import com.rallevel.calendar.accounts.entities.AccountScreen;

/**
 * First step of finding the password by phone (screen 6): the number must be registered; the SMS
 * code is sent to it and the code step (screen 7) follows.
 */
public class FindPwdByMobileView extends LinearLayout implements View.OnClickListener {

    private AccountScreen container;
    private EditText phoneInput;
    private SelectCountriesItemView countryItem;
    private TimeoutDialog loadingDialog;
    private String phone;

    public FindPwdByMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneInput = (EditText) findViewById(R.id.findpwd_by_mobile_text);
        countryItem = (SelectCountriesItemView) findViewById(R.id.accounts_select_country_item_view);
        findViewById(R.id.findpwd_by_mobile_next).setOnClickListener(this);
    }

    /** fromChangePwd: opened from the change-password page, which the last step returns to. */
    public void setContainer(AccountScreen container, boolean fromChangePwd) {
        this.container = container;
    }

    public void setSupportOversea(boolean supportOversea) {
        if (!supportOversea) {
            countryItem.setVisibility(View.GONE);
        }
    }

    /** Prefills the number, e.g. with the account typed on the login view. */
    public void setPhone(String phone) {
        this.phone = phone;
        phoneInput.setText(phone);
    }

    /** Keeps a number given by setPhone; otherwise the field starts empty. */
    public void reset() {
        phoneInput.setText(phone);
    }

    public void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(loadingDialog);
    }

    private void next() {
        AccountDialogUtils.hideKeyboard(getContext(), phoneInput);
        phone = phoneInput.getText().toString().trim();
        if (!AccountDialogUtils.validatePhone(getContext(), phone, countryItem.getPattern())) {
            return;
        }
        loadingDialog = AccountDialogUtils.sendSmsCodeIfRegistered(getContext(), phone, true, new ResultCallback() {
            @Override
            public void onResult(boolean sent) {
                if (!sent) {
                    Toast.makeText(getContext(), "该手机号未注册", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((FindPwdByMobileCaptchaView) getRootView().findViewById(R.id.findpwd_by_mobile_captcha_view)).start();
                container.setStatusBarColor(7);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.findpwd_by_mobile_next) {
            next();
        }
    }
}
