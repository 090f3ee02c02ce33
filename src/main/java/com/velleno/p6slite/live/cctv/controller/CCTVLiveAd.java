/*
 * Fetches the device's paid-service entries from "/cloud/combo-status" and shows them in a WebView
 * banner page, then turns taps on that page into native screens. initData sets up the WebView and
 * starts getComboStatus. A non-empty response is kept in the shared bean field, may be patched
 * with the SIM card's 4G status from SimManager, and is then loaded by loadWebView. The page reads
 * the entries back through the "AndroidNative" bridge's banner() and reports a tap through
 * nowOpen, which parses the entry and dispatches on its businessName to start an activity. The
 * settings and bridge must exist before the first load, so initWeb runs before the request.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welteren.gcd10000.global.FList;
import com.quick.qt.spm.SpmAgent;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.live.cctv.model.CCTVLiveAdRequestBean;
import com.velleno.p6slite.live.cctv.model.CCTVLiveAdRequestBeanNoMsg;
import com.velleno.p6slite.live.cctv.model.CCTVLiveAdResponseBean;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.GuestPermission;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.umeng.qtconfig.CommonEventUtil;
import com.velleno.p6slite.umeng.qtconfig.LiveEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.ImageCodeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * mDid, mDeviceInfo and mContext are not declared here and come from BaseLiveController.
 */
public class CCTVLiveAd extends BaseLiveController {

    /**
     * Found in initView. Every web call in this class uses it, so initView must run before
     * initData.
     */
    protected WebView mWebView;
    /**
     * Stays true until the first full URL load. After that, loadWebView only reloads, so later
     * refreshes, such as after the 4G status arrives, make the page call banner() again instead of
     * building a new URL.
     */
    private boolean isFirst = true;
    private int openStatus = -1;

    public CCTVLiveAd(View activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        // initWeb comes before getComboStatus so the bridge and client exist before any load the
        // response may trigger.
        super.initData();
        initWeb();
        getComboStatus();
    }

    /**
     * Last parsed combo-status response, shared by the HTTP callback, the SIM callbacks,
     * show4GWebView and the bridge's banner(). Each response replaces it, with null if parsing
     * yields nothing.
     */
    private CCTVLiveAdResponseBean bean;

