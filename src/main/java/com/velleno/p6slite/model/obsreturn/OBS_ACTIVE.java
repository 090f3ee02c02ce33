/*
 * Adds a plain string data field to the inherited code and msg.
 */
package com.velleno.p6slite.model.obsreturn;

/**
 * 开通/激活云存储的返回，只看 code
 */
public class OBS_ACTIVE extends BaseOBS {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
