package com.velleno.p6slite.model.xmlconfig;

/**
 * Each event has three independent flags: beep, notify and mail. All default to the string
 * "false", not null, so an object that is never filled still yields explicit off values. Parse
 * them as strings, for example with Boolean.parseBoolean.
 */
public class EXCEPTION {

    /**
     * 硬盘错误是否告警，其中：
     *  “false”：不告警
     *  “true”：告警
     */
    public String HddError_BeepAlert = "false";
    /**
     * 硬盘错误是否上报，其中：
     *  “false”：不上报
     *  “true”：上报
     */
    public String HddError_Notify = "false";
    /**
     * 硬盘错误是否发邮件，其中：
     *  “false”：不发邮件
     *  “true”：发邮件
     */
    public String HddError_Mail = "false";


    /**
     * 非法访问是否告警，其中：
     *  “false”：不告警
     *  “true”：告警
     */
    public String IilegalAccess_BeepAlert = "false";

    /**
     * 非法访问是否上报，其中：
     *  “false”：不上报
     *  “true”：上报
     */
    public String IilegalAccess_Notify = "false";

    /**
     * 非法访问是否发邮件，其中：
     *  “false”：不发邮件
     *  “true”：发邮件
     */
    public String IilegalAccess_Mail = "false";


    /**
     * 断网是否告警，其中：
     *  “false”：不告警
     *  “true”：告警
     */
    public String Brokenline_BeepAlert = "false";

    /**
     * 断网是否上报，其中：
     *  “false”：不上报
     *  “true”：上报
     */
    public String Brokenline_Notify = "false";

    /**
     * 断网是否发邮件，其中：
     *  “false”：不发邮件
     *  “true”：发邮件
     */
    public String Brokenline_Mail = "false";


    /**
     * 硬盘满是否告警，其中：
     *  “false”：不告警
     *  “true”：告警
     */
    public String HddFull_BeepAlert = "false";

    /**
     * 硬盘满是否上报，其中：
     *  “false”：不上报
     *  “true”：上报
     */
    public String HddFull_Notify = "false";

    /**
     * 硬盘满是否发邮件，其中：
     *  “false”：不发邮件
     *  “true”：发邮件
     */
    public String HddFull_Mail = "false";

}
