/*
 * Presenter contract for the missed-alarm screen: start loads the data, dismiss clears the record.
 */
package com.rallevel.calendar.mvp.calendaralarm.missedalarm;

public interface MissedAlarmPresenter {
    void start();

    void dismiss();
}
