/*
 * Builds the account screens' loading and error dialogs, shows validation toasts, drives the SMS
 * resend countdown and keeps a few values shared between screens. Error dialogs and toasts both go
 * through buildErrorMessage, which writes sDialogTitle and sDialogMessage for the caller to read
 * right after it returns, so these calls must not interleave across threads. Each validator turns
 * an InputValidator code into a toast through validateWithMessageMap and its table. The SMS flows
 * show a loading dialog and call AccountRepository, and every callback shown dismisses that
 * dialog. On success they store the phone in a static pending field or start the one shared
 * countdown, while the chosen country is kept in the "country_info" preferences.
 */
package com.rallevel.calendar.account.crypto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.activity.WebViewActivity;
import com.rallevel.calendar.account.login.ResultCallback;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.accounts.entities.LabeledEntry;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.weather.util.StringUtils;

public class AccountDialogUtils {
    /**
     * Server and network error codes mapped to message resources, searched in order by
     * buildErrorMessage for types 10001 and 10002; several codes share one message, and a code not
     * listed falls back to "[type, code]" followed by the default message.
     */
    private final static int[][] errorCodeMessages = {
            {20001, R.string.accounts_dialog_error_bad_data},
            {20002, R.string.accounts_dialog_error_bad_data},
            {20003, R.string.accounts_dialog_error_no_captcha},
            {20004, R.string.accounts_dialog_error_no_captcha},
            {20005, R.string.accounts_dialog_error_up_reg_cannot_send},
            {20012, R.string.accounts_dialog_error_out_of_valid_time},
            {20016, R.string.accounts_dialog_error_empty_captcha},
            {20017, R.string.accounts_dialog_error_ssl_exception},
            {20100, R.string.accounts_dialog_error_no_network},
            {20101, R.string.accounts_dialog_error_trans_data},
            {20102, R.string.accounts_dialog_error_trans_data},
            {20103, R.string.accounts_dialog_error_connect_timeout},
            {20104, R.string.accounts_dialog_error_trans_timeout},
            {20105, R.string.accounts_dialog_error_http_error},
            {20108, R.string.accounts_dialog_error_message_active},
            {201010, R.string.accounts_register_error_license},
            {20107, R.string.accounts_dialog_error_trans_data},
            // 接受激活邮件
            {20109, R.string.accounts_login_error_active_email},
            {201011, R.string.accounts_image_captcha_error},
    };
    /*
     * 密码校验错误码对应的提示;
     * */
    private final static int[][] passwordErrorMessages = {
            {InputValidator.VALID_PASSWORD_SUCCESS, 0},
            {InputValidator.ERROR_PASSWORD_NULL, R.string.accounts_valid_password_error_null},
            {InputValidator.ERROR_PASSWORD_BLANKSPACE, R.string.accounts_valid_password_error_blankspace},
            {InputValidator.ERROR_PASSWORD_TOO_SHORT, R.string.accounts_valid_password_error_length_short},
            {InputValidator.ERROR_PASSWORD_TOO_LONG, R.string.accounts_valid_password_error_length_long},
            {InputValidator.ERROR_PASSWORD_CHINESE, R.string.accounts_valid_password_error_chinese},
            {InputValidator.ERROR_PASSWORD_SAMECHARS, R.string.accounts_valid_password_error_samechars},
            {InputValidator.ERROR_PASSWORD_CONTINUOUS, R.string.accounts_valid_password_error_continuous},
            {InputValidator.ERROR_PASSWORD_WEAK, R.string.accounts_valid_password_error_weak},
    };
    /*
     * 手机号校验错误码对应的提示;
     * */
    private final static int[][] phoneErrorMessages = {
            {InputValidator.VALID_PHONE_SUCCESS, 0},
            {InputValidator.ERROR_PHONE_NULL, R.string.accounts_valid_phone_error_null},
            {InputValidator.ERROR_PHONE_BLANKSPACE, R.string.accounts_valid_phone_error_blankspace},
            {InputValidator.ERROR_PHONE_INVALID, R.string.accounts_valid_phone_error_no_number},
    };

