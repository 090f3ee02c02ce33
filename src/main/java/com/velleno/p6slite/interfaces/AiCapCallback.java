/*
 * Subclasses must handle onSuccess, and onFailed does nothing unless overridden.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.devicecap.AiCap;

/**
 * 智能(AI)能力查询结果
 */
public abstract class AiCapCallback {

    public abstract void onSuccess(AiCap aiCap);

    public void onFailed() {
    }
}
