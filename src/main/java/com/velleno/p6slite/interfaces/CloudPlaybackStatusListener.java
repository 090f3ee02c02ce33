/*
 * did names the device whose two combo flags have just changed.
 */
package com.velleno.p6slite.interfaces;

/**
 * 设备云存储套餐状态变化
 */
public interface CloudPlaybackStatusListener {

    void onCloudPlaybackStatusChanged(String did, boolean comboStoreStatus, boolean comboStatus);
}
