/*
 * Bridges interstitial ad callbacks from the com.junion SDK to an ADJgInterstitialAdListener. Each
 * received ad is wrapped in a MyInterstitialAdInfo, which the expose, click and close events later
 * forward. When a bid callback is supplied, a received ad is reported to it as a bid success
 * carrying its price, or as a failure, and the listener hears nothing until onLocalAdReceive is
 * called. Without a bid callback, onAdReceive calls onLocalAdReceive itself. The isLocalReceive
 * flag decides whether later failures go to the bid callback or to the base failure path.
 */
package cn.jiguang.jgssp.adapter.jgads.listener;

import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgInterstitialAdListener;
import cn.jiguang.jgssp.adapter.jgads.data.MyInterstitialAdInfo;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;

import com.junion.ad.bean.InterstitialAdInfo;
import com.junion.ad.error.JUnionError;

public class InterstitialAdListener extends BaseAdListener<ADJgInterstitialAdListener> implements com.junion.ad.listener.InterstitialAdListener {

    /**
     * Assigned only in onAdReceive; while it is null, onLocalAdReceive and the expose, click and
     * close forwards do nothing.
     */
    private MyInterstitialAdInfo myInterstitialAdInfo;

    private ADSuyiBidAdapterCallback bidCallback;

    /**
     * Set by onLocalAdReceive and never cleared, so from then on failures bypass the bid callback
     * even in bidding mode.
     */
    private boolean isLocalReceive;

    public InterstitialAdListener(String sspPosId, ADJgInterstitialAdListener adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(sspPosId, adListener);
        this.bidCallback = bidCallback;
    }

    @Override
    public void onAdReceive(InterstitialAdInfo interstitialAdInfo) {
        // With no listener the ad is ignored entirely, including any bid report.
        if (getAdListener() != null) {
            if (interstitialAdInfo != null) {
                myInterstitialAdInfo = new MyInterstitialAdInfo(getPlatformPosId());
                myInterstitialAdInfo.setAdapterAdInfo(interstitialAdInfo);
                if (bidCallback != null) {
                    // A price of zero or below, for example 0, is treated as no bidding right and
                    // reported as a failure instead of a bid.
                    if (interstitialAdInfo.getBidPrice() > 0) {
                        TMBidListener bidListener = new TMBidListener(interstitialAdInfo, interstitialAdInfo.getBidPrice());
                        bidCallback.onSuccess(bidListener);
                    } else {
                        bidCallback.onFailed("jgads",
                                new ADJgError(-20119, "当前平台广告位没有竞价权限").toString());
                    }
                } else {
                    onLocalAdReceive();
                }
            } else {
                if (bidCallback != null) {
                    bidCallback.onFailed("jgads", new ADJgError(-1, "InterstitialAdInfo is null").toString());
                } else {
                    super.onAdFailed(-1, "插屏广告对象不存在");
                }
            }
        }
    }

    /**
     * Public so a bidding flow can deliver the ad later; onAdReceive and onAdReady fire back to
     * back with the same wrapper.
     */
    public void onLocalAdReceive() {
        isLocalReceive = true;
        if (getAdListener() != null && myInterstitialAdInfo != null) {
            getAdListener().onAdReceive(myInterstitialAdInfo);
            getAdListener().onAdReady(myInterstitialAdInfo);
        }
    }

    @Override
    public void onAdExpose(InterstitialAdInfo interstitialAdInfo) {
        if (getAdListener() != null && myInterstitialAdInfo != null) {
            getAdListener().onAdExpose(myInterstitialAdInfo);
        }
    }

    @Override
    public void onAdClick(InterstitialAdInfo interstitialAdInfo) {
        if (getAdListener() != null && myInterstitialAdInfo != null) {
            getAdListener().onAdClick(myInterstitialAdInfo);
        }
    }

    @Override
    public void onAdClose(InterstitialAdInfo interstitialAdInfo) {
        if (getAdListener() != null && myInterstitialAdInfo != null) {
            getAdListener().onAdClose(myInterstitialAdInfo);
        }
    }

    @Override
    public void onAdFailed(JUnionError jUnionError) {
        // Before local delivery in bidding mode, a null error is reported with code -20110 and a
        // fixed message.
        if (bidCallback != null && !isLocalReceive) {
            bidCallback.onFailed("jgads",
                    new ADJgError(jUnionError == null ? -20110 : jUnionError.getCode(),
                            jUnionError == null ? "返回的广告数据为空" : jUnionError.getError()).toString());
        } else {
            // A null error outside that case is not passed on.
            if (jUnionError != null) {
                super.onAdFailed(jUnionError.getCode(), jUnionError.getError());
            }
        }

    }

    /**
     * Video events are accepted but not forwarded.
     */
    @Override
    public void onVideoError(InterstitialAdInfo interstitialAdInfo) {
    }

    @Override
    public void onVideoFinish(InterstitialAdInfo interstitialAdInfo) {
    }

    @Override
    public void onVideoPause(InterstitialAdInfo interstitialAdInfo) {
    }

    @Override
    public void onVideoStart(InterstitialAdInfo interstitialAdInfo) {
    }
}
