/*
 * Single callback that receives an Account once it has been loaded.
 */
package com.rallevel.calendar.account.login;

import com.rallevel.calendar.accounts.entities.Account;

public interface AccountLoadListener {
    void onAccountLoaded(Account account);
}
