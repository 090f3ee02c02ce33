/*
 * Callbacks for monitor clicks, swipes, double clicks, PTZ changes, orientation changes and a diff
 * event, plus one query asking whether a default image may be shown.
 */
package com.velleno.p6slite.live.aiot.view.callback;

import com.velleno.p6slite.live.view.EasyMonitorView;

public interface OnMonitorListener {
    void onMonitorClicked(EasyMonitorView easyMonitorView);
    void onSwipe(int swipeDirection);
    void onDoubleClickMonitor(int openStreamCount);
    void onPtzChanged(EasyMonitorView easyMonitorView, int ptzCmdState);
    boolean isCanShowDefaultImage();
    void onMonitorLandChanged(boolean isLand);
    void onMonitorDiff();
}
