/*
 * Shows a SIM card web page in a WebView and turns payment links into app launches. setUpView
 * reads the intent extras and picks the start URL, either the one stored with the SIM info or one
 * built by BeiWeiHttp. initWeb then applies the settings, loads the page and installs both
 * clients. The WebViewClient handles payment-app links and the finish-pay link, which shows a
 * success dialog when opened with isAdd and otherwise steps back. The WebChromeClient drives the
 * progress bar and the title, and a load error swaps the page for a default view.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.AddDeviceResultDialog;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UserUtil;

/**
 * ClassName: WebViewBeiWeiActivity
 * Description: 倍微卡
 */
public class WebViewBeiWeiActivity extends BaseActivity {

    private String did;
    private String iccid;
    private String mIndexUrl;
    /**
     * Read from the isAdd extra, default false; decides whether a finished payment shows the
     * success dialog or just goes back.
     */
    private boolean isAdd;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private BroadcastReceiver mReceiver = null;

    /**
     * Last URL passed to shouldOverrideUrlLoading, kept for the log in onResume.
     */
    private String mUrl;

    private static final CharSequence URL_CARD_DETAIL_INFO = "https://ssc.combmobile.com/mc-wechat-mp-new/#/cardDetailInfo";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);

        setCommonTitle(R.string.cloud_server_buy);

        iccid = getIntent().getStringExtra("iccid");
        // The URL lookup uses the iccid extra as received; only afterwards is it passed through
        // SimUtils.getIccid, so the lookup key and the value given to initWeb can differ.
        mIndexUrl = getIndexUrl(iccid);
        iccid = SimUtils.getIccid(iccid);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        did = getIntent().getStringExtra("did");
        mWebView = findViewById(R.id.login_web);
        mProgressBar = findViewById(R.id.progressBar);
        initWeb(did, iccid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("rzk", "onResume mUrl: " + mUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void setUpListeners() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private void back() {
        // Leaving the card detail page closes the screen; the match is exact, so the same page
        // with extra query text does not count and falls through to the history walk.
        if (TextUtils.equals(mWebView.getUrl(), URL_CARD_DETAIL_INFO)) {
            finish();
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb(String did, String iccid) {
        initWebSettings();

        //加载互联网网页
        mWebView.loadUrl(mIndexUrl);

        //设置WebViewClient,当开始加载网页,或者网页加载失败,或者网页加载成功的时候回调
        setWebViewClient();
        //设置WebChromeClient
        setWebChromeClient();
    }

    /**
     * A missing SIM record or an empty indexUrl falls back to getDefaultUrl, which subclasses may
     * override.
     */
    private String getIndexUrl(String iccid){
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        if (simCardInfo != null && !TextUtils.isEmpty(simCardInfo.indexUrl)) {
            return simCardInfo.indexUrl;
        }
        return getDefaultUrl(iccid);
    }

    protected String getDefaultUrl(String iccid){
        return BeiWeiHttp.get4GIndexUrl(mContext, iccid, UserUtil.getAccount(mContext));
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
        AddDeviceResultDialog dialog = new AddDeviceResultDialog(mContext, 161);
        dialog.setTitle(getString(R.string.charge_success));
        dialog.setContent(getString(R.string.charge_info));
        // Confirming closes this screen; cancel does nothing, so the screen stays open.
        dialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int type) {
                finish();
            }

            @Override
            public void onCancel(AddDeviceResultDialog dialog, int type) {

            }
        });
        dialog.show();
    }

    /**
     * 设置网页的客户端
     */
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

            /**
             * 1. 支付宝 url.startsWith("alipays://") 或 url.startsWith("https://mclient.alipay.com/")
             * 2. 微信 url.startsWith("weixin://") 或 url.startsWith("https://wx.tenpay.com")
             * 3. 支付完成 url.startsWith("beiwei://finishpay")
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                mUrl = url;
                LogUtils.e("rzk", "mUrl: " + mUrl);

                try {
                    if (url.startsWith("alipays://") || url.startsWith("https://mclient.alipay.com/")) {

                        if (!DeviceUtils.isAlipayInstalled(mContext)) {
                            showToast("未安装支付宝客户端");
                            return true;
                        }

                    } else if (url.startsWith("weixin://")
                            || url.startsWith("https://wx.tenpay.com")) {
                        if (!DeviceUtils.isWeixinInstalled(mContext)) {
                            showToast("未安装微信客户端");
                            return true;
                        }
                    }
                    if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Returning true keeps the WebView from trying to load the custom scheme.
                    if (url.startsWith("beiwei://finishpay")) {
                        if (isAdd) {
                            showAddSuccessDialog();
                        } else {
                            back();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception, such as no activity to handle a scheme, returns false so the
                    // WebView attempts the URL itself.
                    e.printStackTrace();
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the page, shows the native title set to SIM info and lets showDefault
                // display the fallback view.
                mWebView.setVisibility(View.GONE);
                commonTitle.setVisibility(View.VISIBLE);
                setCommonTitle(getString(R.string.SIM_Info));
                showDefault();
            }
        });
    }

    private void setWebChromeClient() {
        // Shown before the first progress report; below, 100 hides it, and a later load reporting
        // under 100 shows it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setWebTitle(title);
            }
        });
    }

    private void setWebTitle(String title) {
        // Falls back to the purchase title when the page title is empty or contains "we" or "导航",
        // so a title such as "Answer" is replaced too because it contains "we".
        setCommonTitle(TextUtils.isEmpty(title) || title.contains("we") || title.contains("导航") ? getString(R.string.cloud_server_buy) : title);
    }

    private void initWebSettings() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are on for the payment pages; wide viewport plus overview
        // mode fit the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true); // 设置内置的缩放控件. 若为false, 则该WebView不可缩放
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setSupportZoom(true);//支持缩放
        settings.setDomStorageEnabled(true);
        //打开数据库
        settings.setDatabaseEnabled(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }
}
