/*
 * Callback for an action that either succeeds or fails, carrying no data.
 */
package com.rallevel.calendar.account.login;

public interface SimpleActionListener {
    void onSuccess();

    void onFailure();
}
