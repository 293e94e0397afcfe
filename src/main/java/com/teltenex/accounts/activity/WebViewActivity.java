/*
 * Shows a web page in a WebView under a title bar, with a progress bar and an offline placeholder
 * layout. launch packs the URL and title into intent extras, and onCreate reads them back and
 * checks connectivity. If the device is offline, onCreate shows the placeholder and stops there;
 * otherwise it hands the URL to setupWebView. setupWebView registers a JavaScript bridge, a client
 * that keeps same-host links inside and sends other hosts and downloads to external apps, and a
 * chrome client that feeds progress and the page title back into the views. The error callbacks
 * and the bridge act on the same view fields, swapping the page for the placeholder or finishing
 * the activity.
 */
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.account.lib.Ids;
import base.account.lib.Layouts;
import base.account.lib.util.NetworkUtils;
import base.account.lib.util.StringUtils;

public class WebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    /**
     * Set by the error callbacks when a main-frame load fails or is treated as failed.
     */
    private boolean hasError;
    private boolean loading;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    private TextView titleView;
    /**
     * Holds the KEY_TITLE extra; while it is empty, onReceivedTitle shows the page's own title
     * instead.
     */
    String title = "";
    private View titleBar;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The back button inside the title bar closes the activity.
        if (v.getId() == Ids.web_back_bt) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.account_webview_layout);

        // These extra keys must match the ones written in launch.
        String url = getIntent().getStringExtra("KEY_URL");

        title = getIntent().getStringExtra("KEY_TITLE");

        titleBar = findViewById(Ids.title_webview);

        titleBar.findViewById(Ids.web_back_bt).setOnClickListener(this);

        titleView = (TextView) findViewById(Ids.title);
        // Only an explicit title is set here; otherwise the title view stays unset until the page
        // reports its title.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        progressBar = (ProgressBar) findViewById(Ids.progress_bar);
        // A maximum of 100 matches the 0 to 100 range WebChromeClient reports, so updateProgress
        // can compare against getMax.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);

        webView = (WebView) findViewById(Ids.web_view);
        contentLayout = (LinearLayout) findViewById(Ids.lay_content);

        // Connectivity is checked once; when offline the URL is never loaded and no WebView
        // clients are installed.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            setupWebView(url);
        } else {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * With an Activity context and reqCode of 0 or more, the caller gets the activity's result,
     * such as the code 2 the bridge sets. Otherwise NEW_TASK is added, which Android requires when
     * starting an activity from a non-Activity context.
     */
    public static void launch(
            Context context, String url, boolean withCookie, int reqCode, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        if (context instanceof Activity && reqCode >= 0) {
            ((Activity) context).startActivityForResult(intent, reqCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A reqCode of -1 always takes the plain startActivity path, and the empty title lets the
     * page's own title show.
     */
    public static void launchUrl(Context c, String url) {
        launch(c, url, false, -1, "");
    }

    private void setupWebView(String url) {

        WebSettings settings = webView.getSettings();
        // 设置渲染器优先级为高
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 是否显示缩放按钮
        settings.setDisplayZoomControls(false);
        // 使用默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 支持通过javascript打开新窗口,默认false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否使用javascript
        settings.setJavaScriptEnabled(true);
        // 是否支持缩放
        settings.setSupportZoom(true);
        // 是否启用内置缩放机制,默认false
        settings.setBuiltInZoomControls(true);
        // 是否使用广域窗口视图, 当页面包含viewport html元素, 支持html的viewport标签或者缩略显示页面
        settings.setUseWideViewPort(true);
        // 是否使用概览模式加载页面， 当页面宽度超出webview宽度，缩小内容来适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 是否使用应用程序缓存API，默认false
        settings.setAppCacheEnabled(true);
        // 开启DOM存储引擎，使用时必须进行javascript许可以让它工作
        settings.setDomStorageEnabled(true);
        // 自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 允许客户端访问文件，默认是开启的
        settings.setAllowFileAccess(true);
        // 设置插件状态
        settings.setPluginState(WebSettings.PluginState.ON);
        // The mixed content setting exists only from Lollipop on; once set, http sub-resources
        // inside an https page are not loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach callAndroidAction through the name AndroidWebView; only methods
        // marked @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidWebView");


        // Only pages of the first page's site load here, where the bridge above is reachable.
        final String pageHost = String.valueOf(Uri.parse(url).getHost());
        // String.valueOf turns a null host into the text "null", so the comparison below never
        // throws on a host-less URL.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                loading = false;
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as an image or script are ignored, so one broken asset
                // does not hide the whole page.
                if (!request.isForMainFrame()) {
                    return;
                }

                hasError = true;

                loading = false;
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link whose host differs from the first page's host, even a subdomain of it,
                // goes to an external app through ACTION_VIEW. Returning true stops the WebView
                // from loading it; same-host links are loaded here explicitly.
                if (!pageHost.equals(String.valueOf(Uri.parse(url).getHost()))) {
                    try {
                        // If no app can handle the link, the exception is caught and the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {

                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling aborts the load on any certificate error, and the toast warns the
                // user about the network.
                handler.cancel();

                Toast.makeText(WebViewActivity.this, "网络环境有风险", Toast.LENGTH_LONG).show();
            }

        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not saved by the WebView; the URL goes to whichever app handles
                // ACTION_VIEW, and failures are caught and ignored.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {

                }

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                updateProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String hTitle) {
                super.onReceivedTitle(view, hTitle);
                // The page title is shown only when no title came in the intent.
                if (StringUtils.isEmpty(title)) {
                    titleView.setText(hTitle);
                }
            }

        });

        webView.loadUrl(url);

    }

    /**
     * Hides the bar at 0 and at the maximum and shows it in between; for example 45 shows 45/100,
     * while 100 hides it. INVISIBLE keeps the bar's space, so the layout does not shift.
     */
    public void updateProgress(int progress) {

        if (progress == progressBar.getMax() || progress == 0) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.setProgress(progress);
    }


    /**
     * Commands from the page arrive as short strings. "0" closes the activity. "1" shows a success
     * toast, sets result code 2 and closes. "2" shows a failure toast asking the user to check the
     * network, and the page stays open. Any other text is ignored.
     */
    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface()
        public void callAndroidAction(String msg) {

            if (StringUtils.isEmpty(msg)) {
                return;
            }

            if (msg.equals("0")) {
                WebViewActivity.this.finish();
            } else if (msg.equals("1")) {

                Toast.makeText(context, "注销成功", Toast.LENGTH_LONG).show();

                // Code 2 reaches the caller only when launch used startActivityForResult.
                setResult(2);
                WebViewActivity.this.finish();
            } else if (msg.equals("2")) {
                Toast.makeText(context, "注销失败，请检查网络状态", Toast.LENGTH_LONG).show();
            }
        }

    }


}
