// Stand-in for the JiGuang JGSSP ad SDK (not served): splash ad callbacks.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.data.ADJgAdInfo;

public interface ADJgSplashAdListener extends ADJgAdListener {
    void onAdReceive(ADJgAdInfo adInfo);

    void onAdExpose(ADJgAdInfo adInfo);

    void onAdClick(ADJgAdInfo adInfo);

    void onAdSkip(ADJgAdInfo adInfo);

    void onAdClose(ADJgAdInfo adInfo);

    void onReward(ADJgAdInfo adInfo);

    void onADTick(long millisUntilFinished);
}
