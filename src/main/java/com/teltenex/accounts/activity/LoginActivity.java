/*
 * Hosts the account screens (mainland and overseas login, SMS and email registration, three-step
 * password recovery and country selection) as layouts inside one content view, and shows one group
 * at a time through showView and a stack of integer view types. Each custom view gets the shared
 * selectionCallback, through which it switches screens, reads the activity's flags, starts WeChat
 * or QQ login, or closes the activity. Third-party login shows progressDialog; a successful QQ
 * authorization leads to a union-id request and then a login request. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, reacts to login success by fetching account
 * info and finishing with result -1, and to failure by dismissing progressDialog.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import b.b.a.Anim;
import b.b.a.Colors;
import b.b.a.Ids;
import b.b.a.Layouts;
import b.b.a.Strings;
import b.b.a.listener.AccountSelectListener;
import b.b.a.listener.FetchInfoCallback;
import b.b.a.listener.LoginResultListener;
import b.b.a.listener.QqAuthListener;
import b.b.a.listener.QqLoginCallback;
import b.b.a.listener.RequestCallback;
import b.b.a.util.DialogUtils;
import b.b.a.util.HttpUtils;
import b.b.a.util.NetworkUtils;
import b.b.a.util.StatusBarUtils;
import b.b.a.util.StringUtils;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.entities.QqAuthInfo;
import com.teltenex.accounts.entities.SelectionCallback;
import com.teltenex.accounts.view.CountrySelectView;
import com.teltenex.accounts.view.FindPwdByMobileCaptchaView;
import com.teltenex.accounts.view.FindPwdByMobileSavePwdView;
import com.teltenex.accounts.view.FindPwdByMobileView;
import com.teltenex.accounts.view.LoadingDialog;
import com.teltenex.accounts.view.MainlandLoginView;
import com.teltenex.accounts.view.OverseaLoginView;
import com.teltenex.accounts.view.RegisterDownSmsCaptchaView;
import com.teltenex.accounts.view.RegisterDownSmsView;
import com.teltenex.accounts.view.RegisterEmailActiveView;
import com.teltenex.accounts.view.RegisterEmailView;
import com.teltenex.accounts.view.RegisterUpSmsView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back and quick-register clicks itself, and receives account-selection and
 * login-result callbacks that the views reach through selectionCallback.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        AccountSelectListener, LoginResultListener {
    /**
     * Created by startThirdPartyLogin and dismissed by the QQ callbacks, by the receiver on login
     * failure and in onDestroy; it is separate from loadingDialog.
     */
    public LoadingDialog progressDialog;
    /**
     * Set only by showLoadingDialog during the account-info fetch, and cancelled by that fetch's
     * callbacks.
     */
    private LoadingDialog loadingDialog;
    private View loginLayout, overseaLoginLayout, findPwdLayout, countryLayout;
    private MainlandLoginView mainlandLoginView;
    private OverseaLoginView overseaLoginView;
    private View findPwdStep1Layout, findPwdStep2Layout, findPwdStep3Layout;
    private FindPwdByMobileView findPwdMobileView;
    private FindPwdByMobileCaptchaView findPwdCaptchaView;
    private FindPwdByMobileSavePwdView findPwdSavePwdView;
    private CountrySelectView countrySelectView;
    /**
     * Bit flags taken from the "show_view_type" extra and tested in initViews: bit 1 opens view 0,
     * bit 2 opens view 3 and bit 4 opens view 6, in that order, so a value of 3 opens view 0 and a
     * value of 8 shows no view at first.
     */
    private int showViewType = 1;
    private boolean supportOversea;
    private TextView titleText;
    private boolean allowSwitch = true;
    /**
     * Together with upSmsEnabled, this decides whether view 2 is shown or redirected to view 3.
     */
    private boolean smsPending = false;
    private String mobileNumber;
    private TextView quickRegisterButton;
    private boolean upSmsEnabled;
    /**
     * View types to return to, pushed by showView and popped by goBack; view 3 is never pushed,
     * and showing 3 or 332 empties the stack, so back from there leaves the activity.
     */
    private Stack<Integer> viewHistory;
    /**
     * -1 means there is nothing to push; goBack resets it to -1 so that the view being left is not
     * pushed again.
     */
    private int currentViewType = -1;
    public QqAuthListener qqAuthListener;
    private Tencent tencentApi;
    //微信
    IWXAPI wxApi;
    AccountManager userManager;
    // 修改密码
    boolean fromChangePassword = false;

    private View registerLayout, upSmsLayout, downSmsLayout, emailRegisterLayout, emailActiveLayout, downSmsCaptchaLayout;
    private RegisterDownSmsCaptchaView downSmsCaptchaView;
    private RegisterDownSmsView downSmsView;
    private RegisterEmailView registerEmailView;
    private RegisterEmailActiveView emailActiveView;
    private RegisterUpSmsView upSmsView;
    private LoginResultReceiver loginReceiver = new LoginResultReceiver();

    /**
     * An inner class, so it works directly on the outer activity's progressDialog and
     * fetchUserInfo.
     */
    class LoginResultReceiver extends BroadcastReceiver {
        // 接收登录结果广播
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Success hands over to fetchUserInfo, which uses its own loadingDialog and closes the
            // activity; failure only closes the third-party progress dialog.
            if (intent.getAction().equals("doudou.action.account.login.success")) {
                fetchUserInfo();
            } else if (intent.getAction().equals(
                    "doudou.action.account.login.fail")) {
                DialogUtils.dismissLoadingDialog(progressDialog);
            }
        }
    }

    /**
     * The one bridge that every view holds. Each method reads the activity's fields at call time,
     * so views see current values rather than values captured at setup.
     */
    SelectionCallback selectionCallback = new SelectionCallback() {

        @Override
        public void showView(int viewType) {
            // Routes view switches through the private showView, so they update the history stack
            // the same way as the activity's own switches.
            LoginActivity.this.showView(viewType);
        }

        @Override
        public boolean isAllowSwitch() {
            return LoginActivity.this.allowSwitch;
        }

        @Override
        public String getMobileNumber() {
            return LoginActivity.this.mobileNumber;
        }

        @Override
        public AccountSelectListener getAccountSelectListener() {
            return LoginActivity.this;
        }

        @Override
        public LoginResultListener getLoginResultListener() {
            return LoginActivity.this;
        }

        @Override
        public View getMainlandLoginView() {
            return LoginActivity.this.mainlandLoginView;
        }

        @Override
        public View getFindPwdView() {
            return LoginActivity.this.findPwdMobileView;
        }

        @Override
        public View getDownSmsView() {
            return LoginActivity.this.downSmsView;
        }

        @Override
        public void openPage() {
            DialogUtils.openPage(LoginActivity.this);

        }

        @Override
        public void goBack() {
            // Lets a view's back action step through viewHistory just as the hardware back key
            // does.
            LoginActivity.this.goBack();

        }

        @Override
        public void finish() {
            LoginActivity.this.finish();
            // Uses the same exit transition as onBackPressed.
            LoginActivity.this.overridePendingTransition(Anim.enter_activity,
                    Anim.return_activity);

        }

        @Override
        public boolean isSmsPending() {
            return LoginActivity.this.smsPending;
        }

        @Override
        public void startWxLogin() {
            // Codes 1 and 2 are the branches that startThirdPartyLogin tests for WeChat and QQ.
            LoginActivity.this.startThirdPartyLogin(1);
        }

        @Override
        public void startQqLogin() {
            LoginActivity.this.startThirdPartyLogin(2);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code goes to the QQ SDK, together with the listener stored by
        // startThirdPartyLogin; every result still reaches super.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(
                requestCode, resultCode, data, qqAuthListener
            );
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity at once; stepping back inside the activity goes through goBack,
        // which calls this only when the history is empty.
        finish();
        overridePendingTransition(Anim.enter_activity, Anim.return_activity);
    }

    @Override
    public void onClick(View v) {

        // Every layout's back button shares the id accounts_top_back, so one check covers all of
        // them; the quick-register button, which sits in the register layout, opens login view 0.
        if (v.getId() == Ids.accounts_top_back) {
            goBack();
        } else if (v.getId() == Ids.login_quick_register) {
            selectionCallback.showView(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(Colors.bar_bg), true);
        setContentView(Layouts.account_login_activity);
        // Must exist before initViews, whose first showView may call viewHistory.clear() (for
        // example when bit 2 selects view 3).
        viewHistory = new Stack<Integer>();
        userManager = new AccountManager(LoginActivity.this);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("show_view_type")) {
            showViewType = intent.getIntExtra("show_view_type", 1);
        }

        // 修改密码
        if (intent != null && intent.hasExtra("fromChangePsw")) {
            fromChangePassword = intent.getBooleanExtra("fromChangePsw", false);
        }
        // Runs after the extras are read, because initViews uses showViewType and
        // fromChangePassword; the receiver is registered once the views are built.
        initViews();
        registerLoginReceiver();
    }

    @Override
    protected void onDestroy() {
        // Each view is released only if initViews reached it; both dialogs are dismissed and the
        // receiver removed before super.onDestroy.
        if (mainlandLoginView != null) {
            mainlandLoginView.release();
        }
        if (downSmsView != null) {
            downSmsView.release();
        }
        if (upSmsView != null) {
            upSmsView.release();
        }
        if (registerEmailView != null) {
            registerEmailView.release();
        }
        if (downSmsCaptchaView != null) {
            downSmsCaptchaView.release();
        }
        if (emailActiveView != null) {
            emailActiveView.release();
        }
        if (findPwdMobileView != null) {
            findPwdMobileView.release();
        }
        if (findPwdCaptchaView != null) {
            findPwdCaptchaView.release();
        }
        if (findPwdSavePwdView != null) {
            findPwdSavePwdView.release();
        }
        DialogUtils.dismissLoadingDialog(loadingDialog);
        DialogUtils.dismissLoadingDialog(progressDialog);
        unregisterLoginReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and goes back one view, so the activity closes only once the
        // history is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        if (viewHistory.isEmpty()) {
            onBackPressed();
        } else {
            // Example: showing 0, then 1, then 5 leaves the stack at [0, 1] with current 5; goBack
            // pops 1, sets current to -1 so that 5 is not pushed, shows 1, and leaves [0].
            Integer viewType = viewHistory.pop();
            currentViewType = -1;
            showView(viewType);
        }
    }

    /**
     * Looks up the outer containers, then the step layouts inside them, then the custom views, and
     * gives each view selectionCallback before the first showView, which may call a view's onShow.
     */
    private final void initViews() {
        loginLayout = findViewById(Ids.accounts_login);
        overseaLoginLayout = findViewById(Ids.accounts_oversea_login);
        registerLayout = findViewById(Ids.accounts_register);
        findPwdLayout = findViewById(Ids.accounts_findpwd_view);
        countryLayout = findViewById(Ids.accounts_select_countries_view);
        countryLayout.findViewById(Ids.accounts_top_back).setOnClickListener(this);
        upSmsLayout = registerLayout
                .findViewById(Ids.accounts_register_up_sms_layout);
        downSmsLayout = registerLayout
                .findViewById(Ids.accounts_register_down_sms_layout);
        downSmsCaptchaLayout = registerLayout
                .findViewById(Ids.accounts_register_down_sms_captcha_layout);
        emailRegisterLayout = registerLayout
                .findViewById(Ids.accounts_register_email_layout);
        emailActiveLayout = registerLayout
                .findViewById(Ids.accounts_register_email_active_layout);
        findPwdStep1Layout = findPwdLayout
                .findViewById(Ids.accounts_findpwd_step1_layout);
        findPwdStep2Layout = findPwdLayout
                .findViewById(Ids.accounts_findpwd_step2_layout);
        findPwdStep3Layout = findPwdLayout
                .findViewById(Ids.accounts_findpwd_step3_layout);

        countrySelectView = (CountrySelectView) countryLayout
                .findViewById(Ids.select_country_view);
        countrySelectView.setContainer(selectionCallback);
        // Both login views use the id login_view, so each lookup is scoped to its own parent
        // layout to get the right instance.
        mainlandLoginView = (MainlandLoginView) loginLayout
                .findViewById(Ids.login_view);
        mainlandLoginView.setContainer(selectionCallback);
        overseaLoginView = (OverseaLoginView) overseaLoginLayout
                .findViewById(Ids.login_view);
        overseaLoginView.setContainer(selectionCallback);

        downSmsView = (RegisterDownSmsView) downSmsLayout
                .findViewById(Ids.register_down_sms_view);
        downSmsView.setContainer(selectionCallback);
        downSmsCaptchaView = (RegisterDownSmsCaptchaView) downSmsCaptchaLayout.findViewById(Ids.register_down_sms_captcha_view);
        downSmsCaptchaView.setContainer(selectionCallback);

        registerEmailView = (RegisterEmailView) emailRegisterLayout
                .findViewById(Ids.register_email);
        registerEmailView.setContainer(selectionCallback);
        emailActiveView = (RegisterEmailActiveView) emailActiveLayout
                .findViewById(Ids.register_email_active_view);
        emailActiveView.setContainer(selectionCallback);
        upSmsView = (RegisterUpSmsView) upSmsLayout
                .findViewById(Ids.register_up_sms_view);
        upSmsView.setContainer(selectionCallback);
        findPwdMobileView = (FindPwdByMobileView) findPwdStep1Layout
                .findViewById(Ids.findpwd_by_mobile_view);
        findPwdMobileView.init(selectionCallback, fromChangePassword);
        findPwdCaptchaView = (FindPwdByMobileCaptchaView) findPwdStep2Layout
                .findViewById(Ids.findpwd_by_mobile_captcha_view);
        findPwdCaptchaView.setContainer(selectionCallback);
        findPwdSavePwdView = (FindPwdByMobileSavePwdView) findPwdStep3Layout
                .findViewById(Ids.findpwd_by_mobile_savePwd);
        findPwdSavePwdView.init(selectionCallback, fromChangePassword);
        downSmsView.setSupportOversea(supportOversea);
        findPwdMobileView.setSupportOversea(supportOversea);
        mainlandLoginView.setSupportOversea(supportOversea);

        // Example: showViewType 6 has bit 1 clear and bit 2 set, so view 3 (SMS registration)
        // opens first.
        if ((showViewType & 1) != 0) {
            selectionCallback.showView(0);
        } else if ((showViewType & 2) != 0) {
            selectionCallback.showView(3);
        } else if ((showViewType & 4) != 0) {
            selectionCallback.showView(6);
        }

        // The back buttons are looked up inside each view or layout because the same id appears in
        // several places.
        mainlandLoginView.findViewById(Ids.accounts_top_back)
                .setOnClickListener(this);
        overseaLoginView.findViewById(Ids.accounts_top_back)
                .setOnClickListener(this);

        registerLayout.findViewById(Ids.accounts_top_back).setOnClickListener(
                this);
        quickRegisterButton = (TextView) registerLayout
                .findViewById(Ids.login_quick_register);
        quickRegisterButton.setOnClickListener(this);
        findPwdLayout.findViewById(Ids.accounts_top_back).setOnClickListener(
                this);
        titleText = (TextView) findPwdLayout
                .findViewById(Ids.accounts_top_title);
        titleText.setText(Strings.accounts_findpwd_by_mobile_title);
    }

    @Override
    public void onAccountSelected(final AccountInfo account) {
        loginWithAccount(account);
    }

    /**
     * Logs in with the stored username and password, no third-party info, an empty string argument
     * and the type "member".
     */
    public void loginWithAccount(final AccountInfo account) {
        userManager.login(
                account.getUsername(),
                account.getPassword(),
                null,
                "",
                "member",
                new RequestCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Pushes the previous view type unless it is -1 or 3, records the new type (332 is recorded as
     * 3), hides all thirteen layouts, and then shows the requested group.
     */
    private void showView(int showViewType) {
        if (currentViewType >= 0 && currentViewType != 3) {
            viewHistory.add(currentViewType);
        }
        if (showViewType == 332) {
            currentViewType = 3;
        } else {
            currentViewType = showViewType;
        }

        // Everything is hidden first so that only one group stays visible; step layouts sit inside
        // registerLayout or findPwdLayout, so each case also turns on the parent container.
        loginLayout.setVisibility(View.GONE);
        overseaLoginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        downSmsLayout.setVisibility(View.GONE);
        downSmsCaptchaLayout.setVisibility(View.GONE);
        emailRegisterLayout.setVisibility(View.GONE);
        emailActiveLayout.setVisibility(View.GONE);
        upSmsLayout.setVisibility(View.GONE);
        findPwdLayout.setVisibility(View.GONE);
        findPwdStep1Layout.setVisibility(View.GONE);
        findPwdStep2Layout.setVisibility(View.GONE);
        findPwdStep3Layout.setVisibility(View.GONE);
        countryLayout.setVisibility(View.GONE);
        switch (showViewType) {
            // The same screen as view 3, but both down-SMS views are also prepared through
            // prepareModifyBind; clearing the history makes back leave the activity.
            case 332:
                registerLayout.setVisibility(View.VISIBLE);
                downSmsLayout.setVisibility(View.VISIBLE);
                downSmsView.onShow();
                downSmsView.prepareModifyBind();
                ((TextView) selectionCallback.getDownSmsView().findViewById(Ids.register_email_button)).setVisibility(View.GONE);
                viewHistory.clear();
                if (downSmsCaptchaView != null) {
                    downSmsCaptchaView.prepareModifyBind();
                }
                break;
            case 0:
                loginLayout.setVisibility(View.VISIBLE);
                break;

            case 10:
                overseaLoginLayout.setVisibility(View.VISIBLE);
                overseaLoginView.onShow();
                break;
            case 1:
                registerLayout.setVisibility(View.VISIBLE);
                emailRegisterLayout.setVisibility(View.VISIBLE);

                break;
            case 5:
                registerLayout.setVisibility(View.VISIBLE);
                emailActiveLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Trace when the check fails: currentViewType has already become 2, so the nested
                // showView(3) pushes 2, and case 3 then clears the stack, leaving current 3 and an
                // empty history.
                if (upSmsEnabled && selectionCallback.isSmsPending()) {
                    registerLayout.setVisibility(View.VISIBLE);
                    upSmsLayout.setVisibility(View.VISIBLE);
                } else {
                    selectionCallback.showView(3);
                }
                break;
            case 3:
                registerLayout.setVisibility(View.VISIBLE);
                downSmsLayout.setVisibility(View.VISIBLE);
                downSmsView.onShow();
                ((TextView) selectionCallback.getDownSmsView().findViewById(Ids.register_email_button)).setVisibility(View.GONE);
                viewHistory.clear();
                break;
            case 4:
                registerLayout.setVisibility(View.VISIBLE);
                downSmsCaptchaLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep1Layout.setVisibility(View.VISIBLE);
                findPwdMobileView.onShow();
                break;
            // Shows the country list together with the overseas login page and hides the keyboard
            // using the country layout's window token.
            case 9:
                countryLayout.setVisibility(View.VISIBLE);
                countrySelectView.refresh();
                hideKeyboard(countryLayout);
                // 国家选择页与海外登录页一同显示
                overseaLoginLayout.setVisibility(View.VISIBLE);
                overseaLoginView.onShow();
                break;

            case 7:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep2Layout.setVisibility(View.VISIBLE);
                break;

            case 8:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep3Layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows loadingDialog and fetches account info. Success cancels the dialog, sets result -1
     * (RESULT_OK) and closes with a transition; failure cancels the dialog and closes without
     * setting a result.
     */
    private void fetchUserInfo() {
        showLoadingDialog("", "正在获取个人信息...");
        userManager.fetchInfo(new FetchInfoCallback() {
            @Override
            public void onSuccess(AccountInfo info) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                LoginActivity.this.setResult(-1);
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(Anim.enter_activity, Anim.return_activity);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public final void onLogin(final AccountInfo account) {
        onLoginResult(account);
    }

    public void onLoginResult(final AccountInfo account) {

    }

    /**
     * Checks the network first, then creates progressDialog before branching, so every branch that
     * stops early must dismiss it.
     */
    public void startThirdPartyLogin(int type) {
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(this, Strings.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = DialogUtils.createLoadingDialog(LoginActivity.this, 1);

        if (type == 1) {
            // The WeChat API object is created and registered only once per activity and then
            // reused on later attempts.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
            // 是否安装微信
            if (wxApi != null && wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "doudou_wx_login";
                wxApi.sendReq(req);
            } else {
                // Without the WeChat client installed, the dialog is closed and a toast is shown
                // instead of sending the request.
                DialogUtils.dismissLoadingDialog(progressDialog);
                Toast.makeText(this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
            }

        } else if (type == 2) {
            // On success QQ login continues with fetchQqUnionId; on failure it only closes the
            // progress dialog.
            QqLoginCallback qqCallback = new QqLoginCallback() {
                @Override
                public void onSuccess(QqAuthInfo qqInfo) {
                    fetchQqUnionId(qqInfo);
                }

                @Override
                public void onFailure() {
                    DialogUtils.dismissLoadingDialog(progressDialog);
                }
            };
            if (tencentApi == null) {
                tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
            // A new listener is built on each attempt and kept in qqAuthListener so that
            // onActivityResult can route the authorization result to it.
            qqAuthListener = new QqAuthListener(tencentApi, this, LoginActivity.this, qqCallback);
            if (!tencentApi.c()) {
                tencentApi.a(this, "all", qqAuthListener);
            } else {
                tencentApi.a(this);
                tencentApi.a(this, "all",
                        qqAuthListener);
            }
        }
    }

    /**
     * Requests the union id with the QQ access token. The reply wraps JSON in callback(...), so
     * the wrapper text is removed before parsing; for example callback({"unionid":"U"}) becomes
     * {"unionid":"U"}, and U is stored on qqInfo before login.
     */
    private void fetchQqUnionId(final QqAuthInfo qqInfo) {
        // 获取Unionid
        String url = "https://graph.qq.com/oauth2.0/me?access_token="
                + qqInfo.getAccessToken() + "&unionid=1";
        HttpUtils.get(url, new HttpUtils.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty reply, or one without the wrapper, stops here with the dialog
                    // closed; a missing "unionid" key throws JSONException and is handled in the
                    // catch.
                    if (StringUtils.isEmpty(data) || !data.contains("callback(")) {
                        DialogUtils.dismissLoadingDialog(progressDialog);
                        return;
                    }
                    data = data.replace("callback(", "").replace(")", "");
                    JSONObject obj = new JSONObject(data);
                    String unionId = obj.getString("unionid");
                    qqInfo.setUnionId(unionId);
                    loginWithThirdParty(LoginActivity.this, qqInfo, "qqLogin");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissLoadingDialog(progressDialog);
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissLoadingDialog(progressDialog);
            }
        });
    }

    private void loginWithThirdParty(Context context, final QqAuthInfo qqInfo, String type) {
        // Uses the QQ open id as the username with no password, and passes the auth info and the
        // type "qqLogin"; the progress dialog is closed whether the login succeeds or fails.
        userManager.login(qqInfo.getOpenId(), null, qqInfo, "", type, new RequestCallback() {

            @Override
            public void onSuccess() {
                DialogUtils.dismissLoadingDialog(progressDialog);
            }

            @Override
            public void onFailure() {
                DialogUtils.dismissLoadingDialog(progressDialog);
            }
        });

    }

    /**
     * Listens for both login actions; it must be matched by unregisterLoginReceiver, which
     * onDestroy calls.
     */
    public void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("doudou.action.account.login.fail");
        registerReceiver(loginReceiver, filter);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View v) {
        if (Build.VERSION.SDK_INT >= 3) {
            InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            // Hides the soft keyboard attached to v's window; flag 0 requests no special hide
            // behaviour.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // 显示加载框
    protected void showLoadingDialog(String title, String message) {
        // Each call replaces loadingDialog with a new dialog, which is shown only while the
        // activity is not finishing.
        loadingDialog = DialogUtils.createProgressDialog(LoginActivity.this, title, message);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

}
