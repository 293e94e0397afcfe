/*
 * Password step of SMS registration: the user sets a password with show and clear buttons, agrees
 * to the license and submits with the button or Enter. attemptRegister checks the license flag,
 * the submitting flag and password strength, then shows a timed loading dialog whose timeout
 * listener clears submitting. The tip line joins three string resources and colors the middle one
 * with the skin's main color. The error dialog's ok button fills the container's login view with
 * the pending email and the typed password and starts login, while the free register button calls
 * setStatusBarColor(3) on the container.
 */
package com.rallevel.calendar.accounts.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;

public class RegisterUpSmsView extends LinearLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    // 密码状态保持
    private static Boolean passwordVisible = false;
    
    // 上下文
    private Context context;
    
    // 控件
    private EditText password;
    private ImageView deletePasswordButton;
    private ImageView showPasswordButton;
    private CheckBox licenseCheckBox;
    private TextView freeRegisterButton;

    // 提示
    private TextView tipText;
    
    // 对话框
    private TimeoutDialog progressDialog;
    private Dialog errorDialog;
    /**
     * Set only after the password passes validation and cleared by dismissListener, so Enter or
     * button presses during one submission return early.
     */
    private boolean submitting;

    // 父容器
    private AccountScreen container;
    
    // 提交等待对话框回调
    private final TimeoutDialog.DismissListener dismissListener = new TimeoutDialog.DismissListener() {
        
        // Called from TimeoutDialog's timeout task after it has dismissed a showing dialog, so
        // clearing the flag is all that remains.
        @Override
        public void onDismiss(Dialog mDialog) {
            submitting = false;
        }
    };
    
    // 是否自动阅读协议
    private boolean autoReadLicense = true;

    /**
     * 密码框键盘监听器
     */
    private final View.OnKeyListener passwordKeyListener = new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 回车键响应
                    switch (keyCode) {
                        // Only the key-up of one Enter press submits; its key-down is consumed.
                        // The submitting flag stops a second submit once the first passes
                        // validation.
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() != KeyEvent.ACTION_UP) {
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
    public RegisterUpSmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 更新密码可视状态
     */
    private void updatePasswordVisibility() {
        if (passwordVisible) {
            password.setTransformationMethod( // 显示密码
                    HideReturnsTransformationMethod.getInstance());
            // Both icons are fetched by name through SkinManager, with the bundled drawable given
            // alongside the name.
            showPasswordButton.setBackground(SkinManager.getInstance().getSkinDrawable("show_password_icon", R.drawable.show_password_icon));
        } else {
            password.setTransformationMethod( // 隐藏密码
                    PasswordTransformationMethod.getInstance());
            showPasswordButton.setBackground(SkinManager.getInstance().getSkinDrawable("hide_password_icon", R.drawable.hide_password_icon));
        }
    }
    
    /**
     * 密码监听器
     */
    private void watchPasswordText() {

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
                // The clear button is visible for one or more characters and gone when the field
                // is empty.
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
     * 尝试注册
     */
    private final void attemptRegister() {
        // 未同意用户协议
        if (!autoReadLicense) {
            // Checked before anything else, so an unchecked box shows the toast without hiding the
            // keyboard or validating.
            AccountDialogUtils.showErrorToast(context,
                    2,
                    10002, 201010, "");
            return;
        }
        // Hidden before the submitting check, so a repeated press during a submission still closes
        // the keyboard.
        AccountDialogUtils.hideKeyboard(context, password);

        // 已在提交中
        if (submitting) {
            return;
        }

        // 获取输入的密码
        String passwordString = password.getText().toString();

        // 验证密码合法性
        if (!AccountDialogUtils.validatePasswordStrength(context,
                passwordString)) {
            return;
        }

        // Set only once validation passes, so a rejected password never blocks the next attempt.
        submitting = true;
        // 弹出等待动画
        progressDialog = AccountDialogUtils.showLoadingDialog(context,
                2);
        // Without this listener submitting would never return to false and later attempts would
        // stop at the check above.
        progressDialog.setDismissListener(dismissListener);
    }
    
    /**
     * 初始化界面
     */
    private void initViews() {
        context = getContext();
        
        tipText =(TextView) findViewById(R.id.register_password_tip);             
        String text1 = getResources().getString( R.string.accounts_register_up_sms_tips_first );
        String text2 = getResources().getString( R.string.accounts_register_up_sms_tips );
        String text3 = getResources().getString( R.string.accounts_register_up_sms_tips_last );
        // Joined in this order so the span bounds below can be computed from the lengths of the
        // first two pieces.
        String text = text1+text2+text3;     
        // 中间一段提示使用主题色
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The span covers text2 only: with text1 of 4 characters and text2 of 6 it runs from index
        // 4 to 10; SPAN_EXCLUSIVE_INCLUSIVE means text inserted at its end would take the color
        // but text inserted at its start would not.
        style.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color)), text1.length(), text1.length()+text2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(style);
        
        
        password = (EditText) findViewById(R.id.register_up_sms_password_text);
        password.setOnKeyListener(passwordKeyListener);

        findViewById(R.id.register_up_sms_click).setOnClickListener(this);

        showPasswordButton =
                (ImageView) findViewById(R.id.register_up_sms_show_password);
        showPasswordButton.setOnClickListener(this);

        deletePasswordButton =
                (ImageView) findViewById(R.id.register_up_sms_delete_password);
        deletePasswordButton.setOnClickListener(this);

        findViewById(R.id.register_up_sms_license).setOnClickListener(this);
        freeRegisterButton =
                (TextView) findViewById(R.id.register_up_sms_free_register);
        freeRegisterButton.setOnClickListener(this);

        licenseCheckBox =
                (CheckBox) findViewById(R.id.register_up_sms_auto_read_lisence);
        licenseCheckBox.setOnCheckedChangeListener(this);

        // Applies the shared static state as soon as the field and icon exist.
        updatePasswordVisibility();


        RelativeLayout passwordLayout =
                (RelativeLayout) findViewById(R.id.accounts_reg_up_sms_psw_layout);

        passwordLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 焦点置换密码框
                AccountDialogUtils.focusView(password);
                // 弹出密码框软键盘
                AccountDialogUtils.showKeyboard(context, password);
                // Returning false leaves the touch unconsumed, so the row keeps its normal touch
                // handling.
                return false;
            }
        });
        

    }
    
    
    /**
     * 关闭所有对话框
     */
    public final void dismissDialogs() {
        AccountDialogUtils.dismissDialogSafely(progressDialog);
        AccountDialogUtils.dismissDialogSafely(errorDialog);
    }

    /**
     * 协议阅读状态监听器
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the license check box's id changes the flag.
        if (buttonView.getId() == R.id.register_up_sms_auto_read_lisence) {
            autoReadLicense = isChecked;
        }
    }
    
    /**
     * 通用点击响应处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_up_sms_click) { // 尝试注册提交
            attemptRegister();
        } else if (id == R.id.register_up_sms_delete_password) { // 删除密码
            password.setText(null);
            AccountDialogUtils.focusView(password);
            AccountDialogUtils.showKeyboard(context, password);
        } else if (id == R.id.register_up_sms_show_password) {// 切换密码可见性
            // Flips the shared static flag, reapplies the transformation and places the cursor
            // after the last character.
            passwordVisible = (passwordVisible == true ? false : true);
            updatePasswordVisibility();
            password.setSelection(password.getText().toString().length());

        } else if (id == R.id.register_up_sms_license) {// 打开用户协议
            AccountDialogUtils.openUserAgreement(context);
        } else if(id == R.id.register_up_sms_free_register) {
            container.setStatusBarColor(3);
        } else if (id == R.id.add_accounts_dialog_error_title_icon) { // 关闭错误对话框
            dismissErrorDialog();
        } else if (id == R.id.add_accounts_dialog_error_cancel_btn) {
            dismissErrorDialog();
        } else if (id == R.id.add_accounts_dialog_error_ok_btn) {
            // The email comes from the pending value in AccountDialogUtils but the password from
            // this form; the content view must be an AccountLoginView for the casts below.
            dismissErrorDialog();
            container.setStatusBarColor(0);
            ((AccountLoginView) container.getContentView()).setAccount(AccountDialogUtils.getPendingEmail(context));
            ((AccountLoginView) container.getContentView()).setPsw(password.getText().toString());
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
    }

    /**
     * 设置容器
     */
    public final void setContainer(AccountScreen container) {
        this.container = container;
    }

}
