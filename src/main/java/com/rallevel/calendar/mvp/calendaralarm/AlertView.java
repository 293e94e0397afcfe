/*
 * Display operations the presenter drives on the alarm screen: dialog layout and wallpaper,
 * schedule text, reminder count, button labels and icons, toasts, event logging and closing.
 */
package com.rallevel.calendar.mvp.calendaralarm;

import android.graphics.drawable.Drawable;

public interface AlertView {
    void showDialog(boolean showDelay, boolean needWallpaper);

    void showScheduleInfo(String note, String startDate, String summary);

    void setWallpaper(Drawable mBitmap);

    void showItemCount(int size);

    void refreshAlarms();

    void setIgnoreText(String s);


    void close();

    void showToast(String s);

    void logEvent(String code, String msg);

    void setFirstClockIcon();

    void resetFirstClockIcon();
}
