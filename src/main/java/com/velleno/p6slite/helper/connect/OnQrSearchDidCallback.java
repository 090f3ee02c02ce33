/*
 * Receives a discovered device's DID and the IP it reported.
 */
package com.velleno.p6slite.helper.connect;

public interface OnQrSearchDidCallback {

    void onResult(String did, String ip);
}
