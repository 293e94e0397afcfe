package com.rallevel.calendar.utils;

import android.util.Base64;

public class EncodeUtils {

    /** URL-safe Base64 without padding or line breaks, usable as a file name. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
