/*
 * Base callback: subclasses handle success data, and onFail returns false by default.
 */
package com.velleno.p6slite.http;

public abstract class EasyCallBack {

    public abstract void onSuccess(String data);

    public boolean onFail(int code, String errorMsg) {
        return false;
    }
}
