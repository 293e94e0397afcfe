/*
 * Lets a signed-in user set an account name. The confirm button copies the typed name into
 * accountName and checks it locally: 2 to 20 characters, CJK ideographs or word characters, no
 * underscore, no leading digit. It then asks the server whether the name is free, and only if so
 * sends it as the member name. On success the stored account info gets the new name with its reset
 * flag cleared, and the activity finishes with the name in the "memberName" extra. The loading
 * dialog opened before the availability check is closed on any failure or on final success.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import accounts.sdk.core.Ids;
import accounts.sdk.core.Layouts;
import accounts.sdk.core.Strings;
import accounts.sdk.core.callback.RequestCallback;
import accounts.sdk.core.util.AccountUtils;
import accounts.sdk.core.util.NetworkUtils;
import accounts.sdk.core.util.StatusBarUtils;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.CommonDialog;
import com.teltenex.accounts.view.LoadingDialog;

import java.util.regex.Pattern;

public class AccountReset extends Activity {

    private EditText accountEdit;
    LoadingDialog loadingDialog;
    private EditText passwordEdit;
    AccountManager accountService;
    private String accountName;

    /**
     * Second network step, reached only from the availability callback, so loadingDialog is
     * already showing and accountName holds the name that passed the check.
     */
    private void updateMemberName() {
        final AccountInfo accountInfo = accountService.getAccountInfo();
        String token = accountInfo.getAccessToken();
        String memberName = this.accountName;
        // The body is a form-encoded string with the name concatenated unescaped. On failure only
        // the dialog closes, so the screen stays open for another try.
        accountService.updateUserInfo("access_token=" + token + "&memberName=" + memberName + "&appId=43", new RequestCallback() {
            @Override
            public void onFailure() {
                AccountUtils.dismissDialog(AccountReset.this.loadingDialog);
            }

            @Override
            public void onSuccess() {
                // The local copy changes only after the server accepts and is then persisted, so a
                // failed request leaves the stored info untouched.
                accountInfo.setMemberName(AccountReset.this.accountName);
                accountInfo.setNeedReset(false);
                AccountReset.this.accountService.saveAccountInfo(accountInfo);
                AccountUtils.dismissDialog(AccountReset.this.loadingDialog);
                Intent intent = new Intent();
                intent.putExtra("memberName", AccountReset.this.accountName);
                // This result replaces the 0 set in initViews, so a caller can tell a completed
                // rename from leaving by the back button.
                AccountReset.this.setResult(-1, intent);
                AccountReset.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setColor(this, Color.parseColor("#FECC52"), true);
        setContentView(Layouts.account_reset);
        this.accountService = new AccountManager(this);
        initViews();
    }

    /**
     * Underscore is rejected up front because \w in the pattern includes it; the pattern itself
     * also enforces 2 to 20 characters. Example: "ab12" passes, "ab_1" fails the contains check,
     * "a" fails the length bound.
     */
    private boolean isValidName(String str) {
        if (str.contains("_")) {
            return false;
        }
        return Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,20}$").matcher(str).matches();
    }

    private void setupConfirmButton() {
        ((TextView) findViewById(Ids.confirm_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountReset accountReset = AccountReset.this;
                // Kept in a field rather than a local because the later network callbacks read the
                // name from there.
                accountReset.accountName = accountReset.accountEdit.getText().toString();
                if (AccountReset.this.isInputValid()) {
                    AccountReset.this.checkNameAvailable();
                    return;
                }
                // Every local rule failure shows the same generic alert, whose button only closes
                // it.
                CommonDialog.AlertBuilder alertBuilder = new CommonDialog.AlertBuilder(AccountReset.this);
                alertBuilder.setTitle(Strings.hint);
                alertBuilder.setMessage(Strings.account_error);
                alertBuilder.setPositiveButton(Strings.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertBuilder.create().show();
            }
        });
    }

    private void setupTopBar() {
        ((TextView) findViewById(Ids.accounts_top_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountReset.this.finish();
            }
        });
        ((TextView) findViewById(Ids.accounts_top_title)).setText(getString(Strings.set_account));
    }

    private void initViews() {
        // Default result until updateMemberName succeeds, so any other way of finishing reports
        // this value.
        setResult(0);
        // Both rows use the same child ids, so each field is looked up inside its own row
        // container.
        this.accountEdit = (EditText) findViewById(Ids.account_layout).findViewById(Ids.input_text);
        this.accountEdit.setGravity(3);
        this.passwordEdit = (EditText) findViewById(Ids.password_layout).findViewById(Ids.input_text);
        this.passwordEdit.setGravity(3);
        ((TextView) findViewById(Ids.account_layout).findViewById(Ids.label_text)).setText(Strings.account);
        ((TextView) findViewById(Ids.password_layout).findViewById(Ids.label_text)).setText(Strings.psw);
        this.accountEdit.setHint(Strings.please_enter_account);
        this.passwordEdit.setHint(Strings.please_enter_pwd);
        this.passwordEdit.setInputType(145);
        this.passwordEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        setupTopBar();
        setupConfirmButton();
    }

    private boolean isInputValid() {
        String str = this.accountName;
        // The null and length checks come before startsWithDigit, which reads charAt(0) and would
        // throw on an empty string.
        return str != null && str.length() >= 2 && this.accountName.length() <= 20 && isValidName(this.accountName) && !startsWithDigit(this.accountName);
    }

    /**
     * Tests only the first character against 0 to 9: "9abc" gives true, "abc9" gives false.
     */
    public boolean startsWithDigit(String str) {
        if (!Pattern.compile("[0-9]*").matcher("" + str.charAt(0)).matches()) {
            return false;
        }
        return true;
    }

    private void checkNameAvailable() {
        // Without a network only a toast appears and no dialog is opened, so nothing needs
        // dismissing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, Strings.no_network, 0).show();
            return;
        }
        // Opened here and closed by whichever callback ends the chain: this method's failure path,
        // or either callback in updateMemberName.
        this.loadingDialog = AccountUtils.showLoadingDialog(this, 11);
        this.accountService.checkAvailable("name", this.accountName, new RequestCallback() {
            @Override
            public void onFailure() {
                AccountUtils.dismissDialog(AccountReset.this.loadingDialog);
            }

            @Override
            public void onSuccess() {
                AccountReset.this.updateMemberName();
            }
        });
    }
}
