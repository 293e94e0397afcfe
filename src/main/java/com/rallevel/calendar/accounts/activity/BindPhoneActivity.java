/*
 * Binds a phone number to the current account in two steps: the user requests an SMS code for the
 * typed number, then submits the number with that code. sendCaptcha validates the number and sends
 * the SMS request; on success it clears the code field and starts a countdown on the code button.
 * The captchaBusy flag blocks a second request while one is pending. submitPhoneBinding reads the
 * number again, validates the number and the code, and sends the binding request with the current
 * account's access token, finishing with RESULT_OK on success. The code text is copied into
 * captchaCode on every edit, and the Enter key in the code field submits just as the confirm
 * button does.
 */
package com.rallevel.calendar.accounts.activity;

import android.app.Dialog;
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

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

public class BindPhoneActivity extends BaseSkinActivity implements View.OnClickListener {

    LinearLayout phoneLayout;

    EditText phoneInput;

    /**
     * Re-read from the input on each send or submit, so a number edited after the SMS request is
     * the one that gets bound.
     */
    String phoneNumber;

    /**
     * Kept in step with the code field by its TextWatcher, and stays null until the user types.
     */
    String captchaCode;

    private TextView captchaButton;

    private EditText captchaInput;

    private TimeoutDialog loadingDialog;

    private TimeoutDialog captchaDialog;

    /**
     * True while an SMS request is pending. It is cleared by either request callback or through
     * the captcha dialog's dismiss listener, which lets the button work again.
     */
    private boolean captchaBusy;

    /**
     * Closes the dialog itself and also releases the send lock, so a dismissed dialog does not
     * leave captchaBusy stuck at true.
     */
    private final TimeoutDialog.DismissListener dialogDismissListener = new TimeoutDialog.DismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            captchaBusy = false;
        }
    };

    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Enter is consumed on both the down and up events so the code field gets no newline,
            // but submission runs only on the down event, once per press.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    submitPhoneBinding();
                return true;
            }
            return false;
        }

    };

    private void setupTopBar() {
        ((TextView) findViewById(R.id.accounts_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.accounts_top_title)).setText(getString(R.string.cellphone));
    }

    private void setupViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.accounts_findpwd_step1_layout);

        TextView nextClick = (TextView) phoneLayout.findViewById(R.id.findpwd_by_mobile_next);
        nextClick.setText(getText(R.string.alert_dialog_ok));
        nextClick.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.findpwd_by_mobile_text);

        View otherFindPassword = findViewById(R.id.findpwd_by_other_button);
        otherFindPassword.setOnClickListener(this);

        // A touch anywhere in the row focuses the phone field and raises the keyboard. Returning
        // false lets the touch continue to normal handling.
        phoneLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AccountDialogUtils.focusView(phoneInput);
                AccountDialogUtils.showKeyboard(BindPhoneActivity.this, phoneInput);
                return false;
            }
        });

        captchaInput = (EditText) findViewById(R.id.findpwd_by_mobile_captcha_text);

        captchaInput.setOnKeyListener(enterKeyListener);

        captchaInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                captchaCode = captchaInput.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        captchaButton = (TextView) findViewById(R.id.findpwd_by_mobile_captcha_click);
        captchaButton.setOnClickListener(this);
        RelativeLayout captchaLayout = (RelativeLayout) findViewById(R.id.accounts_reg_down_sms_captcha_layout);
        // Same pattern as the phone row, aimed at the code field.
        captchaLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AccountDialogUtils.focusView(captchaInput);
                AccountDialogUtils.showKeyboard(BindPhoneActivity.this, captchaInput);
                return false;
            }
        });
        setupTopBar();
    }

    private final void dismissCaptchaDialog() {
        AccountDialogUtils.dismissDialog(this, captchaDialog);
    }

    private void submitPhoneBinding() {
        AccountDialogUtils.hideKeyboard(this, captchaInput);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // The number is validated against the tag of the selected country info before the SMS code
        // is checked.
        if (!AccountDialogUtils.validatePhone(this, phoneNumber = phoneInput.getText().toString(), AccountDialogUtils.getCountryInfo(this).getTag()))
            return;
        if (!AccountDialogUtils.validateSmsCode(this, captchaCode))
            return;
        // The loading dialog is dismissed by either callback below.
        loadingDialog = AccountDialogUtils.showLoadingDialog(this, 14);
        AccountRepository accountService = new AccountRepository(this);
        Account account = accountService.getCurrentAccount();
        String email = account.getAccessToken();
        // The old mobile and old SMS code parameters are sent empty; the new number and code come
        // from the values just validated.
        String query = "access_token=" + email + "&oldMobile" + "=&oldSmsCode=&"
                + "mobile" + "=" + phoneNumber + "&"
                + "smsCode" + "=" + captchaCode
                + "&appId=43&v=111";
        String encodedPhone = phoneNumber;
        accountService.bindPhone(encodedPhone, query, new SimpleActionListener() {
            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }

            @Override
            public void onSuccess() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                // Replaces the RESULT_CANCELED set in onCreate, so only a confirmed binding
                // reports success.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.findpwd_by_mobile_next) {
            submitPhoneBinding();
        } else if (id == R.id.findpwd_by_mobile_captcha_click) {
            sendCaptcha();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        int theme = preferences.getThemeType();
        if (theme == 0)
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        else
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        setContentView(R.layout.account_bind_phone_layout);
        setResult(RESULT_CANCELED);
        setupViews();
    }

    public final void sendCaptcha() {
        AccountDialogUtils.hideKeyboard(this, phoneInput);
        // While a send is in flight, further taps do nothing until it ends.
        if (captchaBusy)
            return;
        if (!AccountDialogUtils.validatePhone(this, phoneNumber = phoneInput.getText().toString(), AccountDialogUtils.getCountryInfo(this).getTag()))
            return;
        // Set only after the number passes validation, so an invalid number never locks the
        // button.
        captchaBusy = true;
        captchaDialog = AccountDialogUtils.showLoadingDialog(this, 5);
        // Attached so that dismissing the dialog in any way also clears captchaBusy.
        captchaDialog.setDismissListener(dialogDismissListener);
        AccountRepository accountService = new AccountRepository(this);
        accountService.sendSmsCode(phoneNumber, new SimpleActionListener() {
            @Override
            public void onFailure() {
                captchaBusy = false;
                dismissCaptchaDialog();
            }

            @Override
            public void onSuccess() {
                captchaBusy = false;
                dismissCaptchaDialog();
                // On success the old code is cleared from the field and the button starts its SMS
                // countdown.
                AccountDialogUtils.resetEditText(BindPhoneActivity.this, captchaInput);
                AccountDialogUtils.startSmsCountdown(BindPhoneActivity.this, captchaButton);
            }
        });
    }
}
