/*
 * Shows a web page in a WebView inside a themed activity with a title bar, a progress bar and a
 * fallback layout. The fallback layout appears when the device is offline or the main page fails
 * to load. Callers use start or startWithOptions, which pass the URL and an optional title as
 * extras; onCreate reads them and, only when the network is available, calls configureWebView to
 * set up and load the page. Links to the starting page's host stay in the WebView, while other
 * hosts and downloads are handed to other apps through ACTION_VIEW. Pages can call back through
 * JsBridge, registered as AndroidWebView, to close the activity with or without result code 2.
 */
package com.rallevel.calendar.accounts.activity;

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

import com.rallevel.calendar.R;
import com.rallevel.calendar.account.crypto.NetworkUtils;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class WebViewActivity extends BaseSkinActivity implements View.OnClickListener {
    private View titleBar;
    LinearLayout contentLayout;
    private WebView webView;
    private TextView titleText;
    private boolean hasError;
    private boolean loading;
    ProgressBar progressBar;

    /**
     * Title from the caller. When it is empty the page's own title is shown; once it is non-empty,
     * page titles never replace it.
     */
    String title = "";
    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Exposed to page scripts. Status "0" only closes; "1" shows the success toast, sets result
     * code 2 and closes; "2" shows the failure toast and keeps the page open. Any other or empty
     * value does nothing.
     */
    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void callAndroidAction(String status) {

            if (!StringUtils.isEmpty(status)) {
                if (status.equals("0")) {
                    finish();
                } else if (status.equals("1")) {
                    Toast.makeText(context, "注销成功", Toast.LENGTH_LONG).show();
                    WebViewActivity.this.setResult(2);
                    finish();
                } else if (status.equals("2")) {
                    Toast.makeText(context, "注销失败，请检查网络状态", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void configureWebView(String url) {

        WebSettings settings = webView.getSettings();

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // JavaScript and DOM storage are enabled so pages can run scripts and reach the bridge,
        // while local file access stays off.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(false);

        settings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets a secure page load some insecure
            // content instead of blocking all of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.addJavascriptInterface(new JsBridge(this), "AndroidWebView");
        // Only pages of the first page's site load here, where the bridge above is reachable.
        final String pageHost = String.valueOf(Uri.parse(url).getHost());
        // pageHost goes through String.valueOf, so a URL without a host becomes the text "null"
        // and the comparison below never calls equals on null.
        webView.setWebViewClient(new WebViewClient() {

            // Any error reported through this callback hides the page and progress bar and shows
            // the fallback layout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                hasError = true;
                loading = false;
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            // Certificate errors always cancel the load instead of proceeding, and a toast tells
            // the user.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                handler.cancel();
                Toast.makeText(WebViewActivity.this, "网络环境有风险", Toast.LENGTH_LONG).show();
            }

            // Returning true in both branches means the WebView never navigates on its own. Other
            // hosts go to an ACTION_VIEW intent, and failures such as having no app to open the
            // link are swallowed; same-host links are loaded explicitly with loadUrl. Example: a
            // link to another host leaves the app, while a link with the starting page's host
            // stays here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!pageHost.equals(String.valueOf(Uri.parse(url).getHost()))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {

                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);

                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame failure replaces the page with the fallback layout.
                if (!request.isForMainFrame()) {
                    return;
                }

                hasError = true;

                loading = false;

                webView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);

                contentLayout.setVisibility(View.VISIBLE);
            }

        });

        // Download links are not saved by this activity. The URL is handed to whichever app
        // handles ACTION_VIEW, and a failure to start one is ignored.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100 and drives the bar through updateProgress.
                WebViewActivity.this.updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when the caller gave none.
                if (StringUtils.isEmpty(WebViewActivity.this.title)) {
                    titleText.setText(title);
                }
            }
        });

        webView.loadUrl(url);

    }

    public static void start(Context context, String loadUrl) {
        // Passes an empty title, so the page's own title fills the title bar.
        startWithOptions(context, loadUrl, false, -1, "");
    }

    /**
     * The intent carries the URL and the title. FLAG_ACTIVITY_NEW_TASK lets callers pass a
     * non-activity context.
     */
    public static void startWithOptions(Context context, String loadUrl,
                                        boolean clearHistory, int resultCode, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_URL, loadUrl);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar back button is registered with this listener.
            case R.id.web_back_bt:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalendarPreferences preferences = new CalendarPreferences(this);
        if (preferences.getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        setContentView(R.layout.account_webview_layout);

        String url = this.getIntent().getStringExtra(KEY_URL);
        title = this.getIntent().getStringExtra(KEY_TITLE);
        titleBar = findViewById(R.id.title_webview);
        titleBar.findViewById(R.id.web_back_bt).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Fixed 0–100 range to match the values WebChromeClient reports.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);

        webView = (WebView) findViewById(R.id.web_view);

        contentLayout = (LinearLayout) findViewById(R.id.lay_content);

        // Without a network the page is never configured or loaded, and the fallback layout shows
        // instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);

            contentLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);

            configureWebView(url);
        } else {
            webView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The bar is visible only while progress is strictly between 0 and the maximum of 100. A value
     * of 45 shows it at 45, while 0 and 100 hide it with INVISIBLE, so the layout keeps its space.
     */
    public void updateProgress(int progress) {
        if (progress != progressBar.getMax()
                && progress != 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        progressBar.setProgress(progress);
    }

}
