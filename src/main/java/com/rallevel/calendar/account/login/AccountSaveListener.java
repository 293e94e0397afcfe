/*
 * Single callback that receives the Account after it has been saved.
 */
package com.rallevel.calendar.account.login;

import com.rallevel.calendar.accounts.entities.Account;

public interface AccountSaveListener {
    void onAccountSaved(Account account);
}
