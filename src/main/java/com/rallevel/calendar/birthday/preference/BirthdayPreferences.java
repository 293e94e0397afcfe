/*
 * Reads birthday settings from the private shared-preferences file named birthday_preference.
 */
package com.rallevel.calendar.birthday.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BirthdayPreferences {
    private SharedPreferences preferences;

    public BirthdayPreferences(Context context) {
        preferences = context.getSharedPreferences("birthday_preference", Context.MODE_PRIVATE);
    }

    /**
     * Alarms count as enabled when the birthday_alarm key has never been written.
     */
    public boolean isAlarmEnabled() {
        return preferences.getBoolean("birthday_alarm", true);
    }
}
