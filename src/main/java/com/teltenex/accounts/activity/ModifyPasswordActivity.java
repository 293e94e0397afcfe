/*
 * Lets the signed-in user either set a first password or change an existing one, chosen by the
 * "isEmptyPwd" intent extra, which defaults to set mode when absent. onCreate reads that flag
 * before initViews, and later steps branch on it: the title, which rows are visible, and how
 * validateInput checks the fields. A confirm tap runs validateInput, which copies the field texts
 * into oldPwd and newPwd, then checks the network and sends both to AccountManager.modifyPassword.
 * The activity result stays RESULT_CANCELED unless that call succeeds.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import accounts.sdk.base.R;
import accounts.sdk.base.listener.ResultListener;
import accounts.sdk.base.util.AccountUtil;
import accounts.sdk.base.util.NetworkUtil;
import accounts.sdk.base.util.StatusBarUtil;
import accounts.sdk.base.util.TextUtil;
import accounts.sdk.base.util.ToastUtil;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.AlertDialogs;

/**
 * @Description 修改密码界面
 */
public class ModifyPasswordActivity extends Activity {

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;

	private RelativeLayout oldPwdLayout;
	private RelativeLayout confirmPwdLayout;

	private TextView forgetPwdView;

	/**
	 * Filled by validateInput on each confirm tap and read by the confirm handler right after it;
	 * in set mode oldPwd is emptied rather than read from its hidden field.
	 */
	private String oldPwd, newPwd, confirmPwd;

	/**
	 * True means set mode (only the new-password row); false means change mode. It is true here
	 * and in the intent lookup when the extra is missing.
	 */
	boolean isEmptyPwd = true;

	private void initTitleBar() {
		TextView backText = (TextView) findViewById(R.id.accounts_top_back);
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.accounts_top_title);

