/*
 * Shows a service banner in a WebView on the live device page and routes the banner's taps to the
 * matching purchase pages. initData sets up the WebView and its JavaScript bridge, then posts a
 * combo-status request that lists the store URLs this device and user role may show. A successful
 * response is kept in bean. For devices with 4G or IMEI support, SIM card info is fetched first,
 * and the "4G" entry is either removed or given an open status before loadWebView opens the banner
 * H5 page. The page reads bean.data through the AndroidNative bridge and reports taps through
 * nowOpen, which switches on businessName.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class AiotLiveAd extends BaseAiotLiveController {
    protected WebView mWebView;
    protected ViewGroup mFunc;
    /**
     * Response of the combo-status request, shared by the load path, the SIM callbacks (which edit
     * its entries list in place before the page loads) and the bridge's banner(), so the page sees
     * the edited entries.
     */
    private CCTVLiveAdResponseBean bean;

    /**
     * The first loadWebView call builds the URL and calls loadUrl; later calls only reload the
     * same URL, so URL parameters change only through resetGuidanceOnLeavePage.
     */
    private boolean isFirst = true;
    private int openStatus = -1;

    /**
     * Set by the common-SIM callback and read by getUrlParams; it adds a supportGuidance=true flag
     * to the banner URL.
     */
    private boolean supportGuidance = false;
    /**
     * Decides supportGuidance from common SIM info; while it is null, onCommonSim always sets
     * supportGuidance to false.
     */
    private AiotLiveTrialFlowTips mTrialFlowTips;
    public AiotLiveAd(View rootView) {
        super(rootView);
    }

    /**
     * Acts only when the guidance flag is on. The flag is cleared before getUrlParams runs, so the
     * rebuilt URL omits supportGuidance. It calls loadUrl directly because loadWebView would only
     * reload the old URL with the flag still in it.
     */
    public void resetGuidanceOnLeavePage() {
        if (supportGuidance) {
            supportGuidance = false;
            if (!TextUtils.isEmpty(ObsServerApi.pictureVerifyH5)) {
                if (bean != null && bean.data != null && bean.data.entries != null && !bean.data.entries.isEmpty() && mWebView != null) {
                    Map<String, Object> params = getUrlParams();
                    CommonEventUtil.setCommonProperties(params, mDeviceInfo);
                    String url = EasyRequest.getUrl(ObsServerApi.pictureVerifyH5 + "/#/banner", params);
                    mWebView.loadUrl(url);
                }
            }
        }
    }

    public void setTrialFlowTips(AiotLiveTrialFlowTips tips) {
        mTrialFlowTips = tips;
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = findViewById(R.id.web_view);
        mFunc = findViewById(R.id.aiot_rl_func);
    }


    @Override
    protected void initData() {
        super.initData();
        // The WebView settings and bridge must be in place before getComboStatus can lead to a
        // page load; initWeb dereferences mWebView without a check, so the layout must contain
        // web_view.
        initWeb();

        getComboStatus();

    }


    /**
     * Queries the package status of the device for the ad banner.
     */
    public void getComboStatus() {
        // The request body carries the device id, a urlList bean of optional store URLs and the
        // isShow4G flag; unset URL fields are still sent, inside an otherwise empty bean.
        Map<String, Object> params = new HashMap<>();
        params.put("did", mDid);
        // ZTE devices use the request bean without a message field, so they can offer only cloud
        // storage and the algorithm mall; other devices can also add cloudMessage.
        if (DeviceUtils.isZTEDevice(mDeviceInfo)) {
            CCTVLiveAdRequestBeanNoMsg requestBean = new CCTVLiveAdRequestBeanNoMsg();
            // URLs are filled in only for the host, or for a guest whose attr2 grants push
            // permission; any other user sends an empty urlList.
            if (mDeviceInfo != null && (DeviceUtils.isHost(mDeviceInfo.attr3)||(DeviceUtils.isGuest(mDeviceInfo.attr3) && GuestPermission.hasPushPermission(mDeviceInfo.attr2)))) {
                if (DeviceUtils.isShowCloudBuyPort(mDeviceInfo)) {
                    requestBean.cloudStore = ObsServerApi.OBS_SERVER_IP;
                }
                // A preSaleStatus of 1 keeps the algorithm mall URL out, even on an algorithm
                // device.
                if (DeviceUtils.isAlgorithmDevice(mDeviceInfo) && mDeviceInfo.preSaleStatus != 1) {
                    requestBean.algoMall = ObsServerApi.aiStoreUrl;
                }
            }
            params.put("urlList", requestBean);
        } else {
            CCTVLiveAdRequestBean requestBean = new CCTVLiveAdRequestBean();
            if (mDeviceInfo != null && (DeviceUtils.isHost(mDeviceInfo.attr3)||(DeviceUtils.isGuest(mDeviceInfo.attr3) && GuestPermission.hasPushPermission(mDeviceInfo.attr2)))) {
                if (DeviceUtils.isShowCloudBuyPort(mDeviceInfo)) {
                    requestBean.cloudStore = ObsServerApi.OBS_SERVER_IP;
                }
                // cloudMessage needs both the device's P6SMessageV2 set to "true" (case ignored)
                // and a non-empty sale URL.
                if ("true".equalsIgnoreCase(mDeviceInfo.P6SMessageV2) && !TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                    requestBean.cloudMessage = ObsServerApi.messageSaleUrl;
                }
                if (DeviceUtils.isAlgorithmDevice(mDeviceInfo) && mDeviceInfo.preSaleStatus != 1) {
                    requestBean.algoMall = ObsServerApi.aiStoreUrl;
                }
            }
            params.put("urlList", requestBean);
        }
        //0: 不展示 1: 展示
        params.put("isShow4G", !DeviceUtils.isSupport4G(mDeviceInfo) && !DeviceUtils.isImeiDevice(mDeviceInfo) ? 0 : 1);
        EasyHttp.getInstance().postJson(mContext, HttpConst.getUrl("/cloud/combo-status"), params, new EasyCallBack() {
            @Override
            public boolean onFail(int errCode, String errMsg) {
                // On failure bean stays unset, so loadWebView's checks stop any banner from
                // loading.
                return true;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.e("TAG", "result = " + result);
                bean = GsonUtils.fromJson(result, CCTVLiveAdResponseBean.class);
                // An empty or missing entries list ends the flow here, so no banner is shown.
                if (bean != null && bean.data != null && bean.data.entries != null && bean.data.entries.size() > 0) {
                    // 4G/IMEI devices defer the load until the SIM lookup has set or removed the
                    // 4G entry; other devices load at once.
                    if (DeviceUtils.isSupport4G(mDeviceInfo) || DeviceUtils.isImeiDevice(mDeviceInfo)) {
                        get4GInfo();
                    } else {
                        loadWebView();
                    }
                }
            }
        });

    }


    protected void loadWebView() {
        // Loading needs the H5 base URL and at least one entry; show4GWebView may call this once
        // for each matching entry.
        if (!TextUtils.isEmpty(ObsServerApi.pictureVerifyH5)) {
            if (bean != null && bean.data != null && bean.data.entries != null && !bean.data.entries.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                    Map<String, Object> params = getUrlParams();
                    CommonEventUtil.setCommonProperties(params, mDeviceInfo);
                    String url = EasyRequest.getUrl(ObsServerApi.pictureVerifyH5 + "/#/banner", params);
                    if (mWebView != null) {
                        // The SPM agent is attached once, with the first load, and detached in
                        // onRelease.
                        SpmAgent.attach(mWebView);
                        mWebView.loadUrl(url);
                    }
                } else {
                    // Reload path: only reached after a first load has set isFirst to false.
                    mWebView.reload();
                }
            }
        }
    }

    protected void get4GInfo() {
        // Each callback below ends in loadWebView, either directly or through show4GWebView.
        // Callbacks with no SIM details remove the 4G entry; the others set its status.
        SimManager.getInstance().getCardInfo(mDid, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onExternal() {
                super.onExternal();
                // With no 4G entry, item stays null and remove(null) leaves a list without null
                // elements unchanged; removing the entry keeps it out of the banner() JSON.
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    CCTVLiveAdResponseBean.DataBean.EntriesBean item = null;
                    for (CCTVLiveAdResponseBean.DataBean.EntriesBean itemBean : bean.data.entries) {
                        if ("4G".equalsIgnoreCase(itemBean.businessName)) {
                            item = itemBean;
                            break;
                        }
                    }
                    bean.data.entries.remove(item);
                }
                loadWebView();
            }

            @Override
            public void onFail() {
                super.onFail();
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    CCTVLiveAdResponseBean.DataBean.EntriesBean item = null;
                    for (CCTVLiveAdResponseBean.DataBean.EntriesBean itemBean : bean.data.entries) {
                        if ("4G".equalsIgnoreCase(itemBean.businessName)) {
                            item = itemBean;
                            break;
                        }
                    }
                    bean.data.entries.remove(item);
                }
                loadWebView();
            }

            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                super.onBeiWei(beiWeiInfo);
                // A service expiry date yields a time-based status; without one, the entry is
                // marked "3" (expired).
                if (beiWeiInfo != null && beiWeiInfo.respBody != null && !TextUtils.isEmpty(beiWeiInfo.respBody.serviceExpired)) {
                    long expiredTime = SimUtils.getExpireTime(beiWeiInfo.respBody.serviceExpired);
                    show4GWebView(expiredTime, "-1");
                } else {
                    show4GWebView(-1, "3");
                }
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                super.onTianJi(tianJiCardInfo);
                // An empty end_time, or "0", marks the card as not opened ("0"). Otherwise the
                // value is parsed as-is and later compared with the millisecond clock.
                if (tianJiCardInfo != null && tianJiCardInfo.data != null
                        && !TextUtils.isEmpty(tianJiCardInfo.data.end_time)
                        && !"0".equalsIgnoreCase(tianJiCardInfo.data.end_time)) {
                    long expiredTime = Long.parseLong(tianJiCardInfo.data.end_time);
                    show4GWebView(expiredTime, "-1");
                } else {
                    show4GWebView(-1, "0");
                }
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                super.onXunBao(xunBaoInfo);
                // Remaining flow wins over the package end time: a card with flow is "1" even when
                // an end time is present.
                if (SimUtils.xunBaoHasFlow(xunBaoInfo)) {
                    show4GWebView(-1, "1");
                } else if (xunBaoInfo != null && !TextUtils.isEmpty(xunBaoInfo.packageEndTime)) {
                    long expiredTime = SimUtils.getExpireTime(xunBaoInfo.packageEndTime);
                    show4GWebView(expiredTime, "-1");
                } else {
                    show4GWebView(-1, "3");
                }
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                super.onJinRui(isHaveSurplusFlow);
                // The 4G entry is removed whatever isHaveSurplusFlow says.
                if (bean != null && bean.data != null && bean.data.entries != null) {
                    CCTVLiveAdResponseBean.DataBean.EntriesBean item = null;
                    for (CCTVLiveAdResponseBean.DataBean.EntriesBean itemBean : bean.data.entries) {
                        if ("4G".equalsIgnoreCase(itemBean.businessName)) {
                            item = itemBean;
                            break;
                        }
                    }
                    bean.data.entries.remove(item);
                }
                loadWebView();
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                super.onYiLian(yiLianInfo);
                // Same rule as the BeiWei branch, using the rate plan's expiry string.
                if (yiLianInfo != null && !TextUtils.isEmpty(yiLianInfo.rate_plan_expire)) {
                    long expiredTime = SimUtils.getExpireTime(yiLianInfo.rate_plan_expire);
                    show4GWebView(expiredTime, "-1");
                } else {
                    show4GWebView(-1, "3");
                }
            }

            @Override
            public void onCommonSim(CommonSimInfo commonSimInfo) {
                // Set before show4GWebView, so the first load's URL carries the flag; once the
                // page has loaded, only resetGuidanceOnLeavePage rebuilds the URL.
                supportGuidance = mTrialFlowTips != null && mTrialFlowTips.shouldShowTrialTip(commonSimInfo);
                // An expiry time takes precedence; flow found by IMEI gives "1"; null info or
                // neither case gives "3".
                if (commonSimInfo != null && !TextUtils.isEmpty(commonSimInfo.expiredTime)) {
                    long expiredTime = TimeUtils.getTimeFormatted(commonSimInfo.expiredTime);
                    show4GWebView(expiredTime, "-1");
                } else if (commonSimInfo != null && SimUtils.commonSimHasFlowByImei(commonSimInfo)) {
                    show4GWebView(-1, "1");
                } else {
                    show4GWebView(-1, "3");
                }
            }
        });
    }

    /**
     * openStatus：开通状态 0未开 1流量充足 2流量不足或流量到期提醒 3流量到期
     * "-1" means the status is derived from expiredTime.
     */
    protected void show4GWebView(long expiredTime, String openStatus) {
        // An explicit status is copied onto the 4G entry. This branch reads bean.data.entries
        // without null checks, which holds because the SIM lookup starts only after a response
        // with entries.
        if (!"-1".equals(openStatus)) {
            for (CCTVLiveAdResponseBean.DataBean.EntriesBean itemBean : bean.data.entries) {
                if ("4G".equalsIgnoreCase(itemBean.businessName)) {
                    itemBean.openStatus = openStatus;
                    loadWebView();
                }
            }
        } else {
            if (bean != null && bean.data != null && bean.data.entries != null && bean.data.entries.size() > 0) {
                for (CCTVLiveAdResponseBean.DataBean.EntriesBean itemBean : bean.data.entries) {
                    if ("4G".equalsIgnoreCase(itemBean.businessName)) {
                        long currentTime = System.currentTimeMillis();
                        // 7 days is 604,800,000 ms, which fits in an int. Expiry 10 days away
                        // gives "1", 3 days away gives "2", and an expiredTime of -1 gives "3"
                        // with neither daysOverdue nor expireTime set.
                        if (expiredTime >= 0 && expiredTime - currentTime > 0 && (expiredTime - currentTime) > 7 * 24 * 60 * 60 * 1000) {
                            itemBean.openStatus = "1";
                        } else if (expiredTime >= 0 && expiredTime - currentTime > 0 && expiredTime - currentTime < 7 * 24 * 60 * 60 * 1000) {
                            itemBean.openStatus = "2";
                        } else {
                            itemBean.openStatus = "3";
                            if (expiredTime >= 0) {
                                // Whole days since expiry, truncated: expired 2.5 days ago gives
                                // "2". 86,400,000 ms per day still fits in an int.
                                itemBean.daysOverdue = String.valueOf((currentTime - expiredTime) / (1000 * 3600 * 24));
                            }
                        }
                        // expireTime is stored in the same milliseconds it was compared in, as a
                        // decimal string.
                        if (expiredTime >= 0) {
                            itemBean.expireTime = String.valueOf(expiredTime);
                        }

                        loadWebView();
                    }
                }
            }
        }

    }

    /**
     * Base query for the banner URL; callers then add the common tracking properties through
     * CommonEventUtil before building the URL.
     */
    protected Map<String, Object> getUrlParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("language", ImageCodeUtils.getLangType());
        map.put("region", ImageCodeUtils.getRegion());
        if (supportGuidance) {
            map.put("supportGuidance", true);
        }
        return map;
    }

    protected void initWeb() {
        initWebSettings();
        setWebViewClient();
    }

    /**
     * JavaScript and DOM storage are needed by the H5 banner; the bridge object is exposed to the
     * page as window.AndroidNative.
     */
    protected void initWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        mWebView.addJavascriptInterface(new NativeInterface(), "AndroidNative");
    }

    /**
     * json is one entry object sent by the page. The switch compares businessName exactly, case
     * included, and names it does not list do nothing.
     */
    protected void gotoOtherActivity(String json) {
        CCTVLiveAdResponseBean.DataBean.EntriesBean data = GsonUtils.fromJson(json, CCTVLiveAdResponseBean.DataBean.EntriesBean.class);
        if (data != null) {
            String name = data.businessName;
            switch (name) {
                case "cloudStore":
                    LiveEventUtil.liveCsClickEvent("云存储");
                    gotoCloudStoreActivity();
                    break;
                case "cloudMessage":
                    LiveEventUtil.liveCsClickEvent("云消息");
                    // Users who have bought AI before get the AI cloud-message page; everyone else
                    // gets the plain cloud-message page.
                    if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                        gotoAiAdCloudMessageActivity();
                    } else {
                        gotoCloudMessageActivity();
                    }
                    break;
                case "algoMall":
                    LiveEventUtil.liveCsClickEvent("算法商城");
                    gotoAlgoMallActivity();
                    break;
                // Lowercase here, unlike the case-insensitive "4G" match used when setting status,
                // so the page must send "4g" exactly.
                case "4g":
                    LiveEventUtil.liveCsClickEvent("4G流量");
                    goto4GActivity();
                    break;
                case "cloudAi":
                    LiveEventUtil.liveCsClickEvent("云识");
                    // algoType "4" goes straight to the AI page and skips the purchase-history
                    // check.
                    if ("4".equals(data.algoType)) {
                        gotoAiAdCloudMessageActivity();
                    } else {
                        /**
                         * 用户历史是否订购过Ai
                         */
                        if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)) {
                            gotoAiAdCloudMessageActivity();
                        } else {
                            gotoCloudMessageActivity();
                        }
                    }
                    break;
            }
        }
    }

    protected void gotoCloudStoreActivity() {
        // Link-type ids open the Link offline page; both branches pass OBS_TYPE 0 and the same
        // referring page name.
        if (LinkDeviceType.isLinkUid(mDid)) {
            Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            QtPageUtil.collectRefPageName(intent, "device_preview_pg");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            QtPageUtil.collectRefPageName(intent, "device_preview_pg");
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            mContext.startActivity(intent);
        }
    }

    protected void gotoAiAdCloudMessageActivity() {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        // Returns without navigating when the device is not in the device list.
        if (FList.getInstance().getDevice(mDid) == null)
            return;
        intent.putExtra("did", mDid);
        intent.putExtra("OBS_TYPE", 4);
        intent.putExtra("isObsPush", true);
        QtPageUtil.collectRefPageName(intent, "device_preview_pg");
        mContext.startActivity(intent);
    }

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

    protected void goto4GActivity() {
        // Looks up the card provider again and opens that provider's web page; navigation happens
        // only inside the callbacks, after the lookup finishes.
        SimManager.getInstance().getCardInfo(mDid, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                SimRoute.toBeiWeiWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                SimRoute.toXunBaoWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                // A JinRui device that still needs activation shows a toast instead of opening the
                // page.
                if (mDeviceInfo.isNeedActive()) {
                    showToast(R.string.migration_dev_limit_title);
                } else {
                    SimRoute.toJinRuiWeb(mContext, mDid, mDeviceInfo.iccid);
                }
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                SimRoute.toYiLianWeb(mContext, mDid, mDeviceInfo.iccid);
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                SimRoute.toTianJiWeb(mContext, mDid, mDeviceInfo.iccid);
            }
            @Override
            public void onCommonSim(CommonSimInfo commonSimInfo) {
                SimRoute.toCommonWeb(mContext, mDid, mDeviceInfo.iccid);
            }
        });
    }


    protected void setWebViewClient() {
        // All overrides except onPageStarted only delegate to WebViewClient.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView is made visible only when the function area is taller than 266dp,
                // converted to pixels; otherwise it keeps whatever visibility the layout gives it.
                if (mFunc.getHeight() > ScreenUtils.dip2px(mContext, 266)) {
                    mWebView.setVisibility(View.VISIBLE);
                }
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


    /**
     * Methods exposed to the banner page as AndroidNative. The WebView calls them on a background
     * thread, not the UI thread.
     */
    public class NativeInterface {
        @JavascriptInterface
        public void goback(String token) {

        }

        @JavascriptInterface
        public String banner() {
            // Returns the current bean.data, including any 4G status changes. It relies on bean
            // being set, which holds for any page this class loads.
            String json = GsonUtils.toJson(bean.data);
            LogUtils.e("TAG", "banner = " + json);
            return json;
        }

        @JavascriptInterface
        public void nowOpen(String data) {
            LogUtils.e("TAG", "nowOpen = " + data);
            // The tapped entry's JSON starts navigation directly from the bridge thread.
            gotoOtherActivity(data);

        }

    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Detaches the SPM agent only if the WebView exists, matching the attach made on the first
        // load.
        if (mWebView != null) {
            SpmAgent.detach();
        }
    }
}
