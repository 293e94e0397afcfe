/*
 * Callback reporting a boolean on/off toggle result, or a dismissal without one.
 */
package com.rallevel.calendar.account.login;

public interface ToggleResultListener {
    void onToggle(boolean on);

    void onDismiss();
}
