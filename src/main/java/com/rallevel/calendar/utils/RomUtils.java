package com.rallevel.calendar.utils;

import android.os.Build;

/** Tells the phone maker's system apart. */
public class RomUtils {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
