/*
 * Process-wide singleton that turns two login broadcasts into calls on a single listener. init
 * creates it once and registers a receiver on the application context. getInstance returns null
 * until init has run, and setAccountListener replaces any earlier listener.
 */
package com.rallevel.calendar.accounts.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rallevel.calendar.utils.AppUtils;

/**
 * App-wide login state listener: tells the listener when an account logs in
 * ("doudou.action.account.login.success") and when the session ends ("doudou.action.account.logout").
 */
public class AccountManager {

    private static AccountManager instance;

    private AccountListener accountListener;

    public interface AccountListener {
        void onLogin();

        void onLogout();
    }

    private AccountManager(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("doudou.action.account.logout");
        AppUtils.registerAppReceiver(context.getApplicationContext(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while no listener is set are dropped, not queued.
                if (accountListener == null) {
                    return;
                }
                // Only the two filtered actions reach this point, so anything other than the login
                // action is the logout action.
                if ("doudou.action.account.login.success".equals(intent.getAction())) {
                    accountListener.onLogin();
                } else {
                    accountListener.onLogout();
                }
            }
        }, filter);
    }

    public static void init(Context context) {
        // A second init keeps the first instance and registers no extra receiver.
        if (instance == null) {
            instance = new AccountManager(context);
        }
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public void setAccountListener(AccountListener listener) {
        this.accountListener = listener;
    }
}
