/*
 * Two-outcome callback: a boolean agreement result, or a failure without data.
 */
package com.rallevel.calendar.account.login;

public interface ResultCallback {
    void onResult(boolean agreed);

    void onFailure();
}
