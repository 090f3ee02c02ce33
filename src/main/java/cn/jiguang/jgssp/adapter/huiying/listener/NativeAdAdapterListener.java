/*
 * Adds a check on the native ad object to the bidding load listener. Failures are dropped once
 * that ad reports released, and release clears the reference before the base clears its own state.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import cn.jiguang.jgssp.ad.ADJgNativeAd;
import cn.jiguang.jgssp.ad.listener.ADJgNativeAdListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;
import cn.jiguang.jgssp.util.ADJgAdUtil;

/**
 * 汇盈信息流自渲染广告加载回调；广告对象已释放时不再回调
 */
public class NativeAdAdapterListener extends BidAdAdapterListener<ADJgNativeAdListener> {

    private ADJgNativeAd nativeAd;

    public NativeAdAdapterListener(ADJgNativeAd nativeAd, String platformPosId, ADJgNativeAdListener adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(platformPosId, adListener, bidCallback);
        this.nativeAd = nativeAd;
    }

    @Override
    public void onAdFailed(int code, String message) {
        // Checked before the base, so a released ad suppresses both the bid report and the saved
        // error.
        if (ADJgAdUtil.isReleased(nativeAd)) {
            return;
        }
        super.onAdFailed(code, message);
    }

    @Override
    public void release() {
        nativeAd = null;
        super.release();
    }
}
