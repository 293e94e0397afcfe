/*
 * Lets an object receive a ResultListener to report its results to.
 */
package com.rallevel.calendar.mvp.schedulepreview;

public interface ViewAttachable {
    void attachView(ResultListener resultListener);
}
