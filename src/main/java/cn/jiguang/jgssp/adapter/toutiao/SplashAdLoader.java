/*
 * Loads a Bytedance splash ad in one of two forms, chosen by the ad type in the extra data: a
 * full-screen CSJ splash or a half-screen "flow" express ad. adapterLoadAd stores its arguments
 * and registers the loader with AdSdkManager as an init callback; fail() reports the failure,
 * while success() picks the load path and builds an AdSlot sized from the screen or from explicit
 * extra-data sizes. The load listeners receive this loader. Showing, expiry checks and bidding
 * notices read flowAd or splashAd according to adType, which stays null until success() runs.
 */
package cn.jiguang.jgssp.adapter.toutiao;

import android.content.Context;
import android.view.ViewGroup;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.ad.adapter.bean.ADExtraData;
import cn.jiguang.jgssp.ad.adapter.loader.ADSplashLoader;
import cn.jiguang.jgssp.adapter.toutiao.flow.FlowSplashAd;
import cn.jiguang.jgssp.adapter.toutiao.callback.SplashAdCallback;
import cn.jiguang.jgssp.adapter.toutiao.manager.AdSdkManager;
import cn.jiguang.jgssp.adapter.toutiao.util.BiddingHelper;
import cn.jiguang.jgssp.adapter.toutiao.util.DisplayUtils;
import cn.jiguang.jgssp.adapter.toutiao.util.InitStatus;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

import java.util.ArrayList;

/**
 * 头条开屏广告实现类
 */
public class SplashAdLoader extends ADSplashLoader implements SplashAdCallback {

    /**
     * Context, code id and extra data are kept here because loading starts later, inside the
     * success() init callback, not in adapterLoadAd.
     */
    private Context context;
    private String codeId;
    private ADExtraData extraData;
    /**
     * Set only in success(); "flow" routes showing and expiry checks to flowAd, and any other
     * value, including null before success(), routes them to splashAd.
     */
    private String adType; //半屏或者全屏

    //半屏
    FlowSplashAd flowAd;
    //全屏
    CSJSplashAd splashAd;
    /**
     * Floor price handed to BiddingHelper.notifyWin on a win; it starts at 0.
     */
    int bidFloor = 0;

    @Override
    public void fail(final int errorCode, final String errorMsg) {
        // An SDK init failure reported through the callback becomes this ad's load failure.
        callFailed(errorCode, errorMsg);
    }

    @Override
    public void success() {
        // Null here means adapterLoadAd did not store usable arguments, so the request fails with
        // -1 instead of loading.
        if (context != null && extraData != null) {
            adType = extraData.getAdType();
            if ("flow".equals(adType)) {
                loadExpressSplashAd(context, codeId, extraData);//半屏 平台商名字是flow
            } else {
                loadSplashAd(context, codeId, extraData);//全屏
            }
        } else {
            callFailed(-1, "广告请求配置异常");
        }
    }

