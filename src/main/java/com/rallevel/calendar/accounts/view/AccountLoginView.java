/*
 * Runs an account login screen in either SMS-code mode (the default) or password mode.
 * onFinishInflate caches the context, wires the child views and adds text watchers, and
 * setLoginType switches which input rows and hints are shown. login() validates the name and the
 * code or password, shows a loading dialog, calls AccountRepository.login and, on success, hands
 * the current account to the container's loading dialog. sendCaptcha() validates the phone and
 * requests an SMS code. The loggingIn and sending flags block repeat requests until a callback or
 * a dialog dismissal clears them.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.base.SkinManager;

public class AccountLoginView extends LinearLayout implements android.view.View.OnClickListener {
	protected AccountEditText accountInput;
	protected SelectCountriesItemView countryItem;
	public TimeoutDialog loginDialog;
	protected AccountScreen container;
	AccountRepository accountApi;
	protected TextView titleView;
	private Dialog dialog;
	RelativeLayout passwordLayout;
	RelativeLayout captchaLayout;
	private Context context;
	private EditText passwordInput;
	private ImageView deletePasswordButton;
	private ImageView showPasswordButton;
	EditText codeInput;
	/**
	 * Any value other than "sms" selects password mode in login() and setLoginType().
	 */
	String loginType = "sms";
	private TextView sendCaptchaView;
	TextView forgetPasswordView;
	private EditText captchaInput;
	private Button deleteCaptchaButton;
	private ImageView captchaImageButton;
	/**
	 * Mirrors codeInput's text through its watcher; login() validates and sends this value, not
	 * the captchaInput text.
	 */
	String captcha;
	private TimeoutDialog loadingDialog;
	/**
	 * Each of these two flags is set before its request starts and is cleared by the request
	 * callback or by its loading dialog's dismiss listener.
	 */
	private boolean loggingIn;
	private boolean sending;

	public AccountLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Installed as the account input's selected callback; it moves focus to the password field.
	 */
	private final AccountEditText.SelectedCallback hideKeyboardCallback = new AccountEditText.SelectedCallback() {
		@Override
		public void run() {
			AccountDialogUtils.focusView(passwordInput);
		}
	};
	/**
	 * Because it is static, the show/hide choice is shared by every instance and carries over to a
	 * new login view created in the same process.
	 */
	private static boolean passwordVisible;

	/**
	 * When visible, the password shows as plain text with the show icon; otherwise it is masked
	 * with the hide icon. Icons are looked up by name through SkinManager, with the bundled
	 * drawable passed alongside.
	 */
	private void refreshPasswordVisibility() {
		if (passwordVisible) {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			showPasswordButton.setBackground(SkinManager.getInstance().getSkinDrawable("show_password_icon",R.drawable.show_password_icon));
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			showPasswordButton.setBackground(SkinManager.getInstance().getSkinDrawable("hide_password_icon",R.drawable.hide_password_icon));
		}
	}

	private final TimeoutDialog.DismissListener loginDialogListener = new TimeoutDialog.DismissListener() {
		@Override
		public void onDismiss(Dialog dialog) {
			loggingIn = false;
		}
	};

	/**
	 * Attached to the account row, where Enter moves focus to the password field, opens the
	 * keyboard and puts the cursor at the end. The key action is not checked, so both the down and
	 * up events run this.
	 */
	private final OnKeyListener accountKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				AccountDialogUtils.focusView(passwordInput);
				AccountDialogUtils.showKeyboard(context, passwordInput);
				passwordInput.setSelection(passwordInput.getText().toString().length());
				return true;
			}
			return false;
		}
	};

	/**
	 * Used by both the password and captcha inputs, so Enter in either field starts login().
	 */
	private final OnKeyListener passwordKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// The key-up of the same Enter press is consumed but ignored, so one press calls
				// login() only once.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				AccountDialogUtils.hideKeyboard(context, passwordInput);
				passwordInput.setSelection(passwordInput.getText().toString().length());
				login();
				return true;
			}
			return false;
		}
	};
	private void watchCaptchaInput() {
		captchaInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The delete button is shown only while the captcha field has text.
				if (captchaInput.getText().toString().length() > 0) {
					deleteCaptchaButton.setVisibility(View.VISIBLE);
				} else {
					deleteCaptchaButton.setVisibility(View.GONE);
				}
			}
		});

	}
	/**
	 * Make thie delete button be hiden or shown.
	 */
	private void watchPasswordInput() {
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (passwordInput.getText().toString().length() > 0) {
					deletePasswordButton.setVisibility(View.VISIBLE);
				} else {
					deletePasswordButton.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Any dismissal of the SMS loading dialog frees sendCaptcha() for another request, even before
	 * the send callback arrives.
	 */
	private final TimeoutDialog.DismissListener loadingDialogListener = new TimeoutDialog.DismissListener() {
		@Override
		public void onDismiss(Dialog dialog) {
			dialog.dismiss();
			sending = false;
		}
	};

	private final void closeLoadingDialog() {
		AccountDialogUtils.dismissDialog(context, loadingDialog);
	}

	private void sendCaptcha() {
		// The keyboard is hidden even when a send is already running and the method returns early.
		AccountDialogUtils.hideKeyboard(this.context, accountInput);
		if (sending) {
			return;
		}
		String toastText;
		toastText = accountInput.getText().toString();
		// The phone is checked against the tag of the selected country; on failure the method
		// returns and sending stays false.
		boolean smsResult = AccountDialogUtils.validatePhone(this.context, toastText, AccountDialogUtils.getCountryInfo(getContext()).getTag());
		if(!smsResult){
			return;
		}
		sending = true;
		loadingDialog = AccountDialogUtils.showLoadingDialog(this.context, 5);
		loadingDialog.setDismissListener(loadingDialogListener);
		// A fresh repository is created for each send, separate from the accountApi used by
		// login().
		final AccountRepository repository = new AccountRepository(context);
		repository.sendSmsCode(toastText, new SimpleActionListener() {
			@Override
			public void onFailure() {
				sending = false;
				closeLoadingDialog();
			}

			@Override
			public void onSuccess() {
				sending = false;
				closeLoadingDialog();
				// On success the code field is reset and the send view starts its countdown; both
				// outcomes clear sending and close the loading dialog.
				AccountDialogUtils.resetEditText(context, codeInput);
				AccountDialogUtils.startSmsCountdown(context, sendCaptchaView);
			}
		});
	}

	private final void initViews() {
		// The context field must already be set, which onFinishInflate does before calling this
		// method.
		accountApi = new AccountRepository(context);
		passwordLayout = (RelativeLayout) findViewById(R.id.accounts_login_psw);
		captchaLayout = (RelativeLayout) findViewById(R.id.captcha_login_layout);
		final RelativeLayout accountLayout = (RelativeLayout) findViewById(R.id.accounts_login_account_layout);
		sendCaptchaView = (TextView) findViewById(R.id.captcha_send_click);
		sendCaptchaView.setOnClickListener(this);

		passwordInput = (EditText) findViewById(R.id.login_password);
		passwordInput.setOnKeyListener(passwordKeyListener);
		findViewById(R.id.login_click).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.accounts_top_title);
		titleView.setText(R.string.accounts_login_top_title);
		deletePasswordButton = (ImageView) findViewById(R.id.login_delete_password);
		deletePasswordButton.setOnClickListener(this);
		showPasswordButton = (ImageView) findViewById(R.id.login_show_password);
		showPasswordButton.setOnClickListener(this);
		findViewById(R.id.login_captcha_layout);
		captchaInput = (EditText) findViewById(R.id.login_captcha_text);
		captchaInput.setOnKeyListener(passwordKeyListener);
		deleteCaptchaButton = (Button) findViewById(R.id.login_delete_captcha_btn);
		deleteCaptchaButton.setOnClickListener(this);
		captchaImageButton = (ImageView) findViewById(R.id.login_captcha_imageView);
		captchaImageButton.setOnClickListener(this);
		forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
		forgetPasswordView.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.code);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps captcha in step with every edit, so login() reads the latest code.
				captcha = codeInput.getText().toString();
			}
		});
		accountInput = (AccountEditText) findViewById(R.id.login_qaet_account);
		accountLayout.setOnKeyListener(accountKeyListener);
		// Touching anywhere in the account row focuses the inner text view and opens the keyboard;
		// returning false lets the touch continue to normal handling.
		accountLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				AccountDialogUtils.focusView(accountInput.getTextView());
				AccountDialogUtils.showKeyboard(context, accountInput.getTextView());
				return false;
			}
		});
		final ViewTreeObserver vto = accountLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Skips draw passes until the row has been measured. The first pass with a
				// non-zero width sizes the dropdown to the row's width and a fixed height from
				// dimens, then removes the listener so this runs once.
				if (accountLayout.getMeasuredWidth() == 0) {
					return true;
				}
				accountInput.setDropDownWidth(accountLayout.getMeasuredWidth());
				accountInput
						.setDropDownHeight((int) getResources().getDimension(R.dimen.accounts_autocompletetext_dropdown_height));
				accountLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		accountInput.setSelectedCallback(hideKeyboardCallback);

		refreshPasswordVisibility();
		// This local variable shadows the passwordLayout field and refers to a different view, the
		// touch area around the password input. The field itself still points at the row that
		// setLoginType toggles.
		final RelativeLayout passwordLayout = (RelativeLayout) findViewById(R.id.accounts_login_psw_layout);
		passwordLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				AccountDialogUtils.focusView(passwordInput);
				AccountDialogUtils.showKeyboard(context, passwordInput);
				return false;
			}
		});
		countryItem = (SelectCountriesItemView) findViewById(R.id.accounts_select_country_item_view);
		countryItem.setParentView(this);

		// Applies the initial mode. setLoginType needs passwordLayout, captchaLayout and
		// forgetPasswordView, which are found above, so it cannot run before this point.
		setLoginType(loginType);
	}
	/**
	 * getAccount and getUsername return the same account text; login() reads it through
	 * getUsername.
	 */
	public String getAccount()
	{
		return accountInput.getText().toString();
	}
	protected String getUsername() {
		return accountInput.getText().toString();
	}

	/**
	 * Close the login dialogs.
	 */
	public final void dismissDialogs() {
		AccountDialogUtils.dismissDialogSafely(loginDialog);
		AccountDialogUtils.dismissDialogSafely(dialog);
	}

	/**
	 * Login with the username and either the SMS code or the password.
	 */
	public final void login() {
		// The keyboards are hidden before the loggingIn check, so a blocked repeat tap still
		// closes them.
		AccountDialogUtils.hideKeyboard(context, accountInput);
		AccountDialogUtils.hideKeyboard(context, passwordInput);
		if (loggingIn) {
			return;
		}
		String name = getUsername();
		// checkAccount is protected, so a subclass can change how the name is validated.
		boolean loginNameResult = checkAccount(context, name);
		if (!loginNameResult) {
			return;
		}
		final String password;

		// In SMS mode an empty password is sent and the code travels in captcha. In password mode,
		// captcha is still passed with whatever value it last held.
		if ("sms".equals(loginType)) {
			//短信验证登录
			boolean smsResult = AccountDialogUtils.validateSmsCode(this.context, this.captcha);
			if(!smsResult)
			{
				return;
			}
			password = "";
		} else {
			//密码验证登录
			password = passwordInput.getText().toString();
			boolean passwordResult = AccountDialogUtils.validatePasswordLength(this.context, password);
			if (!passwordResult) {
				return;
			}
		}

		// A static flag on MainlandLoginView blocks every login here; the toast arguments are
		// passed through unchanged.
		if (!MainlandLoginView.loginEnabled) {
			AccountDialogUtils.showErrorToast(getContext(), 2, 10002, 201010, "");
			return;
		}
		loggingIn = true;
		loginDialog = AccountDialogUtils.showLoadingDialog(context, 1);
		// If no loading dialog could be shown, the flag is rolled back and no request is made.
		if (null == loginDialog) {
			loggingIn = false;
			return;
		}
		loginDialog.setDismissListener(loginDialogListener);
		// The third argument is always null here.
		accountApi.login(name, password, null, captcha, loginType,
				new SimpleActionListener() {
					@Override
					public void onFailure() {
						loggingIn = false;
						dismissDialogs();
					}
					@Override
					public void onSuccess() {
						loggingIn = false;
						dismissDialogs();
						// After success, the repository's current account goes to the container's
						// loading dialog, so setContainer must already have been called.
						Account account = accountApi.getCurrentAccount();
						container.getLoadingDialog().onAccountLoaded(account);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_click) {
			login();
		} else if (id == R.id.login_delete_password) {
			// Clearing the password also returns focus and the keyboard to the password field.
			passwordInput.setText((CharSequence) null);
			AccountDialogUtils.focusView(passwordInput);
			AccountDialogUtils.showKeyboard(context, passwordInput);
		} else if(id == R.id.login_show_password)
		{
			passwordVisible = !passwordVisible;
			refreshPasswordVisibility();
			// Puts the cursor back at the end of the text after the transformation method changes.
			passwordInput.setSelection(passwordInput.getText().toString().length());
		} else if(id == R.id.login_delete_captcha_btn)
		{
			captchaInput.setText((CharSequence) null);
		} else if(id == R.id.login_captcha_imageView)
		{
			return;
		} else if(id == R.id.login_forget_password)
		{
			// Requires the container's root view to be a FindPwdByMobileView, otherwise the cast
			// throws ClassCastException; the trimmed account text fills in its phone field.
			FindPwdByMobileView view = (FindPwdByMobileView) container.getRootView();
			view.setPhone(getAccount().trim());
			container.setStatusBarColor(6);
		} else if(id == R.id.captcha_send_click){
			sendCaptcha();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be cached before initViews, whose listeners and AccountRepository use
		// it. The watchers need the inputs that initViews finds.
		context = getContext();
		initViews();
		watchPasswordInput();
		watchCaptchaInput();
	}

	protected void hideCountryItem() {
		countryItem.setVisibility(View.GONE);
	}

	protected void hideCountryPicker() {
		countryItem.setVisibility(View.GONE);
	}

	public void setAccount(String account) {
		accountInput.setText(account);
	}

	protected void setAccountText(String account) {
		accountInput.setText(account);
	}

	/**
	 * Set container for subviews.
	 */
	public final void setContainer(AccountScreen container) {
		this.container = container;
		// Fills the account field with the container's getErrorMessage() value. This uses
		// accountInput, so it must be called after inflation.
		setAccountText(container.getErrorMessage());
		accountInput.setLoginStatBoolean(true);
		accountInput.setContainer(this.container);
	}

	/**
	 * Call this only after inflation: the three layout views are used without null checks, unlike
	 * accountInput.
	 */
	public void setLoginType(String type)
	{
		this.loginType = type;

		if("sms".equals(loginType))
		{
			if(accountInput != null)
			{
				accountInput.setHintText(R.string.accounts_oversea_login_account_hint);
				accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			// SMS mode hides the password row and the forgot-password link and shows the captcha
			// row; password mode reverses all three. A phone input type goes with SMS mode and
			// plain text with password mode.
			passwordLayout.setVisibility(View.GONE);
			captchaLayout.setVisibility(View.VISIBLE);
			forgetPasswordView.setVisibility(View.GONE);
		}else
		{
			if(accountInput != null){
				accountInput.setHintText(R.string.accounts_login_account_hint);
				accountInput.setInputType(InputType.TYPE_CLASS_TEXT );
			}
			passwordLayout.setVisibility(View.VISIBLE);
			captchaLayout.setVisibility(View.GONE);
			forgetPasswordView.setVisibility(View.VISIBLE);
		}
	}

	public void setPsw(String text)
	{
		passwordInput.setText(text);
	}
	/**
	 * Close the dropdown list of countries.
	 */
	public void closeCountryList() {
		if (null != countryItem) {
			countryItem.closeList();
		}
	}

	/**
	 * Returns the result of validateLoginName; login() stops when it is false.
	 */
	protected boolean checkAccount(Context context, String name) {
		return AccountDialogUtils.validateLoginName(context, name);
	}

}
