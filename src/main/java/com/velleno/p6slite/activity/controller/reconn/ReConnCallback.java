/*
 * Default reconnection callback: each of its four hooks (reconnect success, reconnect failure,
 * rebind tip and timeout) only writes its event name to the error log under the tag reconn_.
 */
package com.velleno.p6slite.activity.controller.reconn;

import com.velleno.p6slite.utils.LogUtils;

public class ReConnCallback {

    public void onReConnectSuccess() {
        LogUtils.e("reconn_", "onReConnectSuccess");
    }

    public void onReConnectFailed() {
        LogUtils.e("reconn_", "onReConnectFailed");
    }

    public void onReBindTip() {
        LogUtils.e("reconn_", "onReBindTip");
    }

    public void onTimeOut() {
        LogUtils.e("reconn_", "onTimeOut");
    }
}
