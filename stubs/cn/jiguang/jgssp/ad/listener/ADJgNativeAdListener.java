// Stand-in for the JiGuang JGSSP ad SDK (not served): native ad callbacks.
package cn.jiguang.jgssp.ad.listener;

import java.util.List;

import cn.jiguang.jgssp.ad.data.ADJgNativeAdInfo;
import cn.jiguang.jgssp.ad.error.ADJgError;

public interface ADJgNativeAdListener extends ADJgAdListener {
    void onAdReceive(List<ADJgNativeAdInfo> adInfos);

    void onAdExpose(ADJgNativeAdInfo adInfo);

    void onAdClick(ADJgNativeAdInfo adInfo);

    void onAdClose(ADJgNativeAdInfo adInfo);

    void onRenderSuccess(ADJgNativeAdInfo adInfo);

    void onRenderFailed(ADJgNativeAdInfo adInfo, ADJgError error);
}
