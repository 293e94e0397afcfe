/*
 * Reports whether the device has an active network that says it is available, using
 * ConnectivityManager's active network info.
 */
package com.rallevel.calendar.account.crypto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * @param context 上下文;
     * @describe 检测网络状态;
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as no network, so the method returns false
        // rather than throwing.
        if (cm != null) {
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null) {
                return network.isAvailable();
            }
        }
        return false;
    }
}
