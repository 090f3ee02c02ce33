/*
 * Shared reply fields for the cloud storage and activity services; each OBS_ subclass adds its own
 * typed data field next to code and msg.
 */
package com.velleno.p6slite.model.obsreturn;

/**
 * 云存储/活动服务返回的公共部分：code（200 为成功）和 msg
 */
public class BaseOBS {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
