/*
 * Shows a bottom popup offering three preset working arrangements plus a fourth custom one, and
 * reports the choice as an index and a day string through ResultListener. Construction binds the
 * views, marks the current index, and starts a background thread that steps the activity window's
 * alpha from 1 toward 0.4, posting each step to the handler. Choosing the fourth item hides this
 * popup's content and opens WorkingSystemCustomDialog. Confirming there dismisses this popup and
 * reports index 3 with the custom string, while cancelling there makes the content visible again.
 * The dismiss listener restores full window alpha.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallevel.calendar.R;

public class WorkingSystemDialog {

    /**
     * Static, so every instance shares it; initView resets it to 1 before each fade starts.
     */
    static float backgroundAlpha = (float) 1;

    @BindView(R.id.switch_icon1) ImageView switchIcon1;
    @BindView(R.id.switch_icon2) ImageView switchIcon2;
    @BindView(R.id.switch_icon3) ImageView switchIcon3;


    private Context context;
    View rootView;
    ResultListener listener;
    private PopupWindow popupWindow;

    /**
     * 0 to 2 are the presets and 3 is custom; choosing a preset clears selectedDays, so the string
     * only carries days for the custom choice.
     */
    int selectedIndex = 0;
    String selectedDays = "";

    public WorkingSystemDialog(Context c, int selectedIndex, String selectedDays,
                               ResultListener resultListener){
        this.context = c;
        this.selectedIndex = selectedIndex;
        this.selectedDays = selectedDays;
        this.listener = resultListener;
        initView();
    }

    /**
     * Created by the thread that constructs the dialog, so setWindowAlpha runs on that thread and
     * not on the fade thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj holds the boxed float for this step; what = 1 is the only code
                    // handled.
                    setWindowAlpha((float) msg.obj);
                    break;
            }
        }
    };

    private void initView() {

        LayoutInflater mInflater = LayoutInflater.from(context);
        rootView = mInflater.inflate(R.layout.income_working_dialog_layout, null);
        ButterKnife.bind(this, rootView);

        popupWindow = new PopupWindow(rootView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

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

        updateSwitchIcons();
        // Restarts the fade from fully opaque, because the shared value may have been left low by
        // an earlier instance.
        backgroundAlpha = (float) 1;
        // gradually dim the window behind the popup
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Drops 0.05 about every 4 ms and stops once the alpha reaches 0.4, after about 12
                // steps (1 − 12 × 0.05 = 0.4); float rounding decides whether one more step runs.
                while (backgroundAlpha > 0.4f) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    backgroundAlpha -= 0.05f;
                    // Each message carries its own value, so the main thread never reads the field
                    // while the worker changes it.
                    msg.obj = backgroundAlpha;
                    handler.sendMessage(msg);
                }

            }
        }).start();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Removes queued fade steps so that none lower the alpha again after it has been
                // restored.
                handler.removeCallbacksAndMessages(null);
                setWindowAlpha((float) 1);
            }
        });

    }

    /**
     * Resets all three icons and then highlights the one for selectedIndex. Index 3 has no icon
     * here, so all three stay unhighlighted.
     */
    private void updateSwitchIcons(){

        switchIcon1.setBackgroundResource(R.drawable.income_check_item_icon);
        switchIcon2.setBackgroundResource(R.drawable.income_check_item_icon);
        switchIcon3.setBackgroundResource(R.drawable.income_check_item_icon);

        if(selectedIndex == 0){
            switchIcon1.setBackgroundResource(R.drawable.income_check_item_selector);
        }else if(selectedIndex == 1){
            switchIcon2.setBackgroundResource(R.drawable.income_check_item_selector);
        }else if(selectedIndex == 2){
            switchIcon3.setBackgroundResource(R.drawable.income_check_item_selector);
        }
    }

    /**
     * Changes the activity's own window attributes, not the popup's, and adds FLAG_DIM_BEHIND; the
     * context must be an Activity.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void show() {
        if (popupWindow != null && rootView != null && !popupWindow.isShowing()) {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        }
    }

    @OnClick({R.id.cancel_bt, R.id.ok_bt, R.id.item_layout1, R.id.item_layout2, R.id.item_layout3,
    R.id.item_layout4})
    public void onClick(View view) {
        switch (view.getId()) {
            // Restores the alpha and dismisses without calling the listener.
            case R.id.cancel_bt:
                setWindowAlpha((float) 1);
                popupWindow.dismiss();
                break;
            // Reports the current index and days after dismissing. For a preset, the days string
            // is empty.
            case R.id.ok_bt:
                setWindowAlpha((float) 1);
                popupWindow.dismiss();
                if(listener != null){
                    listener.onResult(selectedIndex, selectedDays);
                }
                break;
            case R.id.item_layout1:
                // Each preset clears selectedDays, so a later custom choice opens with nothing
                // preselected.
                selectedIndex = 0;
                selectedDays = "";
                updateSwitchIcons();
                break;
            case R.id.item_layout2:
                selectedIndex = 1;
                selectedDays = "";
                updateSwitchIcons();
                break;
            case R.id.item_layout3:
                selectedIndex = 2;
                selectedDays = "";
                updateSwitchIcons();
                break;
            case R.id.item_layout4:
                // selectedDays is kept here, so the custom dialog reopens with the previous custom
                // selection. Hiding rootView leaves this popup and its dimming in place while the
                // custom popup is shown over it.
                selectedIndex = 3;
                updateSwitchIcons();
                rootView.setVisibility(View.GONE);
                new WorkingSystemCustomDialog(context, selectedDays, new WorkingSystemCustomDialog.DialogCallback() {
                    @Override
                    public void onConfirm(String selectedDays) {
                        // Stores the custom string, then dismisses this popup, which restores the
                        // alpha through the dismiss listener, and reports index 3.
                        WorkingSystemDialog.this.selectedDays = selectedDays;

                        popupWindow.dismiss();

                        if(listener != null){
                            listener.onResult(selectedIndex, selectedDays);
                        }


                    }

                    @Override
                    public void onCancel() {
                        // Shows this popup's content again; selectedIndex stays at 3.
                        rootView.setVisibility(View.VISIBLE);
                    }
                }).show5();


                break;
        }
    }


    /**
     * Receives the chosen index (0 to 3) and the day string, which is empty for the presets.
     */
    public interface ResultListener{
        void onResult(int index, String days);
    }
}
