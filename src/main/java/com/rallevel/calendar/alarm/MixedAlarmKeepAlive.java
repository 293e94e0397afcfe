package com.rallevel.calendar.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-pixel activity shown while the screen is off, so the process keeps running for the
 * alarms; it finishes when started with the action "finish" (screen unlocked).
 */
public class MixedAlarmKeepAlive extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (finishRequested(getIntent())) {
            return;
        }
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishRequested(intent);
    }

    private boolean finishRequested(Intent intent) {
        if (intent != null && "finish".equals(intent.getAction())) {
            finish();
            return true;
        }
        return false;
    }
}
