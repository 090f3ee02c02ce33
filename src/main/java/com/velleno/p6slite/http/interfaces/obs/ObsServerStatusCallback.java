/*
 * Success callback with an optional three-string failure handler that does nothing by default.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsServerStatusCallback {
    public abstract void onSuccess();

    public void onFail(String s1, String s2, String s3) {

    }
}
