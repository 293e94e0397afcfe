/*
 * Lets the signed-in user set an account name. The confirm button reads the typed name and checks
 * it locally in isValidAccountName, which combines length bounds, a character pattern and a
 * leading-digit test; a name that fails only shows a hint dialog. A valid name is then sent
 * through two chained server requests that share one loading dialog: an availability check, then
 * the save. The activity starts with a cancelled result and switches to RESULT_OK, with the new
 * name under "memberName", only after the save succeeds.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.view.AccountDialog;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountReset extends BaseSkinActivity {

    /**
     * Shown before the availability check and kept up through the save request; each failure
     * callback and the final success dismiss it.
     */
    TimeoutDialog loadingDialog;

    AccountRepository accountService;

    private String accountName;

    private EditText accountInput;

    private EditText passwordInput;

    private void setupTopBar() {
        ((TextView) findViewById(R.id.accounts_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountReset.this.finish();
            }
        });
        ((TextView) findViewById(R.id.accounts_top_title)).setText(getString(R.string.set_account));
    }

    private void setupViews() {
        // Any exit before a successful save, such as the back button, reports a cancelled result.
        setResult(RESULT_CANCELED);
        accountInput = (EditText) findViewById(R.id.account_layout).findViewById(R.id.input_text);
        accountInput.setGravity(Gravity.LEFT);
        passwordInput = (EditText) findViewById(R.id.password_layout).findViewById(R.id.input_text);
        passwordInput.setGravity(Gravity.LEFT);
        ((TextView) findViewById(R.id.account_layout).findViewById(R.id.label_text)).setText(R.string.account);
        ((TextView) findViewById(R.id.password_layout).findViewById(R.id.label_text)).setText(R.string.psw);
        accountInput.setHint(R.string.please_enter_account);
        passwordInput.setHint(R.string.please_enter_pwd);
        // The visible-password variation with a single-line transformation shows the typed
        // characters unmasked, on one line.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        setupTopBar();
        setupConfirmButton();
    }

    /**
     * Runs only after the name check succeeds, while loadingDialog is still showing. On success it
     * also updates the local account so its stored member name matches what was sent, clears the
     * new-created flag, saves it, and returns the name to the caller.
     */
    private void resetAccountName() {
        // The current account's access token is sent, so a current account must exist when this
        // runs.
        final Account account = accountService.getCurrentAccount();
        final String email = account.getAccessToken();
        String query = "access_token=" + email + "&memberName=" + accountName + "&appId=43";
        accountService.saveMemberInfo(query, new SimpleActionListener() {
            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }

            @Override
            public void onSuccess() {
                account.setMemberName(accountName);
                account.setNewCreated(false);
                accountService.saveAccount(account);
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                Intent data = new Intent();
                data.putExtra("memberName", accountName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * \w also accepts the underscore, so the underscore is rejected here first. The regex then
     * allows 2 to 20 characters drawn from word characters and two CJK code point ranges; for
     * example "ab_c" fails at the first check, while "abc1" passes the regex.
     */
    private boolean matchesAccountPattern(String name) {
        if (name.contains("_")) {
            return false;
        }
        String regex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,20}$";
        return Pattern.compile(regex).matcher(name).matches();
    }

    private boolean isValidAccountName() {
        // The length test runs before startsWithDigit, which needs at least one character. So "a"
        // fails on length, and "9ab" passes the pattern but fails on its first character.
        return accountName != null && accountName.length() >= 2 && accountName.length() <= 20
                && matchesAccountPattern(accountName) && !startsWithDigit(accountName);
    }

    private void checkNameAvailable() {
        // Without a network only a toast appears, so the loading dialog is shown only when a
        // request is really sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = AccountDialogUtils.showLoadingDialog(this, 11);
        accountService.checkFieldAvailable("name", accountName, new SimpleActionListener() {
            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }

            @Override
            public void onSuccess() {
                // The dialog is left open here; resetAccountName's callbacks dismiss it.
                resetAccountName();
            }
        });
    }

    private void setupConfirmButton() {
        ((TextView) findViewById(R.id.confirm_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountName = accountInput.getText().toString();
                if (isValidAccountName()) {
                    checkNameAvailable();
                } else {
                    AccountDialog.Builder builder = new AccountDialog.Builder(AccountReset.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.account_error);
                    // The OK handler does nothing beyond closing the dialog, which leaves the
                    // typed name in place for editing.
                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

    public boolean startsWithDigit(String str) {
        // Only the first character is tested. As a one-character string it matches [0-9]* exactly
        // when it is a digit, so "7abc" gives true and "abc" gives false. An empty string would
        // throw at charAt.
        String firstDigit = str.charAt(0) + "";
        Matcher m = Pattern.compile("[0-9]*").matcher(firstDigit);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        int theme = preferences.getThemeType();
        // The status bar icon flag is true only for theme type 0, and it is applied before the
        // content view is set.
        if (theme == 0)
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        else
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        setContentView(R.layout.account_reset);
        accountService = new AccountRepository(this);
        setupViews();
    }

}
