/*
 * Shows an advanced-settings screen whose one option opens the account-cancellation page in
 * WebViewActivity, passing the current access token encrypted under a fresh random key. If that
 * page returns result 2 for request 1, this activity hands -1 to its own caller and closes.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import accounts.sdk.core.Colors;
import accounts.sdk.core.Ids;
import accounts.sdk.core.Layouts;
import accounts.sdk.core.util.CryptoUtils;
import accounts.sdk.core.util.KeyUtils;
import accounts.sdk.core.util.RandomUtils;
import accounts.sdk.core.util.StatusBarUtils;

import com.teltenex.accounts.entities.ApiConfig;
import com.teltenex.accounts.entities.AccountManager;

public class AccountSettingActivity extends Activity implements View.OnClickListener {
    private void setupViews() {
        ((RelativeLayout) findViewById(Ids.logout_aggrement_layout)).setOnClickListener(this);
        ((TextView) findViewById(Ids.title_left_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountSettingActivity.this.finish();
            }
        });
        ((TextView) findViewById(Ids.title_text_button)).setText("高级设置");
    }

    /**
     * Each call makes a new 16-character key that encrypts the token query. The key is then
     * encrypted with KeyUtils, and both go into the URL, giving LOGOUT_URL?key=<encrypted
     * key>&paramd=<encrypted params>.
     */
    private void openLogoutAgreement() {
        String token = new AccountManager(this).getAccountInfo().getAccessToken();
        String randomKey = RandomUtils.randomString(16);
        String encryptedToken = CryptoUtils.encrypt("access_token=" + token + "&appId=43", randomKey);
        String queryString = buildQuery(KeyUtils.encryptKey(randomKey), encryptedToken);
        String url = ApiConfig.LOGOUT_URL + "?" + queryString;
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", "账号注销");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, including returning from the page by back, leaves this screen open.
        if (requestCode == 1 && resultCode == 2) {
            setResult(-1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.logout_aggrement_layout) {
            openLogoutAgreement();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setColor(this, getResources().getColor(Colors.bar_bg), true);
        setContentView(Layouts.account_setting_layout);
        setupViews();
    }
    /**
     * Values are joined without URL-encoding, so the encrypted strings go into the query exactly
     * as returned.
     */
    private String buildQuery(String key, String paramd) {
        return "key=" + key + "&paramd=" + paramd;
    }
}
