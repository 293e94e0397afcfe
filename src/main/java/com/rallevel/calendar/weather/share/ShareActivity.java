/*
 * Share sheet that sends an image to one of four targets, identified by the integer tags 0 to 3,
 * with 4 meaning cancel. onCreate reads the image path, the event flag and the content from the
 * launching intent, builds the tiles and registers ShareResultReceiver. A tile click checks the
 * network and that the target app is installed. If an image path is already known it shares at
 * once; otherwise it shows a progress dialog and broadcasts a request for the image. The receiver
 * then decodes the returned file and calls shareTo with the remembered shareType. Taps outside the
 * global view close the activity.
 */
package com.rallevel.calendar.weather.share;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.ImageShareHelper;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享页面
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * Each tile carries its share type as its view tag, which the click listener reads back as an
     * Integer.
     */
    private LinearLayout weiboLayout;
    private LinearLayout weixinLayout;
    private LinearLayout weixinCircleLayout;
    private LinearLayout qqLayout;

    /**
     * Decoded by the receiver and held only so onDestroy can recycle it.
     */
    private Bitmap bitmap;

    /**
     * A new dialog is created on each click that has to request an image. The receiver cancels it
     * as soon as any broadcast arrives.
     */
    private Dialog progressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ShareResultReceiver resultReceiver = new ShareResultReceiver();

    /**
     * Comes from the "image" extra or from the receiver. While it is empty, a click requests an
     * image instead of sharing.
     */
    private String imagePath;

    /**
     * When false, the receiver decodes at inSampleSize 2, so a 1080×1920 file loads as 540×960.
     * When true, it decodes at full size.
     */
    private boolean useSampling = false;
    /**
     * Read only in onCreate, when the intent has no isEvent extra. Since it starts null, that
     * fallback yields false.
     */
    private String eventId = null;
    /**
     * When true, initViews hides the weibo and qq tiles.
     */
    private boolean isEvent = false;
    /**
     * Created in onCreate; checkWxInstalled needs it, so it must exist before any tile is clicked.
     */
    private IWXAPI wxApi;
    /**
     * shareTo refuses to share while this is null and shows the network-status toast instead.
     */
    private String content;

    /**
     * Allocated on the first ACTION_DOWN and reused for later touches.
     */
    private Rect touchBounds = null;
    /**
     * Stays -1 until a tile is clicked, and with -1 shareTo does nothing. It is kept in a field
     * because the image reply arrives asynchronously and the receiver must know which target was
     * chosen.
     */
    private  int shareType = -1;

    /**
     * Returns whether the chosen target can be used. Types 0 and 3 are checked by package name and
     * toast when that app is missing. Types 1 and 2 go through wxApi. Any other type passes as
     * true.
     */
    private boolean checkShareAvailable(int type) {
        boolean ret = true;
        switch (type) {
            case 0:// weibo
                ret = AppUtils.isPackageInstalled(this, "com.sina.weibo");
                if (!ret){
                    Toast.makeText(this,"新浪微博没有安装！",Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:// wx
            case 2:// wx circle
                ret = checkWxInstalled();
                break;
            case 3:// qq
                ret = AppUtils.isPackageInstalled(this, "com.tencent.mobileqq");
                if (!ret){
                    Toast.makeText(this,"您需要安装QQ客户端！" , Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * All four tiles share an inner layout with the ids img and txt. Each tile gets its icon,
     * label, tag and the shared listener. isEvent must already be set when this runs.
     */
    private void initViews() {
        weiboLayout = findViewById(R.id.sina_weibo);
        qqLayout = findViewById(R.id.qq_layout);

        // if share event do not support sina weibo and qq
        if (isEvent) {
            ((LinearLayout) weiboLayout.getParent()).setWeightSum(0.5f);

            weiboLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
        }

        weixinLayout = findViewById(R.id.weixin);
        weixinCircleLayout = findViewById(R.id.weixin_circle);

        ImageView img = weiboLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_sina);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView txt = weiboLayout.findViewById(R.id.txt);
        txt.setText(R.string.share_to_sina);
        // The tag is the share type passed to checkShareAvailable and shareTo, so it must match
        // their switch cases.
        weiboLayout.setTag(0);
        weiboLayout.setOnClickListener(shareClickListener);

        img = qqLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_qq);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = qqLayout.findViewById(R.id.txt);
        txt.setText(R.string.share_to_qq);
        qqLayout.setTag(3);
        qqLayout.setOnClickListener(shareClickListener);

        img = weixinLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_wx);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = weixinLayout.findViewById(R.id.txt);
        txt.setText(R.string.share_to_weixin);
        weixinLayout.setTag(1);
        weixinLayout.setOnClickListener(shareClickListener);

        img = weixinCircleLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.share_wx_circle);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        txt = weixinCircleLayout.findViewById(R.id.txt);
        txt.setText(R.string.share_to_circle);
        weixinCircleLayout.setTag(2);
        weixinCircleLayout.setOnClickListener(shareClickListener);
    }

    /**
     * The checks run in order: network, then target availability, then image path. Each early
     * return leaves the activity open.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(ShareActivity.this)) {
                Toast.makeText(ShareActivity.this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
                return;
            }

            // Remembered in the field so the asynchronous receiver shares to the same target
            // later.
            shareType = (Integer) v.getTag();

            if (!checkShareAvailable(shareType)) {
                return;
            }

            if (StringUtils.isEmpty(imagePath)) {

                progressDialog = new Dialog(ShareActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.progress_layout);
                // Outside touches do not close it; it stays up until the receiver cancels it.
                progressDialog.setCanceledOnTouchOutside(false);
                Window win = progressDialog.getWindow();
                if (win != null) {
                    // A transparent window background leaves only the progress layout visible.
                    win.setBackgroundDrawableResource(android.R.color.transparent);
                }
                TextView tv = progressDialog.findViewById(R.id.id_tv_loadingmsg);
                tv.setText("准备分享内容");
                progressDialog.show();

                // The reply must carry action "com.rallevel.calendar.success.get.share.img" and an
                // "image" extra, matching the filter registered in onCreate.
                sendBroadcast(new Intent("com.rallevel.calendar.get.share.img"));
            } else {
                // The path is already known, so no broadcast round trip is needed.
                shareTo(shareType);
            }
        }
    };

    /**
     * Only imagePath is passed on, but a null content still blocks sharing. Types 1 to 3 hand the
     * path to ShareUtils, record a StatService event and finish. Type 4 only finishes. Type 0 and
     * unknown types leave the activity open.
     */
    private void shareTo(int type) {

        if (content == null) {
            Toast.makeText(ShareActivity.this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }

        switch (type) {
            case 0:// weibo
                break;
            case 1:// wx
                ShareUtils.shareImageToWeixin(this,imagePath);
                // 微信好友
                StatService.onEvent(this, "ShareActivity", "微信好友分享", 1);
                finish();
                break;
            case 2:// wx circle
                ShareUtils.shareImageToWeixinCircle(this,imagePath);
                // 朋友圈
                StatService.onEvent(this, "ShareActivity", "朋友圈分享", 1);
                finish();
                break;
            case 3:// qq
                ShareUtils.shareImageToQQ(this,imagePath);
                StatService.onEvent(this, "ShareActivity", "QQ分享", 1);
                finish();
                break;
            case 4:// cancel
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Depends on wxApi, which onCreate creates.
     */
    private boolean checkWxInstalled() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Extras are read before initViews because initViews uses isEvent. The receiver is registered
     * last, so it is in place before any click can broadcast a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing zero for both animations suppresses the transition, as onPause does on exit.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        ImageShareHelper.initDirs();
        setContentView(R.layout.share_layout);

        if (intent.hasExtra("image")) {
            imagePath = intent.getStringExtra("image");
        }

        // An explicit isEvent extra takes precedence over the eventId fallback.
        if (intent.hasExtra("isEvent")) {
            isEvent = intent.getBooleanExtra("isEvent", false);
        }
        else {
            isEvent = (eventId != null);
        }

        intent.getStringExtra("title");
        content = intent.getStringExtra("content");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Must come after the isEvent and wxApi setup above, since the tiles depend on both.
        initViews();

        // Only the success action is registered, and the receiver checks for that action again
        // before decoding.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.success.get.share.img");

        AppUtils.registerAppReceiver(this, resultReceiver, filter);
    }

    /**
     * Recycles the decoded bitmap, if present, and unregisters the receiver before the activity is
     * torn down.
     */
    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }

        // resultReceiver is assigned at declaration and never reassigned, so this branch always
        // runs.
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Pairs with onResume to time the page in StatService, and suppresses the exit transition.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        StatService.onPageEnd(this, "分享页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "分享页面");
    }

    /**
     * A press outside the visible bounds of the global view closes the activity. For example, if
     * that view covers only the lower half of the screen, a tap in the upper half finishes it.
     * Other actions go to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchBounds == null) {
                touchBounds = new Rect();
            }
            findViewById(R.id.global).getGlobalVisibleRect(touchBounds);
            if (!touchBounds.contains((int) event.getX(), (int) event.getY())) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cancels the progress dialog whatever arrives, then decodes and shares only on the success
     * action with a non-empty path. An empty path shares nothing.
     */
    class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (action.equals("com.rallevel.calendar.success.get.share.img")) {// success

                // Replaces any path from the launching intent.
                imagePath = intent.getStringExtra("image");
                if (!StringUtils.isEmpty(imagePath)) {
                    if (!useSampling) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeFile(imagePath, options);
                    }
                    else {
                        bitmap = BitmapFactory.decodeFile(imagePath);
                    }

                    // if get bitmap failed
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_icon);
                        imagePath = ImageShareHelper.saveShareImage(ShareActivity.this, bitmap);
                    }

                    // Uses the target remembered from the click that triggered the request.
                    shareTo(shareType);
                }
            }
        }
    }
}
