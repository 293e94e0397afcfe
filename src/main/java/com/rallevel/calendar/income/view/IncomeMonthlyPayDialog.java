/*
 * Shows a bottom popup keypad for entering a monthly pay amount as a digit string, and hands the
 * confirmed string to a listener. The constructor builds the popup, shows the starting amount and
 * already starts the fade thread, which steps the activity window's alpha down through handler;
 * show() only positions the window. The digit, clear and delete keys all edit amount and then go
 * through appendDigit, which applies the leading-zero and nine-character rules and refreshes
 * valueText. OK refuses an empty or zero amount, and every dismissal restores full alpha through
 * the dismiss listener.
 */
package com.rallevel.calendar.income.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class IncomeMonthlyPayDialog {

    private Context context;
    private PopupWindow popupWindow;
    View rootView;
    OnAmountConfirmedListener listener;

    // 声明控件
    @BindView(R.id.value_text)
    TextView valueText;

    /**
     * Fade level of this dialog, reset in initView before each fade.
     */
    float alpha = 1;

    /**
     * Holds digits only, at most nine characters after any key press. Both "0" and an empty string
     * mean nothing has been entered yet.
     */
    String amount = "";

    public IncomeMonthlyPayDialog(Context context, String amount, OnAmountConfirmedListener listener) {
        this.context = context;
        this.amount = amount;
        this.listener = listener;
        initView();
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initView() {
        // 获取弹窗view
        rootView = LayoutInflater.from(context).inflate(R.layout.income_monthly_pay_dialog_layout, null);
        // 绑定控件
        ButterKnife.bind(this, rootView);
        // 创建弹窗对象
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置可触摸弹出框以外的区域
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Shows the starting amount as given. It is not checked against the nine-character limit
        // until the first key press.
        valueText.setText(amount);
        // 点击弹窗内容上方区域时关闭弹窗
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch released above the top of pop_layout closes the popup. Every touch
                    // on rootView is consumed.
                    if (y < height) {
                        setWindowAlpha(1f);
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // The fade starts here during construction, so the window dims even before show() is
        // called. handler is a field initializer, so it already exists at this point.
        alpha = 1.0f;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (alpha > 0.4f) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    // Each step lowers alpha by 0.05 and posts the new value, which handleMessage
                    // applies on the handler's thread. Roughly 12 steps take it from 1.0 to about
                    // 0.4.
                    msg.obj = alpha -= 0.05f;
                    handler.sendMessage(msg);
                }
            }
        }).start();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                // Clears queued fade steps before restoring full alpha.
                handler.removeCallbacksAndMessages(null);
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * new Handler() binds to the Looper of the thread constructing the dialog. That must be the
     * main thread, because handleMessage changes the window.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setWindowAlpha((Float) msg.obj);
            }
        }
    };


    private void appendDigit(String digit) {
        // An empty digit appends nothing, so the C and delete keys reuse this method just to apply
        // the length rule and redraw.
        if(!StringUtils.isEmpty(digit)){
            // A digit replaces an empty or "0" amount: "0" then 5 gives "5", and "0" then 0 stays
            // "0", so no leading zeros build up.
            if (StringUtils.isEmpty(amount) || amount.equals("0")) {
                amount =  digit;
            } else {
                amount += digit;
            }
        }
        // Anything longer is cut to its first nine characters with a toast, so a tenth digit typed
        // after "123456789" is dropped.
        if(amount.length()>9){
            amount = amount.substring(0,9);
            ToastUtils.show3(context,"不能超过9位数");
        }
        valueText.setText(amount);
    }


    public void show() {
        if (popupWindow != null && rootView != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
            }
        }
    }


    @OnClick({R.id.cancel_bt, R.id.ok_bt,
            R.id.num_0,
            R.id.num_1,
            R.id.num_2,
            R.id.num_3,
            R.id.num_4,
            R.id.num_5,
            R.id.num_6,
            R.id.num_7,
            R.id.num_8,
            R.id.num_9,
            R.id.num_c,
            R.id.num_del
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_bt:
                setWindowAlpha(1f);
                popupWindow.dismiss();
                break;
            case R.id.ok_bt:
                // An empty or "0" amount only shows a toast and leaves the popup open.
                if (StringUtils.isEmpty(amount) || amount.equals("0")) {
                    Toast.makeText(context,"月薪不能为0",Toast.LENGTH_LONG).show();
                    return;
                }
                if(listener!=null){
                    listener.onAmountConfirmed(amount.trim());
                }
                // Dismisses after the listener call. The dismiss listener then restores alpha,
                // since this branch does not call setWindowAlpha itself.
                popupWindow.dismiss();
                break;
            case R.id.num_0:
                appendDigit("0");
                break;
            case R.id.num_c:
                // C resets the amount to "0", which the next digit replaces.
                amount = "0";
                appendDigit("");
                break;
            case R.id.num_1:
                appendDigit("1");
                break;
            case R.id.num_2:
                appendDigit("2");
                break;
            case R.id.num_3:
                appendDigit("3");
                break;
            case R.id.num_4:
                appendDigit("4");
                break;
            case R.id.num_5:
                appendDigit("5");
                break;
            case R.id.num_6:
                appendDigit("6");
                break;
            case R.id.num_7:
                appendDigit("7");
                break;
            case R.id.num_8:
                appendDigit("8");
                break;
            case R.id.num_9:
                appendDigit("9");
                break;
            case R.id.num_del:
                if (!StringUtils.isEmpty(amount)) {
                    // Drops the last character. Deleting from "7" leaves an empty amount, which OK
                    // refuses and the next digit replaces.
                    amount = amount.substring(0, amount.length() - 1);
                }
                appendDigit("");
                break;

            default:
                break;
        }
    }

    /**
     * 回调接口
     */
    public interface OnAmountConfirmedListener {
        void onAmountConfirmed(String amount);
    }

}