    /**
     * 广告初始化成功之后，开始加载广告
     *
     * @param context 上下文
     * @param codeId  广告代码位
     */
    private void loadSplashAd(Context context, String codeId, ADExtraData extraData) {
        // createAdNative can return null, for example after a bad init, and both load paths stop
        // with -1 in that case.
        final TTAdNative ttAdNative = AdSdkManager.getInstance().createAdNative(context);
        if (ttAdNative == null) {
            callFailed(-1, "头条SDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }
        int imageWidth = DisplayUtils.getScreenWidth(context);
        int imageHeight = DisplayUtils.getScreenHeight(context);
        // Immersive layouts add the status bar height to the screen height, e.g. 2340 px plus an
        // 80 px bar requests 2420 px.
        if (extraData.isImmersive()) { //是否应用沉浸式适配
            imageHeight = (int) (imageHeight + DisplayUtils.getStatusBarHeight(context));
        }
        // Express sizes are in dp, while image sizes stay in px.
        float expressWidth = (float) DisplayUtils.getScreenWidthDp(context);
        float expressHeight = (float) DisplayUtils.pxToDp(context, imageHeight);
        if (extraData != null) {
            if (extraData.getAdWidth() > 0) {
                imageWidth = extraData.getAdWidth();
                expressWidth = (float) DisplayUtils.pxToDp(context, imageWidth);
            }
            if (extraData.getAdHeight() > 0) {
                // An explicit height always gets the status bar height added, even when not
                // immersive: 1800 px with an 80 px bar becomes 1880 px before conversion to dp.
                imageHeight = (int) (extraData.getAdHeight() + DisplayUtils.getStatusBarHeight(context));
                expressHeight = (float) DisplayUtils.pxToDp(context, imageHeight);
            }
        }
        AdSlot adSlot = new AdSlot.Builder()
                //广告代码位Id
                .setCodeId(codeId)
                //期望模板广告view的size,单位dp
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                //设置请求大小
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();
        // Fetch timeout in milliseconds, cast to int for loadSplashAd.
        final long fetchDelay = 5000;
        //调取广告
        ttAdNative.loadSplashAd(adSlot, new SplashLoadListener(this), (int) fetchDelay);
    }

    @Override
    public void adapterLoadAd(Context context, String codeId, ADExtraData extraData) {
        // An init error already recorded fails the load at once, and the loader is not registered
        // for init callbacks.
        if (InitStatus.hasError()) {
            callFailed(InitStatus.errorCode, InitStatus.errorMessage);
            return;
        }
        this.context = context;
        this.codeId = codeId;
        // The fields must be set before registering, because success() reads them once init
        // completes.
        this.extraData = extraData;
        //初始化成功后，得到监听的回调
        AdSdkManager.getInstance().addInitCallback(this);
    }

    @Override
    public void adapterRelease() {
        // Unregistering keeps a later init result from starting a load after release; only the
        // full-screen ad's mediation manager is destroyed.
        AdSdkManager.getInstance().removeInitCallback(this);
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
    }

    @Override
    public boolean isShowCustomSkip() {
        // Returning true reports that a custom skip view is supported; adapterShow then hides the
        // SDK skip button when one is set.
        return true;
    }

    @Override
    public boolean hasExpired() {
        // Expired is the inverse of ready; a missing ad object or mediation manager counts as not
        // ready and therefore expired.
        boolean isReady = true;
        if ("flow".equals(adType)) {//半屏
            if (flowAd != null) {
                isReady = flowAd.isReady();
            } else {
                isReady = false;
            }
        } else {
            isReady = splashAd != null && splashAd.getMediationManager() != null && splashAd.getMediationManager().isReady();
        }
        return !isReady;
    }

    @Override
    public void adapterBiddingResult(int adShowType, ArrayList<Double> ecPMList) {
        if (splashAd != null) {
            // The code treats 10009 as a win and every other value as a loss; no notice is sent
            // for the half-screen ad.
            if (adShowType == 10009) {//竞胜
                BiddingHelper.notifyWin(splashAd, ecPMList, bidFloor);
            } else {
                BiddingHelper.notifyLoss(splashAd, adShowType, ecPMList);//竞败
            }
        }
    }

    @Override
    public void adapterShow(ViewGroup container) {
        if ("flow".equals(adType)) {//半屏
            if (flowAd != null) {
                // The interaction listener is attached before show so click and expose events from
                // the flow ad reach this loader.
                flowAd.setInteractionListener(new FlowAdCallback(this));
                flowAd.show(container);
            }
        } else {
            if (splashAd != null) {
                if (isSetSkipView()) {//需要在接收到加载成功回调后调用
                    splashAd.hideSkipButton();
                }
                // The listener is set before showSplashView so that no interaction callbacks are
                // missed.
                splashAd.setSplashAdListener(new SplashInteractionListener(this));
                splashAd.showSplashView(container);
            }
        }
    }

    /**
     * 加载半屏（flow）模板广告
     */
    private void loadExpressSplashAd(Context context, String codeId, ADExtraData extraData) {
        final TTAdNative ttAdNative = AdSdkManager.getInstance().createAdNative(context);
        if (ttAdNative == null) {
            callFailed(-1, "头条SDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }
        // The half-screen path uses raw screen pixels with no status bar adjustment, and an
        // explicit height is taken as given.
        int imageWidth = DisplayUtils.getScreenWidth(context);
        int imageHeight = DisplayUtils.getScreenHeight(context);
        MediationAdSlot.Builder builder = new MediationAdSlot.Builder();
        if (extraData != null) {
            if (extraData.getAdWidth() > 0) {
                imageWidth = extraData.getAdWidth();
            }
            if (extraData.getAdHeight() > 0) {
                imageHeight = extraData.getAdHeight();
            }
            // Disabling shake only changes the mediation slot; otherwise the SDK default stays in
            // place.
            if (extraData.isAdShakeDisable()) {
                builder.setSplashShakeButton(false);
            }
        }
        // Express size is px divided by the SDK's initial density, e.g. 1080 px at density 3.0
        // gives 360 dp.
        float dp = ADJgSdk.getInstance().getInitiallyDensity();
        AdSlot adSlot = new AdSlot.Builder()
                //广告代码位Id
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                //期望广告数量1 限制数量（非必填）
                .setAdCount(1)
                //期望模板广告view的size,单位dp。 高度没有限制
                .setExpressViewAcceptedSize(imageWidth / dp, imageHeight / dp)
                //设置请求大小
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setMediationAdSlot(builder.build())
                .build();
        //调取广告
        ttAdNative.loadNativeExpressAd(adSlot, new ExpressAdLoadListener(this));
    }
}
