/*
 * Pairs a channel number with the EasyMonitorView showing it, both set once by the constructor.
 */
package com.velleno.p6slite.live.model;

import com.velleno.p6slite.live.view.EasyMonitorView;

public class MonitorInfo {
    public int channel;
    public EasyMonitorView monitorView;

    public MonitorInfo(int channel, EasyMonitorView monitorView) {
        this.channel = channel;
        this.monitorView = monitorView;
    }
}
