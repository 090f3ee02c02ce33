package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

/**
 * 灯光模式
 */
public class IRCUTEX {
    /**
     * Normal-普通模式，Brightness-亮度模式，FaceNoExposure-人脸防过曝 ，LicensePlate-车牌，
     */
    @SerializedName(value = "SceneMode")
    public String SceneMode;
    /**
     * 0:灯光策略 1:变焦策略 2:关闭模式
     */
    @SerializedName(value = "LightSceneControlMode")
    public String LightSceneControlMode;
}
