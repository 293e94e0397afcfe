/*
 * Provides an init entry point taking a context; its body is empty, so calling it has no effect.
 */
package com.rallevel.calendar.preferences.sphelper;

import android.content.Context;

public class PreferencesInitializer {

    public static void init(Context context) {
    }

}
