/*
 * Native template variant of the bidding load listener; it only fixes the listener type and adds
 * no behaviour of its own.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import cn.jiguang.jgssp.ad.listener.ADJgNativeAdListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;

/**
 * 汇盈信息流模板广告加载回调
 */
public class ExpressNativeAdListener extends BidAdAdapterListener<ADJgNativeAdListener> {

    public ExpressNativeAdListener(String platformPosId, ADJgNativeAdListener adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(platformPosId, adListener, bidCallback);
    }
}
