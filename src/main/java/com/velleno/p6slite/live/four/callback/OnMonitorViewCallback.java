/*
 * Callbacks for a monitor click and for a view channel changing its monitor channel.
 */
package com.velleno.p6slite.live.four.callback;

public interface OnMonitorViewCallback {
    void onMonitorClick();

    void onMonitorChanged(int viewChannel, int monitorChannel);
}
