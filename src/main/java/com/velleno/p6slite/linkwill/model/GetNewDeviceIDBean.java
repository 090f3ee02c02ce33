/*
 * A reply model with a code, a message and a nested data object that holds one deviceId. Gson
 * leaves data null when the key is absent, so check code before reading getData().getDeviceId().
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 获取云端设备 id 的应答：code 为 200 时 data.deviceId 为分配的 id
 */
public class GetNewDeviceIDBean {

    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created on its own without an outer GetNewDeviceIDBean.
     */
    public static class DataBean {

        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
