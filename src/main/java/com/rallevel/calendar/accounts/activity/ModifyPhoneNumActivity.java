/*
 * Changes the account's mobile number in two steps. The user first confirms the current number
 * with an SMS code, then enters a new number and its code, and both pairs are sent together.
 * isOldPhoneStep selects the step. onClick uses it to choose which number receives a code and what
 * the confirm button does, and the code field's watcher uses it to decide whether typing fills
 * oldSmsCode or newSmsCode. A successful checkSmsCode calls switchToNewPhoneStep, and
 * changePhoneNumber then calls bindPhone with both numbers and codes. SmsCountDownTimer locks the
 * code button for 120 seconds after each successful send.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.AccountDialog;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class ModifyPhoneNumActivity extends BaseSkinActivity implements View.OnClickListener {

    private LinearLayout newPhoneLayout;
    private LinearLayout oldPhoneLayout;
    private TextView oldPhoneText;
    private EditText newPhoneInput;
    private EditText verificationCodeInput;
    private TextView verificationButton;
    private TextView confirmButton;
    private String currentPhone;
    private SmsCountDownTimer countDownTimer;
    /**
     * Set by every tap on the code button, even one that then fails validation. Once set, the back
     * key asks for confirmation before leaving.
     */
    private boolean codeRequested = false;

    String oldPhone;
    String newPhone;

    String oldSmsCode;
    String newSmsCode;

    private TimeoutDialog progressDialog;
    /**
     * Starts true. Only switchToNewPhoneStep clears it, and nothing sets it back.
     */
    boolean isOldPhoneStep = true;

    AccountRepository accountApi;

    /**
     * Attached only to the new-number field, so the code button is enabled exactly when that field
     * has text.
     */
    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phoneText = editable.toString();
            if (phoneText.length() > 0) {
                verificationButton.setEnabled(true);
            } else {
                verificationButton.setEnabled(false);
            }
        }
    };


    /**
     * Each tick disables the button and shows the remaining whole seconds, so 65,400 ms left shows
     * "65秒". onFinish restores the label, the skin colors and clickability.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationButton.setClickable(false);
            verificationButton.setEnabled(false);
            verificationButton.setText((millisUntilFinished / 1000) + "秒");
            verificationButton.setTextColor(SkinManager.getInstance().getSkinColor("sms_text_color", R.color.sms_text_color));
            verificationButton.setBackground(SkinManager.getInstance().getSkinDrawable("account_bt_corner", R.drawable.account_bt_corner));
        }

        @Override
        public void onFinish() {
            verificationButton.setClickable(true);
            verificationButton.setEnabled(true);
            verificationButton.setText("获取验证码");
            verificationButton.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            verificationButton.setBackground(SkinManager.getInstance().getSkinDrawable("account_sms_bt_corner", R.drawable.account_sms_bt_corner));
        }
    }


    private void initNewPhoneViews() {
        newPhoneLayout = (LinearLayout) findViewById(R.id.new_phone_layout);
        oldPhoneLayout = (LinearLayout) findViewById(R.id.old_phone_layout);
        oldPhoneText = (TextView) findViewById(R.id.old_phone_num);
        newPhoneInput = (EditText) findViewById(R.id.new_phone);
        newPhoneInput.addTextChangedListener(phoneTextWatcher);

        verificationCodeInput = (EditText) findViewById(R.id.verification_code);
        // One field serves both steps. The step flag decides which code member receives each edit.
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isOldPhoneStep){
                    oldSmsCode = verificationCodeInput.getText().toString();
                }else{
                    newSmsCode = verificationCodeInput.getText().toString();
                }
            }
        });

        verificationButton = (TextView) findViewById(R.id.verification_btn);
        verificationButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.modify_phone_ok_btn);
        confirmButton.setOnClickListener(this);
        confirmButton.setText("下一步");

        newPhoneLayout.setVisibility(View.GONE);
        oldPhoneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // In the first step the code goes to the number from the intent, and in the second to
        // whatever is typed in the new-number field.
        String phoneNum;
        if (isOldPhoneStep) {
            phoneNum = currentPhone;
        } else {
            phoneNum = newPhoneInput.getText().toString();
        }
        int id = v.getId();
        if (id == R.id.verification_btn) {
            codeRequested = true;
            if (!AccountDialogUtils.validatePhone(this, phoneNum, AccountDialogUtils.getCountryInfo(this).getTag())) {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only in the second step: a new number equal to oldPhone, captured at the first
            // confirm, gets a toast and no SMS.
            if (!isOldPhoneStep && phoneNum.equals(oldPhone)){
                Toast.makeText(this, "新手机号不能跟旧手机号一样", Toast.LENGTH_SHORT).show();
                return;
            }

            requestSmsCode(phoneNum);
        } else if (id == R.id.modify_phone_ok_btn) {
            if (isOldPhoneStep) {
                // Reads the displayed number, which initPhoneData set from currentPhone with "+86"
                // removed.
                oldPhone = oldPhoneText.getText().toString();

                if (!AccountDialogUtils.validatePhone(this, oldPhone, AccountDialogUtils.getCountryInfo(this).getTag())) {
                    return;
                }

                if (!AccountDialogUtils.validateSmsCode(this, oldSmsCode)) {
                    return;
                }
                // onSuccess advances to the new-number step. onFailure does nothing.
                accountApi.checkSmsCode(this, oldPhone, oldSmsCode, new SimpleActionListener() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                        switchToNewPhoneStep();
                    }
                });
            } else {
                changePhoneNumber();
            }

        }
    }

    /**
     * Only the new code is validated here. The new number was validated when its code was
     * requested, and it is read again from the field at this moment.
     */
    private void changePhoneNumber() {
        newPhone = newPhoneInput.getText().toString();
        if (!AccountDialogUtils.validateSmsCode(this, newSmsCode)) {
            return;
        }

        progressDialog = AccountDialogUtils.createLoadingDialog(ModifyPhoneNumActivity.this, "", "正在修改手机号...");
        progressDialog.show();
        String currentAccessToken = accountApi.getCurrentAccount().getAccessToken();
        // Sends both the old and the new number and code in one form-encoded body, with fixed
        // appId and v values.
        String phoneParams = "access_token=" + currentAccessToken
                + "&oldMobile=" + oldPhone + "&oldSmsCode=" + oldSmsCode
                + "&mobile=" + newPhone + "&smsCode=" + newSmsCode + "&appId=43&v=111";
        accountApi.bindPhone(newPhone, phoneParams, new SimpleActionListener() {
            @Override
            public void onFailure() {
                // On failure the screen stays on the new-number step with both codes kept, so the
                // user can confirm again.
                progressDialog.cancel();
            }

            @Override
            public void onSuccess() {
                progressDialog.cancel();
                finish();
            }
        });
    }

    private void switchToNewPhoneStep() {
        // CountDownTimer.cancel does not call onFinish, so it is called directly to unlock the
        // button for the new number right away.
        countDownTimer.cancel();
        countDownTimer.onFinish();

        newPhoneLayout.setVisibility(View.VISIBLE);
        oldPhoneLayout.setVisibility(View.GONE);
        // The step flips before the field is emptied, so the old code stays for bindMobile.
        isOldPhoneStep = false;
        verificationCodeInput.setText("");
        confirmButton.setText("确定");
    }

    /**
     * Asks before leaving only after a code has been requested. Before that, back just finishes.
     */
    private void handleBackPress() {
        if (codeRequested) {
            AccountDialog.Builder builder = new AccountDialog.Builder(this);
            builder.setTitle(getString(R.string.hint));
            builder.setMessage("您确定要放弃更换手机号吗？");
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();

        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count makes holding back trigger only once. Returning true consumes
        // the key. The title-bar back button finishes without this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void requestSmsCode(String phoneNum) {
        if (!AccountDialogUtils.validatePhone(this, phoneNum, AccountDialogUtils.getCountryInfo(this).getTag())) {
            return;
        }
        // Validation is repeated here because this method re-checks whatever number it is handed.
        accountApi.sendSmsCode(phoneNum, new SimpleActionListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
                // The countdown starts only after the server confirms the send, so a failed send
                // leaves the button usable.
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }
        });
    }

    private void initPhoneData() {
        accountApi = new AccountRepository(ModifyPhoneNumActivity.this);
        // Counts down 120 seconds in one-second ticks.
        countDownTimer = new SmsCountDownTimer(120 * 1000, 1000);
        Intent intent = getIntent();
        if (intent != null) {
            currentPhone = intent.getStringExtra("phone_num");
        }
        if (!StringUtils.isEmpty(currentPhone)) {
            // Removes "+86" wherever it appears and trims, so "+86 1234567" becomes "1234567".
            if (currentPhone.contains("+86")){
                currentPhone = currentPhone.replace("+86", "").trim();
            }
            oldPhoneText.setText(currentPhone);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.accounts_top_title);
        title.setText(getString(R.string.phone_change));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences calendarPreferences = new CalendarPreferences(this);
        if (calendarPreferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, 0,true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, 0,false);
        }
        setContentView(R.layout.account_modify_phone_num_layout);

        // initNewPhoneViews must run before initPhoneData, which writes into oldPhoneText.
        initTitleBar();

        initNewPhoneViews();

        initPhoneData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from touching views after the activity is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
