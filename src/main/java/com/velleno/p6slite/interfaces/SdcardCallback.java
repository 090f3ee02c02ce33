package com.velleno.p6slite.interfaces;

/**
 * 设备是否插有 SD 卡
 */
public interface SdcardCallback {

    void onResult(boolean hasSdcard);
}
