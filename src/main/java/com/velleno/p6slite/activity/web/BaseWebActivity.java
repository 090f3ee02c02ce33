/*
 * Hosts an H5 page in a WebView and turns the WebView's events into hooks a subclass can override.
 * The WebView comes from the layout or is built on the spot, then gets its settings and two
 * clients. The page client routes link taps through handleUrl, keeps mUrl on the address being
 * loaded, passes main-page errors to onReceivedError and passes page ends to the optional
 * PageFinishedCallback. The chrome client drives the progress bar and passes file requests to
 * onShowFileChooserByData. onDestroy detaches the WebView and destroys it.
 */
package com.velleno.p6slite.activity.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

/**
 * Base of the H5 pages (help, FAQ, algorithm mall). setUpView runs initTitle, initWeb and loadWeb
 * in that order; subclasses set the title, add their JavaScript bridge in initWeb and load their
 * page in loadWeb. Links with a non-web scheme (payment apps and the like) are handed to the
 * system and kept in mUrl. Back goes back in the page history before it closes the screen.
 */
public class BaseWebActivity extends BaseActivity {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    /** 最近一次要打开的地址 */
    protected String mUrl;
    /**
     * Value of the "did" intent extra, set in setUpView before initWeb and loadWeb run, so
     * subclass overrides of those can build their address from it; null when the extra is missing.
     */
    protected String mDid;
    /**
     * Optional listener for onPageFinished; while it is null, page ends are not reported.
     */
    private PageFinishedCallback mPageFinishedCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    public void setUpView() {
        mDid = getIntent().getStringExtra("did");
        // Must come first, because initWeb and loadWeb both use mWebView without a null check.
        findWebView();
        initTitle();
        initWeb();
        loadWeb();
    }

    @Override
    public void setUpListeners() {
    }

    /**
     * The page's WebView (id web_view). Layouts without one get a full-size WebView added.
     */
    private void findWebView() {
        mWebView = findViewById(R.id.web_view);
        // May stay null when the layout has no web_progress view; the progress handler checks for
        // that.
        mProgressBar = findViewById(R.id.web_progress);
        // Fallback for layouts without web_view: a WebView filling a new RelativeLayout, which is
        // added to mRootView when that is a ViewGroup and to baseContent otherwise.
        if (mWebView == null) {
            RelativeLayout holder = new RelativeLayout(this);
            mWebView = new WebView(this);
            holder.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mRootView instanceof ViewGroup) {
                ((ViewGroup) mRootView).addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                baseContent.addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * 标题：默认取 intent 的 "title"
     */
    protected void initTitle() {
        String title = getIntent().getStringExtra("title");
        // A null or empty extra keeps whatever title the screen already shows.
        if (!TextUtils.isEmpty(title)) {
            setCommonTitle(title);
        }
    }

    /**
     * JavaScript and DOM storage on, page fitted to the width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Lets an https page load some plain-http sub-resources instead of blocking them all.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    protected void initWeb() {
        initWebSettings();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A true result tells the WebView not to load the address itself.
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set on every page start, so mUrl also follows loads that never pass through
                // handleUrl, such as a subclass's loadUrl call.
                mUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mPageFinishedCallback != null) {
                    mPageFinishedCallback.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other sub-resources are ignored; only a failed
                // main page reaches the hook.
                if (request.isForMainFrame()) {
                    BaseWebActivity.this.onReceivedError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // The bar hides once progress reaches 100 and shows again for any lower value,
                    // for example when the next page starts.
                    mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return onShowFileChooserByData(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Web addresses stay in the WebView; other schemes open the app that handles them.
     */
    private boolean handleUrl(String url) {
        mUrl = url;
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // Any other scheme, for example "tel:123", becomes an ACTION_VIEW intent for the
            // system to route; NEW_TASK puts the target app in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the scheme, a toast is shown and true is still returned, so the
            // WebView does not try to open an address it cannot display.
            showToast(getString(R.string.web_app_not_installed));
        }
        return true;
    }

    /**
     * 加载页面：子类拼好地址后 loadUrl。这里只让页面重新可见
     */
    protected void loadWeb() {
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * 主页面加载失败
     */
    protected void onReceivedError() {
    }

    /**
     * 页面要选择文件；返回 true 表示已处理并会回调 filePathCallback
     */
    protected boolean onShowFileChooserByData(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void setPageFinishedCallback(PageFinishedCallback callback) {
        mPageFinishedCallback = callback;
    }

    /**
     * 返回上一页，没有上一页时关闭
     */
    protected void back() {
        // The page history is checked first, so Back and the title's left button step back through
        // visited pages and close the screen only from the first one.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void clickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            // A plain client and no chrome client replace the ones set above, so late callbacks no
            // longer reach this activity.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.setWebChromeClient(null);
            // The WebView is taken out of its parent before destroy is called on it.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
        }
        super.onDestroy();
    }

    public interface PageFinishedCallback {
        void onPageFinished();
    }
}
