/*
 * Serializable pair of a channel identifier and its status string, both fixed at construction with
 * no setters.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * NVR前端通道在线状态
 */
public class ChannelStatus implements Serializable {
    private String ch;
    private String status;

    public ChannelStatus(String ch, String status) {
        this.ch = ch;
        this.status = status;
    }

    public String getCh() {
        return ch;
    }

    public String getStatus() {
        return status;
    }
}
