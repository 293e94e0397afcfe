/*
 * Changes the account's bound phone number in two steps that share one code field and one confirm
 * button. isVerifyingOldPhone selects the step: first an SMS code is sent to the old number from
 * the intent and checked with AccountManager.verifySmsCode, then switchToNewPhoneStep swaps the
 * layout so a code goes to a typed new number and submitNewPhone sends both numbers and both codes
 * in one request. The code field's watcher writes into oldSmsCode or newSmsCode by step, and a
 * 120-second CodeCountDownTimer locks the send button after each successful send.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import accounts.sdk.base.R;
import accounts.sdk.base.listener.ResultListener;
import accounts.sdk.base.util.AccountUtil;
import accounts.sdk.base.util.NetworkUtil;
import accounts.sdk.base.util.StatusBarUtil;
import accounts.sdk.base.util.TextUtil;

import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.AlertDialogs;
import com.teltenex.accounts.view.LoadingDialog;

/**
 * 更换手机号界面
 */
public class ModifyPhoneNumActivity extends Activity implements View.OnClickListener {

	private LinearLayout newPhoneLayout;
	private LinearLayout oldPhoneLayout;
	private TextView oldPhoneText;
	private EditText newPhoneEdit;
	private EditText codeEdit;
	private TextView codeButton;
	private TextView okButton;

	/**
	 * Old number from the "phone_num" extra with any "+86" removed; onClick uses it as the SMS
	 * target in the first step.
	 */
	private String phoneNum;// 旧手机号

	private CodeCountDownTimer countDownTimer;
	String oldPhone, oldSmsCode, newPhone, newSmsCode;
	AccountManager accountManager;

	private LoadingDialog loadingDialog;
	
	/**
	 * Once true, a back press asks for confirmation in confirmExit instead of closing at once.
	 */
	private boolean smsSent = false;
	
	/**
	 * True while checking the old number; set false only by switchToNewPhoneStep after the server
	 * accepts the old code.
	 */
	boolean isVerifyingOldPhone = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FECC52"), true);
		setContentView(R.layout.account_modify_phone_num_layout);

		// Order matters: initViews binds oldPhoneText before loadIntentData writes to it, and
		// loadIntentData creates accountManager and countDownTimer, which the click handlers use.
		initTitleBar();
		initViews();
		loadIntentData();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the dialog and timer so neither keeps acting on views of the destroyed activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a back press goes to confirmExit and is consumed; held-key
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Local target number shadowing the field: the stored old number in step one, the typed
		// new number in step two.
		String phoneNum;
		if (isVerifyingOldPhone) {
			phoneNum = this.phoneNum;
		} else {
			phoneNum = newPhoneEdit.getText().toString();
		}

