package com.velleno.p6slite.model.xmlconfig;

// cap_nvr config
public class CAP_NVR {
    /**
     * A text flag: compare it with "true", because the default is empty.
     */
    public String SubHistoryStreamSupport = ""; // 是否支持副码流历录开关,false：不支持 true：支持
}
