/*
 * Interstitial variant of the bidding load listener; failures follow the bid-then-deliver path of
 * BidAdAdapterListener unchanged.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import cn.jiguang.jgssp.ad.listener.ADJgInterstitialAdListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;

/**
 * 汇盈插屏广告加载回调
 */
public class InterstitialAdAdapterListener extends BidAdAdapterListener<ADJgInterstitialAdListener> {

    public InterstitialAdAdapterListener(String platformPosId, ADJgInterstitialAdListener adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(platformPosId, adListener, bidCallback);
    }
}
