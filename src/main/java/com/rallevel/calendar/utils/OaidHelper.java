package com.rallevel.calendar.utils;

import android.content.Context;

/**
 * Gets the device's OAID through the MSA OAID SDK and hands it to the callback.
 * The SDK is not part of this build: initDeviceIds reports the SDK's "device not supported"
 * error code instead of an OAID.
 */
public class OaidHelper {

    /** MSA SDK: InfoCode.INIT_ERROR_DEVICE_NOSUPPORT. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public interface OaidCallback {
        void onOaidReceived(String oaid);

        void onError(int errorCode);
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void initDeviceIds(Context context) {
        if (callback != null) {
            callback.onError(INIT_ERROR_DEVICE_NOSUPPORT);
        }
    }
}
