// Stand-in for the JiGuang JGSSP ad SDK (not served): native video callbacks.
package cn.jiguang.jgssp.ad.listener;

import cn.jiguang.jgssp.ad.data.ADJgNativeAdInfo;
import cn.jiguang.jgssp.ad.error.ADJgError;

public interface ADJgNativeVideoListener {
    void onVideoLoad(ADJgNativeAdInfo adInfo);

    void onVideoStart(ADJgNativeAdInfo adInfo);

    void onVideoPause(ADJgNativeAdInfo adInfo);

    void onVideoComplete(ADJgNativeAdInfo adInfo);

    void onVideoError(ADJgNativeAdInfo adInfo, ADJgError error);
}
