/*
 * Reports whether a service is due and whether a due toast should show; the failure handler is
 * optional.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsDueCallback {

    public abstract void onResult(boolean isDue, boolean needShowDueToast);

    public void onFail(int code, String msg) {

    }
}
