/*
 * Dialog-styled activity that offers an app update. onCreate reads apkUrl and updateLog from the
 * starting intent, narrows the window and wires both buttons to onClick. Confirming logs a
 * statistics event and opens apkUrl in a browser; cancelling logs a different event. Both buttons
 * and the back key close with the same exit animation.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.utils.AppUtils;

public class UpdateDialog extends AppCompatActivity implements View.OnClickListener {
    
    String apkUrl;

    public UpdateDialog() {
        new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 12) {
                    AppUtils.installApk(UpdateDialog.this, String.valueOf(msg.obj));
                }
                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_bt:
                StatService.onEvent(this, "版本更新确定", "版本更新确定");
                AppUtils.openInBrowser(this, apkUrl);
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.cancel:
                StatService.onEvent(this, "版本更新取消", "版本更新取消");
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_layout);
        Intent intent = getIntent();
        apkUrl = intent.getStringExtra("apkUrl");
        intent.getStringExtra("highVersion");
        String updateLog = intent.getStringExtra("updateLog");
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The width becomes 85% of the screen, so a 1080-pixel-wide display gives 918 pixels.
            // Only the width is changed; the height keeps the theme's value.
            params.width = (int) (metrics.widthPixels * 0.85);
            window.setAttributes(params);
        }

        findViewById(R.id.update_bt).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        TextView messageTxt = (TextView) findViewById(R.id.dialog_msg);
        // The message text is the updateLog extra exactly as sent.
        messageTxt.setText(updateLog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog with the exit animation and reports false. Other keys keep the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
