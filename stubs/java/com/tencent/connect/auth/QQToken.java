/* Stand-in for the QQ connect SDK's com.tencent.connect.auth.QQToken: a session's token (none is ever valid here). */
package com.tencent.connect.auth;

public class QQToken {
}
