/*
 * Reports an outcome to the caller as either a success result string or a failure reason.
 */
package com.velleno.p6slite.mall.interfaces;

public interface AlgoPayCallback {
    void onSuccess(String result);
    void onFailed(String reason);
}
