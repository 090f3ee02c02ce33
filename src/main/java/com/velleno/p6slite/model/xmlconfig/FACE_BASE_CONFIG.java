package com.velleno.p6slite.model.xmlconfig;

/**
 * A default of "" means unset and matches none of the listed flag or mode values.
 */
public class FACE_BASE_CONFIG {

    public String EnableRecognition = "";//启用人脸识别,“false”：不启用 “true”：启用
    //开门方式，其中：
    //“0”：无
    //“1”：人脸
    //“2”：人脸或者刷卡
    //“3”：刷卡
    //“4”：人脸和刷卡
    public String OpenDoorMode = "";
    public String OverlayHumanBox = "";//叠加人脸框到码流,“false”：关闭叠加 “true”：开启叠加
}
