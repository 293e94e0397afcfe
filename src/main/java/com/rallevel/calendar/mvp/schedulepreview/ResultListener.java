/*
 * Callback for keyed result messages or for an error object.
 */
package com.rallevel.calendar.mvp.schedulepreview;

public interface ResultListener {

    void onResult(String key, String message);

    void onError(Object error);
}
