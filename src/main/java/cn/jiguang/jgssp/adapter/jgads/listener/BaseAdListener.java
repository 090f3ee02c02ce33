/*
 * Subclasses override onAdFailed and release and then call back into them. The null check here is
 * therefore the one place that stops callbacks after release.
 */
package cn.jiguang.jgssp.adapter.jgads.listener;

import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgAdListener;

/**
 * 平台广告回调基类：保存聚合SDK的监听和平台代码位，失败统一转为 ADJgError 回调
 */
public class BaseAdListener<T extends ADJgAdListener> {

    private final String platformPosId;
    private T adListener;

    public BaseAdListener(String platformPosId, T adListener) {
        this.platformPosId = platformPosId;
        this.adListener = adListener;
    }

    public T getAdListener() {
        return adListener;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    public void onAdFailed(int code, String msg) {
        // The listener is null after release, so a late failure is dropped silently.
        if (adListener != null) {
            adListener.onAdFailed(new ADJgError(code, msg));
        }
    }

    /**
     * 释放后不再回调聚合SDK
     */
    public void release() {
        adListener = null;
    }
}
