/*
 * Reports a day count on success; onFail is optional and empty by default.
 */
package com.velleno.p6slite.http.interfaces.aucloud;

public abstract class AUCloudDueCallback {

    public abstract void onResult(int days);

    public void onFail() {

    }
}
