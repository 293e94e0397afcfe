package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rallevel.calendar.account.crypto.AccountDialogUtils;

/**
 * Oversea login (screen 10): account and password, with the country row that opens the country
 * list (screen 9). The account is checked against the selected country's phone pattern.
 */
public class OverseaLoginView extends AccountLoginView {

    public OverseaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLoginType("password");
    }

    /**
     * Shows the country chosen last, e.g. after coming back from the country list.
     */
    public void show() {
        countryItem.showSelectedCountry();
    }

    @Override
    protected boolean checkAccount(Context context, String name) {
        return super.checkAccount(context, name)
                && AccountDialogUtils.validatePhone(context, name, countryItem.getPattern());
    }
}
