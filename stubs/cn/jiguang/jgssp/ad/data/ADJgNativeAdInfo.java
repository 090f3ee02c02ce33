// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered native ad.
package cn.jiguang.jgssp.ad.data;

import cn.jiguang.jgssp.ad.listener.ADJgNativeVideoListener;

public interface ADJgNativeAdInfo extends ADJgAdInfo {
    boolean isNativeExpress();

    boolean isVideo();

    void setVideoListener(ADJgNativeVideoListener listener);
}
