/*
 * Lists what a screen offers the account code: its views, error and progress display, login and
 * network checks, status-bar colour, refresh and finish, and the save and load listeners returned
 * by getToolbar and getLoadingDialog.
 */
package com.rallevel.calendar.accounts.entities;

import android.view.View;

import com.rallevel.calendar.account.login.AccountLoadListener;
import com.rallevel.calendar.account.login.AccountSaveListener;

public interface AccountScreen {
    View getContentView();
    View getEmptyView();

    View getRootView();

    void showError();
    boolean isLoggedIn();

    String getErrorMessage();

    void finish();

    AccountSaveListener getToolbar();

    void refresh();

    AccountLoadListener getLoadingDialog();

    void setStatusBarColor(int color);

    void showProgress();

    void hideProgress();

    boolean isNetworkAvailable();


}
