/*
 * Single-method callback that delivers a chosen sensitivity value as a string.
 */
package com.velleno.p6slite.cctv.alarm.callback;

public interface SensitiveSelectCallback {
    /**
     * 灵敏度回调
     */
    void onSelectSensitive(String string);
}
