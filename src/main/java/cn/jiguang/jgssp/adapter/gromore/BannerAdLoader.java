/*
 * Loads and shows one banner express ad from the Bytedance open ad SDK for the framework's banner
 * loader. adapterLoadAd stores the context, position id and extra data, then asks AdInitManager to
 * start, and the init result comes back through success or fail. success builds an AdSlot from the
 * stored values and requests the ad, keeping the first ad returned and reporting it with a price.
 * adapterShow later puts the ad's view into the container, forwards clicks, exposure and closes to
 * the framework callbacks and renders it. adapterRelease unregisters from init and destroys the
 * held ad.
 */
package cn.jiguang.jgssp.adapter.gromore;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.jgssp.ad.adapter.bean.ADExtraData;
import cn.jiguang.jgssp.ad.adapter.loader.ADBannerLoader;
import cn.jiguang.jgssp.adapter.gromore.bid.GECPMUtils;
import cn.jiguang.jgssp.adapter.gromore.listener.AdInitListener;
import cn.jiguang.jgssp.adapter.gromore.manager.AdInitManager;
import cn.jiguang.jgssp.adapter.gromore.util.ConfigUtils;
import cn.jiguang.jgssp.util.ADJgViewUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class BannerAdLoader extends ADBannerLoader implements AdInitListener {

    private TTNativeExpressAd mTTNativeExpressAd;
    private Context mContext;
    private String mPositionId;
    private ADExtraData mAdExtraData;

    @Override
    public void adapterLoadAd(final Context context, final String positionId, ADExtraData adExtraData) {
        //过滤低端机型
        if (ConfigUtils.isFilterLowDevices()) {
            // The low-end device filter fails the request before any field is stored or init is
            // started, so success is never reached for this request.
            callFailed(ConfigUtils.ERR_FILTER_LOW_DEVICES_CODE, ConfigUtils.ERR_FILTER_LOW_DEVICES_MSG);
            return;
        }
        this.mContext = context;
        this.mPositionId = positionId;
        this.mAdExtraData = adExtraData;
        // The fields must be set before start, because success takes no parameters and reads them
        // once init reports back.
        AdInitManager.getInstance().start(this);
    }

    @Override
    public void success() {
        // Guards against success running without an earlier adapterLoadAd, or with null context or
        // extra data passed in.
        if (mContext == null || mAdExtraData == null) {
            callFailed(-1, "广告请求配置异常");
            return;
        }
        //创建 TTAdNative 对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        if (mTTAdNative == null) {
            callFailed(-1, "GromoreSDK createNative失败，可能初始化失败或初始化数据有误");
            return;
        }
        // The accepted image size is the width and height the framework asked for in the extra
        // data.
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(mPositionId)
                .setImageAcceptedSize(mAdExtraData.getAdWidth(), mAdExtraData.getAdHeight())
                .build();
        //请求广告
        mTTAdNative.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                callFailed(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    // Only the first ad in the list is kept and any others are ignored; its price
                    // comes from GECPMUtils for this ad and position id and is passed to
                    // callSuccess.
                    mTTNativeExpressAd = ads.get(0);
                    int price = GECPMUtils.getPrice(mTTNativeExpressAd, mPositionId);
                    callSuccess(price);
                } else {
                    callFailed(-1, "广告为空");
                }
            }
        });
    }

    @Override
    public void fail(int code, String msg) {
        callFailed(code, msg);
    }

    @Override
    public void adapterShow(ViewGroup adContainer) {
        // With no loaded ad the call does nothing and the container is left as it was.
        if (mTTNativeExpressAd != null) {
            //清空容器
            adContainer.removeAllViews();
            //SDK渲染的广告view添加到adContainer容器中
            View expressAdView = mTTNativeExpressAd.getExpressAdView();
            ADJgViewUtil.addAdViewToAdContainer(adContainer, expressAdView);
            //设置广告互动监听回调
            mTTNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    callClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    callExpose();
                }

                // Render results are not passed on; exposure is reported only from onAdShow.
                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }

                @Override
                public void onAdDismiss() {
                    callClose();
                }
            });
            //处理Dislike点击
            if (mContext instanceof Activity) {
                mTTNativeExpressAd.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String enforce, boolean b) {
                        // Choosing a dislike reason and cancelling the dialog both report close.
                        callClose();
                    }

                    @Override
                    public void onCancel() {
                        callClose();
                    }

                    @Override
                    public void onShow() {
                    }
                });
            }
            //渲染广告
            mTTNativeExpressAd.render();
        }
    }

    @Override
    public boolean hasExpired() {
        // The ad counts as expired when none is held or it has no mediation manager; otherwise
        // expiry is the opposite of the manager's ready flag.
        if (mTTNativeExpressAd == null || mTTNativeExpressAd.getMediationManager() == null) {
            return true;
        }
        return !mTTNativeExpressAd.getMediationManager().isReady();
    }

    @Override
    public void adapterRelease() {
        // The loader is removed as an init listener before the ad is destroyed.
        AdInitManager.getInstance().unregisterInitListener(this);
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
    }
}
