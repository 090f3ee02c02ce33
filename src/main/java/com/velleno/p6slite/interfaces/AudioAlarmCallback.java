/*
 * onSuccess must be implemented, while onFailed is optional and does nothing by default.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;

/**
 * 报警声音配置查询结果
 */
public abstract class AudioAlarmCallback {

    public abstract void onSuccess(ALARM_AUDIO audio);

    public void onFailed() {
    }
}