    /*
     * 邮箱校验错误码对应的提示;
     * */
    private final static int[][] emailErrorMessages = {
            {InputValidator.VALID_EMAIL_SUCCESS, 0},
            {InputValidator.ERROR_EMAIL_NULL, R.string.accounts_valid_email_error_null},
            {InputValidator.ERROR_EMAIL_BLANKSPACE, R.string.accounts_valid_email_error_blankspace},
            {InputValidator.ERROR_EMAIL_INVALID, R.string.accounts_valid_email_error_no_email},
    };
    /**
     * One timer for the whole process: starting a countdown cancels whichever one is running, and
     * stopping cancels it so its onFinish never runs.
     */
    private static CountDownTimer sms_count = null;
    /**
     * These are written by buildErrorMessage and read right after it returns. The title is cleared
     * on each call and only assigned for some page and code pairs, so otherwise it stays empty.
     */
    private static String sDialogTitle = "";
    /**
     * Unlike the title this is not cleared first, but every branch of buildErrorMessage assigns
     * it.
     */
    private static String sDialogMessage = "";
    /**
     * Zero means not yet measured; getDialogWidth fills it once and returns the cached value from
     * then on.
     */
    private static int mDialogWidth = 0;
    /**
     * The pending email, code and phone live only in static fields, so they carry data from one
     * step to the next within the process but are lost when it dies.
     */
    private static String sEmail = null;
    private static String sCode = null;
    private static String sPhone = null;

    /**
     * 设置点击焦点
     */
    public static void focusView(View obj) {
        if (obj != null) {
            obj.setFocusable(true);
            obj.setFocusableInTouchMode(true);
            obj.requestFocus();
            obj.requestFocusFromTouch();
        }
    }

