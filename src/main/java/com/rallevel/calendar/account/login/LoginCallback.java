/*
 * Login outcome callback: a UserProfile on success, no data on failure.
 */
package com.rallevel.calendar.account.login;

import com.rallevel.calendar.accounts.entities.UserProfile;

public interface LoginCallback {
    void onLoginSucceeded(UserProfile profile);

    void onLoginFailed();
}
