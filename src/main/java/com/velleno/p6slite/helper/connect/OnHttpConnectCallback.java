/*
 * Result of an HTTP fallback step: a state, or a code and message.
 */
package com.velleno.p6slite.helper.connect;

public interface OnHttpConnectCallback {
    void onSuccess(int state);

    void onFailed(int code, String msg);
}
