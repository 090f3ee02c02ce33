package com.velleno.p6slite.model.xmlconfig;

/**
 * All values are strings. Parse PersonInfoCount before counting with it.
 */
public class FACEINBOUND {
    public String GroupID = "";//人脸库ID
    public String GroupName = "";//人脸库名称
    public String CreateTime = "";//创建时间
    public String PersonInfoCount = "";//人员数量
    public String AvailableStatus = "";//是否为最新的人员时间库,“true”：是 “false”：否
}
