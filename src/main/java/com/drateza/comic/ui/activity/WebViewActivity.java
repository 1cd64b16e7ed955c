/*
 * In-app browser for one URL, which the static start helper passes as the "Url" extra.
 * WebSettingsHelper supplies the settings with caching off. A chrome client and a view client
 * drive the progress bar, which fades out when a page finishes. Link taps stay inside the WebView
 * for http and https, while two other named schemes go to whichever app handles them. Downloads
 * are handed to the system DownloadManager, and the back key walks the page history before leaving
 * the activity.
 */
package com.drateza.comic.ui.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.log.Logger;
import com.drateza.manga.R;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private ProgressBar progressBar;

    /**
     * Starts the activity only when the URL parses to a non-null Uri; any exception is printed and
     * nothing is started.
     */
    public static final void start(Context context, String url) {
        try {
            if (Uri.parse(url) != null) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("Url", url);
                ComicApplication.startActivitySafely(context, intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initViews() {
        this.webView = findViewById(R.id.webview);
        // Caching is off here, so every load goes to the network.
        WebSettingsHelper.applySettings(webView, false);

        this.progressBar = findViewById(R.id.progress);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and otherwise shown with the current value, so it comes
                // back for each new load.
                if (newProgress == 100) {
                    WebViewActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WebViewActivity.this.progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is made visible and the bar fades out; it is set to GONE only when
                // the animation ends.
                webView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.disappear_alpha_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                progressBar.startAnimation(animation);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error hides the bar at once, without the fade.
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Uri uri = Uri.parse(url);
                // http and https pages load in this same WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else if ("alipays".equals(uri.getScheme()) || "weixin".equals(uri.getScheme())) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                // Always true, so the WebView never loads a URL on its own, and any scheme not
                // matched above is dropped.
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.debug(WebViewActivity.class.getSimpleName(), "url = %s, agent = %s, contentDisposition=%s, mimetype=%s, contentlength=%s", url, userAgent, contentDisposition, mimetype, contentLength);
                // Every download is queued in the system DownloadManager, with a notification that
                // stays visible after completion.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file is saved in the app's own external Downloads directory under the fixed
                // name "cat" whatever the URL is, with the package-archive MIME type set below.
                request.setDestinationInExternalFilesDir(WebViewActivity.this, Environment.DIRECTORY_DOWNLOADS, "cat");
                // The title and description are fixed text shown in the download notification.
                request.setTitle("应用推荐");
                request.setDescription("点击安装");
                request.setMimeType("application/vnd.android.package-archive");
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the URL into the WebView found in initViews, so initViews must have run first.
        this.url = getIntent().getStringExtra("Url");
        this.webView.loadUrl(this.url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists and consumes the key; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class WebSettingsHelper {
        /**
         * A null WebView is ignored. With useCache, the cache is preferred over the network;
         * without it, the cache is not used at all. Both paths enable DOM storage, database and
         * file access. The shared settings below turn on JavaScript, single-column layout and
         * UTF-8 as the default encoding, and turn off the wide viewport and zoom.
         */
        public static void applySettings(WebView webView, boolean useCache) {
            if (webView == null) {
                return;
            }
            WebSettings settings = webView.getSettings();
            if (useCache) {
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setAppCacheEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                settings.setAppCacheEnabled(false);
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setDatabaseEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUseWideViewPort(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDefaultTextEncodingName("utf-8");
        }
    }
}