		if (v.getId() == R.id.verification_btn) {// 获取短信验证码
			smsSent = true;
			if (!AccountUtil.checkPhoneNum(
					this, phoneNum, AccountUtil.getAccountConfig(this).getPhoneRule())) {
				return;
			}
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// oldPhone is set when step one's confirm is tapped, so here it holds the verified old
			// number, and sending a code to that same number is refused.
			if (!isVerifyingOldPhone && phoneNum.equals(oldPhone)) {
				Toast.makeText(this, "新手机号不能跟旧手机号一样", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			sendSmsCode(phoneNum);
		} else if (v.getId() == R.id.modify_phone_ok_btn) {// 确定按钮
			if (isVerifyingOldPhone) {
				// Reads the number shown on screen, which loadIntentData filled from phoneNum, and
				// keeps it in oldPhone for the final request.
				oldPhone = oldPhoneText.getText().toString();// 旧手机号
				if (!AccountUtil.checkPhoneNum(
						this, oldPhone, AccountUtil.getAccountConfig(this).getPhoneRule())) {
					return;
				}
				if (!AccountUtil.checkSmsCode(this, oldSmsCode)) {
					return;
				}
				// A failed check leaves the user on step one to retry.
				accountManager.verifySmsCode(this, oldPhone,
						oldSmsCode, new ResultListener() {

							@Override
							public void onSuccess() {
								switchToNewPhoneStep();
							}

							@Override
							public void onFailure() {
							}
						});
			} else {
				submitNewPhone();
			}
		}
	}

	private void sendSmsCode(String mobile) {

		if (!AccountUtil.checkPhoneNum(
				ModifyPhoneNumActivity.this, mobile, AccountUtil.getAccountConfig(
						ModifyPhoneNumActivity.this).getPhoneRule())) {
			return;
		}

		// The countdown starts only when the server reports the code sent; a failure leaves the
		// button free for another try.
		accountManager.requestSmsCode(mobile, new ResultListener() {

			@Override
			public void onSuccess() {
				if (countDownTimer != null)
					countDownTimer.start();
			}

			@Override
			public void onFailure() {
			}
		});
	}

	private void loadIntentData() {
		accountManager = new AccountManager(this);
		// 120000 ms in all with a tick every 1000 ms, so the send button stays locked for about
		// two minutes.
		countDownTimer = new CodeCountDownTimer(120000L, 1000L);

		Intent intent = getIntent();

		if (intent != null) {
			phoneNum = intent.getStringExtra("phone_num");
		}

		if (!TextUtil.isEmpty(phoneNum)) {
			// Example: a value of "+86 " followed by digits becomes just the digits after the
			// replace and trim.
			if (phoneNum.contains("+86")) {
				phoneNum = phoneNum.replace("+86", "").trim();
			}
			oldPhoneText.setText(phoneNum);
		}

	}

	private void initTitleBar() {

		// 返回键
		TextView backText = (TextView) findViewById(R.id.accounts_top_back);
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 中间标题
		TextView titleText = (TextView) findViewById(R.id.accounts_top_title);
		titleText.setText(getString(R.string.phone_change));
	}

	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send button is enabled whenever the new-number field has any text; the number's
			// format is checked only when it is tapped.
			if (s.toString().length() > 0) {
				codeButton.setEnabled(true);
			} else {
				codeButton.setEnabled(false);
			}
		}

	};

	private void initViews() {

		newPhoneLayout = (LinearLayout) findViewById(R.id.new_phone_layout);// 新手机号布局
		oldPhoneLayout = (LinearLayout) findViewById(R.id.old_phone_layout);// 旧手机号布局

		oldPhoneText = (TextView) findViewById(R.id.old_phone_num);
		newPhoneEdit = (EditText) findViewById(R.id.new_phone);
		newPhoneEdit.addTextChangedListener(phoneWatcher);

		codeEdit = (EditText) findViewById(R.id.verification_code);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the code for the active step, so oldSmsCode survives into step two for
				// the final request.
				if (isVerifyingOldPhone) {
					oldSmsCode = codeEdit.getText().toString();
				} else {
					newSmsCode = codeEdit.getText().toString();
				}
			}
		});

		codeButton = (TextView) findViewById(R.id.verification_btn);
		codeButton.setOnClickListener(this);

		okButton = (TextView) findViewById(R.id.modify_phone_ok_btn);
		okButton.setOnClickListener(this);
		okButton.setText("下一步");
		
		newPhoneLayout.setVisibility(View.GONE);//新电话
		oldPhoneLayout.setVisibility(View.VISIBLE);//旧电话默认显示
	}

	/**
	 * 进行提交新手机号
	 */
	private void submitNewPhone() {

		newPhone = newPhoneEdit.getText().toString();// 新手机号

		if (!AccountUtil.checkSmsCode(this, newSmsCode)) {
			return;
		}
		loadingDialog = AccountUtil.createLoadingDialog(this, "", "正在修改手机号...");
		loadingDialog.show();
		// The request carries the token, both numbers and both codes; a failure only closes the
		// loading dialog so the user can retry, a success finishes the screen.
		String accessToken = accountManager.getAccountInfo().getAccessToken();
		String params = "access_token=" + accessToken + "&oldMobile=" + oldPhone
				+ "&oldSmsCode=" + oldSmsCode + "&mobile=" + newPhone
				+ "&smsCode=" + newSmsCode + "&appId=43" + "&v=" + "111";
		accountManager.modifyPhoneNum(newPhone, params, new ResultListener() {

			@Override
			public void onFailure() {
				loadingDialog.cancel();
			}

			@Override
			public void onSuccess() {
				loadingDialog.cancel();
				finish();
			}
		});
	}
	
	private void switchToNewPhoneStep() {
		// onFinish is called by hand after cancel to reset the send button at once, since cancel
		// alone does not run onFinish.
		countDownTimer.cancel();
		countDownTimer.onFinish();

		newPhoneLayout.setVisibility(View.VISIBLE);//新电话
		oldPhoneLayout.setVisibility(View.GONE);//旧电话

		// The flag flips before the clear below, so the watcher writes the empty text into
		// newSmsCode and leaves oldSmsCode intact for submitNewPhone.
		isVerifyingOldPhone = false;
		codeEdit.setText("");
		okButton.setText("确定");
	}

	// 确认退出
	private void confirmExit() {
		if (smsSent) {
			AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(this);
			builder.setTitleText(getString(R.string.hint));
			builder.setMessageText("您确定要放弃更换手机号吗？");
			builder.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							ModifyPhoneNumActivity.this.finish();
						}
					});
			builder.setNegativeButtonText("取消",
					null);
			builder.create().show();
		} else {
			ModifyPhoneNumActivity.this.finish();
		}
	}

	/**
	 * Drives the send button: each tick disables it and shows the seconds left, and finish
	 * restores the original label, color and background.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setClickable(true);
			codeButton.setEnabled(true);
			codeButton.setText("获取验证码");
			codeButton.setTextColor(getResources().getColor(
					R.color.main_text_color));
			codeButton
					.setBackgroundResource(R.drawable.account_sms_bt_corner);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			codeButton.setEnabled(false);
			// Integer division floors the value: 45300 ms left shows "45秒".
			codeButton.setText(millisUntilFinished / 1000 + "秒");
			codeButton.setTextColor(getResources().getColor(
					R.color.text_color_5e5e5e));
			codeButton.setBackgroundResource(R.drawable.account_bt_corner);
		}
	}

}
