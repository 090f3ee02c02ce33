/*
 * Progress notifications for adding a device: bound, router connected, connected.
 */
package com.velleno.p6slite.helper.connect;

public interface OnAddCallback {
    void onDeviceBound();
    void onRouterConnect();
    void onDeviceConnected();
}
