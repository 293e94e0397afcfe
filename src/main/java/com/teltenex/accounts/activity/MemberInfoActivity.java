/*
 * Shows and edits the signed-in member's profile: avatar, account name, nickname, sex, phone,
 * password, QQ and WeChat links, plus logout and an account settings page. onCreate builds the
 * title bar and views, registers AccountInfoReceiver and calls loadAccountInfo, whose callback
 * stores an AccountInfo in account and calls populateViews to fill every row and attach its click
 * listener. Most edits open a child activity with a request code and apply the returned data in
 * onActivityResult, while sex is chosen in an in-page dialog and sent through updateUserInfo. QQ
 * and WeChat binding go through the Tencent SDKs, and the rows are redrawn from the stored account
 * whenever the receiver gets an info, bind or unbind action. Logout, an invalid token and an OK
 * result from settings all clear the stored account, broadcast a logout action and finish.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c_2;
import b.b.a.Anims;
import b.b.a.Colors;
import b.b.a.Ids;
import b.b.a.Layouts;
import b.b.a.Strings;
import b.b.a.Styles;
import b.b.a.d;
import b.b.a.callback.AccountInfoCallback;
import b.b.a.callback.RequestCallback;
import b.b.a.util.CircleTransform;
import b.b.a.util.DialogUtils;
import b.b.a.util.HttpUtils;
import b.b.a.util.NetworkUtils;
import b.b.a.util.StatusBarUtils;
import b.b.a.util.StringUtils;

import com.teltenex.accounts.entities.AccountInfo;
import com.teltenex.accounts.entities.AccountManager;
import com.teltenex.accounts.view.AlertDialogs;
import com.teltenex.accounts.view.LoadingDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoActivity extends Activity {
    private ImageView headImage;
    private TextView accountText;
    private TextView nickText;
    private TextView phoneText;
    private TextView phoneLabelText;
    private TextView phoneExtraText;
    private TextView qqStatusText;
    private TextView wxStatusText;
    /**
     * Bottom text of the phone/password group; populateViews and a returning password page set it
     * to 设置密码 or 修改密码 from account.isPasswordEmpty().
     */
    TextView passwordText;
    private IWXAPI wxApi;

    private Tencent tencent;
    /**
     * Spinner for a QQ or WeChat bind in progress; bindQq and bindWx replace it on each call, and
     * the QQ listener, bindQqAccount's callbacks and AccountInfoReceiver all dismiss whichever
     * instance is current.
     */
    LoadingDialog authDialog;
    /**
     * Shared by the QQ and WeChat unbind confirmations; each confirmation overwrites it before its
     * request starts, and that request's callback closes it.
     */
    LoadingDialog unbindDialog;
    /**
     * Copied from account in populateViews; the two toggle listeners compare it with "qqLogin" and
     * "wxLogin" to choose a replace prompt over an unbind prompt, and those listeners are only
     * attached after it is assigned.
     */
    private String loginType;
    private TextView saveButton;
    /**
     * Created in onCreate; every server call on this screen and every read or clear of the stored
     * account goes through an AccountManager.
     */
    private AccountManager accountManager;
    /**
     * The profile being edited; null until loadAccountInfo's callback or the receiver assigns it,
     * which is why every listener that reads it is attached only inside populateViews.
     */
    private AccountInfo account;
    private RelativeLayout sexLayout;
    private RelativeLayout logoLayout;
    private RelativeLayout nickLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout settingLayout;
    private LinearLayout phonePswLayout;
    private LinearLayout qqWxLayout;
    /**
     * 刷新用户信息广播接收器
     */
    private AccountInfoReceiver receiver = new AccountInfoReceiver();

    /**
     * Hold the last avatar name and nickname returned by their child pages (request codes 5 and
     * 1); they are only written and passed on, never saved here.
     */
    String headIcon = "";
    String nickName = "";

    /**
     * Recreated by each bindQq call; onActivityResult hands it to Tencent.onActivityResultData, so
     * the QQ result reaches the listener of the latest attempt.
     */
    IUiListener qqListener;
    /**
     * Attached to the QQ row when the account has no QQ id, so a tap starts authorization at once
     * with no prompt.
     */
    View.OnClickListener qqBindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bindQq();
        }
    };

    /**
     * Attached to the QQ row when a QQ id is present; the network check comes first so neither
     * prompt opens offline.
     */
    View.OnClickListener qqToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
                Toast.makeText(MemberInfoActivity.this, Strings.no_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // An account that signed in with QQ is offered a replace, which reruns bindQq; any
            // other account is offered an unbind of the QQ link.
            if (loginType.equals("qqLogin")) {
                AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                        MemberInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否要替换QQ？");
                builder.setPositiveButton("替换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindQq();
                    }
                });
                builder.setNegativeButton(Strings.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
            } else {
                AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                        MemberInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否要解绑QQ？");
                builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner opens before the request and either callback closes it; the
                        // row texts are not changed here and update only when AccountInfoReceiver
                        // gets one of its actions.
                        unbindDialog = DialogUtils.showLoadingDialog(MemberInfoActivity.this,
                                15);
                        accountManager.unbindThirdAccount(MemberInfoActivity.this,
                                account.getToken(), "qq", new RequestCallback() {
                                    @Override
                                    public void onFailure() {
                                        DialogUtils.dismissDialog(unbindDialog);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        DialogUtils.dismissDialog(unbindDialog);
                                    }
                                });
                    }
                });
                builder.setNegativeButton(Strings.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
            }
        }
    };
    /**
     * Attached to the WeChat row when the account has no WeChat id; starts authorization with no
     * prompt.
     */
    View.OnClickListener wxBindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            bindWx();
        }
    };
    /**
     * Mirrors qqToggleListener for the WeChat row, keyed on "wxLogin" and the "wx" type; these
     * dialogs are also marked cancelable.
     */
    View.OnClickListener wxToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
                Toast.makeText(MemberInfoActivity.this, Strings.no_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (loginType.equals("wxLogin")) {
                AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                        MemberInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否要替换微信？");
                builder.setCancelable(true);
                builder.setPositiveButton("替换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bindWx();
                    }
                });
                builder.setNegativeButton(Strings.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
            } else {
                AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                        MemberInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("是否要解绑微信？");
                builder.setCancelable(true);
                builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindDialog = DialogUtils.showLoadingDialog(MemberInfoActivity.this,
                                15);
                        accountManager.unbindThirdAccount(MemberInfoActivity.this,
                                account.getToken(), "wx",
                                new RequestCallback() {

                                    @Override
                                    public void onFailure() {
                                        DialogUtils.dismissDialog(unbindDialog);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        DialogUtils.dismissDialog(unbindDialog);
                                    }
                                });
                    }
                });
                builder.setNegativeButton(Strings.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
            }
        }
    };
    /**
     * Phone row: no stored phone opens BindPhoneActivity with bind=true under request 2, otherwise
     * ModifyPhoneNumActivity gets the current number and member name under request 4.
     * onActivityResult has no branch for 2 or 4, so the phone text changes only when populateViews
     * runs again.
     */
    View.OnClickListener phoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!NetworkUtils.isNetworkAvailable(MemberInfoActivity.this)) {
                Toast.makeText(MemberInfoActivity.this, Strings.no_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (StringUtils.isEmpty(account.getPhone())) {
                Intent intent = new Intent();
                intent.putExtra("bind", true);
                intent.setClass(MemberInfoActivity.this, BindPhoneActivity.class);
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent();
                intent.putExtra("phone_num", account.getPhone());
                intent.putExtra("nick_name", account.getMemberName());
                intent.setClass(MemberInfoActivity.this, ModifyPhoneNumActivity.class);
                startActivityForResult(intent, 4);
            }
        }

    };

    /**
     * Passes whether the account has no password yet as isEmptyPwd; the result comes back under
     * request 6.
     */
    View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MemberInfoActivity.this,
                    ModifyPasswordActivity.class);
            intent.putExtra("isEmptyPwd", account.isPasswordEmpty());
            startActivityForResult(intent, 6);
        }
    };

    /**
     * Opens the in-page sex picker; nothing is sent until its confirm button is tapped.
     */
    View.OnClickListener sexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSexDialog(MemberInfoActivity.this);
        }
    };

    /**
     * Sends the current nickname; the new one comes back under request 1 in the "nick" extra.
     */
    View.OnClickListener nickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("nick", account.getNickname());
            intent.setClass(MemberInfoActivity.this, NickActivity.class);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Sends the current icon string; the chosen one comes back under request 5 in the "icon"
     * extra.
     */
    View.OnClickListener headClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //点击编辑头像
            Intent intent = new Intent(MemberInfoActivity.this,
                    ModifyHeadPortraitActivity.class);
            intent.putExtra("icon", account.getIcon());
            startActivityForResult(intent, 5);
        }
    };

    /**
     * Opens AccountReset under request 3 only when the account allows a reset; otherwise a toast
     * shows the reason.
     */
    View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            if (account.canResetAccount()) {// 可重置新帐号
                Intent intent = new Intent();
                intent.setClass(MemberInfoActivity.this, AccountReset.class);
                startActivityForResult(intent, 3);
            } else {
                String infoStr= "";
                String str2=account.getResetTip();
                // A null or empty reset tip falls back to the fixed 账号不能修改 text; any other tip is
                // shown as given.
                if(StringUtils.isEmpty(str2)){
                    infoStr="账号不能修改";
                }else{
                    infoStr=str2;
                }
                Toast.makeText(MemberInfoActivity.this, infoStr,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Logout confirmation; it is not cancelable, so the user must pick a button.
     */
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                    MemberInfoActivity.this);
            builder.setTitle("提示");
            builder.setMessage("退出将无法使用云同步功能，请确认是否要退出？");
            builder.setCancelable(false);
            builder.setPositiveButton(Strings.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            final LoadingDialog loading = DialogUtils.createLoadingDialog(MemberInfoActivity.this,
                                    "", "正在退出账号...");
                            loading.show();

                            // The stored info is read before clearAccount wipes it, because its
                            // token is still needed for the server logout that follows.
                            AccountManager manager = new AccountManager(MemberInfoActivity.this);
                            AccountInfo mAccountInfo = manager.getAccountInfo();
                            manager.clearAccount();

                            // The logout broadcast and the OK result are sent before the network
                            // call, so the rest of the app sees the logout whatever the server
                            // answers; both callbacks close the spinner and finish, leaving the
                            // user signed out locally even on failure.
                            sendBroadcast(new Intent(
                                    "doudou.action.account.logout"));
                            setResult(Activity.RESULT_OK);
                            manager.logout(
                                    MemberInfoActivity.this,
                                    mAccountInfo.getToken(),
                                    new RequestCallback() {

                                        @Override
                                        public void onFailure() {
                                            loading.cancel();
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            loading.cancel();
                                            finish();
                                        }
                                    });
                        }
                    });
            builder.setNegativeButton(Strings.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.create().show();
        }
    };
    /**
     * Sex code: 0 male, 1 female, 2 none chosen. updateSexView sets it from account, the dialog's
     * taps set it directly, and saveSex sends it.
     */
    int sex = 2;

    /**
     * Builds the IWXAPI with signature checking on, then unregisters and registers the app id;
     * bindWx calls this before every authorization.
     */
    private void initWxApi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该APP注册到微信
        wxApi.unregisterApp();
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void saveSex() {
        // The token comes from the stored account info rather than from the account field.
        String token = accountManager.getAccountInfo().getToken();
        // Form-encoded body; for token abc and sex 1 it reads access_token=abc&sex=1&appId=43.
        accountManager.updateUserInfo("access_token=" + token
                + "&sex=" + sex + "&appId=43", new RequestCallback() {

            // Only a success updates account, saves it locally and redraws the row; a failure
            // leaves the screen as it was.
            @Override
            public void onSuccess() {
                account.setSex(sex);
                accountManager.saveAccountInfo(account);
                updateSexView();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Maps account sex 0 to the sex_man icon and 男, 1 to sex_female and 女; any other value writes
     * an empty text and leaves the sex field unchanged. The icon is set only when the field is not
     * 2, so an account with sex 1 ends with field 1, text 女 and the female icon.
     */
    private void updateSexView() {
        int imageResource = 0;
        String sexStr = "";
        if (account.getSex() == 0) {
            imageResource = d.sex_man;
            sexStr = "男";
            sex = 0;
        } else if (account.getSex() == 1) {
            imageResource = d.sex_female;
            sexStr = "女";
            sex = 1;
        }
        ((TextView) sexLayout.findViewById(Ids.sex_type)).setText(sexStr);
        if (sex != 2) {
            ((ImageView) sexLayout.findViewById(Ids.sex_type_icon))
                    .setBackgroundResource(imageResource);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked apart from the chain below, so the QQ result is forwarded to qqListener and then
        // still reaches super.
        if (requestCode == 11101)// QQ授权返回
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        // The returned name is resolved by reflection as a public static int field of the class
        // loaded by name, and that int is used as the image resource. A null name or a name with
        // no such field throws inside the try and the old image stays.
        if (requestCode == 5) {// 选择头像
            if (resultCode == RESULT_OK) {
                headIcon = data.getStringExtra("icon");
                if (headIcon != null) {
                    account.setIcon(headIcon);
                }
                Class cls;
                try {
                    cls = Class
                            .forName("b.b.a.d");
                    Field field = cls.getField(headIcon);
                    headImage.setImageResource(field.getInt(field));
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 1) {// 更改昵称
            // No result code check: the nickname is applied whenever a "nick" extra comes back,
            // and only the in-memory account and the text view change.
            if (data != null && data.hasExtra("nick")) {
                nickName = data.getStringExtra("nick");
                if (nickName != null) {
                    account.setNickname(nickName);
                    nickText.setText(nickName);
                }
            }
        } else if (requestCode == 3) {// 重置帐号
            // Needs an OK result and a non-empty memberName; anything else leaves the row as it
            // was.
            if (resultCode == RESULT_OK
                    && data != null
                    && data.hasExtra("memberName")) {
                String memberName = data.getStringExtra("memberName");
                if (!StringUtils.isEmpty(memberName)) {
                    account.setMemberName(memberName);
                    accountText.setText(memberName);

                    // After a reset the row loses its listener and arrow so it no longer opens
                    // AccountReset; a later populateViews call reattaches accountClickListener.
                    if (accountLayout != null) {
                        accountLayout.setOnClickListener(null);
                        accountLayout.findViewById(Ids.arrow_icon)
                                .setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == 6) {// 修改密码
            // On success the account is marked as having a password and the row label is set again
            // from that flag.
            if (resultCode == RESULT_OK) {
                account.setPasswordEmpty(false);
                if (account.isPasswordEmpty()) {
                    passwordText.setText("设置密码");
                } else {
                    passwordText.setText("修改密码");
                }
            }
        } else if (requestCode == 7) {// 设置页返回
            // An OK from the settings page is handled as a logout: clear the stored account,
            // broadcast, return OK and finish, without a server logout call.
            if (resultCode == RESULT_OK) {
                new AccountManager(MemberInfoActivity.this).clearAccount();

                sendBroadcast(new Intent("doudou.action.account.logout"));
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        // The superclass runs last, after every branch above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * exitPage sets the result and the transition animation before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        exitPage();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the content view is set before initTitleBar and findViews look up views,
        // and findViews must finish before loadAccountInfo's callback calls populateViews.
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(
                Colors.bar_bg), true);

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        accountManager = new AccountManager(this);
        setContentView(Layouts.account_third_account);
        // Set early so the caller gets RESULT_OK however this screen closes.
        setResult(Activity.RESULT_OK);
        initTitleBar();
        findViews();
        // Registered before the load so a broadcast fired during loading is already received.
        registerInfoReceiver();
        loadAccountInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; Android throws IllegalArgumentException when a
        // receiver that is not registered is unregistered, so the two calls must stay matched.
        unregisterInfoReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Used by the title bar back button, onBackPressed and the invalid-token dialog; the
     * transition is overridden right after finish with the enter and return animations.
     */
    private void exitPage() {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(Anims.enter_activity,
                Anims.return_activity);
    }

    /**
     * Starts QQ authorization: the network check comes first, then the spinner, then a new
     * qqListener, and only then tencent.login, whose result arrives through onActivityResult.
     */
    private void bindQq() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, Strings.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        authDialog = DialogUtils.showLoadingDialog(this, 16);
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jobj = (JSONObject) o;
                    int ret = jobj.getInt("ret");
                    // Only ret 0 goes on, passing access_token and openid to bindQqAccount; a
                    // failed cast or a missing key lands in the catch, which closes the spinner.
                    if (ret == 0) {
                        String openID = jobj.getString("openid");
                        String accessToken = jobj.getString("access_token");
                        bindQqAccount(accessToken, openID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.dismissDialog(authDialog);
                }
            }

            @Override
            public void onError(UiError e) {
                // Error and cancel both just close the spinner; nothing else on screen changes.
                DialogUtils.dismissDialog(authDialog);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissDialog(authDialog);
            }
        };

        // 发起QQ授权登录，第二个参数为所需权限，以逗号分隔
        tencent
                .login(
                MemberInfoActivity.this,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                qqListener);
    }

    /**
     * Starts WeChat authorization with the same network check and spinner as bindQq, but the
     * request goes out through wxApi instead of an activity result.
     */
    private void bindWx() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, Strings.no_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        authDialog = DialogUtils.showLoadingDialog(MemberInfoActivity.this,
                16);
        initWxApi();
        try {
            // The finally block also runs after the return below, so the spinner is dismissed on
            // every path, even right after sendReq; sendReq does not wait for the user, and this
            // screen only refreshes when the receiver gets a bind action.
            if (wxApi.isWXAppInstalled()) {
                // 发送授权请求
                SendAuth.Req req = new SendAuth.Req();
                // The scope, the "none" state and the "bind" transaction value all travel with the
                // request to WeChat.
                req.scope = "snsapi_userinfo";
                req.state = "none";
                req.transaction = "bind";
                wxApi.sendReq(req);
                return;

            } else {
                DialogUtils.dismissDialog(authDialog);
                Toast.makeText(MemberInfoActivity.this, "请安装微信！",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DialogUtils.dismissDialog(authDialog);
        } finally {
            // 无论是否发起授权，都关闭加载框
            DialogUtils.dismissDialog(authDialog);
        }
    }

    /**
     * 填充账户信息
     */
    private void populateViews() {
        // Needs account to be non-null and findViews to have run. It can run many times, as
        // AccountInfoReceiver does, because each call sets every listener, text and visibility it
        // touches again.
        loginType = account.getLoginType();
        logoLayout.setOnClickListener(headClickListener);
        accountLayout.setOnClickListener(accountClickListener);
        nickLayout.setOnClickListener(nickClickListener);
        sexLayout.setOnClickListener(sexClickListener);

        nickLayout.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        phoneText.setVisibility(View.VISIBLE);
        phoneExtraText.setVisibility(View.GONE);

        if (!StringUtils.isEmpty(account.getIcon())) {
            // An icon string containing "http" is passed with a CircleTransform and the current
            // drawable to the c_2 chain ending at headImage; any other non-empty string is
            // resolved by reflection like request 5, and any exception shows the default head.
            if (account.getIcon().contains("http")) {
                c_2.a(MemberInfoActivity.this)
                        .a(account.getIcon())
                        .a(new CircleTransform(this))
                        .a(headImage.getDrawable())
                        .a(false)
                        .b()
                        .a(headImage);
            } else {
                try {
                    Class cls = Class
                            .forName("b.b.a.d");
                    Field field = cls.getField(account.getIcon());
                    headImage.setImageResource(field.getInt(field));
                } catch (Exception e) {
                    headImage.setImageResource(d.account_default_head);
                }
            }
        } else {
            headImage.setImageResource(d.account_default_head);
        }

        // An empty nickname shows the no_nickname placeholder instead of a blank row.
        if (StringUtils.isEmpty(account.getNickname())) {
            nickText.setText(Strings.no_nickname);
        } else {
            nickText.setText(account.getNickname());
        }

        // The phone/password group reuses generic ids: the bottom item opens the password page and
        // the top item opens the phone flow.
        phonePswLayout.findViewById(Ids.bottom_layout)
                .setOnClickListener(passwordClickListener);
        phonePswLayout.findViewById(Ids.top_layout)
                .setOnClickListener(null);
        phonePswLayout.findViewById(Ids.arrow_icon_bottom_first)
                .setVisibility(View.VISIBLE);
        phonePswLayout.findViewById(Ids.top_layout)
                .setOnClickListener(phoneClickListener);
        String phone = account.getPhone();
        // The row label follows whether a phone is stored: 更换手机 with a number, 绑定手机 with the
        // unbind text otherwise.
        if (!StringUtils.isEmpty(phone)) {
            phoneText.setText(phone);
            phoneLabelText.setText("更换手机");
        } else {
            phoneText.setText(Strings.account_unbind);
            phoneLabelText.setText("绑定手机");
        }

        qqWxLayout.findViewById(Ids.arrow_icon_bottom_first)
                .setVisibility(View.VISIBLE);
        qqWxLayout.findViewById(Ids.arrow_icon_bottom_second)
                .setVisibility(View.VISIBLE);

        // An empty QQ id gets the direct bind listener, a present one gets the replace/unbind
        // prompt; the WeChat block below follows the same rule for the bottom item.
        if (StringUtils.isEmpty(account.getQqId())) {
            qqStatusText.setText(Strings.account_unbind);
            qqWxLayout.findViewById(Ids.top_layout)
                    .setOnClickListener(qqBindListener);
        } else {
            qqStatusText.setText(Strings.account_bind);
            qqWxLayout.findViewById(Ids.top_layout)
                    .setOnClickListener(qqToggleListener);
        }

        if (StringUtils.isEmpty(account.getWxId())) {
            wxStatusText.setText(Strings.account_unbind);
            qqWxLayout.findViewById(Ids.bottom_layout)
                    .setOnClickListener(wxBindListener);
        } else {
            wxStatusText.setText(Strings.account_bind);
            qqWxLayout.findViewById(Ids.bottom_layout)
                    .setOnClickListener(wxToggleListener);
        }

        accountText.setText(account.getMemberName());
        // The same label rule that onActivityResult applies after a password change.
        if (account.isPasswordEmpty()) {
            passwordText.setText("设置密码");
        } else {
            passwordText.setText("修改密码");
        }

        // Runs last so the sex field matches the loaded account before the sex dialog can open.
        updateSexView();
    }

    /**
     * Title reads 个人资料, the right button is hidden, and the left button leaves through exitPage.
     */
    private void initTitleBar() {
        TextView barText = (TextView) findViewById(Ids.title_text_button);
        barText.setText("个人资料");
        ((TextView) findViewById(Ids.title_right_button))
                .setVisibility(View.GONE);
        ((TextView) findViewById(Ids.title_left_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitPage();
                    }
                });
    }

    /**
     * The item layouts share ids such as label_text, content_text, top_layout and bottom_layout,
     * so each lookup is scoped to its own container; this must run after setContentView and before
     * populateViews.
     */
    private void findViews() {
        sexLayout = (RelativeLayout) findViewById(Ids.sex_layout);
        logoLayout = (RelativeLayout) findViewById(Ids.logo_layout);
        accountLayout = (RelativeLayout) findViewById(Ids.account_layout);
        nickLayout = (RelativeLayout) findViewById(Ids.nick_layout);
        phonePswLayout = (LinearLayout) findViewById(Ids.phone_psw_layout);
        qqWxLayout = (LinearLayout) findViewById(Ids.qq_wx_layout);

        qqWxLayout.findViewById(Ids.more_item_top_icon)
                .setVisibility(View.GONE);
        qqWxLayout.findViewById(Ids.more_item_bottom_icon)
                .setVisibility(View.GONE);

        ((TextView) sexLayout.findViewById(Ids.sex_label_text))
                .setText("性别");
        ((TextView) logoLayout.findViewById(Ids.label_text))
                .setText(Strings.logo);
        ((TextView) accountLayout.findViewById(Ids.label_text))
                .setText(Strings.account);
        ((TextView) nickLayout.findViewById(Ids.label_text))
                .setText(Strings.nickname);
        phonePswLayout.findViewById(Ids.more_item_top_icon)
                .setVisibility(View.GONE);
        ((TextView) phonePswLayout.findViewById(Ids.more_item_top_text))
                .setText(Strings.cellphone);
        phonePswLayout.findViewById(Ids.more_item_bottom_icon)
                .setVisibility(View.GONE);
        // Kept as a field because the password label changes later; the other group labels are set
        // once here.
        passwordText = (TextView) phonePswLayout
                .findViewById(Ids.more_item_bottom_text);
        ((TextView) qqWxLayout.findViewById(Ids.more_item_top_text))
                .setText(Strings.tencent);
        ((TextView) qqWxLayout.findViewById(Ids.more_item_bottom_text))
                .setText(Strings.weixin);
        //绑定退出按钮
        saveButton = (TextView) findViewById(Ids.save_layout);
        // The save_layout view is the logout button of this screen.
        saveButton.setOnClickListener(logoutClickListener);


        headImage = (ImageView) logoLayout.findViewById(Ids.status_icon);
        accountText = (TextView) accountLayout
                .findViewById(Ids.content_text);
        // The account name is drawn at 13.33 with the #888e92 gray, set in code rather than taken
        // from the shared item layout.
        accountText.setTextSize(13.33f);
        accountText.setTextColor(Color.parseColor("#888e92"));
        nickText = (TextView) nickLayout.findViewById(Ids.content_text);
        phoneText = (TextView) phonePswLayout.findViewById(Ids.more_item_right_first_text);
        // The same view was just given Strings.cellphone above; populateViews overwrites it with
        // the bind or change label.
        phoneLabelText = (TextView) phonePswLayout.findViewById(Ids.more_item_top_text);
        phoneExtraText = (TextView) phonePswLayout.findViewById(Ids.more_item_right_second_text);

        // The right-hand texts of the QQ/WeChat group show the bind status, so they are made
        // visible here.
        qqStatusText = (TextView) qqWxLayout.findViewById(Ids.more_item_right_first_text);
        qqStatusText.setVisibility(View.VISIBLE);
        wxStatusText = (TextView) qqWxLayout.findViewById(Ids.more_item_right_second_text);
        wxStatusText.setVisibility(View.VISIBLE);

        settingLayout = (RelativeLayout) findViewById(Ids.setting_layout);
        settingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开账号设置页
                Intent intent = new Intent(MemberInfoActivity.this,
                        AccountSettingActivity.class);
                // Request 7: an OK result from settings is handled as a logout in
                // onActivityResult.
                startActivityForResult(intent, 7);
            }
        });
    }

    /**
     * Three outcomes: success uses the server's info, failure falls back to the stored info, and
     * an invalid token asks the user to sign in again.
     */
    private void loadAccountInfo() {
        accountManager.requestAccountInfo(new AccountInfoCallback() {

            @Override
            public void onSuccess(AccountInfo account2) {
                account = account2;
                populateViews();
            }

            // Not cancelable; both buttons clear the stored account and broadcast a logout, and OK
            // also opens LoginActivity before exitPage.
            @Override
            public void onTokenInvalid() {
                AlertDialogs.AlertBuilder builder = new AlertDialogs.AlertBuilder(
                        MemberInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage(getResources().getString(Strings.relogin));
                builder.setCancelable(false);
                builder.setPositiveButton(Strings.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                accountManager.clearAccount();
                                sendBroadcast(new Intent(
                                        "doudou.action.account.logout"));
                                Intent intent = new Intent(
                                        MemberInfoActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                exitPage();
                            }
                        });
                builder.setNegativeButton(Strings.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                accountManager.clearAccount();
                                sendBroadcast(new Intent(
                                        "doudou.action.account.logout"));
                                exitPage();
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onFailure() {
                // Offline or failed requests still show the profile from the locally stored
                // account.
                account = accountManager.getAccountInfo();
                populateViews();
            }
        });
    }

    public void unregisterInfoReceiver() {
        // Called from onDestroy; the receiver was registered once in onCreate.
        this.unregisterReceiver(receiver);
    }

    /**
     * Asks the QQ graph endpoint for the unionid of the token, then binds the account with the
     * token and that unionid; openID is taken in but not sent.
     */
    private void bindQqAccount(final String accessToken, String openID) {
        final String url = "https://graph.qq.com/oauth2.0/me?access_token="
                + accessToken + "&unionid=1";
        HttpUtils.request(url, new HttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String info) {
                try {
                    // 请求成功
                    if (!StringUtils.isEmpty(info)
                        && info.contains("callback(")) {
                        // Strips the callback wrapper before parsing; for example
                        // callback({"unionid":"u1"}) becomes {"unionid":"u1"}. Every ")" in the
                        // text is removed, not only the closing one.
                        info = info.replace("callback(", "").replace(")", "");

                        JSONObject jobj = new JSONObject(info);
                        String unionid = jobj.getString("unionid");
                        // The unionid is stored on the in-memory account before the bind request,
                        // whatever the request's outcome.
                        account.setUnionId(unionid);
                        accountManager.bindThirdAccount(
                                MemberInfoActivity.this, accessToken, unionid,
                                "qq", new RequestCallback() {

                                    @Override
                                    public void onFailure() {
                                        DialogUtils.dismissDialog(authDialog);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        DialogUtils.dismissDialog(authDialog);
                                    }
                                });
                    } else {
                        // A response without the callback wrapper, or an empty one, just closes
                        // the spinner.
                        DialogUtils.dismissDialog(authDialog);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.dismissDialog(authDialog);
                }
            }

            @Override
            public void onError(Exception e) {
                DialogUtils.dismissDialog(authDialog);
            }
        });
    }

    /**
     * The three actions here are the same three that AccountInfoReceiver tests for.
     */
    public void registerInfoReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("doudou.action.account.info.success");
        intentFilter.addAction("doudou.action.bind.success");
        intentFilter.addAction("doudou.action.unbind.success");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Builds the picker from account_setting_sex with the customAlertDialog style; tapping outside
     * closes it without saving.
     */
    private void showSexDialog(final Context context) {
        final AlertDialogs dialog = new AlertDialogs(context,
                Styles.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(
                Layouts.account_setting_sex, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        final ImageView manSelected = (ImageView) view
                .findViewById(Ids.sex_man_selected);
        final ImageView femaleSelected = (ImageView) view
                .findViewById(Ids.sex_female_selected);
        // The check marks start from the current sex field; 2 or any other value shows neither
        // mark.
        if (sex == 0) {
            manSelected.setVisibility(View.VISIBLE);
            femaleSelected.setVisibility(View.GONE);
        } else if (sex == 1) {
            manSelected.setVisibility(View.GONE);
            femaleSelected.setVisibility(View.VISIBLE);
        } else {
            manSelected.setVisibility(View.GONE);
            femaleSelected.setVisibility(View.GONE);
        }
        ((RelativeLayout) view.findViewById(Ids.man_layout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps write the sex field at once; the server is updated only on confirm.
                        sex = 0;
                        manSelected.setVisibility(View.VISIBLE);
                        femaleSelected.setVisibility(View.GONE);
                    }
                });
        ((RelativeLayout) view.findViewById(Ids.female_layout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sex = 1;
                        manSelected.setVisibility(View.GONE);
                        femaleSelected.setVisibility(View.VISIBLE);
                    }
                });
        ((TextView) view.findViewById(Ids.confirm_layout))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // saveSex runs in the background while the dialog closes at once; the row
                        // changes only when the update succeeds.
                        saveSex();
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * 登录、绑定、解绑账户信息刷新广播
     */
    class AccountInfoReceiver extends BroadcastReceiver {
        /**
         * Handles the account info, bind and unbind actions registered in registerInfoReceiver;
         * other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("doudou.action.account.info.success")
                    || intent.getAction().equals("doudou.action.bind.success")
                    || intent.getAction().equals("doudou.action.unbind.success")) {
                // Closes a bind spinner that may still be showing from bindQq or bindWx.
                DialogUtils.dismissDialog(authDialog);

                // Recreates the manager with the receiver's context if it is null.
                if (accountManager == null) {
                    accountManager = new AccountManager(context);
                }
                // Re-reads the stored account and redraws every row, which also swaps the bind and
                // toggle listeners after a link changes.
                account = accountManager.getAccountInfo();
                populateViews();
            }
        }
    }



}
