/*
 * Loads and shows a splash ad through the Bytedance SDK for the framework's splash loader.
 * adapterLoadAd stores the request data and asks AdInitManager to start; once init reports back,
 * success builds an AdSlot and calls loadSplashAd with a 5000 ms timeout. Which SDK callback
 * reports success depends on isBid: bidding requests wait for render success and pass a price,
 * while the others report on load success without a price. adapterShow attaches the interaction
 * listener and shows the splash view in the given container.
 */
package cn.jiguang.jgssp.adapter.gromore;

import android.content.Context;
import android.view.ViewGroup;

import cn.jiguang.jgssp.ad.adapter.bean.ADExtraData;
import cn.jiguang.jgssp.ad.adapter.loader.ADSplashLoader;
import cn.jiguang.jgssp.adapter.gromore.bid.GECPMUtils;
import cn.jiguang.jgssp.adapter.gromore.listener.AdInitListener;
import cn.jiguang.jgssp.adapter.gromore.manager.AdInitManager;
import cn.jiguang.jgssp.adapter.gromore.util.ConfigUtils;
import cn.jiguang.jgssp.util.ADJgLogUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

public class SplashAdLoader extends ADSplashLoader implements AdInitListener {
    private CSJSplashAd mCSJSplashAd;
    private Context mContext;
    private String mPositionId;
    private ADExtraData mAdExtraData;

    @Override
    public void adapterLoadAd(final Context context, final String positionId, ADExtraData adExtraData) {
        //过滤低端机型
        if (ConfigUtils.isFilterLowDevices()) {
            // Filtered devices fail at once, without storing the request or starting init.
            callFailed(ConfigUtils.ERR_FILTER_LOW_DEVICES_CODE, ConfigUtils.ERR_FILTER_LOW_DEVICES_MSG);
            return;
        }
        this.mContext = context;
        this.mPositionId = positionId;
        this.mAdExtraData = adExtraData;
        // The fields are set first because success reads them after init completes.
        AdInitManager.getInstance().start(this);
    }

    @Override
    public void success() {
        if (mContext == null || mAdExtraData == null) {
            callFailed(-1, "广告请求配置异常");
            return;
        }
        //创建 TTAdNative 对象
        TTAdNative mTTAdNative = AdInitManager.getInstance().createNative(mContext);
        // A null native object from AdInitManager is reported as a failure, and no request is
        // made.
        if (mTTAdNative == null) {
            callFailed(-1, "GromoreSDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPositionId)
                .setImageAcceptedSize(mAdExtraData.getAdWidth(), mAdExtraData.getAdHeight())
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                ADJgLogUtil.d("gromoreadapter onSplashRenderSuccess");
                // In bidding mode the ad is kept and priced only after render succeeds, and load
                // success is ignored; each mode reports success from one callback only.
                if (isBid()) {
                    mCSJSplashAd = csjSplashAd;
                    int price = GECPMUtils.getPrice(csjSplashAd, mPositionId);
                    callSuccess(price);
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                ADJgLogUtil.d("gromoreadapter onSplashLoadSuccess");
                // Outside bidding the ad is kept as soon as it loads, and success carries no
                // price.
                if (!isBid()) {
                    mCSJSplashAd = csjSplashAd;
                    callSuccess();
                }
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // A null error still ends the request, as a failure with code -1.
                if (csjAdError != null) {
                    callFailed(csjAdError.getCode(), csjAdError.getMsg());
                } else {
                    callFailed(-1, "未知异常");
                }
            }
        }, 5000); //加载超时时间(ms)
    }

    @Override
    public void fail(int code, String msg) {
        callFailed(code, msg);
    }

    @Override
    public void adapterShow(final ViewGroup splashContainer) {
        // With no ad held, for example a bidding ad that never rendered, show does nothing.
        if (mCSJSplashAd != null) {
            //设置开屏广告交互监听
            mCSJSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    callExpose();
                }

                @Override
                public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                    callClick();
                }

                @Override
                public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                    // Every close reports callClose; only close type 1, the skip, reports callSkip
                    // before it.
                    if (closeType == 1) {
                        //跳过时的回调
                        callSkip();
                    }
                    callClose();
                }
            });

            mCSJSplashAd.showSplashView(splashContainer);
        }
    }

    @Override
    public boolean hasExpired() {
        // Expired when no ad is held or it has no mediation manager; otherwise it is the opposite
        // of the manager's ready flag.
        if (mCSJSplashAd == null || mCSJSplashAd.getMediationManager() == null) {
            return true;
        }
        return !mCSJSplashAd.getMediationManager().isReady();
    }

    @Override
    public void adapterRelease() {
        // Release only removes the loader as an init listener; the splash ad stays referenced by
        // this loader.
        AdInitManager.getInstance().unregisterInitListener(this);
    }
}
