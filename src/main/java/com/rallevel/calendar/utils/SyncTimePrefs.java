/*
 * Keeps one long for each data kind and account in the private sync_time preferences file. The key
 * is the kind prefix followed by the account string. Reads give 0 when nothing has been stored for
 * that key. Writes use apply, so they reach memory at once and are saved to disk in the
 * background.
 */
package com.rallevel.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server time (ms) of the last pull of schedules, countdowns and birthdays, per account.
 */
public class SyncTimePrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sync_time", Context.MODE_PRIVATE);
    }

    public static long getScheduleSyncTime(Context context, String account) {
        // The account is joined as text, so a null account gives the key schedule_null, and every
        // null caller shares that key.
        return prefs(context).getLong("schedule_" + account, 0);
    }

    public static void setScheduleSyncTime(Context context, String account, long time) {
        prefs(context).edit().putLong("schedule_" + account, time).apply();
    }

    public static long getCountdownSyncTime(Context context, String account) {
        return prefs(context).getLong("countdown_" + account, 0);
    }

    public static void setCountdownSyncTime(Context context, String account, long time) {
        prefs(context).edit().putLong("countdown_" + account, time).apply();
    }

    public static long getBirthdaySyncTime(Context context, String account) {
        return prefs(context).getLong("birthday_" + account, 0);
    }

    public static void setBirthdaySyncTime(Context context, String account, long time) {
        prefs(context).edit().putLong("birthday_" + account, time).apply();
    }
}
