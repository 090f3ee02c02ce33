/*
 * Returns a device id string; the failure handler is optional and empty unless overridden.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsDeviceIdCallback {
    public abstract void onResult(String deviceId);

    public void onFail(int code, String msg) {

    }
}
