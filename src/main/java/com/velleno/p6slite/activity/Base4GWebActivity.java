/*
 * Shows a SIM card's web page (for buying or topping up service) in a WebView and keeps navigation
 * inside it. setUpView reads the intent extras and calls initIccid, which resolves mIndexUrl
 * through getIndexUrl. It then calls initWeb, which applies the settings, loads that URL and
 * attaches a page client and a chrome client. The page client blocks the sign schemes and sends
 * payment-app links out of the WebView, and the chrome client drives the progress bar, camera
 * permission and JS alerts. Subclasses hook in through getDefaultUrl, hideHtmlInnerTitle and
 * onMyJsAlert.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.view.CustomDialog;

public class Base4GWebActivity extends BaseActivity {
    protected WebView mWebView;

    /**
     * Set by shouldOverrideUrlLoading on every intercepted navigation, blocked ones included, and
     * reloaded after a camera grant; it is null until the first such navigation.
     */
    protected String mUrl;

    /**
     * Filled by initIccid and loaded by initWeb, so initIccid must run first.
     */
    protected String mIndexUrl;

    protected String iccid;

    protected String did;

    /**
     * Read from the "isAdd" extra, default false; when true the charge-info dialog opens over the
     * page.
     */
    protected boolean isAdd;

    protected ProgressBar mProgressBar;

    /**
     * onDestroy unregisters this only when non-null and this class never assigns it, so a subclass
     * that registers a receiver must store it here for it to be released.
     */
    protected BroadcastReceiver mReceiver = null;

    /**
     * Chooses which charge-info text the add-success dialog shows.
     */
    private boolean isUCloudlink;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white, true);
        setCommonTitle(R.string.cloud_server_buy);
        commonTitle.setTitleMargin(0);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        did = getIntent().getStringExtra("did");
        // did must already be read, because initIccid looks up the device by did.
        initIccid();
        mWebView = findViewById(R.id.login_web);
        mProgressBar = findViewById(R.id.progressBar);
        initWeb(did, iccid);
        if (isAdd) {
            showAddSuccessDialog();
        }
    }

    protected void initIccid() {
        iccid = getIntent().getStringExtra("iccid");
        isUCloudlink = getIntent().getBooleanExtra("isUCloudlink", false);
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        // Prefers the identifier of the device that FList knows by did and falls back to the
        // "iccid" extra, e.g. an unknown did means the extra alone picks the SIM record.
        mIndexUrl = getIndexUrl(deviceInfo != null ? DeviceUtils.getIccidOrImei(deviceInfo) : iccid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("rzk", "onResume mUrl: " + mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mReceiver!=null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void setUpListeners() {
        // Installs a VM policy with no checks enabled, replacing any VM policy set before for the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Walks WebView history first and finishes the activity only when no history is left; both the
     * title's left button and the system back key come here.
     */
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Recurses once per history entry that canGoBack reports, so the depth grows with the length
     * of the history.
     */
    protected void backToIndex() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            backToIndex();
        }
    }

    protected void initWeb(String did, String iccid) {
        initWebSettings();
        mWebView.loadUrl(mIndexUrl);
        setWebViewClient();
        setWebChromeClient();
    }

    /**
     * Returns the SIM record's indexUrl when it exists and is non-empty, e.g. no record or an
     * empty indexUrl gives getDefaultUrl(iccid).
     */
    protected String getIndexUrl(String iccid) {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        if (simCardInfo != null && !TextUtils.isEmpty(simCardInfo.indexUrl)) {
            return simCardInfo.indexUrl;
        } else {
            return getDefaultUrl(iccid);
        }
    }

    /**
     * Subclasses override this; the base falls back to a blank page.
     */
    protected String getDefaultUrl(String iccid) {
        return "about:blank";
    }

    @Override
    protected void clickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 充值页面内部顶部标题隐藏， 由页面外部统一管理
     */
    protected void hideHtmlInnerTitle() {

    }

    /**
     * Return true to consume the alert, in which case the subclass must confirm or cancel result
     * itself; false leaves the WebChromeClient default dialog.
     */
    protected boolean onMyJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * Hides the dialog's title, colours, centres and pads the content text, and closes the dialog
     * from its own button as well as by outside touch or back.
     */
    private void showAddSuccessDialog() {
        CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download_success);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        TextView tv = dialog.findViewById(R.id.tv_content);
        tv.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 40, 0, 0);
        tv.setText(isUCloudlink ? getString(R.string.ucl_charge_info) : getString(R.string.syy_charge_info));
        TextView know = dialog.findViewById(R.id.cloud_download_know);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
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
                // Runs the subclass hook after every finished page load.
                hideHtmlInnerTitle();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mUrl = url;
                LogUtils.e("rzk", "load url: " + mUrl);
                try {
                    // These sign-scheme URLs are consumed and nothing is loaded.
                    if (url.startsWith("p6szdxrssign://") || url.startsWith("p6szdzysign://") || url.startsWith("p6szdsign://")) {
                        LogUtils.e("rzk", "拦截 p6ssign:// 地址: " + url);
                        return true;
                    }

                    // When the payment app is missing, a toast is shown and the URL is consumed;
                    // when it is installed, control falls through to the checks below.
                    if (url.startsWith("alipays://") || url.startsWith("https://mclient.alipay.com/")) {
                        boolean alipayInstalled = DeviceUtils.isAlipayInstalled(mContext);
                        if (!alipayInstalled) {
                            showToast("未安装支付宝客户端");
                            return true;
                        }
                    }

                    if (url.startsWith("weixin://") || url.startsWith("https://wx.tenpay.com")) {
                        boolean weixinInstalled = DeviceUtils.isWeixinInstalled(mContext);
                        if (!weixinInstalled) {
                            showToast("未安装微信客户端");
                            return true;
                        }
                    }

                    // 其他情况交给系统默认处理，比如 alipays://, weixin://
                    if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                        // Only the app schemes are handed to the system; https payment pages with
                        // the app installed still load in the WebView via super.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as ActivityNotFoundException from startActivity, returns
                    // false so the WebView tries to load the URL itself.
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page is swapped for the title bar and the base class's
                // default view.
                mWebView.setVisibility(View.GONE);
                commonTitle.setVisibility(View.VISIBLE);
                setCommonTitle(getString(R.string.SIM_Info));
                showDefault();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

                // Only the four listed primary errors get a specific text; any other code keeps
                // the unknown-error text.
                String message = "Unknown SSL error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";
                // The user's choice decides the load: the positive button calls proceed and the
                // negative button calls cancel.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton(mContext.getString(R.string.video_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void setWebChromeClient() {
        // Shown before the first progress callback so loading is visible at once.
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Asynchronous check: on grant, all requested resources are granted and mUrl is
                // reloaded; on denial the WebView goes back one page.
                PermissionUtils.checkPermissionForCamera(Base4GWebActivity.this, hasPermission -> {
                    if (hasPermission) {
                        request.grant(request.getResources());
                        mWebView.loadUrl(mUrl);
                    } else {
                        // 拒绝授权，返回
                        mWebView.goBack();
                    }
                });
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (onMyJsAlert(view, url, message, result)) {
                    return true;
                }
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView views, String title) {
                super.onReceivedTitle(views, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: 40 re-shows a hidden bar and sets it to 40, and 100 hides it until the
                // next load reports less.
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
        // An empty or null title falls back to the default purchase title.
        this.setCommonTitle(TextUtils.isEmpty(title) ? getString(R.string.cloud_server_buy) : title);
    }

    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Page scripts need JavaScript and DOM storage; wide viewport with overview mode fits the
        // page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小
        webSettings.setDisplayZoomControls(false); // 隐藏缩放编辑控件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage
        webSettings.setDatabaseEnabled(true);     //开启 database storage API 功能
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }
}
