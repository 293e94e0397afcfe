/*
 * Shows a web page whose address arrives in the "url" intent extra, in a screen with a back
 * button, a title bar and a progress bar. onCreate applies the status bar color, reads an optional
 * "titleColor" extra, and sets up the views. It then checks the network once. Only when a network
 * is available is the WebView configured and loaded. Otherwise an error panel is shown instead.
 * Once the page loads, its progress drives the progress bar and its title fills the title text,
 * through the chrome client.
 */
package com.rallevel.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

public class WebViewActivity extends BaseSkinActivity {

    private WebView webView;
    ProgressBar progressBar;
    TextView titleText;

    /**
     * Set once in onCreate; it decides whether initWebView runs at all.
     */
    boolean hasNetwork = false;

    /**
     * Empty means the skin's title color is used; otherwise the string is passed to
     * Color.parseColor, so it must be a form that method accepts, such as "#RRGGBB".
     */
    String titleColor = "";

    /**
     * Turns every download the page starts into an ACTION_VIEW intent for its URL, so some other
     * app handles the file rather than this WebView.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String disposition, String mimetype, long length) {
            // Any failure here is swallowed, such as no app taking the intent, so the download
            // simply does nothing.
            try {
                Uri u = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivity(i);
            } catch (Exception e) {

            }
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A max of 100 matches the 0 to 100 range that onProgressChanged reports, which
        // updateProgress compares against.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);

        titleText = (TextView) findViewById(R.id.title_text);

        ImageView back = ((ImageView) findViewById(R.id.back));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        // titleColor must already be read from the intent before this runs, which is why onCreate
        // sets it before calling initViews.
        if (StringUtils.isEmpty(titleColor)) {
            titleLayout.setBackgroundColor(SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color));
        } else {
            titleLayout.setBackgroundColor(Color.parseColor(titleColor));
        }
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {

        webView.setVisibility(View.VISIBLE);
        WebSettings settings = this.webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Network images stay blocked while the page loads and are released in onPageFinished, so
        // text lays out first.
        settings.setBlockNetworkImage(true);

        settings.setJavaScriptEnabled(true);

        // Pages get no file access and no app cache, and with LOAD_NO_CACHE below every load goes
        // to the network.
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        // Removes any JavaScript interfaces registered under these three names, so page script
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setDownloadListener(new WebViewActivity.DownloadHandler());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns image loading back on once the page finishes, undoing the block set in
                // initWebView.
                view.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error; the toast tells
                // the user why the page stayed blank.
                handler.cancel();
                Toast.makeText(WebViewActivity.this, "网络环境有风险", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For http and https the page stays in this WebView either way: URLs that contain
                // one of the listed substrings are loaded explicitly and true is returned, and
                // every other http(s) URL returns false so the WebView loads it itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (url.contains("samplevendor") || url.contains("vendorsite") || url.contains("mediapartner")) {
                        view.loadUrl(url);
                        return true;
                    }
                    return false;
                } else {
                    // Any other scheme never loads in the WebView. It becomes an ACTION_VIEW
                    // intent for any app that handles it, and true is returned even when no
                    // activity takes it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Only this prefix gets a toast when no app can take the intent; other schemes
                    // just log the failure.
                    if (url.startsWith("weixin://wap/pay?")) {
                        try {
                            WebViewActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();

                            Toast.makeText(WebViewActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            WebViewActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress report goes to updateProgress, which also hides the bar at 0 and
                // at 100.
                updateProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces whatever the title bar showed.
                titleText.setText(title);

            }
        };
        webView.setWebChromeClient(webChromeClient);


        // If the extra is missing, loadUrl gets null.
        webView.loadUrl(getIntent().getStringExtra("url"));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalendarPreferences preferences = new CalendarPreferences(WebViewActivity.this);
        // The skin title color is used either way; only the last argument changes, true when the
        // theme type is 0 and false otherwise.
        if (preferences.getThemeType() == 0) {

            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        } else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }

        setContentView(R.layout.webview_layout);
        if (getIntent().hasExtra("titleColor")) {
            titleColor = getIntent().getStringExtra("titleColor");
        }
        initViews();
        // Checked once, here; a network that comes back later does not load the page unless the
        // activity is recreated.
        hasNetwork = NetworkUtils.isNetworkAvailable(this);

        if (hasNetwork) {
            initWebView();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Without a network the WebView is never configured or loaded and stays hidden; the
            // lay_content panel shows the error message instead.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            LinearLayout content = (LinearLayout) findViewById(R.id.lay_content);
            content.setVisibility(View.VISIBLE);
            TextView errorText = (TextView) findViewById(R.id.error_text);
            errorText.setText("无网络，请检查网络状态！");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is always found in initViews, so it is non-null here even on the no-network
        // path; it is nulled after destroy.
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers acts on all WebViews in the process, not just this one, and onResume resumes
        // them.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    public void updateProgress(int newProgress) {


        // The bar is shown only while progress is strictly between 0 and the max of 100; for
        // example 45 shows it at 45%, while 100 hides it. INVISIBLE keeps the bar's space in the
        // layout, so the page does not shift.
        if (newProgress != progressBar.getMax() && (newProgress != 0)) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        progressBar.setProgress(newProgress);
    }

}
