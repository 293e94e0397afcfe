/*
 * Hosts the login, registration, password-recovery and country-selection screens in one activity
 * and shows exactly one of them at a time. Each sub-view gets the shared accountScreen object, and
 * its callbacks route back here to switch screens, go back, or start WeChat or QQ login. Screen
 * changes go through showView, which pushes the previous screen number onto viewHistory so that
 * the back button and top-back buttons can pop to it. Third-party login keeps requestDialog open
 * until a login result or a broadcast closes it. A success broadcast then loads the account and
 * finishes the activity.
 */
package com.rallevel.calendar.accounts.activity;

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

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.AccountScreen;
import com.rallevel.calendar.accounts.entities.UserProfile;
import com.rallevel.calendar.accounts.view.CountrySelectView;
import com.rallevel.calendar.accounts.view.FindPwdByMobileCaptchaView;
import com.rallevel.calendar.accounts.view.FindPwdByMobileSavePwdView;
import com.rallevel.calendar.accounts.view.FindPwdByMobileView;
import com.rallevel.calendar.accounts.view.MainlandLoginView;
import com.rallevel.calendar.accounts.view.OverseaLoginView;
import com.rallevel.calendar.accounts.view.RegisterDownSmsCaptchaView;
import com.rallevel.calendar.accounts.view.RegisterDownSmsView;
import com.rallevel.calendar.accounts.view.RegisterEmailActiveView;
import com.rallevel.calendar.accounts.view.RegisterEmailView;
import com.rallevel.calendar.accounts.view.RegisterUpSmsView;
import com.rallevel.calendar.accounts.view.TimeoutDialog;
import com.rallevel.calendar.account.crypto.AccountDialogUtils;
import com.rallevel.calendar.account.crypto.JsonHttpClient;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.account.login.AccountActionListener;
import com.rallevel.calendar.account.login.AccountLoadListener;
import com.rallevel.calendar.account.login.AccountSaveListener;
import com.rallevel.calendar.account.login.LoginCallback;
import com.rallevel.calendar.account.login.QQLoginListener;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the top-back and quick-register buttons. It is also the load and
 * save listener that accountScreen hands to the sub-views through getLoadingDialog and getToolbar.
 */
