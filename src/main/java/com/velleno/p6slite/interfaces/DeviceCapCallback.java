/*
 * Only onSuccess is required, and both failure forms end in the no-argument onFailed unless
 * overridden.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

/**
 * 设备能力集(DEV_CAP)查询结果。失败回调可选，带状态码的失败默认转到 onFailed()。
 */
public abstract class DeviceCapCallback {

    public abstract void onSuccess(DEV_CAP cap);

    public void onFailed() {
    }

    /**
     * 设备回了 ResponseStatus 而不是能力集时带上其状态码。
     */
    public void onFailed(int statusCode) {
        // So overriding only onFailed() also covers failures that carry a status code.
        onFailed();
    }
}
