/*
 * Edits the account nickname, with a "mail" variant that only changes the field's starting text
 * and hint, picked by the "type" extra, which defaults to "nick". onCreate lets initViews
 * normalize the incoming "nick" extra before initInputField puts it in the field, and the keyboard
 * is raised after a short delay. A confirm tap checks the trimmed text against the 2 to 12
 * character rule and, if the network is up, sends it through AccountManager.modifyNickname, saving
 * it locally and returning the field text on success. Back and the title back arrow both go
 * through exitEdit, which asks before discarding a changed nickname.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import accounts.sdk.base.R;
import accounts.sdk.base.listener.ResultListener;
import accounts.sdk.base.util.AccountUtil;
import accounts.sdk.base.util.NetworkUtil;
import accounts.sdk.base.util.StatusBarUtil;
import accounts.sdk.base.util.TextUtil;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.AlertDialogs;
import com.teltenex.accounts.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 昵称设置界面，允许用户设置账号昵称
 */
public class NickActivity extends Activity {

	private EditText nameEdit;
	private TextView confirmButton;

	// 传入的原昵称
	private String nickname;
	AccountManager accountManager;

	private LoadingDialog loadingDialog;
	private String editType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FECC52"), true);

		setContentView(R.layout.account_nick_layout);
		// Default result, so leaving without a successful update reports a cancel.
		setResult(RESULT_CANCELED);
		Intent it = getIntent();
		editType = it.getStringExtra("type");
		nickname = it.getStringExtra("nick");
		if (editType == null) {
			editType = "nick";
		}
		initViews();
		initInputField();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false and super is never called; back goes through exitEdit, which
		// decides whether to finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEdit();
		}
		return false;
	}

	// 初始化输入框
	private void initInputField() {

		nameEdit = (EditText) findViewById(R.id.name);

		// Mail mode starts empty with no length limit; nick mode starts with the passed-in
		// nickname and caps typing at 20 characters, looser than the 2 to 12 checked on submit.
		if (editType.equals("mail")) {
			nameEdit.setText("");
			nameEdit.setHint("请输入邮箱");
		} else {
			nameEdit.setText(nickname);
			nameEdit.setHint(getString(R.string.calendar_name_hint));
			nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
		}

		// 设置获取焦点
		nameEdit.setFocusableInTouchMode(true);
		nameEdit.setFocusable(true);
		nameEdit.requestFocus();
		// 定时弹出键盘
		showKeyboard(nameEdit);
	}

	// 退出修改
	private void exitEdit() {
		// 显示修改框
		if ("nick".equals(editType) && !TextUtil.isEmpty(nameEdit.getText().toString())) {
			// Compares with the stored nickname from AccountManager, not the passed-in extra; if
			// the stored value is empty the discard dialog always shows. Empty text or mail mode
			// closes at once.
			String originalNick = new AccountManager(this).getAccountInfo().getNickName();
			if (!TextUtil.isEmpty(originalNick) && originalNick.equals(nameEdit.getText().toString())) {
				finish();
			} else {
				AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(this);
				builder.setTitle(R.string.give_up_edit_or_not);
				builder.setMessage(R.string.edit_content_no_saved);
				builder.setPositiveButton(R.string.account_exit_string,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				builder.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						});
				builder.create().show();
			}
		} else {
			finish();
		}
	}

	private void initViews() {

		// Runs before initInputField, so a missing extra shows as an empty field.
		if (TextUtil.isEmpty(nickname)) {
			nickname = "";
		}
		confirmButton = (TextView) findViewById(R.id.confirm_layout);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			private boolean isValidNick(String regex) {
				// The \w class below also matches underscore, so underscores are refused here
				// first.
				if (regex.contains("_")) {
					return false;
				}
				// Whole string of 2 to 12 characters from the CJK ranges or \w. Example: "ab"
				// passes, "a" is too short, "a_b" fails the underscore check, "a b" fails the
				// pattern.
				Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,12}$");
				Matcher m = p.matcher(regex);
				boolean b = m.matches();
				return b;
			}

			@Override
			public void onClick(View v) {
				String nickname = nameEdit.getText().toString().trim();

				boolean isTrue = isValidNick(nickname);

				// 昵称只能是2-12个汉字、字母或数字
				if (!isTrue) {
					AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(NickActivity.this);
					builder.setTitle(R.string.hint);
					builder.setMessage(R.string.nick_no_allow);
					builder.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}

							});
					builder.create().show();
					return;
				}

				updateNick(nickname);
			}
		});

		// 返回
		TextView backText = (TextView) findViewById(R.id.accounts_top_back);
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitEdit();
			}
		});

		// 标题
		TextView titleText = (TextView) findViewById(R.id.accounts_top_title);
		titleText.setText(getString(R.string.nickname_modification));
	}
	/**
	 * 更新昵称
	 * @param nickname
	 */
	private void updateNick(final String nickname) {
		if (!NetworkUtil.isNetworkAvailable(this)) {// 检查网络连接，无网络连接，不允许修改
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The loading dialog opens only after the network check, so the early return above leaves
		// none showing.
		loadingDialog = AccountUtil.showLoading(this, 12);

		accountManager = new AccountManager(this);
		final AccountInfo accountInfo = accountManager.getAccountInfo();
		String accessToken = accountInfo.getAccessToken();

		String params = "access_token=" + accessToken + "&nickname=" + nickname
				+ "&appId=43";
		accountManager.modifyNickname(params, new ResultListener() {
			@Override
			public void onFailure() {
				AccountUtil.dismissLoading(loadingDialog);
			}

			@Override
			public void onSuccess() {

				// The stored account is updated only after the server accepts, keeping the local
				// nickname in step with the server.
				accountInfo.setNickName(nickname);
				accountManager.saveAccountInfo(accountInfo);

				AccountUtil.dismissLoading(loadingDialog);

				Intent data = new Intent();
				// The returned extra reads the field again without trimming, so it can differ from
				// the saved value by leading or trailing spaces.
				data.putExtra("nick", nameEdit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void showKeyboard(final EditText edit) {
		// The keyboard request runs 500 ms after focus is requested, on the Timer's background
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(edit, 0);
				}
			}

		}, 500);
	}

}
