/*
 * Stores push settings in the private "xg_preference" file: whether messages are enabled, true by
 * default, and a uuid string, empty by default.
 */
package com.rallevel.calendar.weather.location;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
    private SharedPreferences prefs;

    public PushPrefs(Context context) {
        prefs = context.getSharedPreferences("xg_preference", Context.MODE_PRIVATE);
    }

    /**
     * Removes both values, so isMsgOpen returns true again afterwards.
     */
    public void clear() {
        prefs.edit().clear().commit();
    }

    public boolean isMsgOpen() {
        return prefs.getBoolean("msg_open", true);
    }
    public String getUuid() {
        return prefs.getString("uuid", "");
    }

    public void setMsgOpen(boolean msgOpen) {
        prefs.edit().putBoolean("msg_open", msgOpen).commit();
    }

    public void setUuid(String uuid) {
        prefs.edit().putString("uuid", uuid).commit();
    }

}
