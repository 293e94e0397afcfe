/*
 * Shows a bottom popup listing seven fixed currency names and reports the one the user picks. The
 * CurrencyListAdapter callback only records the pick in selectedCurrency. The OK button dismisses
 * the popup and then hands the pick to the listener, but only if one was made. show() opens the
 * window and starts a background thread that lowers the activity window's alpha step by step
 * through handler. The dismiss listener drops any queued steps and restores full alpha. context
 * must be an Activity, because showAtLocation and every alpha change cast it.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;
import com.rallevel.calendar.income.CurrencyListAdapter;
import com.rallevel.calendar.weather.util.StringUtils;

public class CurrencyDialog {

    private Context context;
    private PopupWindow popupWindow;
    View rootView;
    OnCurrencySelectedListener listener;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * These are the same names that WorkdayUtils.currencySymbol recognises.
     */
    String[] currencies = new String[]{"人民币", "美元", "欧元", "英镑", "港币", "新台币", "韩元"};
    String initialCurrency = "";
    /**
     * Stays empty until the user taps an entry, so pressing OK without a tap reports nothing even
     * when initialCurrency was given.
     */
    String selectedCurrency = "";
    CurrencyListAdapter adapter;

    public CurrencyDialog(Context context, String initialCurrency, OnCurrencySelectedListener listener) {
        this.context = context;
        this.initialCurrency = initialCurrency;
        this.listener = listener;
        initView();
    }

    private void initView() {
        // 获取弹窗view
        rootView = LayoutInflater.from(context).inflate(R.layout.income_currency_dialog_layout, null);
        // 绑定控件
        ButterKnife.bind(this, rootView);
        // 创建弹窗对象
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置可触摸弹出框以外的区域
        popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key events, so Back dismisses it.
        popupWindow.setFocusable(true);
        adapter =  new CurrencyListAdapter(context,currencies,initialCurrency);
        // ButterKnife.bind has already set this field, and this lookup assigns the same view again
        // before the adapter is attached.
        mRecyclerView =   rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnCurrencySelectedListener(new CurrencyListAdapter.OnCurrencySelectedListener() {
            @Override
            public void onCurrencySelected(String currency) {
                selectedCurrency = currency;
            }
        });

        // 点击弹窗内容上方区域时关闭弹窗
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout is the boundary: a touch released above it dismisses the
                // popup. Returning true consumes every touch on rootView.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            //在dismiss中恢复透明度
            public void onDismiss() {
                // Drops fade steps that are already queued before restoring full alpha.
                handler.removeCallbacksAndMessages(null);
                setWindowAlpha(1f);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this exists before show starts
     * the fade thread. It uses the constructing thread's Looper, which must be the main one
     * because it changes the window.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setWindowAlpha((Float) msg.obj);
            }
        }
    };

    public void setWindowAlpha(float alpha) {
        // Casts context to Activity, so any other context throws ClassCastException.
        // FLAG_DIM_BEHIND is added on every call.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shared between show(), which resets it, and the fade thread, which lowers it.
     */
    float alpha = 1;

    public void show() {
        if (popupWindow != null && rootView != null) {
            if (!popupWindow.isShowing()) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                // Anchors to the decor view at bottom-left, with x 0 and y equal to minus the
                // screen y of rootView read just above.
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM|Gravity.LEFT, 0, -location[1]);
                // alpha is reset before each fade.
                // The window dims in 0.05 steps every 4 ms, roughly 12 steps from 1.0 to about 0.4.
                alpha = 1.0f;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass reads the shared alpha and posts the lowered value as a boxed
                        // Float in msg.obj. handleMessage applies it on the handler's thread.
                        while (alpha > 0.4f) {
                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = alpha -= 0.05f;
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
    }

    @OnClick({R.id.cancel_bt, R.id.ok_bt
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_bt:
                // Both buttons restore alpha before dismissing. The dismiss listener then restores
                // it again and clears queued fade steps.
                setWindowAlpha(1f);
                popupWindow.dismiss();
                break;
            case R.id.ok_bt:
                setWindowAlpha(1f);
                popupWindow.dismiss();
                // The listener only receives a currency picked in this dialog's list.
                if (!StringUtils.isEmpty(selectedCurrency)){
                if (listener != null) {
                    listener.onCurrencySelected(selectedCurrency);
                }
                }
                break;
        }
    }

    /**
     * 回调接口
     */
    public interface OnCurrencySelectedListener {
        void onCurrencySelected(String currency);
    }
}
