/*
 * Pairs a channel number with the EasyFourMonitorView that renders it, as plain public fields set
 * by the constructor.
 */
package com.velleno.p6slite.live.model;

import com.velleno.p6slite.live.view.EasyFourMonitorView;

public class FourMonitorInfo {
    public int channel;
    public EasyFourMonitorView monitorView;

    public FourMonitorInfo(int channel, EasyFourMonitorView monitorView) {
        this.channel = channel;
        this.monitorView = monitorView;
    }
}
