/*
 * Lets the signed-in user change the account nickname, and is also opened with type "mail" to show
 * an empty e-mail prompt instead. onCreate reads the type and current nick from the intent extras,
 * wires the buttons in initActions, and fills and focuses the input in initNickInput. Confirming
 * validates the trimmed text, then submitNick sends it through AccountRepository.saveMemberInfo.
 * On success the account is updated locally and the activity returns RESULT_OK with the input text
 * under "nick". Back, from either the title bar button or the device key, goes through
 * exitWithConfirm, which asks before dropping an edited nickname.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

// 设置昵称或添加邮箱
public class NickActivity extends BaseSkinActivity {
    private EditText nickInput;
    private TextView confirmButton;
    private TimeoutDialog loadingDialog;
    /**
     * Assigned in submitNick and read again from its success callback to save the updated account.
     */
    AccountRepository accountManager;
    private String type;
    /**
     * Nickname passed in by the caller; initActions turns null or empty into "" before
     * initNickInput writes it into the field.
     */
    private String nick;

    /**
     * Compares the input with the nickname stored on the current account, not with the nick extra.
     * Example: stored "Tom" and input "Tom" finishes at once, while input "Tim" opens the give-up
     * dialog. That dialog's exit button finishes; its cancel button only closes the dialog, so
     * editing continues. An empty input, or any type other than "nick", finishes without asking.
     */
    private void exitWithConfirm() {
        // 如果触发的是修改邮箱，退出按钮就直接退出，不做其他提示；其他页面提示取消
        if ("nick".equals(type) && !StringUtils.isEmpty(nickInput.getText().toString())) {
            AccountRepository accountManager = new AccountRepository(this);
            Account account = accountManager.getCurrentAccount();
            String nick = account.getNickname();
            // 文本框被修改
            if (StringUtils.isEmpty(nick) || !nick.equals(nickInput.getText().toString())) {
                AccountDialog.Builder builder = new AccountDialog.Builder(this);
                builder.setTitle(R.string.give_up_edit_or_not);
                builder.setMessage(R.string.edit_content_no_saved);
                builder.setPositiveButton(R.string.account_exit_string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initActions() {
        if (StringUtils.isEmpty(nick)) {
            nick = "";
        }

        confirmButton = (TextView) findViewById(R.id.confirm_layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            // Underscore is rejected separately because \w in the pattern also matches it. The
            // pattern allows 2 to 12 characters, each a CJK ideograph from the two listed ranges,
            // an ASCII letter or a digit. So "ab" and "小明" pass, while "a", "a_b", "a b" and a
            // 13-letter name fail.
            private boolean isValidNick(String nick) {
                if (nick.contains("_")) {
                    return false;
                }
                Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,12}$");
                java.util.regex.Matcher matcher = pattern.matcher(nick);
                return matcher.matches();
            }

            public void onClick(View view) {
                // Trimmed before validation, so surrounding spaces neither fail the check nor
                // reach the server.
                String nick = NickActivity.this.nickInput.getText().toString().trim();
                if (!isValidNick(nick)) {
                    AccountDialog.Builder builder = new AccountDialog.Builder(NickActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.nick_no_allow);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { /* empty */}
                    });
                    builder.create().show();
                } else {
                    submitNick(nick);
                }
            }
        });

        TextView accountsTopBack = (TextView) findViewById(R.id.accounts_top_back);
        accountsTopBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitWithConfirm();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.accounts_top_title);
        titleView.setText(getString(R.string.nickname_modification));
    }

    private void initNickInput() {
        nickInput = (EditText) findViewById(R.id.name);
        if (type.equals("mail")) {
            nickInput.setText("");
            nickInput.setHint("请输入邮箱");
        } else {
            nickInput.setText(nick);
            nickInput.setHint(getString(R.string.calendar_name_hint));
            // Caps typing at 20 characters; validation still limits a nickname to 12 after
            // trimming.
            nickInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        // Focus is requested here, and the keyboard is shown after a delay by showKeyboard.
        nickInput.setFocusableInTouchMode(true);
        nickInput.setFocusable(true);
        nickInput.requestFocus();
        this.showKeyboard(nickInput);
    }

    // 修改昵称
    private void submitNick(String nick) {
        // Connectivity is checked before the loading dialog appears, so an offline submission
        // leaves only a toast and no dialog to dismiss.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog = AccountDialogUtils.showLoadingDialog(this, 12);
        accountManager = new AccountRepository(this);
        Account acc = accountManager.getCurrentAccount();
        String accessToken = acc.getAccessToken();
        // Form-style parameters built by plain concatenation of the current account's access token
        // and the nickname.
        String nickParams = "access_token=" + accessToken + "&nickname=" + nick + "&appId=43";
        accountManager.saveMemberInfo(nickParams, new SimpleActionListener() {
            // Failure only closes the loading dialog; the activity stays open with the text intact
            // for another try.
            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
            }

            @Override
            public void onSuccess() {
                // The local account is changed only after the server call succeeds, so a failed
                // request leaves the stored nickname as it was.
                acc.setNickname(nick);
                accountManager.saveAccount(acc);
                AccountDialogUtils.dismissDialogSafely(loadingDialog);
                Intent intent = new Intent();
                intent.putExtra("nick", nickInput.getText().toString());
                // -1 is Activity.RESULT_OK, replacing the cancelled result set in onCreate.
                NickActivity.this.setResult(-1, intent);
                finish();
            }
        });
    }

    // 自动弹出键盘
    private void showKeyboard(final EditText input) {
        // The one-shot task waits 500 ms before asking the input method to show the keyboard for
        // the field. Cancelling the timer inside the task ends the timer's thread after its single
        // run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(input, 0);
                }
            }
        }, 500);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        if (preferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        }
        setContentView(R.layout.account_nick_layout);
        // 0 is Activity.RESULT_CANCELED, the result a caller sees unless submitNick succeeds.
        this.setResult(0);

        type = this.getIntent().getStringExtra("type");
        nick = this.getIntent().getStringExtra("nick");
        // A missing type means nickname editing.
        if (type == null) {
            type = "nick";
        }
        // initActions runs first because it replaces a null nick with "", which initNickInput then
        // puts into the field.
        this.initActions();
        this.initNickInput();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both the hardware back key and the title bar back button route to exitWithConfirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitWithConfirm();
        }
        return false;
    }
}
