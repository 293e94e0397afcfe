package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;

/**
 * Account field of the login and register forms, with a drop-down of the stored account. Picking
 * it runs the SelectedCallback and, on the login form, hands the account to the screen's
 * AccountSaveListener, which logs it in.
 */
public class AccountEditText extends AutoCompleteTextView {

    public interface SelectedCallback {
        void run();
    }

    private SelectedCallback selectedCallback;
    private boolean loginStat;
    private AccountScreen container;
    private Account storedAccount;

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        storedAccount = new AccountRepository(context).getCurrentAccount();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line);
        if (!TextUtils.isEmpty(storedAccount.getMemberName())) {
            adapter.add(storedAccount.getMemberName());
        }
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedCallback != null) {
                    selectedCallback.run();
                }
                if (loginStat && container != null) {
                    container.getToolbar().onAccountSaved(storedAccount);
                }
            }
        });
    }

    public View getTextView() {
        return this;
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setHintText(int resId) {
        setHint(resId);
    }

    public void setSelectedCallback(SelectedCallback callback) {
        this.selectedCallback = callback;
    }

    /** True on the login form: picking the stored account logs it in. */
    public void setLoginStatBoolean(boolean loginStat) {
        this.loginStat = loginStat;
    }

    public void setContainer(AccountScreen container) {
        this.container = container;
    }
}
