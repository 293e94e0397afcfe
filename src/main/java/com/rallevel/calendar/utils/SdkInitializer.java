package com.rallevel.calendar.utils;

import android.content.Context;

/**
 * Starts the third-party SDKs once the user has agreed (AppUtils.initSdk). The SDKs this build
 * has (Baidu statistics stand-in) need no start, so init does nothing.
 */
public class SdkInitializer {

    private static SdkInitializer instance;

    public static SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    public static void init(SdkInitializer initializer, Context context) {
    }
}