public class LoginActivity extends BaseSkinActivity implements
        View.OnClickListener, AccountLoadListener, AccountSaveListener {

    // 各个界面的编号
    private static final int ACCOUNTS_LOGIN = 0;
    /**
     * Screen numbers from 0 to 10 are used both as showView arguments and as the values kept in
     * currentView and viewHistory.
     */
    private static final int ACCOUNTS_REGISTER = 1;
    private static final int ACCOUNTS_REGISTER_UP_SMS = 2;
    private static final int ACCOUNTS_REGISTER_DOWN_SMS = 3;
    private static final int ACCOUNTS_REGISTER_DOWN_SMS_CAPTCHA = 4;
    private static final int ACCOUNTS_REGISTER_EMAIL_ACTIVE = 5;
    private static final int ACCOUNTS_FINDPWD_BY_MOBILE_STEP1 = 6;
    private static final int ACCOUNTS_FINDPWD_BY_MOBILE_STEP2 = 7;
    private static final int ACCOUNTS_FINDPWD_BY_MOBILE_STEP3 = 8;
    private static final int ACCOUNTS_SELECT_COUNTRIES = 9;
    private static final int ACCOUNTS_OVERSEA_LOGIN = 10;
    // 重新开始下行短信注册，界面编号记为ACCOUNTS_REGISTER_DOWN_SMS
    private static final int ACCOUNTS_REGISTER_DOWN_SMS_RESTART = 332;

    // show_view_type的位标志
    private static final int SHOW_TYPE_LOGIN = 1;
    /**
     * These bits are tested in initViews in the order login, register, find-password, and the
     * first bit set picks the start screen. For example, a value of 6 (register plus
     * find-password) opens the down-SMS register screen, and a value with none of the three bits
     * shows no screen.
     */
    private static final int SHOW_TYPE_REGISTER = 2;
    private static final int SHOW_TYPE_FINDPWD = 4;

    /**
     * Arguments to loginByThirdParty; any other value gets past the network check and opens the
     * request dialog but starts no login.
     */
    private static final int LOGIN_TYPE_WEIXIN = 1;
    private static final int LOGIN_TYPE_QQ = 2;

    /**
     * Container layouts found in initViews; showView hides every one of them before making the
     * target ones visible.
     */
    private View accountsLoginLayout;  // 大陆帐号密码登录
    private View accountsOverseaLoginLayout; // 海外帐号登录
    private View registerLayout;    // 注册流程的容器
    private View registerEmailLayout;
    private View registerEmailActiveLayout;

    private View registerDownSmsLayout; // 下行短信Layout
    private View registerDownSmsCaptchaLayout;
    private View registerUpSmsLayout;   // 上行短信Ｌayout
    private View findPwdLayout; // 密码找回流程的容器
    private View findPwdStep1Layout;
    private View findPwdStep2Layout;
    private View findPwdStep3Layout;
    private View countrySelectLayout;

    /**
     * Custom sub-views, each given accountScreen through setContainer so it can ask this activity
     * to switch screens or start logins.
     */
    private MainlandLoginView mainlandLoginView; // 帐号密码登录的主界面
    private OverseaLoginView overseaLoginView; // 帐号密码登录的主界面
    private RegisterEmailView registerEmailView;
    private RegisterUpSmsView registerUpSmsView;
    private RegisterDownSmsView registerDownSmsView;
    private RegisterDownSmsCaptchaView registerDownSmsCaptchaView;
    private RegisterEmailActiveView registerEmailActiveView;
    private FindPwdByMobileView findPwdByMobileView;
    private FindPwdByMobileCaptchaView findPwdByMobileCaptchaView;
    private FindPwdByMobileSavePwdView findPwdByMobileSavePwdView;
    private CountrySelectView countrySelectView;

    private TextView quickRegisterView;
    private TextView titleView; // 找回密码界面的标题

    /**
     * Back stack of screen numbers that showView pushes and goBack pops; the down-SMS register
     * screen clears it, so back from there leaves the activity.
     */
    private Stack<Integer> viewHistory;

    /**
     * Progress dialog for the account-info load in fetchUserInfo, kept apart from requestDialog,
     * which covers third-party login.
     */
    private TimeoutDialog progressDialog;

    /**
     * Returned to the sub-views through accountScreen.isLoggedIn.
     */
    private boolean allowBack = true;

    /**
     * Passed by value to three sub-views inside initViews, so a change made after initViews does
     * not reach them.
     */
    private boolean supportOversea; // 是否支持海外登录
    private String username;
    private boolean fromThirdParty = false;
    private boolean registerFlowStarted = false;
    private int showViewType = 1;   // 显示什么样的界面（位标志）：1 登录，2 注册，4 找回密码
    /**
     * Holds -1 until the first screen is shown, and goBack also resets it to -1; showView pushes
     * nothing onto the history while it is negative.
     */
    private int currentView = -1;
    boolean fromChangePassword = false; //是否来自修改密码界面
    private Tencent tencent;
    /**
     * Kept in a field because onActivityResult must hand the same listener to the Tencent SDK when
     * the QQ login screen returns.
     */
    public QQLoginListener tencentLoginListener;

    /**
     * Created lazily on the first WeChat login and reused on later ones.
     */
    IWXAPI wxApi;
    /**
     * Opened by loginByThirdParty and closed on every failure path, after thirdPartyLogin
     * finishes, on the fail broadcast, and in onDestroy.
     */
    public TimeoutDialog requestDialog;
    AccountRepository accountService;

    /**
     * 获取QQ unionId
     */
    private void fetchQqUnionId(UserProfile userProfile) {
        // Uses the value returned by getLocalAvatar as the access_token and asks the QQ graph
        // endpoint to include the unionid.
        String url = "https://graph.qq.com/oauth2.0/me?access_token=" + userProfile.getLocalAvatar() + "&unionid=1";
        JsonHttpClient.get(url, new JsonHttpClient.JsonCallback<String>() {

            @Override
            public void onError(Exception e) {
                AccountDialogUtils.dismissDialogSafely(requestDialog);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The endpoint answers with a JSONP-style body, so the text is used only when
                    // it is wrapped in "callback(". Removing that prefix and every ")" turns
                    // callback({...}) into {...} for JSONObject.
                    if (!StringUtils.isEmpty(response) && response.contains("callback(")) {
                        String temp = response.replace("callback(", "");
                        temp = temp.replace(")", "");
                        JSONObject json = new JSONObject(temp);
                        // getString throws JSONException when the key is absent, and the catch
                        // below then closes the request dialog instead of logging in.
                        String unionId = json.getString("unionid");
                        userProfile.setUnionId(unionId);
                        // The dialog stays open on this path, and thirdPartyLogin closes it when
                        // the account login completes.
                        thirdPartyLogin(LoginActivity.this, userProfile, "qqLogin");
                    } else {
                        AccountDialogUtils.dismissDialogSafely(requestDialog);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AccountDialogUtils.dismissDialogSafely(requestDialog);
                }
            }

        });
    }


    /**
     * Called from onAccountLoaded, which is final, so a subclass reacts to a loaded account by
     * overriding this method.
     */
    public void onAccountLoggedIn(Account account) {

    }


    /**
     * Reacts to the app-wide login broadcasts: success starts loading the user's account, and
     * failure only closes the third-party request dialog.
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("doudou.action.account.login.success")) {
                fetchUserInfo();
            } else if (intent.getAction().equals("doudou.action.account.login.fail")) {
                AccountDialogUtils.dismissDialogSafely(requestDialog);
            }

        }
    }

    /**
     * Created with the activity so that registerLoginReceiver in onCreate and
     * unregisterLoginReceiver in onDestroy work on the same instance.
     */
    private LoginReceiver loginReceiver = new LoginReceiver();

    /**
     * Shows a loading dialog, then asks the repository to load the account. Both onStart and
     * onAccountReady cancel that dialog and finish the activity, and only onAccountReady also sets
     * RESULT_OK and plays the exit animation.
     */
    private void fetchUserInfo() {
        showLoadingDialog("", "正在获取个人信息...");
        accountService.loadAccount(new AccountActionListener() {
            @Override
            public void onStart() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                finish();
            }

            @Override
            public void onAccountReady(Account account) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // The result is set before finish so that the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        //隐藏键盘
        if (Build.VERSION.SDK_INT >= 3) {
            // Hides the soft keyboard attached to the given view's window; showView uses this when
            // the country list opens.
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 初始化各个view，并设置各自的onClick监听
     */
    private void initViews() {
        // Must run after setContentView, because every lookup here searches the activity layout or
        // the containers found from it.
        accountsLoginLayout = findViewById(R.id.accounts_login);
        accountsOverseaLoginLayout = findViewById(R.id.accounts_oversea_login);
        registerLayout = findViewById(R.id.accounts_register);
        findPwdLayout = findViewById(R.id.accounts_findpwd_view);
        countrySelectLayout = findViewById(R.id.accounts_select_countries_view);
        // The country list has its own top-back button, which goes through onClick to goBack like
        // the other containers do.
        countrySelectLayout.findViewById(R.id.accounts_top_back).setOnClickListener(this);

        // registerLayout
        registerUpSmsLayout = registerLayout.findViewById(R.id.accounts_register_up_sms_layout);
        registerDownSmsLayout = registerLayout.findViewById(R.id.accounts_register_down_sms_layout);
        registerDownSmsCaptchaLayout = registerLayout.findViewById(R.id.accounts_register_down_sms_captcha_layout);
        registerEmailLayout = registerLayout.findViewById(R.id.accounts_register_email_layout);
        registerEmailActiveLayout = registerLayout.findViewById(R.id.accounts_register_email_active_layout);

        // findPwdLayout
        findPwdStep1Layout = findPwdLayout.findViewById(R.id.accounts_findpwd_step1_layout);
        findPwdStep2Layout = findPwdLayout.findViewById(R.id.accounts_findpwd_step2_layout);
        findPwdStep3Layout = findPwdLayout.findViewById(R.id.accounts_findpwd_step3_layout);

        // View
        countrySelectView = (CountrySelectView) countrySelectLayout.findViewById(R.id.select_country_view);
        // Every sub-view gets the same accountScreen, so a screen change requested by any of them
        // lands in showView.
        countrySelectView.setContainer(accountScreen);

        mainlandLoginView = (MainlandLoginView) accountsLoginLayout.findViewById(R.id.login_view);
        mainlandLoginView.setContainer(accountScreen);

        overseaLoginView = (OverseaLoginView) accountsOverseaLoginLayout.findViewById(R.id.login_view);
        overseaLoginView.setContainer(accountScreen);

        registerDownSmsView = (RegisterDownSmsView) registerDownSmsLayout.findViewById(R.id.register_down_sms_view);
        registerDownSmsView.setContainer(accountScreen);

        registerDownSmsCaptchaView = (RegisterDownSmsCaptchaView) registerDownSmsCaptchaLayout.findViewById(R.id.register_down_sms_captcha_view);
        registerDownSmsCaptchaView.setContainer(accountScreen);

        registerEmailView = (RegisterEmailView) registerEmailLayout.findViewById(R.id.register_email);
        registerEmailView.setContainer(accountScreen);

        registerEmailActiveView = (RegisterEmailActiveView) registerEmailActiveLayout.findViewById(R.id.register_email_active_view);
        registerEmailActiveView.setContainer(accountScreen);

        registerUpSmsView = (RegisterUpSmsView) registerUpSmsLayout.findViewById(R.id.register_up_sms_view);
        registerUpSmsView.setContainer(accountScreen);

        findPwdByMobileView = (FindPwdByMobileView) findPwdStep1Layout.findViewById(R.id.findpwd_by_mobile_view);
        // The step-1 and step-3 recovery views also receive fromChangePassword, which onCreate
        // reads from the intent before calling initViews.
        findPwdByMobileView.setContainer(accountScreen, fromChangePassword);

        findPwdByMobileCaptchaView = (FindPwdByMobileCaptchaView) findPwdStep2Layout.findViewById(R.id.findpwd_by_mobile_captcha_view);
        findPwdByMobileCaptchaView.setContainer(accountScreen);

        findPwdByMobileSavePwdView = (FindPwdByMobileSavePwdView) findPwdStep3Layout.findViewById(R.id.findpwd_by_mobile_savePwd);
        findPwdByMobileSavePwdView.setContainer(accountScreen, fromChangePassword);


        // Only these three views are told about oversea support.
        registerDownSmsView.setSupportOversea(supportOversea);
        findPwdByMobileView.setSupportOversea(supportOversea);
        mainlandLoginView.setSupportOversea(supportOversea);

        // The start screen is chosen through accountScreen.setStatusBarColor, which calls
        // showView. The default showViewType of 1 opens the login screen.
        if ((showViewType & SHOW_TYPE_LOGIN) != 0) {
            accountScreen.setStatusBarColor(ACCOUNTS_LOGIN);
        } else if ((showViewType & SHOW_TYPE_REGISTER) != 0) {
            accountScreen.setStatusBarColor(ACCOUNTS_REGISTER_DOWN_SMS);
        } else if ((showViewType & SHOW_TYPE_FINDPWD) != 0) {
            accountScreen.setStatusBarColor(ACCOUNTS_FINDPWD_BY_MOBILE_STEP1);
        }

        // Both login views and all three flow containers use the same accounts_top_back id, so
        // onClick handles them all with one case.
        mainlandLoginView.findViewById(R.id.accounts_top_back).setOnClickListener(this);
        overseaLoginView.findViewById(R.id.accounts_top_back).setOnClickListener(this);
        registerLayout.findViewById(R.id.accounts_top_back).setOnClickListener(this);
        // Tapping this text in the register container goes to the login screen through onClick.
        quickRegisterView = (TextView) registerLayout.findViewById(R.id.login_quick_register);
        quickRegisterView.setOnClickListener(this);

        findPwdLayout.findViewById(R.id.accounts_top_back).setOnClickListener(this);
        titleView = ((TextView) findPwdLayout.findViewById(R.id.accounts_top_title));
        // The recovery container keeps one fixed title for all three steps.
        titleView.setText(R.string.accounts_findpwd_by_mobile_title);
    }

    /**
     * 根据loginType来选定显示什么样的View
     */
    private void showView(int loginType) {
        // Records the screen being left, except the down-SMS register screen, which clears the
        // stack anyway. For example, going from login (0) to recovery step 1 (6) and then to step
        // 2 (7) leaves the history as [0, 6].
        if (currentView >= 0 && currentView != ACCOUNTS_REGISTER_DOWN_SMS) {
            viewHistory.add(currentView);
        }
        // The restart code 332 is stored as the down-SMS screen number, so the back stack never
        // holds 332. The switch below still uses 332 to run the extra resets for a restart.
        if (loginType == ACCOUNTS_REGISTER_DOWN_SMS_RESTART) {
            currentView = ACCOUNTS_REGISTER_DOWN_SMS;
        } else {
            currentView = loginType;
        }
        
        // Hides every container and inner layout first, so each case only has to make its own
        // views visible.
        accountsLoginLayout.setVisibility(View.GONE);
        accountsOverseaLoginLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        registerDownSmsLayout.setVisibility(View.GONE);
        registerDownSmsCaptchaLayout.setVisibility(View.GONE);
        registerEmailLayout.setVisibility(View.GONE);
        registerEmailActiveLayout.setVisibility(View.GONE);
        registerUpSmsLayout.setVisibility(View.GONE);
        findPwdLayout.setVisibility(View.GONE);
        findPwdStep1Layout.setVisibility(View.GONE);
        findPwdStep2Layout.setVisibility(View.GONE);
        findPwdStep3Layout.setVisibility(View.GONE);
        countrySelectLayout.setVisibility(View.GONE);
        
        // Screen numbers with no case here, including a bad value, leave every layout hidden while
        // currentView still takes the new value.
        switch (loginType) {
            case ACCOUNTS_LOGIN:
                accountsLoginLayout.setVisibility(View.VISIBLE);
                break;
            case ACCOUNTS_REGISTER:
                registerLayout.setVisibility(View.VISIBLE);
                registerEmailLayout.setVisibility(View.VISIBLE);
                break;
            case ACCOUNTS_REGISTER_UP_SMS:
                // The up-SMS screen is shown only when registerFlowStarted is true and
                // accountScreen.isNetworkAvailable is true, and that method returns
                // fromThirdParty. Otherwise the call recurses to the down-SMS screen. That call
                // first pushes 2 onto the history, and the down-SMS case then clears it.
                if (registerFlowStarted && accountScreen.isNetworkAvailable()) {
                    registerLayout.setVisibility(View.VISIBLE);
                    registerUpSmsLayout.setVisibility(View.VISIBLE);
                } else {
                    accountScreen.setStatusBarColor(ACCOUNTS_REGISTER_DOWN_SMS);
                }
                break;
            case ACCOUNTS_REGISTER_DOWN_SMS:
                registerLayout.setVisibility(View.VISIBLE);
                registerDownSmsLayout.setVisibility(View.VISIBLE);
                // Resets the down-SMS form on every visit and hides the email-register button
                // inside it; clearing the history makes back leave the activity from here.
                registerDownSmsView.reset();
                ((TextView) accountScreen.getEmptyView().findViewById(R.id.register_email_button)).setVisibility(View.GONE);
                // 重新计数
                viewHistory.clear();
                break;
            case ACCOUNTS_REGISTER_DOWN_SMS_CAPTCHA:
                registerLayout.setVisibility(View.VISIBLE);
                registerDownSmsCaptchaLayout.setVisibility(View.VISIBLE);
                break;
            case ACCOUNTS_REGISTER_DOWN_SMS_RESTART:
                registerLayout.setVisibility(View.VISIBLE);
                registerDownSmsLayout.setVisibility(View.VISIBLE);
                registerDownSmsView.reset();
                registerDownSmsView.show();
                ((TextView) accountScreen.getEmptyView().findViewById(R.id.register_email_button)).setVisibility(View.GONE);
                // 重新计数
                viewHistory.clear();
                // A restart also resets the captcha step so that an earlier code is not carried
                // over.
                if (registerDownSmsCaptchaView != null) {
                    registerDownSmsCaptchaView.reset();
                }
                break;
            case ACCOUNTS_REGISTER_EMAIL_ACTIVE:
                registerLayout.setVisibility(View.VISIBLE);
                registerEmailActiveLayout.setVisibility(View.VISIBLE);
                break;
            case ACCOUNTS_OVERSEA_LOGIN:
                accountsOverseaLoginLayout.setVisibility(View.VISIBLE);
                overseaLoginView.show();
                break;

            // Step 1 resets its form on entry, while steps 2 and 3 keep their contents so that
            // going back to them shows what was entered.
            case ACCOUNTS_FINDPWD_BY_MOBILE_STEP1:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep1Layout.setVisibility(View.VISIBLE);
                findPwdByMobileView.reset();
                break;
            case ACCOUNTS_FINDPWD_BY_MOBILE_STEP2:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep2Layout.setVisibility(View.VISIBLE);
                break;
            case ACCOUNTS_FINDPWD_BY_MOBILE_STEP3:
                findPwdLayout.setVisibility(View.VISIBLE);
                findPwdStep3Layout.setVisibility(View.VISIBLE);
                break;
            // Opens the country list over the oversea login layout, which stays visible under it,
            // and hides the keyboard while the list is shown.
            case ACCOUNTS_SELECT_COUNTRIES:
                countrySelectLayout.setVisibility(View.VISIBLE);
                countrySelectView.show();
                hideKeyboard(countrySelectLayout);
                accountsOverseaLoginLayout.setVisibility(View.VISIBLE);
                overseaLoginView.show();
                break;
            default:
                break;
        }
    }

    /**
     * 第三方登录
     */
    public void loginByThirdParty(int loginType) {

        // Stops before opening any dialog when there is no network, so nothing needs to be
        // dismissed on this path.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Opened before either login starts; every later failure branch closes this dialog.
        requestDialog = AccountDialogUtils.showLoadingDialog(LoginActivity.this, 1);
        if (loginType == LOGIN_TYPE_WEIXIN) {
            String APP_ID = "YOUR_WECHAT_APP_ID";
            // Creates and registers the WeChat API object once, on the first WeChat login.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
                wxApi.registerApp(APP_ID);
            }
            // The auth request goes to the installed WeChat app; if the app is missing, the dialog
            // is closed at once and the user is told.
            if (wxApi != null && wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "dudu_wx_login";
                wxApi.sendReq(req);
            } else {
                AccountDialogUtils.dismissDialogSafely(requestDialog);
                Toast.makeText(this, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else if (loginType == LOGIN_TYPE_QQ) {
            LoginCallback loginCallback = new LoginCallback() {
                @Override
                public void onLoginFailed() {
                    AccountDialogUtils.dismissDialogSafely(requestDialog);
                }

                @Override
                public void onLoginSucceeded(UserProfile userProfile) {
                    // A successful QQ login does not end the flow yet. The unionId is fetched
                    // first, and only then is the account login called.
                    fetchQqUnionId(userProfile);
                }
            };
            // Tells the Tencent SDK that permission has been granted before creating or using the
            // Tencent instance.
            Tencent.setIsPermissionGranted(true);
            if (tencent == null) {
                String APP_ID = "YOUR_QQ_APP_ID";
                tencent = Tencent.createInstance(APP_ID, getApplicationContext());
            }
            // A new listener is built on every QQ login and stored in the field that
            // onActivityResult forwards to.
            tencentLoginListener = new QQLoginListener(tencent, this, this, loginCallback);
            // When a session is still valid, it is logged out first so that the QQ login prompt
            // runs in both cases.
            if (!tencent.isSessionValid()) {
                tencent.login(this, "all", tencentLoginListener);
            } else {
                tencent.logout(this);
                tencent.login(this, "all", tencentLoginListener);
            }
        }
    }


    /**
     * Listens for the two login actions that LoginReceiver tells apart.
     */
    public void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("doudou.action.account.login.fail");
        AppUtils.registerAppReceiver(this, loginReceiver, filter);
    }


    /**
     * Replaces progressDialog on every call and skips show while the activity is finishing, so no
     * dialog is attached to a closing window.
     */
    protected void showLoadingDialog(String title, String content) {
        progressDialog = AccountDialogUtils.createLoadingDialog(this, title, content);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Called only from onDestroy and pairs with registerLoginReceiver in onCreate.
     */
    public void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

    @Override
    public void onAccountSaved(Account data) {
        // A saved account is logged in as type "member" with its name and password.
        loginMember(data);
    }

    @Override
    public final void onAccountLoaded(Account data) {
        onAccountLoggedIn(data);
    }

    /**
     * 成员帐号登录
     */
    public void loginMember(Account account) {
        // The name and password come from the saved account. No profile is passed, and both
        // callbacks do nothing here.
        accountService.login(account.getMemberName(), account.getPassword(), null, "", "member", new SimpleActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 第三方帐号登录
     */
    private void thirdPartyLogin(final Context context, final UserProfile userProfile, String type) {
        // Third-party accounts log in with the unionId as the name, no password, the full profile
        // and the given type string, such as "qqLogin" from fetchQqUnionId.
        accountService.login(userProfile.getUnionId(), null, userProfile, "", type, new SimpleActionListener() {
            @Override
            public void onSuccess() {
                // Closes the request dialog on both outcomes, so it never stays open after this
                // login returns.
                AccountDialogUtils.dismissDialogSafely(requestDialog);
            }

            @Override
            public void onFailure() {
                AccountDialogUtils.dismissDialogSafely(requestDialog);
            }
        });
    }

    /**
     * With an empty history, back leaves the activity through onBackPressed; otherwise the top
     * screen number is popped and shown again.
     */
    private void goBack() {
        if (viewHistory.isEmpty()) {
            onBackPressed();
        } else {
            int prev = viewHistory.pop();
            // Clearing currentView stops showView from pushing the screen being left, so the
            // popped entry does not come straight back. With the history [0, 6] while on step 2,
            // back shows step 1 and leaves [0].
            currentView = -1;
            showView(prev);
        }
    }


    /**
     * Shared callback object given to every sub-view. Its methods map onto this activity's
     * actions: setStatusBarColor switches screens, showProgress starts WeChat login, refresh
     * starts QQ login, hideProgress opens the user agreement, and showError goes back. The getters
     * return specific sub-views or this activity itself.
     */
    AccountScreen accountScreen = new AccountScreen() {

        @Override
        public void setStatusBarColor(int color) {
            // The argument is a screen number, not a color, and it goes straight to showView.
            showView(color);
        }

        @Override
        public void showProgress() {
            // Sub-views start the WeChat login through this call.
            loginByThirdParty(LOGIN_TYPE_WEIXIN);
        }

        @Override
        public AccountSaveListener getToolbar() {
            return LoginActivity.this;
        }

        @Override
        public void hideProgress() {
            AccountDialogUtils.openUserAgreement(LoginActivity.this);
        }

        @Override
        public View getRootView() {
            return findPwdByMobileView;
        }

        @Override
        public AccountLoadListener getLoadingDialog() {
            return LoginActivity.this;
        }

        @Override
        public View getContentView() {
            return mainlandLoginView;
        }

        @Override
        public View getEmptyView() {
            return registerDownSmsView;
        }

        @Override
        public boolean isNetworkAvailable() {
            // Returns fromThirdParty, which showView checks before it shows the up-SMS register
            // screen.
            return fromThirdParty;
        }

        @Override
        public void showError() {
            goBack();
        }

        @Override
        public boolean isLoggedIn() {
            return allowBack;
        }

        @Override
        public String getErrorMessage() {
            return username;
        }

        @Override
        public void finish() {
            LoginActivity.this.finish();
            LoginActivity.this.overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
        }

        @Override
        public void refresh() {
            loginByThirdParty(LOGIN_TYPE_QQ);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Only the QQ login request code is forwarded to the SDK, and it goes with the
            // listener stored in loginByThirdParty. Every result still reaches the superclass.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    tencentLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Leaves the activity with the same exit animation used elsewhere here; goBack reaches
        // this method only when the history is empty.
        finish();
        overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accounts_top_back:
                goBack();
                break;
            case R.id.login_quick_register:
                // Quick-register switches to the login screen, which pushes the current register
                // screen onto the history.
                accountScreen.setStatusBarColor(ACCOUNTS_LOGIN);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme type 0 passes true for the status-bar icon flag, and every other theme passes
        // false.
        CalendarPreferences cp = new CalendarPreferences(this);
        if(cp.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, 0, true);
        }else {
            AppUtils.setStatusBarColorWithIcons(this, 0, false);
        }
        setContentView(R.layout.account_login_activity);
        // The history must exist before initViews, because the start screen shown there already
        // calls showView.
        viewHistory = new Stack<>();

        accountService = new AccountRepository(this);

        Intent intent = getIntent();

        // Without the extra, showViewType keeps its default of 1, which opens the login screen.
        if (intent != null && intent.hasExtra("show_view_type")) {
            showViewType = intent.getIntExtra("show_view_type", SHOW_TYPE_LOGIN);
        }

        // Read before initViews, because that method passes the flag to two recovery views.
        if (intent != null && intent.hasExtra("fromChangePsw")) {
            fromChangePassword = intent.getBooleanExtra("fromChangePsw", false);
        }

        // Registering the receiver after the views exist means a broadcast cannot reach
        // fetchUserInfo before the screens are set up.
        initViews();
        registerLoginReceiver();
    }

    @Override
    protected void onDestroy() {
        // Each sub-view is asked to close its own dialogs before the activity's window goes away.
        if (mainlandLoginView != null) {
            mainlandLoginView.dismissDialogs();
        }
        if (registerDownSmsView != null) {
            registerDownSmsView.dismissDialogs();
        }
        if (registerUpSmsView != null) {
            registerUpSmsView.dismissDialogs();
        }

        if (registerEmailView != null) {
            registerEmailView.dismissDialogs();
        }

        if (registerDownSmsCaptchaView != null) {
            registerDownSmsCaptchaView.dismissDialogs();
        }

        if (registerEmailActiveView != null) {
            registerEmailActiveView.dismissDialogs();
        }

        if (findPwdByMobileView != null) {
            findPwdByMobileView.dismissDialogs();
        }
        if (findPwdByMobileCaptchaView != null) {
            findPwdByMobileCaptchaView.dismissDialogs();
        }
        if (findPwdByMobileSavePwdView != null) {
            findPwdByMobileSavePwdView.dismissDialogs();
        }
        // Both activity-level dialogs are closed here as well, because either one may still be
        // open when the activity is destroyed.
        AccountDialogUtils.dismissDialogSafely(progressDialog);
        AccountDialogUtils.dismissDialogSafely(requestDialog);
        // Pairs with registerLoginReceiver in onCreate and runs before super.onDestroy.
        unregisterLoginReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the screen history like the top-back buttons, and returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
