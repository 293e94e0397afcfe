/*
 * Handles the QQ authorization result from the Tencent SDK and turns it into a UserProfile for a
 * LoginCallback. On successful authorization it copies the open id and access token from the
 * response into the Tencent instance, then requests the user's info with the resulting QQToken;
 * the nested listener builds the profile from that second reply. Cancellation, errors, a missing
 * JSON key and a null info reply all end in onLoginFailed, while warnings are ignored. The
 * activity is used for toasts and the context for the UserInfo request.
 */
package com.rallevel.calendar.account.login;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rallevel.calendar.accounts.entities.UserProfile;
import com.rallevel.calendar.weather.util.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginListener implements IUiListener {
    private Context context;
    private Tencent tencent;
    private Activity activity;
    /**
     * Holds the UserInfo whose reply goes to the nested listener; each successful authorization
     * replaces it.
     */
    private UserInfo userInfo;
    LoginCallback callback;

    public QQLoginListener(Tencent tencent, Activity activity, Context context,LoginCallback callback) {
        this.context = context;
        this.activity = activity;
        this.tencent = tencent;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        callback.onLoginFailed();
        Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
        JSONObject object = (JSONObject) response;
        try {

            // getString throws JSONException when a key is missing, which is caught below and
            // reported as a failed login.
            String openId = object.getString("openid");
            String accessToken = object.getString("access_token");
            String expires = object.getString("expires_in");

            tencent.setOpenId(openId);
            // Setting these first means the QQToken fetched next carries this open id and token.
            tencent.setAccessToken(accessToken, expires);

            QQToken qqToken = tencent.getQQToken();
            userInfo = new UserInfo(context, qqToken);
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    Log.e("BaseUiListener", "登录成功" + response);
                    if (response != null) {
                        JSONObject json = (JSONObject) response;
                        UserProfile profile = new UserProfile();
                        // The open id, the access token and the reply's city are stored in the
                        // profile's city, local-avatar and country fields respectively.
                        profile.setCity(openId);
                        profile.setLocalAvatar(accessToken);
                        profile.setNickname(json.optString("nickname"));
                        profile.setProvince(json.optString("province"));
                        profile.setCountry(json.optString("city"));
                        // optString returns an empty string for a missing key, so an absent gender
                        // leaves sex unset; the one value matched below gives 0, and any other
                        // non-empty value gives 1.
                        String genderStr = json.optString("gender");
                        if (!StringUtils.isEmpty(genderStr)) {
                            if (genderStr.equals("男")) {
                                profile.setSex(0);
                            } else {
                                profile.setSex(1);
                            }
                        }
                        profile.setHeadImgUrl(json.optString("figureurl_qq_2"));
                        callback.onLoginSucceeded(profile);
                        return;
                    }
                    callback.onLoginFailed();
                }

                @Override
                public void onError(UiError uiError) {
                    Log.e("BaseUiListener", "登录失败" + uiError.toString());
                    callback.onLoginFailed();
                }

                @Override
                public void onCancel() {
                    Log.e("BaseUiListener", "登录取消");
                    callback.onLoginFailed();
                }

                @Override
                public void onWarning(int i) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onLoginFailed();
        }

    }

    @Override
    public void onError(UiError uiError) {
        callback.onLoginFailed();
        System.out.println("@@@@@@  uiError " + uiError.toString());
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWarning(int i) {

    }
}
