/*
 * onSuccess is required, and onFailed is an empty default that callers may override.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.LightCapBean;

/**
 * 灯光能力查询结果
 */
public abstract class LightCapCallback {

    public abstract void onSuccess(LightCapBean lightCap);

    public void onFailed() {
    }
}
