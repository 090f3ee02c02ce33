/*
 * Single-method callback that hands a token string to its caller.
 */
package com.velleno.p6slite.activity.controller.subscribe;

public interface OnTokenResult {
    void onSuccess(String token);
}
