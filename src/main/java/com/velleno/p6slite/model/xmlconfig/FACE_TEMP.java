/*
 * Holds one channel's temperature-linkage settings as strings: an enable flag, a unit choice,
 * normal range limits and an optional correction value, all defaulting to empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class FACE_TEMP {
    public String ChannelID = "";
    public String Enable = "";//是否启用温度联动，“false”，不启用；“true”，启用
    public String TemperatureType = ""; //温度类型，其中：“0”：华氏度；“1”：摄氏度
    public String NormalTemperatureDownLimit = "";//温度下限，单位：摄氏度。TemperatureType为“0”时，此参数无需设置。
    public String NormalTemperatureUpLimit = "";//温度上限，单位：摄氏度。TemperatureType为“0”时，此参数无需设置。
    public String TemperatureReviseEnable = "";//是否启用温度校正值，“false”，不启用；“true”，启用
    public String TemperatureReviseValue = "";//温度校正值，单位：摄氏度
}
