/*
 * Holds a load failure back while a bid callback is set, reporting it to the bid side first. The
 * failure is replayed to the aggregate listener when deliverLoadedAd clears the callback. A
 * released flag blocks both paths, so nothing reaches either side after release.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgAdListener;
import cn.jiguang.jgssp.adapter.jgads.listener.BaseAdListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;

/**
 * 汇盈广告加载回调（支持竞价）。竞价时结果先交给竞价回调，竞胜后再由 deliverLoadedAd 交给聚合SDK；
 * 非竞价时直接回调聚合SDK。
 */
abstract class BidAdAdapterListener<T extends ADJgAdListener> extends BaseAdListener<T> implements AdLoadListener {

    static final String PLATFORM = "huiying";

    private ADSuyiBidAdapterCallback bidCallback;
    private boolean released;
    private ADJgError loadError;

    BidAdAdapterListener(String platformPosId, T adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(platformPosId, adListener);
        this.bidCallback = bidCallback;
    }

    @Override
    public void onAdFailed(int code, String message) {
        if (released) {
            return;
        }
        if (bidCallback != null) {
            // 竞价阶段：失败交给竞价回调，并保留结果以便之后交付
            loadError = new ADJgError(code, message);
            bidCallback.onFailed(PLATFORM, loadError.toString());
        } else {
            super.onAdFailed(code, message);
        }
    }

    /**
     * 竞价之后交付已加载的结果；加载失败的把失败交给聚合SDK，尚无结果的等待加载回调
     */
    public void deliverLoadedAd() {
        if (released) {
            return;
        }
        // Clearing the callback first means any failure that arrives later goes straight to the
        // aggregate listener.
        bidCallback = null;
        if (loadError != null) {
            ADJgError error = loadError;
            // The saved error is cleared before it is replayed, so a second deliverLoadedAd call
            // does not report it twice.
            loadError = null;
            super.onAdFailed(error.getCode(), error.getError());
        }
    }

    @Override
    public void release() {
        released = true;
        bidCallback = null;
        loadError = null;
        super.release();
    }
}
