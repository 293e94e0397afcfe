/*
 * Email registration form made of an account field with a drop-down, a password field with show
 * and clear buttons, a captcha field and a license check box. Button taps, Enter keys and touches
 * on the field rows all funnel into a few handlers. attemptRegister checks the license flag, the
 * submitting flag, then the email and password through AccountDialogUtils before showing a timed
 * loading dialog, and submitting stays set until that dialog's timeout listener clears it. Error
 * dialog buttons come back through onClick, where the ok button copies the typed account and
 * password into the container's login view and starts login.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;

public class RegisterEmailView extends LinearLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 密码状态保持
     */
    private static Boolean passwordVisible = false;
    // 上下文
    private Context context;
    // 控件
    private TextView phoneButton;
    private EditText captchaText;
    private ImageView captchaImage;

    private EditText password;
    private Button deletePasswordButton;
    private Button showPasswordButton;

    private Button deleteCaptchaButton;

    private CheckBox licenseCheckBox;

    // 对话框
    private TimeoutDialog progressDialog;
    private Dialog errorDialog;
    /**
     * Set by attemptRegister only after validation passes and cleared only by dismissListener, so
     * repeated taps or Enter presses during one submission return early.
     */
    private boolean submitting;
    /**
     * Guards refreshCaptcha: while it is true, further calls return at once.
     */
    private boolean captchaRefreshing;

    // 是否自动阅读协议
    private boolean autoReadLicense = true;

    // 布局是否已经准备好
    private boolean layoutReady = false;

    // 父容器
    private AccountScreen container;

    /**
     * Its inner text view, not the wrapper, receives the Enter key listener and the focus and
     * keyboard calls.
     */
    private AccountEditText account;

    // 焦点回调
    private final AccountEditText.SelectedCallback passwordFocusCallback = new AccountEditText.SelectedCallback() {

        @Override
        public void run() {
            // 焦点置换密码框
            AccountDialogUtils.focusView(password);
        }
    };

    // 提交等待对话框回调
    private final TimeoutDialog.DismissListener dismissListener =
            new TimeoutDialog.DismissListener() {

                @Override
                public void onDismiss(Dialog mDialog) {
                    submitting = false;
                }
            };

    // 账号处键盘监听器
    private final View.OnKeyListener submitKeyListener =
            new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // 回车键响应
                    switch (keyCode) {
                        // There is no action check here, so both the key-down and the key-up of
                        // one Enter press run this branch; returning true consumes the key.
                        case KeyEvent.KEYCODE_ENTER:
                            // 焦点置换密码框
                            AccountDialogUtils.focusView(password);
                            // 弹出密码框软键盘
                            AccountDialogUtils.showKeyboard(context, password);
                            // 光标置于末尾
                            password.setSelection(password.getText().toString()
                                    .length());
                            return true;
                    }
                    // Any other key is left to the text view's default handling.
                    return false;
                }

            };

    /**
     * 密码框键盘监听器
     */
    private final View.OnKeyListener passwordKeyListener =
            new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 回车键响应
                    switch (keyCode) {
                        // Acts on key down only; the matching key up is consumed without action.
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return true;
                            }
                            // 隐藏键盘
                            AccountDialogUtils.hideKeyboard(context, password);
                            // 光标置于末尾
                            password.setSelection(password.getText().toString()
                                    .length());
                            // 注册
                            attemptRegister();
                            return true;
                    }
                    return false;
                }

            };

    /**
     * 构造方法
     */
    public RegisterEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 验证码监听器
     */
    private void watchCaptchaText() {

        // The captcha clear button is visible only while the field holds at least one character;
        // an empty field, including after setText(null), hides it.
        captchaText
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    /**
                     * 删除图标的显示
                     */
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (captchaText.getText().toString().length() > 0) {
                            deleteCaptchaButton.setVisibility(VISIBLE);
                        } else {
                            deleteCaptchaButton.setVisibility(GONE);
                        }
                    }
                });
    }

    /**
     * 密码监听器
     */
    private void watchPasswordText() {

        // Same rule for the password clear button: visible for one or more characters, gone at
        // zero.
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            /**
             * 删除图标的显示
             */
            @Override
            public void afterTextChanged(Editable s) {
                if (password.getText().toString().length() > 0) {
                    deletePasswordButton.setVisibility(VISIBLE);
                } else {
                    deletePasswordButton.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 关闭错误对话框
     */
    private final void dismissErrorDialog() {
        AccountDialogUtils.dismissDialog(context, errorDialog);
    }

    /**
     * 刷新验证码
     */
    private final void refreshCaptcha() {
        // 已在刷新中
        if (captchaRefreshing) {
            return;
        }
        // Set before any other work, so a second tap on the captcha image or a repeated onLayout
        // trigger returns at the check above.
        captchaRefreshing = true;
    }

    /**
     * 尝试邮箱注册
     */
    private final void attemptRegister() {
        // 未同意用户协议
        if (!autoReadLicense) {
            // The license check comes first, so an unchecked box shows the toast without hiding
            // the keyboards or validating input.
            AccountDialogUtils.showErrorToast(context,
                    2,
                    10002, 201010, "");
            return;
        }
        // Keyboards are hidden before the submitting check, so a repeated press during a
        // submission still closes them.
        AccountDialogUtils.hideKeyboard(context, account);
        AccountDialogUtils.hideKeyboard(context, password);

        // 已在提交中
        if (submitting) {
            return;
        }

        // 获取输入的账号和密码
        String accountString = account.getText().toString();
        String passwordString = password.getText().toString();

        // 验证用户合法性
        if (!AccountDialogUtils.validateEmail(context, accountString)) {
            return;
        }

        // 验证密码合法性
        if (!AccountDialogUtils.validatePasswordStrength(context,
                passwordString)) {
            return;
        }

        // Set only after both checks pass, so a failed validation never blocks the next attempt.
        submitting = true;
        // 弹出等待动画
        progressDialog = AccountDialogUtils.showLoadingDialog(context,
                2);
        // Without this listener submitting would stay true after the timeout and every later
        // attempt would return early.
        progressDialog.setDismissListener(dismissListener);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        context = getContext();

        password = (EditText) findViewById(R.id.register_email_password);
        password.setOnKeyListener(passwordKeyListener);

        findViewById(R.id.register_email_click).setOnClickListener(this);

        phoneButton = (TextView) findViewById(R.id.register_phone_button);
        phoneButton.setOnClickListener(this);

        showPasswordButton =
                (Button) findViewById(R.id.register_email_show_password);
        showPasswordButton.setOnClickListener(this);

        deletePasswordButton =
                (Button) findViewById(R.id.register_email_delete_password);
        deletePasswordButton.setOnClickListener(this);

        findViewById(R.id.register_email_captcha_layout);

        captchaText =
                (EditText) findViewById(R.id.register_email_captcha_text);
        // The captcha field shares the password's key listener, so Enter there also hides the
        // password keyboard and calls attemptRegister.
        captchaText.setOnKeyListener(passwordKeyListener);

        captchaImage =
                (ImageView) findViewById(R.id.register_email_captcha_imageView);
        captchaImage.setOnClickListener(this);

        deleteCaptchaButton =
                (Button) findViewById(R.id.register_email_delete_captcha_btn);
        deleteCaptchaButton.setOnClickListener(this);

        findViewById(R.id.register_email_license).setOnClickListener(this);

        licenseCheckBox =
                (CheckBox) findViewById(R.id.register_email_auto_read_lisence);
        licenseCheckBox.setOnCheckedChangeListener(this);

        // Applies the static visibility flag as soon as the field and toggle exist, restoring a
        // choice made earlier in any instance.
        updatePasswordVisibility();

        final RelativeLayout accountLayout =
                (RelativeLayout) findViewById(R.id.accounts_reg_email_account_layout);

        account = (AccountEditText) findViewById(R.id.register_qaet_account);

        // The Enter listener is attached to the account text view, which receives the key events.
        account.getTextView().setOnKeyListener(submitKeyListener);

        // 布局测量完成后将下拉框宽度设为账号栏宽度
        accountLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Before measurement the width is 0; returning true lets this frame draw
                        // and keeps the listener for the next pass.
                        if (accountLayout.getMeasuredWidth() == 0) {

                            return true;
                        }
                        // The drop-down takes the full width of the account row, e.g. a row
                        // measured at 720 pixels gives a 720-pixel drop-down, while the height
                        // comes from a dimension resource.
                        account.setDropDownWidth(accountLayout
                                .getMeasuredWidth());
                        account.setDropDownHeight((int) (getResources()
                                .getDimension(
                                        R.dimen.accounts_autocompletetext_dropdown_height)));

                        // Removed after the first nonzero measurement, so later layout changes do
                        // not resize the drop-down.
                        accountLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        return true;
                    }
                });

        account.setHintText(R.string.accounts_register_email_account_hint);
        account.setTextColor(getResources().getColor(R.color.accounts_black));
        account.setSelectedCallback(passwordFocusCallback);

        RelativeLayout passwordLayout =
                (RelativeLayout) findViewById(R.id.accounts_reg_email_psw_layout);

        accountLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 焦点置于账号框
                AccountDialogUtils.focusView(account.getTextView());
                // 弹出账号框软键盘
                AccountDialogUtils.showKeyboard(context, account.getTextView());
                // Returning false leaves the touch unconsumed, so the row's normal touch handling
                // still runs after focus and keyboard are set.
                return false;
            }
        });

        passwordLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 焦点置换密码框
                AccountDialogUtils.focusView(password);
                // 弹出密码框软键盘
                AccountDialogUtils.showKeyboard(context, password);
                return false;
            }
        });

    }

    /**
     * 更新密码可视状态
     */
    private void updatePasswordVisibility() {
        // HideReturnsTransformationMethod displays the characters and PasswordTransformationMethod
        // masks them; the button label always names the opposite action.
        if (passwordVisible) {
            password.setTransformationMethod( // 显示密码
                    HideReturnsTransformationMethod.getInstance());
            showPasswordButton
                    .setText(R.string.accounts_hide_password);
        } else {
            password.setTransformationMethod( // 隐藏密码
                    PasswordTransformationMethod.getInstance());
            showPasswordButton
                    .setText(R.string.accounts_show_password);
        }
    }

    /**
     * 关闭所有对话框并清空待定信息
     */
    public final void dismissDialogs() {
        // Besides closing both dialogs, this clears the pending email and code that
        // RegisterEmailActiveView reads back.
        AccountDialogUtils.dismissDialogSafely(progressDialog);
        AccountDialogUtils.dismissDialogSafely(errorDialog);

        AccountDialogUtils.setPendingEmail(context, "");
        AccountDialogUtils.setPendingCode(context, "");
    }

    /**
     * 协议阅读状态监听器
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the license check box's id updates the flag, so any other compound button sharing
        // this listener changes nothing.
        if (buttonView.getId() == R.id.register_email_auto_read_lisence) {
            autoReadLicense = isChecked;
        }
    }

    /**
     * 通用点击响应处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_email_click) { // 尝试邮箱提交
            attemptRegister();
        } else if (id == R.id.register_email_show_password) {// 切换密码可见性
            // Flips the shared static flag, reapplies the transformation and then places the
            // cursor after the last character.
            passwordVisible = (passwordVisible == true ? false : true);
            updatePasswordVisibility();
            password.setSelection(password.getText().toString().length());
        } else if (id == R.id.register_email_delete_password) { // 删除密码
            // setText(null) empties the field and fires the watcher, which hides this clear
            // button.
            password.setText(null);
            AccountDialogUtils.focusView(password);
            AccountDialogUtils.showKeyboard(context, password);
        } else if (id == R.id.register_email_delete_captcha_btn) { // 删除验证码
            captchaText.setText(null);
        } else if (id == R.id.register_email_captcha_imageView) { // 是否刷新验证码
            refreshCaptcha();
        } else if (id == R.id.register_email_license) {// 打开用户协议
            AccountDialogUtils.openUserAgreement(context);
        } else if (id == R.id.register_phone_button) {// 切换手机注册
            container.showError();
        } else if (id == R.id.add_accounts_dialog_error_title_icon) { // 关闭错误对话框
            dismissErrorDialog();
        } else if (id == R.id.add_accounts_dialog_error_cancel_btn) {
            dismissErrorDialog();
        } else if (id == R.id.add_accounts_dialog_error_ok_btn) {
            // The container's content view is cast to AccountLoginView, so it must be one when
            // this button is pressed; the account is passed trimmed and the password as typed.
            dismissErrorDialog();
            container.setStatusBarColor(0);
            ((AccountLoginView) container.getContentView())
                    .setAccount(account.getText().toString().trim());
            ((AccountLoginView) container.getContentView())
                    .setPsw(password.getText().toString());
            ((AccountLoginView) container.getContentView()).login();
        }
    }

    /**
     * 组件初始化结束
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        watchPasswordText();
        watchCaptchaText();
    }

    /**
     * 布局时调用
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 仅在首次布局且未登录时刷新验证码
        if (layoutReady == false) {

            // layoutReady becomes true even when container is still null, so setContainer must run
            // before the first layout for the captcha refresh check to take place.
            if (container != null) {
                if (!container.isLoggedIn()) {
                    refreshCaptcha();
                }
            }

            layoutReady = true;
        }
    }

    /**
     * 设置容器
     */
    public final void setContainer(AccountScreen container) {
        this.container = container;
    }

}
