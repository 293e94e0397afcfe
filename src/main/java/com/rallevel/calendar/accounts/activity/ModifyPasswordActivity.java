/*
 * Either sets a first password or changes an existing one, depending on the "isEmptyPwd" extra,
 * which defaults to true. initViews binds the three labelled input rows and hides the old and
 * confirm rows in set-password mode. It then calls initTitle, loadAccountInfo and
 * submitPasswordChange in that order. The confirm button runs validateInput, which copies the
 * fields into oldPwd, newPwd and confirmPwd, then checks the network and sends those values
 * through AccountRepository.changePwd. RESULT_CANCELED is set up front and only a successful
 * change replaces it with RESULT_OK. The forgot-password link hands off to LoginActivity instead.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.AccountDialog;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class ModifyPasswordActivity extends BaseSkinActivity {

    private TextView forgetPwdText;
    private RelativeLayout oldPwdLayout, confirmPwdLayout;
    private EditText oldPwdInput, newPwdInput, confirmPwdInput;
    private String oldPwd, newPwd, confirmPwd;
    /**
     * onCreate reads the intent with this same default, so a caller that omits the extra gets the
     * set-password screen.
     */
    boolean isEmptyPwd = true;

    /**
     * Copies all three fields into the members that changePwd later sends, so it must run right
     * before that call. In set-password mode oldPwd is cleared and only the new password's
     * strength is checked. Otherwise the checks run in this order: old empty, new empty, confirm
     * empty, strength, match. The first failure returns false, so old "a", new "" and confirm "x"
     * shows only the new-password-empty dialog.
     */
    private boolean validateInput() {
        oldPwd = oldPwdInput.getText().toString();
        newPwd = newPwdInput.getText().toString();
        confirmPwd = confirmPwdInput.getText().toString();
        if (isEmptyPwd){
            oldPwd = "";
            return AccountDialogUtils.validatePasswordStrength(this, newPwd);
        }
        if (oldPwd.length() == 0) {
            AccountDialog.Builder builder = new AccountDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.old_pwd_no_be_null);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return false;
        }
        if (newPwd.length() == 0) {
            AccountDialog.Builder builder = new AccountDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.new_pwd_no_be_null);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return false;
        }
        if (confirmPwd.length() == 0) {
            AccountDialog.Builder builder = new AccountDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.confirm_pwd_no_be_null);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return false;
        }

        // Strength is tested before the match, so a weak new password fails here even when the
        // confirmation also differs.
        if (!AccountDialogUtils.validatePasswordStrength(this, newPwd)) {
            return false;
        }

        // The comparison is exact and case-sensitive.
        if (!confirmPwd.equals(newPwd)) {
            AccountDialog.Builder builder = new AccountDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.inconsistent_password);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
            return false;
        }


        return true;
    }

    /**
     * If there is no current account, the layout's account label and the link visibility set by
     * initViews are left untouched.
     */
    private void loadAccountInfo() {
        AccountRepository accountApi = new AccountRepository(ModifyPasswordActivity.this);
        Account account = accountApi.getCurrentAccount();
        if (account == null){
            return;
        }
        TextView accountText = (TextView) findViewById(R.id.account);
        // The label is only replaced when an account name exists. Otherwise the layout's text stays.
        if (!StringUtils.isEmpty(account.getMemberName())) {
            String currentAccount = getString(R.string.current_account);
            accountText.setText(currentAccount + account.getMemberName());
        }
        // This runs after initViews and overrides the visibility set there from isEmptyPwd. The
        // link shows only when a mobile is bound, since the reset goes through an SMS code.
        if (!StringUtils.isEmpty(account.getMobile())) {
            forgetPwdText.setVisibility(View.VISIBLE);
        } else {
            forgetPwdText.setVisibility(View.GONE);
        }
    }

    /**
     * Only attaches the click listener. Nothing is sent until the confirm button is tapped.
     */
    private void submitPasswordChange() {
        TextView confirmButton = (TextView) findViewById(R.id.confirm_layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    // The network is checked after validation, so input-error dialogs still appear
                    // while offline.
                    if (!NetworkUtils.isNetworkAvailable(ModifyPasswordActivity.this)) {
                        Toast.makeText(ModifyPasswordActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AccountRepository accountApi = new AccountRepository(ModifyPasswordActivity.this);
                                        // On failure the only feedback is the toast. The fields
                                        // keep their text for another attempt.
                                        accountApi.changePwd(oldPwd, newPwd, new SimpleActionListener() {
                        @Override
                        public void onFailure() {
                            ToastUtils.show3(ModifyPasswordActivity.this, "修改密码失败");
                        }

                        @Override
                        public void onSuccess() {
                            // This is the only path that replaces the RESULT_CANCELED preset in
                            // initViews.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.accounts_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.accounts_top_title);
        // The title follows the same mode flag as the row visibility in initViews.
        if (isEmptyPwd){
            title.setText("设置密码");
        } else {
            title.setText(getString(R.string.change_password_text));
        }
    }

    /**
     * Views are bound before initTitle, loadAccountInfo and submitPasswordChange run at the end,
     * because those methods use forgetPwdText and the input fields.
     */
    private void initViews() {
        oldPwdLayout = (RelativeLayout) findViewById(R.id.old_pwd_layout);
        confirmPwdLayout = (RelativeLayout) findViewById(R.id.confirm_pwd_layout);
        oldPwdInput = (EditText) oldPwdLayout.findViewById(R.id.input_text);
        newPwdInput = (EditText) findViewById(R.id.new_pwd_layout).findViewById((R.id.input_text));
        confirmPwdInput = (EditText) confirmPwdLayout.findViewById(R.id.input_text);
        forgetPwdText = (TextView) findViewById(R.id.forget_password);

        TextView oldPwdLabelText = (TextView) findViewById(R.id.old_pwd_layout).findViewById(R.id.label_text);
        oldPwdLabelText.setText(R.string.old_pwd);

        TextView newPwdLabelText = (TextView) findViewById(R.id.new_pwd_layout).findViewById(R.id.label_text);
        newPwdLabelText.setText(R.string.new_pwd);

        TextView confirmPwdLabelText = (TextView) findViewById(R.id.confirm_pwd_layout).findViewById(R.id.label_text);
        confirmPwdLabelText.setText(R.string.confirm_pwd);

        oldPwdInput.setHint(R.string.please_enter_old_pwd);
        // In set-password mode only the new-password row is shown, which matches validateInput
        // checking only newPwd.
        if (isEmptyPwd){
            forgetPwdText.setVisibility(View.GONE);
            oldPwdLayout.setVisibility(View.GONE);
            confirmPwdLayout.setVisibility(View.GONE);
            newPwdInput.setHint(R.string.accounts_login_password_hint);
        } else {
            forgetPwdText.setVisibility(View.VISIBLE);
            oldPwdLayout.setVisibility(View.VISIBLE);
            confirmPwdLayout.setVisibility(View.VISIBLE);
            newPwdInput.setHint(R.string.please_enter_new_pwd);
        }
        // The old-password field uses a visible-password input type with a single-line
        // transformation, so its text shows in clear. The new and confirm fields are masked.
        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
        oldPwdInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());

        confirmPwdInput.setHint(R.string.please_enter_confirm_pwd);

        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity with these extras and finishes this screen, which therefore
                // returns the RESULT_CANCELED preset.
                Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                intent.putExtra("show_view_type", 4);
                intent.putExtra("fromChangePsw", true);
                startActivity(intent);
                finish();
            }
        });
        // Preset so the back key, the title back button and the forgot link all report
        // cancellation. Only a successful changePwd overrides it.
        setResult(RESULT_CANCELED);

        initTitle();
        loadAccountInfo();
        submitPasswordChange();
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
        setContentView(R.layout.account_modify_password_layout);
        // Must be read before initViews, which branches on it for visibility, hints and the title.
        isEmptyPwd = getIntent().getBooleanExtra("isEmptyPwd", true);
        initViews();
    }

}
