package com.velleno.p6slite.live.four.callback;

import com.velleno.p6slite.live.view.EasyMonitorView;

/**
 * Lets the owner of the monitor views start and stop the stream for each channel.
 */
public interface OnNvrMonitorViewCallback {
    /**
     * 打开视频流
     * @param monitorView 监控画面
     * @param monitorId 通道
     */
    void openVideoStream(EasyMonitorView monitorView, int monitorId);

    /**
     * 关闭视频流
     * @param monitorId 通道
     */
    void closeVideoStream(EasyMonitorView monitorView, int monitorId);
}
