/*
 * Plain holder with no logic. isCustom is kept as a string rather than a boolean, and both fields
 * stay null until set.
 */
package com.velleno.p6slite.model;

/**
 * 设备 attr5 中的设备信息（JSON）：isCustom 为 "1" 时显示 customVersion 作为版本号
 */
public class Attr5DeviceInfoTypeBean {

    private String isCustom;
    private String customVersion;

    public String getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(String isCustom) {
        this.isCustom = isCustom;
    }

    public String getCustomVersion() {
        return customVersion;
    }

    public void setCustomVersion(String customVersion) {
        this.customVersion = customVersion;
    }
}