		if (isEmptyPwd) {
			titleText.setText("设置密码");
		}else {
			titleText.setText(getString(R.string.change_password_text));
		}
	}

	private void initViews() {
		oldPwdLayout = (RelativeLayout) findViewById(R.id.old_pwd_layout);
		confirmPwdLayout = (RelativeLayout) findViewById(R.id.confirm_pwd_layout);
		oldPwdEdit = (EditText) oldPwdLayout.findViewById(R.id.input_text);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_layout).findViewById(
				R.id.input_text);
		confirmPwdEdit = (EditText) confirmPwdLayout
				.findViewById(R.id.input_text);
		forgetPwdView = (TextView) findViewById(R.id.forget_password);

		TextView oldPwdLabel = ((TextView) findViewById(R.id.old_pwd_layout)
				.findViewById(R.id.label_text));
		oldPwdLabel.setText(R.string.old_pwd);
		TextView newPwdLabel = ((TextView) findViewById(R.id.new_pwd_layout)
				.findViewById(R.id.label_text));
		newPwdLabel.setText(R.string.new_pwd);
		TextView confirmPwdLabel = ((TextView) findViewById(R.id.confirm_pwd_layout)
				.findViewById(R.id.label_text));
		confirmPwdLabel.setText(R.string.confirm_pwd);

		oldPwdEdit.setHint(R.string.please_enter_old_pwd);
		
		// Set mode hides the old and confirm rows and the forgot link, so only one password is
		// typed; change mode shows all three rows.
		if (isEmptyPwd) {
			forgetPwdView.setVisibility(View.GONE);
			oldPwdLayout.setVisibility(View.GONE);
			confirmPwdLayout.setVisibility(View.GONE);
			newPwdEdit.setHint(R.string.accounts_login_password_hint);
		}else {
			forgetPwdView.setVisibility(View.VISIBLE);
			oldPwdLayout.setVisibility(View.VISIBLE);
			confirmPwdLayout.setVisibility(View.VISIBLE);
			newPwdEdit.setHint(R.string.please_enter_new_pwd);
		}
		
		
		// The old-password field uses the visible-password variation with a single-line transform,
		// so its text is shown as typed, while the new and confirm fields below are masked with
		// dots.
		oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		oldPwdEdit.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());

		confirmPwdEdit.setHint(R.string.please_enter_confirm_pwd);
		newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwdEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// Forgot-password opens LoginActivity with view type 4 and a flag marking that it came
		// from here, then finishes this screen so back does not return to it.
		forgetPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPasswordActivity.this,
						LoginActivity.class);
				intent.putExtra("show_view_type", 4);
				intent.putExtra("fromChangePsw", true);
				startActivity(intent);
				finish();
				
			}
		});
		// Default result, so a caller sees a cancel after back, forgot-password or a failed
		// request; only a successful modifyPassword replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		// loadAccountInfo runs after the mode branch above, so its forgot-link visibility, based
		// on whether a mobile number is bound, is the one that stands in both modes.
		initTitleBar();
		loadAccountInfo();
		initConfirmButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FECC52"), true);
		setContentView(R.layout.account_modify_password_layout);
		Intent intent = getIntent();
		// Must be read before initViews, which sets the title, visible rows and hints from this
		// flag.
		isEmptyPwd = intent.getBooleanExtra("isEmptyPwd", true);
		initViews();
	}

	private boolean validateInput() {
		oldPwd = oldPwdEdit.getText().toString();// 旧密码
		newPwd = newPwdEdit.getText().toString();// 新密码
		confirmPwd = confirmPwdEdit.getText().toString();// 确认新密码
		// Set mode checks only the new password against the password rule; the hidden confirm
		// field is ignored.
		if (isEmptyPwd) {
			oldPwd = "";
			if (!AccountUtil.checkPassword(this, newPwd)) {
				return false;
			}
		}else {
			if (oldPwd.length() == 0) {
				AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
						this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.old_pwd_no_be_null);
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}

						});
				builder.create().show();
				return false;
			}

			if (newPwd.length() == 0) {
				AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
						this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.new_pwd_no_be_null);
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}

						});
				builder.create().show();
				return false;
			}

			if (confirmPwd.length() == 0) {
				AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
						this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.confirm_pwd_no_be_null);
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}

						});
				builder.create().show();
				return false;
			}
			// A false result returns without a dialog from this method, so any message comes from
			// AccountUtil.checkPassword.
			if (!AccountUtil.checkPassword(this, newPwd)) {
				return false;
			}
			if (!confirmPwd.equals(newPwd)) {
				AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
						this);
				builder.setTitle(R.string.hint);
				builder.setMessage(R.string.inconsistent_password);
				builder.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}

						});
				builder.create().show();
				return false;
			}
		}

		return true;

	}

	private void loadAccountInfo() {

		AccountManager accountManager = new AccountManager(this);
		AccountInfo accountInfo = accountManager.getAccountInfo();
		// With no stored account the account label stays unset and the forgot-link visibility
		// chosen in initViews is kept.
		if (accountInfo == null) {
			return;
		}

		if (!TextUtil.isEmpty(accountInfo.getUserName())) {
			TextView accountText = (TextView) findViewById(R.id.account);
			accountText.setText(getString(R.string.current_account)
					+ accountInfo.getDisplayAccount());
		}
		// The forgot link is shown only when the account has a bound mobile number.
		if (TextUtil.isEmpty(accountInfo.getBindMobile())) {
			forgetPwdView.setVisibility(View.GONE);
		} else {
			forgetPwdView.setVisibility(View.VISIBLE);
		}
	}

	private void initConfirmButton() {

		TextView confirmText = (TextView) findViewById(R.id.confirm_layout);
		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证输入
				if (validateInput()) {
					// Validation runs before the network check, so input dialogs still appear
					// while offline.
					if (!NetworkUtil.isNetworkAvailable(ModifyPasswordActivity.this)) {
						Toast.makeText(ModifyPasswordActivity.this,
								R.string.no_network, Toast.LENGTH_SHORT).show();
						return;
					}
					AccountManager accountManager = new AccountManager(
							ModifyPasswordActivity.this);

					// oldPwd and newPwd hold the values validateInput just stored; a failure shows
					// a toast and keeps the screen open, a success returns RESULT_OK and closes
					// it.
					accountManager.modifyPassword(oldPwd, newPwd, new ResultListener() {
						@Override
						public void onFailure() {
							ToastUtil.showToast(
									ModifyPasswordActivity.this,
									"修改密码失败");
						}

						@Override
						public void onSuccess() {
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}
		});
	}

}
