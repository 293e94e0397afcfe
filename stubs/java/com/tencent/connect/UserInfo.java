/* Stand-in for the QQ connect SDK's com.tencent.connect.UserInfo: there is no QQ session here, so
 * getUserInfo reports an error to its listener. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ session", null));
    }
}
