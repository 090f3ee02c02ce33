/*
 * Hosts a SIM top-up web page in a WebView and routes the payment and callback links the page
 * opens. setUpView reads the ICCID, the device id and the isAdd flag from the intent, and resolves
 * the start URL from SimManager card info, falling back to a built-in shop URL. initWeb then loads
 * that URL and installs the page and chrome clients. mUrl tracks the last link the page asked to
 * load, and back compares it with mIndexUrl to choose between going back and closing.
 * isClearHistory is raised whenever the start page is reloaded after a payment link, and drops,
 * together with the WebView history, once that load finishes.
 */
package com.velleno.p6slite.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welteren.gcd10000.core.global.ErpCustom;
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
import com.velleno.p6slite.view.CustomDialog;

public class WebViewYiLianActivity extends BaseActivity {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    /**
     * onDestroy unregisters it only when it is non-null.
     */
    protected BroadcastReceiver mReceiver = null;
    /**
     * This is the start page URL, resolved once in setUpView; back, onResume and the payment
     * callback compare against it or reload it.
     */
    protected String mIndexUrl;
    /**
     * Holds the last URL the page asked to load, set in shouldOverrideUrlLoading and reset to
     * mIndexUrl on each reload.
     */
    protected String mUrl;
    protected String iccid;
    protected String did;
    /**
     * Set when the screen opens from adding a device. It shows the charge info dialog on start and
     * the success dialog when payment finishes.
     */
    protected boolean isAdd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.white,true);
        setCommonTitle(R.string.cloud_server_buy);
        commonTitle.setTitleMargin(0);
        iccid = getIntent().getStringExtra("iccid");
        // The start URL is resolved from the ICCID as passed in the intent, before the
        // China-server conversion below changes the field.
        mIndexUrl = getIndexUrl(iccid);
        if(ErpCustom.isServerChina()){
            // On China servers the field keeps the SimUtils.getIccid value for the rest of the
            // screen's life.
            iccid = SimUtils.getIccid(iccid);
        }
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        did = getIntent().getStringExtra("did");
        mWebView = findViewById(R.id.login_web);
        mProgressBar = findViewById(R.id.progressBar);

        // This must follow the findViewById calls, because initWeb and its clients use mWebView
        // and mProgressBar.
        initWeb(did, iccid);

        if (isAdd) {
            showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("rzk", "onResume mUrl: " + mUrl);
        // The page last asked for an alipays platformapi link, which means the user is returning
        // from the payment app. The start page is reloaded, and its history is marked to be
        // cleared once that load finishes.
        if(!TextUtils.isEmpty(mUrl) && mUrl.contains("alipays://platformapi/startApp")){
            mUrl = mIndexUrl;
            mWebView.loadUrl(mUrl);
            isClearHistory = true;
        }

    }

    /**
     * True from a start page reload until that load finishes. onPageFinished then clears the
     * history so back cannot return to the payment pages, and back ignores presses while the flag
     * is set.
     */
    private boolean isClearHistory = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void setUpListeners() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // This installs a VM policy with no checks, replacing any StrictMode VM policy set earlier
        // in the process.
        StrictMode.setVmPolicy(builder.build());
    }

    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        // While the start page reload is pending, the press is ignored, so the history about to be
        // cleared is never walked.
        if(isClearHistory){
            return;
        }
        if (url != null && RegexUtil.matches(".*(/card/detail).*", url)) {
            finish();
            return;
        }
        // When mUrl equals mIndexUrl, as right after the first load or a reload, the screen closes
        // even though the WebView has history. Any other page goes back one entry.
        if (mWebView.canGoBack() && !TextUtils.isEmpty(mUrl) && !mUrl.equals(mIndexUrl)) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void initWeb(String did, String iccid) {
        initWebSettings();
        // mUrl starts as the start URL, so back closes the screen until the page navigates
        // somewhere else.
        mUrl = mIndexUrl;
        mWebView.loadUrl(mUrl);
        setWebViewClient();
        setWebChromeClient();
    }

    /**
     * 获取商城地址（根据国际版中国版动态设置）
     *
     * @return url
     */
    private String getIndexUrl(String iccid) {
        // Outside China the card info's indexUrl is used when it is present. Otherwise finish() is
        // requested, and the lookup below still runs to produce a URL.
        if (!ErpCustom.isServerChina()) {
            SimCardInfo info = SimManager.getInstance().getSimCardInfo(iccid);
            if (info != null && !TextUtils.isEmpty(info.indexUrl)) {
                return info.indexUrl;
            }
            finish();
        }
        // On China servers an ICCID longer than 19 characters is cut to its first 19. This happens
        // before the second lookup and before the ICCID goes into the fallback URL.
        if (!TextUtils.isEmpty(iccid) && iccid.length() > 19 && ErpCustom.isServerChina()) {
            iccid = iccid.substring(0, 19);
        }
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(iccid);
        if (info != null && !TextUtils.isEmpty(info.indexUrl)) {
            return info.indexUrl;
        }
        // This fallback is used when no card info, or no indexUrl, is found. The ICCID is
        // concatenated as is, without URL encoding.
        return "https://www.simshop.example/easypay/?mid=MERCHANT_ID&iccid=" + iccid;
    }

    protected String getDefaultUrl(String iccid) {
        return BeiWeiHttp.getYunRuiIndexUrl(iccid, UserUtil.getAccount(mContext));
    }

    @Override
    protected void clickLeft() {
        // The title bar's left button and the system back key both go through back().
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void showDialog() {
        // This dialog is shown on entry in the add-device flow. Its title view is hidden, leaving
        // only the charge info text and a dismiss button.
        final CustomDialog dialog = new CustomDialog(this, R.style.DimDialogStyle, R.layout.dialog_cloud_download_success);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        TextView title = dialog.findViewById(R.id.tv_title);
        title.setVisibility(View.GONE);
        TextView content = dialog.findViewById(R.id.tv_content);
        content.setTextColor(getResources().getColor(R.color.color_passenger_flow_tv));
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, 40, 0, 0);
        content.setText(R.string.syy_charge_info);
        TextView tvKnow = dialog.findViewById(R.id.cloud_download_know);
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showAddSuccessDialog() {
        // The success dialog ends the add-device flow: confirming closes the screen, and
        // cancelling leaves it open.
        AddDeviceResultDialog resultDialog = new AddDeviceResultDialog(mContext, 161);
        resultDialog.setTitle(getString(R.string.charge_success));
        resultDialog.setContent(getString(R.string.charge_info));
        resultDialog.setListener(new AddDeviceResultDialog.AddDeviceResultOnClickListener() {
            @Override
            public void onConfirm(AddDeviceResultDialog dialog, int addGatewayType) {
                WebViewYiLianActivity.this.finish();
            }

            @Override
            public void onCancel(AddDeviceResultDialog dialog, int addGatewayType) {
            }
        });
        resultDialog.show();
    }

    /**
     * 设置WebViewClient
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
                // The history is cleared only on the first load that finishes after a reload,
                // which leaves the start page as the only entry.
                if(isClearHistory){
                    isClearHistory = false;
                    mWebView.clearHistory();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted URL is recorded first, even ones the checks below swallow, so
                // back and onResume see the payment link the page tried to open.
                mUrl = url;
                LogUtils.e("rzk", "mUrl: " + mUrl);

                try {
                    // A payment link whose payment app is not installed is blocked with a toast
                    // instead of being loaded.
                    if ((url.startsWith("alipays://") || url.startsWith("https://mclient.alipay.com/"))
                            && !DeviceUtils.isAlipayInstalled(mContext)) {
                        showToast("未安装支付宝客户端");
                        return true;
                    }

                    if ((url.startsWith("weixin://") || url.startsWith("https://wx.tenpay.com"))
                            && !DeviceUtils.isWeixinInstalled(mContext)) {
                        showToast("未安装微信客户端");
                        return true;
                    }

                    // Custom scheme links are handed to whichever installed app handles them. If
                    // none does, startActivity throws, and the catch returns false so the WebView
                    // handles the URL itself.
                    if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // This is the page's signal that payment has finished. It shows the success
                    // dialog in the add-device flow, and otherwise runs the normal back logic.
                    if(url.startsWith("beiwei://finishpay")){
                        if (isAdd) {
                            showAddSuccessDialog();
                        } else {
                            back();
                        }
                        return true;
                    }

                    // A qrcode-save link is never opened. It is saved as an image once storage
                    // permission is granted.
                    if (RegexUtil.matches(".*(qrcode-save).*", url)) {
                        checkPermission(url);
                        return true;
                    }
                    // The payment result callback page is never shown. As in the resume case, the
                    // start page is reloaded and its history is marked for clearing.
                    if (url.contains("https://callback.lianlianpay.co.th/v1/alipay/payment/result/alipay_official/WAP")) {
                        mUrl = mIndexUrl;
                        mWebView.loadUrl(mUrl);
                        isClearHistory = true;
                        return true;
                    }
                    // The checkout in-payment URL is swallowed and never loads in this WebView.
                    if (url.contains("https://checkout.lianlianpay.co.th/in-payment")) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is hidden, and the title bar and the base screen's
                // default view take its place.
                mWebView.setVisibility(View.GONE);
                commonTitle.setVisibility(View.VISIBLE);
                showDefault();
            }


        });
    }

    private void checkPermission(String url) {
        PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    saveImage(url);
                    // The toast appears once the save has been started. The bitmap is written
                    // later, when Glide calls onResourceReady.
                    showToast(R.string.save_ok);
                }
            }
        });

    }


    private void saveImage(String url) {
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The file name is the text after the last slash, so a URL ending in
                        // /qrcode-save/a.png gives a.png. Any query string stays in the name.
                        String imgName = url.substring(url.lastIndexOf("/") + 1);
                        // API 29 and above use the AboveOS10 helper, and older versions use the
                        // BelowOS10 one. Both write to the same album folder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android10以上
                            MediaManager.shareImg2AlbumAboveOS10(mContext, resource, imgName, "Pictures/P6SLite/screenshot");
                        } else {
                            MediaManager.shareImg2AlbumBelowOS10(mContext, resource, imgName, "Pictures/P6SLite/screenshot");
                        }
                    }
                });
    }

    /**
     * 设置WebChromeClient
     */
    private void setWebChromeClient() {
        // The bar is shown before the first load reports any progress.
        mProgressBar.setVisibility(View.VISIBLE);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again, so it reappears for each
                // new page load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 根据网页标题设置标题栏
     */
    private void setWebTitle(String title) {
        // An empty title, or one containing we or 导航, falls back to the default purchase title.
        if (TextUtils.isEmpty(title) || title.contains("we") || title.contains("导航")) {
            setCommonTitle(getString(R.string.cloud_server_buy));
        } else {
            setCommonTitle(title);
        }
    }

    /**
     * 配置WebView内容
     */
    private void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //用于设置webview放大
        webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具 是否使用内置缩放机制
        webSettings.setDisplayZoomControls(false);// 是否展示默认的屏幕缩放控件
        webSettings.setSupportZoom(true); //设置支持缩放

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Overview mode together with a wide viewport lays the page out at its viewport width and
        // zooms it out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }
}
