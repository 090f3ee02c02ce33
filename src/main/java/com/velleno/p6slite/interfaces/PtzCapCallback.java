/*
 * Only the single-channel onSuccess is required; multi-channel success and the failures are empty
 * defaults.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

/**
 * 云台能力查询结果。多通道设备回 PTZDevCapList，单通道回 PTZDevCap。
 */
public abstract class PtzCapCallback {

    public abstract void onSuccess(PTZDevCap cap);

    public void onMultiChannelSuccess(PTZDevCapList capList) {
    }

    public void onFailed() {
    }

    public void onFailed(int statusCode) {
        // Both failure forms end in onFailed(), so overriding only that one also covers status
        // codes.
        onFailed();
    }
}
