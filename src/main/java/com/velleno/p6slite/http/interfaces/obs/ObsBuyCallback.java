/*
 * Reports an int result; overriding onFail is optional, and its default ignores the code and
 * message.
 */
package com.velleno.p6slite.http.interfaces.obs;

public abstract class ObsBuyCallback {
    public abstract void onResult(int result);

    public void onFail(int code, String msg) {

    }
}
