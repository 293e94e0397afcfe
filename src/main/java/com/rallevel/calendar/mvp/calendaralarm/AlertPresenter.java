/*
 * Screen actions a presenter handles: window setup, loading or appending reminders, snooze,
 * dismissal and teardown.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.content.Intent;

public interface AlertPresenter {
    void snooze();
    void loadAlarms(Intent intent);
    void disableKeyguard();
    void setupWindow();
    void addAlarms(Intent intent);
    void ignoreAlarm();
    void onDestroy();
}
