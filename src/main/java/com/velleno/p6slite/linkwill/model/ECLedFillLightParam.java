/*
 * Holds fill-light settings (a mode, an intensity, an on/off flag and an on-time) with plain
 * getters and setters and no range checks.
 */
package com.velleno.p6slite.linkwill.model;

public class ECLedFillLightParam{
    /**
     * 灯光模式
     */
    private int mMode;
    /**
     * 灯光亮度
     */
    private int mIntensity;
    /**
     * 控制状态  true开；false关
     */
    private boolean mIsEnable;
    /**
     * 灯光打开时长
     */
    private int mLightOnTime = -1;
    public int getmMode() {
        return mMode;
    }

    public void setmMode(int mode) {
        this.mMode = mode;
    }

    public int getmIntensity() {
        return mIntensity;
    }

    public void setmIntensity(int intensity) {
        this.mIntensity = intensity;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable(boolean enable) {
        this.mIsEnable = enable;
    }

    /**
     * Returns -1 until setLightOnTime is called, while mode and intensity start at 0 and the
     * enable flag starts at false.
     */
    public int getLightOnTime() {
        return mLightOnTime;
    }

    public void setLightOnTime(int lightOnTime) {
        mLightOnTime = lightOnTime;
    }
}
