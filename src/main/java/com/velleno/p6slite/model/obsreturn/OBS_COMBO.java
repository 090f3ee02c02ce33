/*
 * Inherits code and msg and adds the plan status as an int data value.
 */
package com.velleno.p6slite.model.obsreturn;

/**
 * 设备云存储套餐状态：data 为 1 有套餐，2 套餐已过期，3 没有套餐
 */
public class OBS_COMBO extends BaseOBS {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
