/*
 * The deprecated onFail defaults to onResult(false, false), so an unhandled failure reads as not
 * open and not valid.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsComboStatusCallback {

    public abstract void onResult(boolean isOpen, boolean isValid);
    @Deprecated
    public void onFail(int code, String tips) {
        onResult(false, false);
    }

}
