// Stand-in for the JiGuang JGSSP ad SDK (not served): banner ad callbacks.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.data.ADJgAdInfo;

public interface ADJgBannerAdListener extends ADJgAdListener {
    void onAdReceive(ADJgAdInfo adInfo);

    void onAdExpose(ADJgAdInfo adInfo);

    void onAdClick(ADJgAdInfo adInfo);

    void onAdClose(ADJgAdInfo adInfo);
}
