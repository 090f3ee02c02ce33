/*
 * Login callback: success must be implemented, while failure does nothing unless overridden.
 */
package com.velleno.p6slite.http.interfaces.algo;

public abstract class AlgoLoginCallback {
    public abstract  void onSuccess();
    public void onFail(int code, String msg){}
}
