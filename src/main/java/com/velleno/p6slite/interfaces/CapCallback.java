/*
 * onSuccess receives both the capability set and the AI capability, and onFailed does nothing by
 * default.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

/**
 * 设备能力集与AI能力一起查询的结果，aiCap 在设备不支持AI时为 null。
 */
public abstract class CapCallback {

    public abstract void onSuccess(DEV_CAP devCap, AiCap aiCap);

    public void onFailed() {
    }
}
