/*
 * Carries code, msg and data like the BaseOBS replies but does not extend BaseOBS, so code checks
 * written against BaseOBS do not apply to it.
 */
package com.velleno.p6slite.model.upgrade;

/**
 * 固件升级提醒接口的返回，code 为 200 时 data 有效
 */
public class UpgradeNotifyInfo {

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
}
