/*
 * Shows toasts through one static slot so a new message replaces the one still on screen.
 */
package com.rallevel.calendar.account.crypto;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    //普通用法show3代表默认的显示时间是Toast.LENGTH_SHORT
    public static void show3(Context appCtx, String msg) {
        ToastUtils.show2(appCtx, msg, Toast.LENGTH_SHORT);
    }

    public static void show2(Context appCtx, String msg, int duration) {
        // Cancelling first keeps only the latest toast visible instead of queuing them behind each
        // other.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        //以最后调用者的duration时间为准
        toast = Toast.makeText(appCtx, msg, duration);
        toast.show();
    }

}
