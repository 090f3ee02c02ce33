/*
 * EasyCallBack subtype that makes the string success method abstract, so each subclass must handle
 * the reply body.
 */
package com.velleno.p6slite.http.interfaces.algo;

import com.velleno.p6slite.http.EasyCallBack;

public  abstract  class AlgoAddDeviceCallback extends EasyCallBack {
    public abstract void onSuccess(String s);
}
