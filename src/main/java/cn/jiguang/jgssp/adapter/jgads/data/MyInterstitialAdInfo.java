/*
 * Wraps a platform interstitial ad for the aggregate SDK. The position id is fixed at construction
 * and the platform ad is set later. Release marks the wrapper released and drops the platform ad.
 */
package cn.jiguang.jgssp.adapter.jgads.data;

import cn.jiguang.jgssp.ad.data.ADJgInterstitialAdInfo;

import com.junion.ad.bean.InterstitialAdInfo;

/**
 * 天目插屏广告对象，包装平台返回的 InterstitialAdInfo
 */
public class MyInterstitialAdInfo implements ADJgInterstitialAdInfo {

    private final String platformPosId;
    private InterstitialAdInfo adapterAdInfo;
    private boolean released;

    public MyInterstitialAdInfo(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    public void setAdapterAdInfo(InterstitialAdInfo adapterAdInfo) {
        this.adapterAdInfo = adapterAdInfo;
    }

    public InterstitialAdInfo getAdapterAdInfo() {
        return adapterAdInfo;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    @Override
    public String getPlatform() {
        // A constant platform tag, independent of the wrapped ad.
        return "jgads";
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
        // After release getAdapterAdInfo returns null, so callers must check it.
        adapterAdInfo = null;
    }
}
