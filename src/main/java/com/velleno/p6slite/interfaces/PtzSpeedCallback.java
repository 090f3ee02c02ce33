/*
 * onSuccess must be implemented, and onFailed does nothing by default.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.xmlconfig.PTZCFG;

/**
 * 云台速度配置(PTZCFG)查询结果
 */
public abstract class PtzSpeedCallback {

    public abstract void onSuccess(PTZCFG ptzcfg);

    public void onFailed() {
    }
}
