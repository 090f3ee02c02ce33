/*
 * Callback contract through which a multi-pane monitor view reports, by pane position, streams
 * opening and closing, pane layout changes and pane clicks.
 */
package com.velleno.p6slite.live.cctv.nvr.callback;

import com.velleno.p6slite.live.view.EasyMonitorView;

public interface OnMonitorViewCallback {
    void onOpenStream(EasyMonitorView easyMonitorView, int position);

    void onCloseStream(int position);

    void onMonitorChanged(int position, int oldType, int newType);

    void onMonitorClick(int position);
}
