/*
 * Callbacks for starting an account action, delivering its account, and finishing it.
 */
package com.rallevel.calendar.account.login;

import com.rallevel.calendar.accounts.entities.Account;

public interface AccountActionListener {
    void onStart();

    void onAccountReady(Account account);

    void onFinish();
}
