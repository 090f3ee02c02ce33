/*
 * Shows a SIM card's web purchase page in a WebView and connects the page to the app. setUpView
 * reads the iccid, isAdd and did extras and resolves the start URL from the SIM's stored indexUrl
 * or a server default. It then calls initWeb, which configures settings, loads the page and
 * installs both clients. The WebViewClient intercepts payment-app links, a finish-pay callback and
 * QR-code save requests, recording each URL in mUrl, while the WebChromeClient drives the progress
 * bar and title. Back presses and the title's left button share back(), which closes the screen on
 * the card detail page and otherwise walks the WebView history.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.UserUtil;

public class WebViewYunRuiActivity extends BaseActivity{
    protected WebView mWebView;
    protected BroadcastReceiver mReceiver = null;
    protected ProgressBar mProgressBar;
    /**
     * Start page URL that initWeb passes to loadUrl.
     */
    protected String mIndexUrl;
    protected String iccid;
    protected String did;
    protected boolean isAdd;

    /**
     * Written in this class only by shouldOverrideUrlLoading and read only in onResume's log, so
     * it stays null until the page first navigates.
     */
    protected String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        setCommonTitle(R.string.cloud_server_buy);
        commonTitle.setTitleMargin(0);
        iccid = getIntent().getStringExtra("iccid");
        // The URL is looked up with the raw extra before SimUtils.getIccid rewrites iccid, so the
        // lookup and the later initWeb call may use different forms of the same id.
        mIndexUrl = getIndexUrl(iccid);
        iccid = SimUtils.getIccid(iccid);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        did = getIntent().getStringExtra("did");
        mWebView = this.findViewById(R.id.login_web);
        mProgressBar = this.findViewById(R.id.progressBar);
        initWeb(did, iccid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("rzk", "onResume mUrl: " +mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is never assigned in this class, so this only unregisters a receiver that
        // something else stored here.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void setUpListeners() {
        // Installs a VM policy built with no detections enabled, replacing whatever VM policy the
        // process had.
        android.os.StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null) {
            // On the card detail page the screen closes at once, even when WebView history exists
            // behind it.
            if (RegexUtil.matches(".*(/card/detail).*", url)) {
                finish();
                return;
            }
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void initWeb(String did, String iccid) {
        // Settings are applied before the first load, so JavaScript and DOM storage are already on
        // for the start page.
        initWebSettings();
        mWebView.loadUrl(mIndexUrl);
        setWebViewClient();
        setWebChromeClient();
    }

    private String getIndexUrl(String iccid) {
        // A non-empty indexUrl stored for this SIM wins; a missing SimCardInfo or an empty
        // indexUrl falls back to getDefaultUrl.
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        if (simCardInfo != null) {
            if (!TextUtils.isEmpty(simCardInfo.indexUrl)) {
                return simCardInfo.indexUrl;
            }
        }
        return getDefaultUrl(iccid);
    }

    protected String getDefaultUrl(String iccid) {
        // Overridable hook; here the URL is built from the iccid and the logged-in account.
        return BeiWeiHttp.getYunRuiIndexUrl(iccid, UserUtil.getAccount(mContext));
    }

    @Override
    protected void clickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void showAddSuccessDialog() {
        // Confirm closes this screen; cancel does nothing here.
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(this.mContext, 161);
        dialog.setTitle(this.getString(R.string.charge_success));
        dialog.setContent(this.getString(R.string.charge_info));
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            public void onConfirm(AddDeviceResultDialog dialog, int type) {
                WebViewYunRuiActivity.this.finish();
            }

            public void onCancel(AddDeviceResultDialog dialog, int type) {
            }
        });
        dialog.show();
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted URL is recorded, including ones rejected with a toast or
                // handed to other apps below.
                mUrl = url;
                LogUtils.e("rzk", "mUrl: " +mUrl);
                try {
                    //判断未装客户端跳转时候的错误界面
                    if ((url.startsWith("alipays://") || url.startsWith("https://mclient.alipay.com/")) && !DeviceUtils.isAlipayInstalled(mContext)) {
                        showToast("未安装支付宝客户端");
                        return true;
                    } else if ((url.startsWith("weixin://") || url.startsWith("https://wx.tenpay.com")) && !DeviceUtils.isWeixinInstalled(mContext)) {
                        showToast("未安装微信客户端");
                        return true;
                    } else if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Payment-done signal from the page: in the add-device flow (isAdd) a success
                    // dialog waits for confirm; otherwise it acts like a back press.
                    if (url.startsWith("beiwei://finishpay")) {
                        if (isAdd) {
                            showAddSuccessDialog();
                        } else {
                            back();
                        }
                        return true;
                    }
                    // Any URL containing qrcode-save is stored as an image instead of being
                    // opened.
                    if (RegexUtil.matches(".*(qrcode-save).*", url)) {
                        checkPermission(url);
                        return true;
                    }
                } catch (Exception e) {
                    // On any failure, such as no app able to handle the payment intent, returning
                    // false lets the WebView try to load the URL itself.
                    e.printStackTrace();
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page is hidden and the native title is shown with the SIM
                // info text before showDefault runs.
                mWebView.setVisibility(View.GONE);
                commonTitle.setVisibility(View.VISIBLE);
                setCommonTitle(getString(R.string.SIM_Info));
                showDefault();
            }

        });
    }

    private void checkPermission(String url) {
        PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    // saveImage only starts an asynchronous Glide load, so the toast appears
                    // before the image is stored; a denied permission shows nothing.
                    saveImage(url);
                    showToast(R.string.save_ok);
                }
            }
        });
    }

    private void saveImage(String url) {
        Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The file name is the text after the last slash, e.g. .../qr/card.png gives
                // card.png; with no slash lastIndexOf returns -1, so the whole URL is used.
                String name = url.substring(url.lastIndexOf("/") + 1);
                // Android 10 (Q) and later take a separate MediaManager path; both store under
                // Pictures/P6SLite/screenshot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaManager.shareImg2AlbumAboveOS10(mContext, resource, name, "Pictures/P6SLite/screenshot");
                } else {
                    MediaManager.shareImg2AlbumBelowOS10(mContext, resource, name, "Pictures/P6SLite/screenshot");
                }
            }
        });
    }

    private void setWebChromeClient() {
        // The bar is shown before any page starts loading; onProgressChanged hides it at 100.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setWebTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides, and any lower value shows it again, so a later navigation
                // brings it back: 100 hides it, then a following 10 shows it at 10.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void setWebTitle(String title) {
        // Empty titles and titles containing "we" or "导航" are replaced by the cloud_server_buy
        // string. The match is case-sensitive: "webpage" is replaced, while "Web" and "Plans" are
        // shown as they are.
        setCommonTitle(TextUtils.isEmpty(title) || title.contains("we") || title.contains("导航") ? getString(R.string.cloud_server_buy) : title);
    }

    private void initWebSettings() {
        WebSettings settings = mWebView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // A wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }
}