    /**
     * Like showLoadingDialog, but the dialog comes back unshown and the text is given directly. An
     * empty message keeps the layout's own text, and ctx must be an Activity because of the cast.
     */
    public static TimeoutDialog createLoadingDialog(Context ctx, String tag, String message) {
        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.account_dialog_doing, null, false);
        // 获取layout根元素对象
        View layout = (View) dialogView.findViewById(R.id.dialog_rotate_layout);
        layout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_rotate_text);
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        Animation animation1 = AnimationUtils.loadAnimation(ctx, R.anim.account_logining_rotate);
        animation1.setInterpolator(new LinearInterpolator());
        ImageView iv = (ImageView) layout.findViewById(R.id.dialog_rotate_image);
        if (animation1 != null) {
            iv.startAnimation(animation1);
        }

        TimeoutDialog dialog = new TimeoutDialog(ctx, R.style.accounts_dialog_style);
        dialog.setContentView(dialogView);
        // Not cancelable, so the back key cannot close it; the caller has to close it with
        // dismissDialog or dismissDialogSafely.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(getDialogWidth(ctx), ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Despite its name, timeout is the action code that setLoadingText turns into a text, such as
     * 4 for sending again or 5 for sending. Returns null when the activity is finishing, and
     * dismissDialogSafely accepts that null.
     */
    public static TimeoutDialog showLoadingDialog(Context c, int timeout) {
        Activity activity = (Activity) c;
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.account_dialog_doing, null, false);
        // 获取layout根元素对象
        View layout = (View) dialogView.findViewById(R.id.dialog_rotate_layout);
        // Hidden only briefly: setLoadingText makes the layout visible again right away.
        layout.setVisibility(View.GONE);
        setLoadingText(c, timeout, layout);

        // 创建dialog
        TimeoutDialog dialog = new TimeoutDialog(c,
                R.style.accounts_dialog_style);
        // Only the resend action, 4, sets a timeout on the dialog, with the value 3000; every
        // other action waits until the caller dismisses it.
        if (timeout == 4) {
            dialog.setTimeout(3000);
        }
        // 将布局填充到dialog中
        dialog.setContentView(dialogView);
        // 设置其属性
        dialog.setCancelable(false);
        // 设置其宽高
        dialog.getWindow().setLayout(getDialogWidth(c),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
            return dialog;
        }

        return null;
    }

    /**
     * All three buttons and the title icon share listener l, which tells them apart by view id.
     * The dialog closes on the back key but not on a touch outside, and null is returned when the
     * activity is finishing.
     */
    public static Dialog createErrorDialog(Context ctx, View.OnClickListener l, int type, int category, int code, String string) {
        Activity activity = (Activity) ctx;
        Dialog dialog = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.account_dialog_do_error, null, false);
        dialogView.findViewById(R.id.add_accounts_dialog_error_title_icon).setOnClickListener(l);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.add_accounts_dialog_error_cancel_btn);
        cancelButton.setOnClickListener(l);
        TextView okButton = (TextView) dialogView.findViewById(R.id.add_accounts_dialog_error_ok_btn);
        okButton.setOnClickListener(l);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.add_accounts_dialog_error_title_text);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.add_accounts_dialog_error_message_text);
        // Type 6 gives activation button texts, but the code checks below run afterwards and win.
        // For example, type 6 with code 20109 ends up with the login-activation texts.
        if (type == 6) {
            okButton.setText(R.string.accounts_dialog_error_btn_confirm_active);
            cancelButton.setText(R.string.accounts_dialog_error_btn_cancel_active);
        }

        if (code == 201013 || code == 201012) {
            okButton.setText(R.string.accounts_dialog_error_btn_confirm_reg);
            cancelButton.setText(R.string.accounts_dialog_error_btn_cancel_reg);
        } else if (code == 201014) {
            okButton.setText(R.string.accounts_dialog_error_btn_confirm_reg);
            cancelButton.setText(R.string.accounts_dialog_error_btn_cancel_reg);
        } else if (code == 20109) {
            okButton.setText(R.string.accounts_dialog_error_btn_confirm_login_active);
            cancelButton.setText(R.string.accounts_dialog_error_btn_cancel_login_active);
        } else if (code == 155000) {
            okButton.setText(R.string.accounts_dialog_error_btn_get_dynamic_pwd);
            cancelButton.setText(R.string.accounts_dialog_error_btn_cancel);
        }
        // type goes into buildErrorMessage's first parameter, which picks the title, and category
        // into the second, which picks where the message comes from.
        buildErrorMessage(ctx, type, category, code, string);
        titleTextView.setText(sDialogTitle);
        messageTextView.setText(sDialogMessage);

        // For these registration codes, sDialogMessage sits between a fixed prefix and suffix and
        // only that part is tinted. For example, a 5-character prefix and a 3-character message
        // give a span from 5 to 8.
        if (code == 201012 || code == 201013) {
            String temp = ctx.getResources().getString(R.string.accounts_dialog_error_reg_mobile_message_default_first);
            String last = ctx.getResources().getString(R.string.accounts_dialog_error_reg_message_default_last);
            String message = temp + sDialogMessage + last;
            SpannableStringBuilder style = new SpannableStringBuilder(message);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            style.setSpan(foregroundColorSpan, temp.length(), temp.length() + sDialogMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageTextView.setText(style);
        } else if (code == 201014) {
            String temp = ctx.getResources().getString(R.string.accounts_dialog_error_reg_email_message_default_first);
            String last = ctx.getResources().getString(R.string.accounts_dialog_error_reg_message_default_last);
            String message = temp + sDialogMessage + last;
            SpannableStringBuilder style = new SpannableStringBuilder(message);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            style.setSpan(foregroundColorSpan, temp.length(), temp.length() + sDialogMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageTextView.setText(style);
        }
        dialog = new Dialog(ctx, R.style.accounts_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(getDialogWidth(ctx), ViewGroup.LayoutParams.WRAP_CONTENT);

        if (!activity.isFinishing()) {
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * Only sDialogMessage is shown, so any title is dropped. A loginActivePage of 6 still changes
     * the message, because it selects the activation default message.
     */
    public static void showErrorToast(Context ctx, int loginActivePage, int category, int errorCode, String reason) {
        buildErrorMessage(ctx, loginActivePage, category, errorCode, reason);
        Toast.makeText(ctx, sDialogMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the action code to the spinner text. Codes 11 to 16 use literal text for the saving and
     * binding steps, and any code not listed keeps the layout's default text.
     */
    private static void setLoadingText(Context context, int action, View layout) {
        layout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) layout.findViewById(R.id.dialog_rotate_text);
        if (action == 1) {
            tv.setText(R.string.accounts_dialog_doing_login);
        } else if (action == 2) {
            tv.setText(R.string.accounts_dialog_doing_register);
        } else if (action == 3) {
            tv.setText(R.string.accounts_dialog_doing_commit);
        } else if (action == 5) {
            tv.setText(R.string.accounts_dialog_doing_send);
        } else if (action == 4) {
            tv.setText(R.string.accounts_dialog_doing_send_again);
        } else if (action == 7) {
            tv.setText(R.string.accounts_dialog_doing_loading);
        } else if (action == 12) {
            tv.setText("正在保存昵称...");
        } else if (action == 11) {
            tv.setText("正在保存账号...");
        } else if (action == 13) {
            tv.setText("正在保存头像...");
        } else if (action == 16) {
            tv.setText("正在绑定...");
        } else if (action == 15) {
            tv.setText("正在解绑...");
        } else if (action == 14) {
            tv.setText("正在绑定手机号...");
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.account_logining_rotate);
        animation.setInterpolator(new LinearInterpolator());
        ImageView iv = (ImageView) layout.findViewById(R.id.dialog_rotate_image);
        if (animation != null) {
            iv.startAnimation(animation);
        }
    }

    /**
     * Sends the SMS code again to the pending phone behind a loading dialog, and on success locks the
     * send button for the countdown. Returns the loading dialog.
     */
    public static TimeoutDialog resendSmsCode(final Context context, final TextView sendButton) {
        // Depends on getPendingPhone already holding the number that sendSmsCodeIfRegistered
        // stored after its earlier successful send.
        final TimeoutDialog loadingDialog = showLoadingDialog(context, 4);
        new AccountRepository(context).sendSmsCode(getPendingPhone(context), new SimpleActionListener() {
            @Override
            public void onSuccess() {
                dismissDialogSafely(loadingDialog);
                // The countdown starts only after a successful send, so after a failure the button
                // stays clickable for another try.
                startSmsCountdown(context, sendButton);
            }

            @Override
            public void onFailure() {
                dismissDialogSafely(loadingDialog);
            }
        });
        return loadingDialog;
    }

    /**
     * First step of registering (registered false) and of finding the password (registered true):
     * behind a loading dialog, sends the SMS code to the phone only when its being registered is as
     * wanted, and keeps the phone for the next step. The callback gets onResult(true) once the code
     * is sent, onResult(false) when the number is (not) registered. Returns the loading dialog.
     */
    public static TimeoutDialog sendSmsCodeIfRegistered(final Context context, final String phone, final boolean registered, final ResultCallback callback) {
        final TimeoutDialog loadingDialog = showLoadingDialog(context, 5);
        final AccountRepository repository = new AccountRepository(context);
        // Checks whether the number is already known under the "mobile" field before any SMS is
        // sent.
        repository.checkFieldExists("mobile", phone, new ResultCallback() {
            @Override
            public void onResult(boolean exists) {
                // For example, registering (registered false) a number that already exists gives
                // true != false, so no code is sent and the caller gets onResult(false). Finding
                // the password for an unknown number ends the same way.
                if (exists != registered) {
                    dismissDialogSafely(loadingDialog);
                    callback.onResult(false);
                    return;
                }
                repository.sendSmsCode(phone, new SimpleActionListener() {
                    @Override
                    public void onSuccess() {
                        dismissDialogSafely(loadingDialog);
                        // Stored before the callback runs, so the next screen and resendSmsCode
                        // can read it through getPendingPhone.
                        setPendingPhone(context, phone);
                        callback.onResult(true);
                    }

                    @Override
                    public void onFailure() {
                        // On a send or lookup failure only the dialog is closed; the callback is
                        // not called, so the caller gets neither true nor false.
                        dismissDialogSafely(loadingDialog);
                    }
                });
            }

            @Override
            public void onFailure() {
                dismissDialogSafely(loadingDialog);
            }
        });
        return loadingDialog;
    }

    /**
     * Disables the button for 120 s, redrawing its text every second as prefix + whole seconds
     * left + suffix; with 119500 ms left it shows 119. onFinish restores the colors, the
     * background, the click text and clickability.
     */
    public static void startSmsCountdown(Context context, TextView smsCode) {
        smsCode.setClickable(false);
        smsCode.setEnabled(false);
        if (sms_count != null) {
            sms_count.cancel();
        }
        smsCode.setTextColor(SkinManager.getInstance().getSkinColor("sms_text_color", R.color.sms_text_color));
        smsCode.setBackground(SkinManager.getInstance().getSkinDrawable("account_bt_corner", R.drawable.account_bt_corner));
        sms_count = new CountDownTimer(120000L, 1000) {
            @Override
            public void onFinish() {
                smsCode.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
                smsCode.setBackground(SkinManager.getInstance().getSkinDrawable("account_sms_bt_corner", R.drawable.account_sms_bt_corner));
                smsCode.setClickable(true);
                smsCode.setEnabled(true);
                smsCode.setText(context.getResources().getString(R.string.accounts_register_down_sms_captcha_send_click));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String temp = context.getResources().getString(R.string.accounts_register_down_sms_captcha_send_time_first);
                String last = context.getResources().getString(R.string.accounts_register_down_sms_captcha_send_time_last);
                String message = temp + (millisUntilFinished / 1000) + last;
                smsCode.setText(message);
            }
        };
        sms_count.start();
    }

    /**
     * Puts the button back into the same state as onFinish. Cancelling afterwards makes sure the
     * timer cannot later overwrite that state.
     */
    public static void stopSmsCountdown(Context context, TextView smsCode) {
        smsCode.setClickable(true);
        smsCode.setEnabled(true);
        smsCode.setText(context.getResources().getString(R.string.accounts_register_down_sms_captcha_send_click));
        smsCode.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
        smsCode.setBackground(SkinManager.getInstance().getSkinDrawable("account_sms_bt_corner", R.drawable.account_sms_bt_corner));
        if (sms_count != null) {
            sms_count.cancel();
        }
    }

    /**
     * Opens the user agreement page in the in-app WebViewActivity instead of an external browser.
     */
    public static void openUserAgreement(Context context) {
        WebViewActivity.start(context, "https://www.calendar.example/agreement/user_agreement.html");
    }

    /**
     * Searches the table in order for errorCode. A mapped 0 means success and returns true; any
     * other mapped message is toasted and returns false. A code not in the table toasts resId. For
     * example, password code 3 shows the too-short message.
     */
    private static boolean validateWithMessageMap(Context context, int errorCode, int[][] map, int resId) {
        for (int i = 0; i < map.length; i++) {
            if (errorCode == map[i][0]) {
                if (map[i][1] == 0) {
                    return true;
                } else {
                    String msg = context.getResources().getString(map[i][1]);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        String msg = context.getResources().getString(resId);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * 界面未关闭且Dialog正在显示时关闭Dialog
     */
    public static void dismissDialog(Context context, Dialog dialog) {
        if (dialog != null) {
            if (!((Activity) context).isFinishing() && dialog.isShowing()) {
                if (dialog instanceof TimeoutDialog) {
                    ((TimeoutDialog) dialog).cancelTimeout();
                }
                dialog.dismiss();
            }
        }

    }

    /**
     * Dialog正在显示时关闭Dialog
     */
    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                if (dialog instanceof TimeoutDialog) {
                    ((TimeoutDialog) dialog).cancelTimeout();
                }
                dialog.dismiss();
            }
        }

    }

    /**
     * An empty email returns code 2, so the blank-space message is shown; the fallback resource is
     * only used for codes not in the table.
     */
    public static boolean validateEmail(Context context, String email) {
        int errorCode = InputValidator.getEmailErrorCode(email);
        return validateWithMessageMap(context, errorCode, emailErrorMessages, R.string.accounts_valid_email_error_null);
    }

    /**
     * email must not be null, because trim() is called before the empty check; input made only of
     * spaces counts as empty.
     */
    public static boolean validateLoginName(Context context, String email) {
        if (TextUtils.isEmpty(email.trim())) {
            Toast.makeText(context, context.getResources().getString(R.string.accounts_valid_login_error_empty_username), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 校验密码长度
     */
    public static boolean validatePasswordLength(Context context, String pass) {
        int errorCode = InputValidator.VALID_PASSWORD_SUCCESS;

        if (!TextUtils.isEmpty(pass)) {
            if (pass.length() >= 6) {
                return true;
            } else {
                errorCode = InputValidator.ERROR_PASSWORD_TOO_SHORT;
            }
        } else {
            errorCode = InputValidator.ERROR_PASSWORD_BLANKSPACE;
        }

        return validateWithMessageMap(context, errorCode, passwordErrorMessages, R.string.accounts_valid_password_error_blankspace);
    }

    /**
     * 校验密码强度
     */
    public static boolean validatePasswordStrength(Context context, String pass) {
        int errorCode = InputValidator.getPasswordErrorCode(pass);
        return validateWithMessageMap(context, errorCode, passwordErrorMessages, R.string.accounts_valid_password_error_null);
    }

    /**
     * The number is checked against the given country pattern, and a toast explains any
     * failure.
     */
    public static boolean validatePhone(Context context, String phoneNumber, String code) {
        int errorCode = InputValidator.getPhoneErrorCode(phoneNumber, code);
        return validateWithMessageMap(context, errorCode, phoneErrorMessages, R.string.accounts_valid_phone_error_null);
    }

    /**
     * 判断手机号码是否有效
     */
    public static boolean isPhoneNumberValid(Context context, String phoneNumber, String countryCode) {
        // Uses the same check as validatePhone but shows no toast, which suits enabling buttons as
        // the user types.
        int errorCode = InputValidator.getPhoneErrorCode(phoneNumber, countryCode);
        return (errorCode == InputValidator.VALID_PHONE_SUCCESS);

    }

    /**
     * The code is trimmed before its length is checked, so "  12345 " counts 5 characters and gets
     * the too-short toast. A string of only spaces gets the empty-code toast, and there is no
     * upper limit on length.
     */
    public static boolean validateSmsCode(Context context, String smsCode) {
        if (StringUtils.isEmpty(smsCode)) {
            Toast.makeText(context, context.getResources().getString(R.string.accounts_sms_cdoe_null), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!TextUtils.isEmpty(smsCode.trim())) {
            if (smsCode.trim().length() >= 6) {
                return true;
            } else {
                Toast.makeText(context, "验证码小于6位", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        Toast.makeText(context, context.getResources().getString(R.string.accounts_sms_cdoe_null), Toast.LENGTH_LONG).show();
        return false;
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    public static void onAccountAction(AccountScreen screen, Context context, Account account) {
    }

    public static void resetEditText(Context context, EditText et) {
    }

    /**
     * Sends an ACTION_VIEW intent. If no app handles the URI, startActivity throws
     * ActivityNotFoundException, and a non-Activity context would also need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void openLink(Context context, String url) {
        openBrowser(context, url);
    }

    /**
     * The title depends on category: 1 with 20109 or 155000 gives the login title, 2 with 201012
     * to 201014 gives the registration title, and 6 gives the activation title and default
     * message. The message depends on type: 10000 uses errMsg when given, 10001 and 10002 look the
     * code up in errorCodeMessages, and anything else gives "[type, code]" plus the default. For
     * example, type 10001 with code 99999 gives "[10001, 99999]" followed by the default message.
     */
    private static void buildErrorMessage(Context ctx, int category, int type, int errCode, String errMsg) {

        int id = R.string.accounts_dialog_error_message_default;
        // Reset on every call so that a title from an earlier error cannot carry over.
        sDialogTitle = "";

        if (category == 1) {
            if (errCode == 20109) {
                sDialogTitle = ctx.getResources().getString(R.string.accounts_dialog_error_login_title).toString();
            } else if (errCode == 155000) {
                sDialogTitle = ctx.getResources().getString(R.string.accounts_dialog_error_login_title).toString();
            }
        } else if (category == 2) {
            if (errCode == 201012 || errCode == 201013) {
                sDialogTitle = ctx.getResources().getString(R.string.accounts_dialog_error_reg_title).toString();
            } else if (errCode == 201014) {
                sDialogTitle = ctx.getResources().getString(R.string.accounts_dialog_error_reg_title).toString();
            }
        } else if (category == 6) {
            sDialogTitle = ctx.getResources().getString(R.string.accounts_dialog_error_active_title).toString();
            id = R.string.accounts_dialog_error_message_active;
        }

        if (type == 10000) {
            if (!TextUtils.isEmpty(errMsg)) {
                sDialogMessage = errMsg;
            } else {
                sDialogMessage = "[" + type + ", " + errCode + "]";
                sDialogMessage += ctx.getResources().getString(id);
            }
        } else if (type == 10001 || type == 10002) {
            for (int i = 0; i < errorCodeMessages.length; i++) {
                if (errCode == errorCodeMessages[i][0]) {
                    id = errorCodeMessages[i][1];
                    sDialogMessage = ctx.getResources().getString(id);
                    // Returning here shows a matched code's message on its own, without the
                    // "[type, code]" prefix.
                    return;
                }
            }
            sDialogMessage = "[" + type + ", " + errCode + "]";
            sDialogMessage += ctx.getResources().getString(id).toString();
        } else {
            sDialogMessage = "[" + type + ", " + errCode + "]";
            sDialogMessage += ctx.getResources().getString(id).toString();
        }
    }

    /**
     * Screen width minus 20 dp on each side, computed once. For example, 1080 px at density 3
     * gives 1080 - 2*60 = 960 px. Later calls return the cached value even if the screen width
     * changes.
     */
    private static int getDialogWidth(Context context) {
        if (mDialogWidth > 0) {
            return mDialogWidth;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        mDialogWidth = width - (int) (20 * displayMetrics.density) * 2;
        return mDialogWidth;
    }

    public static String getCountryInfoJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences("country_info",
                Context.MODE_PRIVATE);
        String value = sp.getString("country_info", "");
        return value;
    }

    /**
     * 返回区号信息
     *
     * @param context 上下文;
     */
    public static LabeledEntry getCountryInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("country_info",
                Context.MODE_PRIVATE);
        String name = sp.getString("country_name", "中国大陆");
        String value = sp.getString("country_code", "+86");
        String pattern = sp.getString("country_pattern", "\\s*[0-9]{11}");
        LabeledEntry countryInfo = new LabeledEntry(name, value, pattern);
        return countryInfo;
    }

    /**
     * The entry's value is stored as the country code and its tag as the phone pattern, which
     * getCountryInfo reads back into the same positions; commit writes synchronously on the
     * calling thread.
     */
    public static void saveCountryInfo(Context context, LabeledEntry entry) {
        SharedPreferences sp = context.getSharedPreferences("country_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("country_name", entry.getName());
        editor.putString("country_code", entry.getValue());
        editor.putString("country_pattern", entry.getTag());
        editor.commit();
    }

    public static void setPendingEmail(Context context, String email) {
        sEmail = email;
    }

    public static String getPendingEmail(Context context) {
        return sEmail;
    }

    public static void setPendingCode(Context context, String code) {
        sCode = code;
    }

    public static String getPendingCode(Context context) {
        return sCode;
    }

    public static void setPendingPhone(Context context, String phone) {
        sPhone = phone;
    }

    public static String getPendingPhone(Context context) {
        return sPhone;
    }
}
