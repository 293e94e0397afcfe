package com.rallevel.calendar.accounts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallevel.calendar.R;

/**
 * Mainland login (screen 0): phone with SMS code or account with password, plus the links to
 * registration and oversea login, WeChat and QQ login, and the user agreement switch.
 */
public class MainlandLoginView extends AccountLoginView {

    /**
     * The user agreement checkbox: AccountLoginView.login sends nothing while it is off.
     */
    public static boolean loginEnabled;

    private TextView typeSwitchView;

    public MainlandLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeSwitchView = (TextView) findViewById(R.id.login_type_switch);
        CheckBox licenseCheck = (CheckBox) findViewById(R.id.login_license_check);
        licenseCheck.setChecked(loginEnabled);
        licenseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginEnabled = isChecked;
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.login_type_switch) {
                    setLoginType("sms" == loginType ? "password" : "sms");
                } else if (id == R.id.login_register) {
                    container.setStatusBarColor(3);
                } else if (id == R.id.login_oversea) {
                    container.setStatusBarColor(10);
                } else if (id == R.id.login_wx) {
                    container.showProgress();
                } else if (id == R.id.login_qq) {
                    container.refresh();
                } else if (id == R.id.login_license) {
                    container.hideProgress();
                }
            }
        };
        typeSwitchView.setOnClickListener(listener);
        findViewById(R.id.login_register).setOnClickListener(listener);
        findViewById(R.id.login_oversea).setOnClickListener(listener);
        findViewById(R.id.login_wx).setOnClickListener(listener);
        findViewById(R.id.login_qq).setOnClickListener(listener);
        findViewById(R.id.login_license).setOnClickListener(listener);
    }

    /**
     * The switch link names the other mode.
     */
    @Override
    public void setLoginType(String type) {
        super.setLoginType(type);
        if (typeSwitchView != null) {
            typeSwitchView.setText("sms" == type ? "密码登录" : "验证码登录");
        }
    }

    /**
     * Without oversea support the country row is hidden (the number is a mainland one); the
     * oversea login stays reachable through its link.
     */
    public void setSupportOversea(boolean supportOversea) {
        if (!supportOversea) {
            hideCountryItem();
        }
    }
}
