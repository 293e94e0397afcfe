/*
 * Sends debug-level messages to the Android log under the fixed tag DebugLog.
 */
package com.rallevel.calendar.utils;

import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("DebugLog", message);
    }
}
