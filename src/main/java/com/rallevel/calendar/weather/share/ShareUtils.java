/*
 * Sends a picture file to WeChat through its open SDK, to a friend chat or to Moments, or to QQ
 * through the system share intent. Both WeChat targets build the same image request and differ
 * only in the scene.
 */
package com.rallevel.calendar.weather.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares a saved weather picture (file path) to WeChat friends, WeChat Moments or QQ.
 */
public class ShareUtils {

    public static void shareImageToWeixin(Context context, String path) {
        shareImageToWx(context, path, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareImageToWeixinCircle(Context context, String path) {
        shareImageToWx(context, path, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void shareImageToWx(Context context, String path, int scene) {
        // A new API object is made for each share, with the app id the app registers with WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(path);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time makes each request's transaction string differ from the previous
        // one.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Hands the picture to the QQ app through the system share intent.
     */
    public static void shareImageToQQ(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // Fixing the package sends the intent only to QQ and skips the system chooser.
        intent.setPackage("com.tencent.mobileqq");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // No QQ app, or a file:// uri refused by the system.
            e.printStackTrace();
        }
    }
}
