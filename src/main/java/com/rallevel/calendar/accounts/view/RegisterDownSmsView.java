package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.ResultCallback;
import com.rallevel.calendar.accounts.entities.AccountScreen;

/**
 * Phone step of the down-SMS registration (screen 3): takes the phone and the agreement, checks
 * that the number is not registered yet, sends the SMS code and goes on to the code step
 * (screen 4). A registered number gets error dialog 201012, whose OK goes to the login.
 */
public class RegisterDownSmsView extends LinearLayout implements View.OnClickListener {

    private AccountScreen container;
    private EditText phoneInput;
    private CheckBox licenseCheck;
    private SelectCountriesItemView countryItem;
    private TimeoutDialog loadingDialog;
    private Dialog errorDialog;
    private String phone;

    public RegisterDownSmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneInput = (EditText) findViewById(R.id.register_down_sms_phone);
        licenseCheck = (CheckBox) findViewById(R.id.register_down_sms_license_check);
        countryItem = (SelectCountriesItemView) findViewById(R.id.accounts_select_country_item_view);
        findViewById(R.id.register_down_sms_click).setOnClickListener(this);
        findViewById(R.id.register_down_sms_license).setOnClickListener(this);
    }

    public void setContainer(AccountScreen container) {
        this.container = container;
    }

    public void setSupportOversea(boolean supportOversea) {
        if (!supportOversea) {
            countryItem.setVisibility(View.GONE);
        }
    }

    /** Clears the form. */
    public void reset() {
        phoneInput.setText("");
    }

    /** Restarts the registration: the country row shows the stored country again. */
    public void show() {
        countryItem.showSelectedCountry();
    }

    public void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(loadingDialog);
        AccountDialogUtils.dismissDialogSafely(errorDialog);
    }

    private void sendCode() {
        AccountDialogUtils.hideKeyboard(getContext(), phoneInput);
        phone = phoneInput.getText().toString().trim();
        if (!AccountDialogUtils.validatePhone(getContext(), phone, countryItem.getPattern())) {
            return;
        }
        if (!licenseCheck.isChecked()) {
            AccountDialogUtils.showErrorToast(getContext(), 2, 10002, 201010, "");
            return;
        }
        // The agreement accepted here also covers the login that ends the registration.
        MainlandLoginView.loginEnabled = true;
        loadingDialog = AccountDialogUtils.sendSmsCodeIfRegistered(getContext(), phone, false, new ResultCallback() {
            @Override
            public void onResult(boolean sent) {
                if (!sent) {
                    errorDialog = AccountDialogUtils.createErrorDialog(getContext(), RegisterDownSmsView.this, 2, 10002, 201012, phone);
                    return;
                }
                ((RegisterDownSmsCaptchaView) getRootView().findViewById(R.id.register_down_sms_captcha_view)).start(phone);
                container.setStatusBarColor(4);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_down_sms_click) {
            sendCode();
        } else if (id == R.id.register_down_sms_license) {
            container.hideProgress();
        } else if (id == R.id.add_accounts_dialog_error_ok_btn) {
            // The number is registered: log in with it instead.
            AccountDialogUtils.dismissDialogSafely(errorDialog);
            container.setStatusBarColor(0);
            ((AccountLoginView) container.getContentView()).setAccount(phone);
        } else if (id == R.id.add_accounts_dialog_error_cancel_btn || id == R.id.add_accounts_dialog_error_title_icon) {
            AccountDialogUtils.dismissDialogSafely(errorDialog);
        }
    }
}
