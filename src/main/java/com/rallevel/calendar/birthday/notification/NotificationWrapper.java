/*
 * Wraps a context so that it can clear every notification this app has posted, through
 * NotificationManager.cancelAll.
 */
package com.rallevel.calendar.birthday.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class NotificationWrapper extends ContextWrapper {
    List<Integer> ids;

    public NotificationWrapper(Context base) {
        super(base);


        ids = new ArrayList<>();
        ids.clear();

    }

    /**
     * Clears all of the app's notifications, not only birthday ones.
     */
    public void cancelNotifications() {
      NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }
}
