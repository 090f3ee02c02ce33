package com.velleno.p6slite.model.xmlconfig;

// capture config
public class CAPTURE {
    /**
     * The enable flags are the strings "true" or "false", not booleans, and the default is empty.
     */
    public String TimedCaptureFTP_Enable = ""; // true 开启 / false 关闭,
    public String TimedCaptureFTP_TimeInterval = ""; // 单位为 秒
    public String TimedCaptureSD_Enable = ""; // true 开启 / false 关闭,
    public String TimedCaptureSD_TimeInterval = ""; // 单位为 秒
}
