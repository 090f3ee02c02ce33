/*
 * Hands back a cloud serial string on success; the failure method defaults to a no-op.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsCloudDeviceCallback {

    public abstract void onSuccess(String cloudSn);
    public void onFail(int code, String msg) {}
}