    /**
     * Sends did, urlList and isShow4G. On success with at least one entry, a 4G or IMEI device
     * fetches card info first, and any other device loads the banner directly.
     */
    public void getComboStatus() {
        Map<String, Object> pas = new HashMap<>();
        pas.put("did", mDid);
        boolean zteDevice = DeviceUtils.isZTEDevice(mDeviceInfo);
        // Both branches fill the URLs under the same conditions, but the isZTEDevice branch never
        // sets cloudMessage.
        if (zteDevice) {
            CCTVLiveAdRequestBeanNoMsg bean = new CCTVLiveAdRequestBeanNoMsg();
            if (mDeviceInfo != null) {
                // URLs are added only for a host, or for a guest whose attr2 passes
                // GuestPermission.hasPushPermission. Anyone else sends the request bean with no
                // fields set.
                if (DeviceUtils.isHost(mDeviceInfo.attr3) || (DeviceUtils.isGuest(mDeviceInfo.attr3) && GuestPermission.hasPushPermission(mDeviceInfo.attr2))) {
                    if (DeviceUtils.isShowCloudBuyPort(mDeviceInfo)) {
                        bean.cloudStore = ObsServerApi.OBS_SERVER_IP;
                    }
                    // algoMall is left out when preSaleStatus is 1.
                    if (DeviceUtils.isAlgorithmDevice(mDeviceInfo) && mDeviceInfo.preSaleStatus != 1) {
                        bean.algoMall = ObsServerApi.aiStoreUrl;
                    }
                }
            }
            pas.put("urlList", bean);
        } else {
            CCTVLiveAdRequestBean bean = new CCTVLiveAdRequestBean();
            if (mDeviceInfo != null) {
                if (DeviceUtils.isHost(mDeviceInfo.attr3) || (DeviceUtils.isGuest(mDeviceInfo.attr3) && GuestPermission.hasPushPermission(mDeviceInfo.attr2))) {
                    if (DeviceUtils.isShowCloudBuyPort(mDeviceInfo)) {
                        bean.cloudStore = ObsServerApi.OBS_SERVER_IP;
                    }
                    // cloudMessage needs P6SMessageV2 to equal "true" in any letter case and
                    // messageSaleUrl to be non-empty.
                    if ("true".equalsIgnoreCase(mDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                        bean.cloudMessage = ObsServerApi.messageSaleUrl;
                    }
                    if (DeviceUtils.isAlgorithmDevice(mDeviceInfo) && mDeviceInfo.preSaleStatus != 1) {
                        bean.algoMall = ObsServerApi.aiStoreUrl;
                    }
                }
            }
            pas.put("urlList", bean);
        }
        boolean isSupport = DeviceUtils.isSupport4G(mDeviceInfo) || DeviceUtils.isImeiDevice(mDeviceInfo);
        // The same support check is repeated in the success callback to choose between get4GInfo
        // and loadWebView.
        pas.put("isShow4G", isSupport ? 1 : 0);
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl("/cloud/combo-status"), pas, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("TAG", "result = " + result);
                // Assigns the field, not the local request beans of the same name inside the
                // branches above.
                bean = GsonUtils.fromJson(result, CCTVLiveAdResponseBean.class);
                // With a null response or an empty entries list, nothing is loaded and the banner
                // page never starts.
                if (bean != null && bean.data != null && bean.data.entries != null && bean.data.entries.size() > 0) {
                    boolean isSupport = DeviceUtils.isSupport4G(mDeviceInfo) || DeviceUtils.isImeiDevice(mDeviceInfo);
                    if (isSupport) {
                        get4GInfo();
                    } else {
                        loadWebView();
                    }
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                // Failures are not acted on here, so the banner stays unloaded.
                return true;
            }
        });
    }

    /**
     * Does nothing while pictureVerifyH5 is empty. The first call builds the URL from getUrlParams
     * plus common properties, appends "/#/banner" and attaches SpmAgent before loading. Later
     * calls only reload the current page. isFirst is cleared even when mWebView is null.
     */
    protected void loadWebView() {
        if (!TextUtils.isEmpty(ObsServerApi.pictureVerifyH5)) {
            if (!isFirst) {
                mWebView.reload();
                return;
            }
            isFirst = false;
            Map<String, Object> pas = getUrlParams();
            CommonEventUtil.setCommonProperties(pas, mDeviceInfo);
            String url = EasyRequest.getUrl(ObsServerApi.pictureVerifyH5 + "/#/banner", pas);
            if (this.mWebView != null) {
                SpmAgent.attach(mWebView);
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Looks up the card by mDid and mDeviceInfo.iccid. Each provider callback either drops the
     * "4G" entry (JinRui, failure, external) or sets its status through show4GWebView, and each
     * path ends in loadWebView.
     */
    protected void get4GInfo() {
        SimManager.getInstance().getCardInfo(mDid, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                super.onJinRui(isHaveSurplusFlow);
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    // Finds the first entry whose businessName equals "4G" ignoring case. When
                    // none exists, orElse(null) makes remove look for a null element, which
                    // removes nothing from a list without nulls. Only the first match is removed.
                    bean.data.entries.remove(bean.data.entries.stream().filter(p -> "4G".equalsIgnoreCase(p.businessName)).findFirst().orElse(null));
                }
                loadWebView();
            }
            @Override
            public void onFail() {
                super.onFail();
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    bean.data.entries.remove(bean.data.entries.stream().filter(p -> "4G".equalsIgnoreCase(p.businessName)).findFirst().orElse(null));
                }
                loadWebView();
            }
            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                super.onBeiWei(beiWeiInfo);
                // A non-empty serviceExpired is converted by SimUtils.getExpireTime and classified
                // by time. Otherwise the status is forced to "3".
                if (beiWeiInfo != null && beiWeiInfo.respBody != null && !TextUtils.isEmpty(beiWeiInfo.respBody.serviceExpired)){
                    long expireTime = SimUtils.getExpireTime(beiWeiInfo.respBody.serviceExpired);
                    show4GWebView(expireTime, "-1");
                    return;
                }
                show4GWebView(-1, "3");
            }
            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                super.onTianJi(tianJiCardInfo);
                // end_time is parsed directly as the expiry with Long.parseLong, so a non-numeric
                // value throws NumberFormatException. An empty or "0" end_time gives status "0".
                if (tianJiCardInfo != null && tianJiCardInfo.data != null && !TextUtils.isEmpty(tianJiCardInfo.data.end_time) && !"0".equalsIgnoreCase(tianJiCardInfo.data.end_time)){
                    long expireTime = Long.parseLong(tianJiCardInfo.data.end_time);
                    show4GWebView(expireTime, "-1");
                    return;
                }
                show4GWebView(-1, "0");
            }
            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                super.onXunBao(xunBaoInfo);
                // Remaining flow takes priority and gives "1". Next comes the package end time,
                // and with neither the status is "3".
                boolean hasFlow = SimUtils.xunBaoHasFlow(xunBaoInfo);
                if (hasFlow) {
                    show4GWebView(-1, "1");
                } else if (xunBaoInfo != null && !TextUtils.isEmpty(xunBaoInfo.packageEndTime)) {
                    long expireTime = SimUtils.getExpireTime(xunBaoInfo.packageEndTime);
                    show4GWebView(expireTime, "-1");
                } else {
                    show4GWebView(-1, "3");
                }
            }
            @Override
            public void onYiLian(YiLianCardInfo yiLianCardInfo) {
                super.onYiLian(yiLianCardInfo);
                if (yiLianCardInfo != null && !TextUtils.isEmpty(yiLianCardInfo.rate_plan_expire)){
                    long expireTime = SimUtils.getExpireTime(yiLianCardInfo.rate_plan_expire);
                    show4GWebView(expireTime, "-1");
                    return;
                }
                show4GWebView(-1, "3");
            }
            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                // The expiry is checked before flow, the reverse of the XunBao order. This
                // callback does not call super.
                if (simInfo != null && !TextUtils.isEmpty(simInfo.expiredTime)){
                    long expireTime = TimeUtils.getTimeFormatted(simInfo.expiredTime);
                    show4GWebView(expireTime, "-1");
                } else if (simInfo != null && SimUtils.commonSimHasFlowByImei(simInfo)){
                    show4GWebView(-1, "1");
                } else {
                    show4GWebView(-1, "3");
                }
            }

            @Override
            public void onExternal() {
                // An external card is treated like JinRui: the 4G entry is dropped and the banner
                // loads without it.
                super.onExternal();
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    bean.data.entries.remove(bean.data.entries.stream().filter(p -> "4G".equalsIgnoreCase(p.businessName)).findFirst().orElse(null));
                }
                loadWebView();
            }
        });
    }

    /**
     * Any openStatus other than "-1" is written as-is to each "4G" entry. "-1" means the status is
     * derived from expireTime, an epoch-millisecond value compared with
     * System.currentTimeMillis(). Each matching entry calls loadWebView, which reloads after the
     * first load.
     */
    protected void show4GWebView(long expireTime, String openStatus) {
        if (!"-1".equals(openStatus)) {
            for (CCTVLiveAdResponseBean.DataBean.EntriesBean dataBean : bean.data.entries) {
                if ("4G".equalsIgnoreCase(dataBean.businessName)) {
                    dataBean.openStatus = openStatus;
                    loadWebView();
                }
            }
        } else {
            if (bean != null && bean.data != null && bean.data.entries != null && bean.data.entries.size() > 0) {
                for (CCTVLiveAdResponseBean.DataBean.EntriesBean dataBean : bean.data.entries) {
                    if ("4G".equalsIgnoreCase(dataBean.businessName)) {
                        long currentTime = System.currentTimeMillis();
                        // The week is 1000*60*60*24*7 = 604,800,000 ms, which fits in an int.
                        // Example: an expiry 10 days ahead gives a difference of 864,000,000 ms,
                        // which is more than a week, so the status is "1". An expiry 3 days ahead
                        // gives 259,200,000 ms, which is less than a week, so the status is "2".
                        if (expireTime >= 0 && expireTime - currentTime > 0 && expireTime - currentTime > 1000 * 60 * 60 * 24 * 7) {
                            dataBean.openStatus = "1";
                        } else if (expireTime >= 0 && expireTime - currentTime < 1000 * 60 * 60 * 24 * 7) {
                            dataBean.openStatus = "2";
                        } else {
                            dataBean.openStatus = "3";
                            // A negative expireTime, the value the non-time callers pass, reaches
                            // this branch and sets only the status, with no day count or expiry.
                            if (expireTime >= 0) {
                                long dayLong = (currentTime - expireTime) / (24 * 60 * 60 * 1000);//过期天数
                                dataBean.daysOverdue = String.valueOf(dayLong);//过期天数
                            }
                        }
                        // The expiry is stored as a decimal string only when it is non-negative.
                        if (expireTime >= 0) {
                            dataBean.expireTime = String.valueOf(expireTime);
                        }
                        loadWebView();
                    }
                }
            }
        }
    }

    /**
     * Gives only language and region. loadWebView then adds the common device properties before
     * encoding them into the URL.
     */
    protected Map<String, Object> getUrlParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("language", ImageCodeUtils.getLangType());
        map.put("region", ImageCodeUtils.getRegion());
        return map;
    }

    protected void initWeb() {
        initWebSettings();
        setWebViewClient();
    }

    /**
     * JavaScript and DOM storage are enabled for the H5 page. Pinch zoom is on but the on-screen
     * zoom buttons are hidden. Wide viewport and overview mode fit the page to the view's width.
     * The bridge is registered here, before any load, so the page's script can find
     * "AndroidNative".
     */
    protected void initWebSettings() {
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);//可用JS
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setSupportZoom(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        mWebView.addJavascriptInterface(new NativeInterface(), "AndroidNative");
    }

    public class NativeInterface {
        @JavascriptInterface
        public void nowOpen(String entriesBean) {
            LogUtils.e("TAG", "nowOpen = " + entriesBean);
            gotoOtherActivity(entriesBean);
        }

        @JavascriptInterface
        public String banner() {
            String s = GsonUtils.toJson(bean.data);
            LogUtils.e("TAG", "banner = " + s);
            return s;
        }

        @JavascriptInterface
        public void goback(String text) {

        }

    }

    /**
     * Returns silently when the JSON does not parse. Each known businessName logs a click event
     * with its own label before navigating, and names with no case do nothing.
     */
    protected void gotoOtherActivity(String entriesBean) {
        CCTVLiveAdResponseBean.DataBean.EntriesBean entriesBean1 = GsonUtils.fromJson(entriesBean, CCTVLiveAdResponseBean.DataBean.EntriesBean.class);
        if (entriesBean1 == null) return;
        switch (entriesBean1.businessName) {
            case "cloudStore":
                LiveEventUtil.liveCsClickEvent("\u4e91\u5b58\u50a8");
                gotoCloudStoreActivity();
                break;
            case "4g":
                LiveEventUtil.liveCsClickEvent("4G\u6d41\u91cf");
                goto4GActivity();
                break;
            case "cloudAi":
                LiveEventUtil.liveCsClickEvent("\u4e91\u8bc6");
                // algoType "4" always opens the AI message page. Otherwise, whether mDid has
                // opened AI before, per HistoryOpenAiManager, picks between the AI page and the
                // plain cloud-message page.
                if ("4".equals(entriesBean1.algoType)) {
                    gotoAiAdCloudMessageActivity();
                    break;
                }
                if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                    gotoAiAdCloudMessageActivity();
                } else {
                    gotoCloudMessageActivity();
                }
                break;
            case "cloudMessage":
                LiveEventUtil.liveCsClickEvent("\u4e91\u6d88\u606f");
                if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                    gotoAiAdCloudMessageActivity();
                } else {
                    gotoCloudMessageActivity();
                }
                break;
            case "algoMall":
                LiveEventUtil.liveCsClickEvent("\u7b97\u6cd5\u5546\u57ce");
                gotoAlgoMallActivity();
                break;
        }
    }

    /**
     * Devices whose did passes LinkDeviceType.isLinkUid use the link variant of the page. Both
     * variants pass did and OBS_TYPE 0 and record "device_preview_pg" as the referring page.
     */
    protected void gotoCloudStoreActivity() {
        if (LinkDeviceType.isLinkUid(mDid)) {
            Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            QtPageUtil.collectRefPageName(intent, "device_preview_pg");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            QtPageUtil.collectRefPageName(intent, "device_preview_pg");
            mContext.startActivity(intent);
        }
    }

    /**
     * Uses OBS_TYPE 4 with isObsPush. Returns without navigating when FList has no device for
     * mDid.
     */
    protected void gotoAiAdCloudMessageActivity() {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        if (FList.getInstance().getDevice(mDid) == null) {
            return;
        }
        intent.putExtra("did", mDid);
        intent.putExtra("OBS_TYPE", 4);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, "device_preview_pg");
        mContext.startActivity(intent);
    }

    /**
     * Same page and OBS_TYPE as the non-link cloud store, with isObsPush set and no link-device
     * check.
     */
    protected void gotoCloudMessageActivity() {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, "device_preview_pg");
        mContext.startActivity(intent);
    }

    protected void gotoAlgoMallActivity() {
        Intent intent = new Intent(mContext, AiAlgorithmActivity.class);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    /**
     * Queries the card again at tap time and opens the web page for whichever provider answers. A
     * JinRui card on a device that still needs activation shows a toast instead. Failure and
     * external cards get no handling here.
     */
    protected void goto4GActivity() {
        SimManager.getInstance().getCardInfo(mDid, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                if (mDeviceInfo.isNeedActive()) {
                    showToast(R.string.migration_dev_limit_title);
                    return;
                }
                SimRoute.toJinRuiWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                SimRoute.toBeiWeiWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                SimRoute.toCommonWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                SimRoute.toXunBaoWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianCardInfo) {
                SimRoute.toYiLianWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                SimRoute.toTianJiWeb(mContext, mDid, mDeviceInfo.iccid);
            }
        });
    }

    /**
     * Only onPageStarted adds behavior: it makes the WebView visible once a page begins loading.
     * The other overrides keep WebViewClient's defaults, and for SSL errors the default cancels
     * the load.
     */
    protected void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Override
    public void onRelease() {
        // Detaches SpmAgent, pairing with the attach done in loadWebView.
        super.onRelease();
        if (mWebView != null) SpmAgent.detach();
    }
}
