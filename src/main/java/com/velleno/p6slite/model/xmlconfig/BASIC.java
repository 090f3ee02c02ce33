package com.velleno.p6slite.model.xmlconfig;

import com.google.gson.annotations.SerializedName;

// basic config
public class BASIC {
    /**
     * Each annotation string is the key that is read and written. The Java field can be renamed,
     * but the string must stay the same.
     */
    @SerializedName("FlipMode")
    public String flipMode; // 画面方向 0: 正常 1: 水平翻转 2: 垂直翻转 3: 水平、垂直翻转

    @SerializedName("BLC")
    public String blc; // 背光补偿 0: 关闭 1: 开启

    @SerializedName("WDR")
    public String wdr; // 宽动态（Wide Dynamic Range） 0: 关闭 1: 开启

    @SerializedName("NoiseReduce")
    public String noiseReduce; // 数字降噪 0: 关闭 1: 开启

    /**
     * These two keys are written in lower camel case, unlike the capitalised keys above.
     */
    @SerializedName("powerLineFrequencyStrength")
    public String powerLineFrequencyStrength; // 防光环

    @SerializedName("powerLineFrequencyMode")
    public String powerLineFrequencyMode; // 抗频闪

}
