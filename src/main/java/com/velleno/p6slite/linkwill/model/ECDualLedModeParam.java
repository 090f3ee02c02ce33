/*
 * A plain holder for one int mode, with a getter and setter and no range check.
 */
package com.velleno.p6slite.linkwill.model;

/**
 * 双光灯（白光/红外）夜视模式参数，mode 为设备定义的模式值
 */
public class ECDualLedModeParam {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
