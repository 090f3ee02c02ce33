/*
 * Reward video variant of the bidding load listener; it passes its three arguments through and
 * keeps no state of its own.
 */
package cn.jiguang.jgssp.adapter.huiying.listener;

import cn.jiguang.jgssp.ad.listener.ADJgRewardVodAdListener;
import cn.jiguang.jgssp.bid.ADSuyiBidAdapterCallback;

/**
 * 汇盈激励视频广告加载回调
 */
public class RewardVodAdAdapterListener extends BidAdAdapterListener<ADJgRewardVodAdListener> {

    public RewardVodAdAdapterListener(String platformPosId, ADJgRewardVodAdListener adListener, ADSuyiBidAdapterCallback bidCallback) {
        super(platformPosId, adListener, bidCallback);
    }
}
