/* Stand-in for the Baidu Mobile Stat SDK's com.baidu.mobstat.StatService (analytics): every call records nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void enableAppList(Context context, boolean enable) {
    }

    public static void setOaid(Context context, String oaid) {
    }

    public static void browseMode(boolean enable) {
    }
}
