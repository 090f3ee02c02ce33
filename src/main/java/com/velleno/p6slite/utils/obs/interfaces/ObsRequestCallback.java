/*
 * Result hooks for OBS requests: either the raw OkHttp response or an integer error code.
 */
package com.velleno.p6slite.utils.obs.interfaces;

import okhttp3.Response;

public interface ObsRequestCallback {
    public void onSuccess(Response response);
    public void onFail(int errorCode);
}
