/*
 * Receives callbacks from the WeChat SDK after sign-in or sharing and, for a successful sign-in,
 * completes the OAuth flow over HTTP. onCreate and onNewIntent hand each launching intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. A successful auth response starts
 * exchangeCodeForToken; depending on the action string carried in the response's transaction
 * field, its result binds the WeChat account, forwards profile JSON by broadcast, or logs the user
 * in through AccountRepository. Failures are reported with a login-fail broadcast, mostly with a
 * toast.
 */
package com.rallevel.calendar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rallevel.calendar.R;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.UserProfile;
import com.rallevel.calendar.account.crypto.JsonHttpClient;
import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate before the first intent is handled; onNewIntent relies on it already
     * existing.
     */
    private IWXAPI wxApi;

    //获取access_token
    private void exchangeCodeForToken(String code, final String action) {

        // The auth code is appended unencoded; the JSON reply must contain access_token, openid
        // and unionid, because getString throws JSONException for any missing key and that leads
        // to the failure branch.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";


        JsonHttpClient.get(url, new JsonHttpClient.JsonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    String unionId = jsonObject.getString("unionid");
                    // "bind" passes accessToken and unionId to bindThirdParty with the tag "wx"
                    // and closes without reading the profile; "withdraw" fetches the profile only
                    // to forward it; null or any other value fetches it for a normal login.
                    if (!StringUtils.isEmpty(action) && action.equals("bind")) {//绑定第三方账号
                        AccountRepository accountRepository = new AccountRepository(WXEntryActivity.this);
                        accountRepository.bindThirdParty(WXEntryActivity.this, accessToken, unionId, "wx", new SimpleActionListener() {
                            @Override
                            public void onFailure() {
                                finish();
                            }

                            @Override
                            public void onSuccess() {
                                finish();
                            }
                        });

                    } else if (!StringUtils.isEmpty(action) && action.equals("withdraw")) {//授权
                        fetchUserInfo(accessToken, openId, action);
                    } else {
                        fetchUserInfo(accessToken, openId, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is reported with the same fail broadcast used for network
                    // errors, then the activity closes.
                    sendBroadcast(new Intent("doudou.action.account.login.fail"));
                    finish();
                }
            }

            @Override
            public void onError(Exception e) {
                sendBroadcast(new Intent("doudou.action.account.login.fail"));
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    //获取用户信息
    private void fetchUserInfo(String accessToken, String openId, final String action) {
        // The profile request uses the token and openid just received.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        JsonHttpClient.get(url, new JsonHttpClient.JsonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!StringUtils.isEmpty(action) && action.equals("withdraw")) {//回传授权成功信息
                    // setPackage limits the success broadcast to receivers in this app, and the
                    // raw JSON is passed unparsed under the extra "response".
                    Intent empowerSuccess = new Intent("com.rallevel.calendar.wx.empower.success");
                    empowerSuccess.setPackage(getPackageName());
                    empowerSuccess.putExtra("response", response);
                    sendBroadcast(empowerSuccess);
                } else {
                    Gson gson = new GsonBuilder()
                            .enableComplexMapKeySerialization()
                            .disableHtmlEscaping()
                            .create();

                    // Gson maps the reply into UserProfile; a null result, as from an empty body,
                    // takes the failure branch.
                    UserProfile userProfile = gson.fromJson(response, new TypeToken<UserProfile>() {
                    }.getType());

                    //保存用户信息
                    if (userProfile != null) {
                        // The sex value is remapped before saving: 1 becomes 0 and every other
                        // value becomes 1.
                        if (userProfile.getSex() == 1) {
                            userProfile.setSex(0);
                        } else {
                            userProfile.setSex(1);
                        }
                        AccountRepository accountRepository = new AccountRepository(WXEntryActivity.this);
                        // The unionid is the login identity with "wxLogin" as the login type; only
                        // failure sends the fail broadcast, while success just closes.
                        accountRepository.login(userProfile.getUnionId(), null, userProfile, "", "wxLogin", new SimpleActionListener() {
                            @Override
                            public void onFailure() {

                                sendBroadcast(new Intent("doudou.action.account.login.fail"));
                                finish();
                            }

                            @Override
                            public void onSuccess() {
                                finish();
                            }
                        });
                    } else {
                        sendBroadcast(new Intent("doudou.action.account.login.fail"));
                        finish();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                sendBroadcast(new Intent("doudou.action.account.login.fail"));
                Toast.makeText(WXEntryActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_layout);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Handling the launch intent here delivers the SDK result to onReq or onResp during
        // creation.
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are accepted, but no case acts on them and the activity stays open.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a code, and its transaction string becomes the
                // action; a successful share does nothing beyond the final finish.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String authCode = ((SendAuth.Resp) baseResp).code;
                    exchangeCodeForToken(authCode, baseResp.transaction);
                }
                break;
            // A cancelled sign-in broadcasts failure, a cancelled share shows only a toast, and
            // other types show nothing.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        sendBroadcast(new Intent("doudou.action.account.login.fail"));
                        Toast.makeText(this, "取消登录", Toast.LENGTH_LONG).show();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
                break;
            default:
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        sendBroadcast(new Intent("doudou.action.account.login.fail"));
                        Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProgramResp.extMsg;
        }
        // finish runs for every response, so for a successful sign-in it runs before the
        // asynchronous token request answers.
        finish();
    }
}
