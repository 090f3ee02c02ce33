// Stand-in for the JiGuang JGSSP ad SDK (not served): rewarded-video ad callbacks.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.data.ADJgRewardVodAdInfo;

public interface ADJgRewardVodAdListener extends ADJgAdListener {
    void onAdReceive(ADJgRewardVodAdInfo adInfo);

    void onVideoCache(ADJgRewardVodAdInfo adInfo);

    void onAdExpose(ADJgRewardVodAdInfo adInfo);

    void onAdClick(ADJgRewardVodAdInfo adInfo);

    void onVideoComplete(ADJgRewardVodAdInfo adInfo);

    void onReward(ADJgRewardVodAdInfo adInfo);

    void onAdClose(ADJgRewardVodAdInfo adInfo);
}
