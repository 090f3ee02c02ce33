/*
 * Pairs a channel number with the EasyMonitorView that renders it, as plain public fields set by
 * the constructor.
 */
package com.velleno.p6slite.live.model;

import com.velleno.p6slite.live.view.EasyMonitorView;

public class EightMonitorInfo {
    public int channel;
    public EasyMonitorView monitorView;

    public EightMonitorInfo(int channel, EasyMonitorView monitorView) {
        this.channel = channel;
        this.monitorView = monitorView;
    }
}
