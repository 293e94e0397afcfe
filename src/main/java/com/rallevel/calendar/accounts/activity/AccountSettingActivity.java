/*
 * Shows an advanced-settings screen whose one option opens the account cancellation web page in
 * WebViewActivity. openLogoutAgreement builds that page's URL from the current account's access
 * token. It hides the parameters with a random AES key, which is itself sent RSA-encrypted. When
 * result code 2 comes back for request 1, this activity finishes with RESULT_OK; any other outcome
 * leaves it open.
 */
package com.rallevel.calendar.accounts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.ServerUrls;
import com.rallevel.calendar.account.crypto.AesUtils;
import com.rallevel.calendar.account.crypto.RandomUtils;
import com.rallevel.calendar.account.crypto.RsaUtils;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;

public class AccountSettingActivity extends BaseSkinActivity implements View.OnClickListener {

    private void setupViews() {
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logout_aggrement_layout);
        logoutLayout.setOnClickListener(this);
        TextView backBtn = (TextView) findViewById(R.id.title_left_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_text_button);
        titleText.setText("高级设置");
    }

    private void openLogoutAgreement() {
        AccountRepository accountRepository = new AccountRepository(this);
        Account account = accountRepository.getCurrentAccount();
        String email = account.getAccessToken();
        // The parameters are encrypted with a random key, which is passed along in encrypted form
        String aesKey = RandomUtils.randomAlphanumeric(16);
        String param = "access_token=" + email + "&appId=43";
        // The 16-character random key is used once, for this URL only.
        String encryptedPlain = AesUtils.encrypt(param, aesKey);
        String encrytedKey = RsaUtils.encryptLong(aesKey);
        // The query takes the form key=<RSA-encrypted key>&paramd=<AES-encrypted parameters>.
        String query = buildQuery(encrytedKey, encryptedPlain);
        String webUrl = ServerUrls.LOGOUT_PAGE + "?" + query;
        Intent intent = new Intent(AccountSettingActivity.this,
                WebViewActivity.class);
        intent.putExtra("KEY_URL", webUrl);
        intent.putExtra("KEY_TITLE", "账号注销");
        // Request code 1 ties the page's result to onActivityResult below.
        startActivityForResult(intent, 1);
    }

    private String buildQuery(String key, String param) {
        return "key=" + key + "&paramd=" + param;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 2) {
                setResult(RESULT_OK);
                finish();
            }
        }
        // The base class still receives every result, whether or not this screen finished.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the cancellation row is handled here.
        switch (v.getId()) {
            case R.id.logout_aggrement_layout:
                openLogoutAgreement();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        int theme = preferences.getThemeType();
        // The skin's title bar colour tints the status bar, and the icon flag is true only for
        // theme type 0.
        if (theme == 0)
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        else
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        setContentView(R.layout.account_setting_layout);
        setupViews();
    }

}
