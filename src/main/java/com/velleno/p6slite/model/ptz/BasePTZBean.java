/*
 * Base for the pop-up data of the pan-tilt controls; subclasses inherit msg, which is set either
 * by the one-argument constructor or by setMsg.
 */
package com.velleno.p6slite.model.ptz;

/**
 * 云台弹窗数据的基类，msg 为弹窗上显示的文字（如变倍倍率 "2.0x"）
 */
public class BasePTZBean {

    private String msg;

    public BasePTZBean() {
    }

    public BasePTZBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
