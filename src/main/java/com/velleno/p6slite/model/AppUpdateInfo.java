package com.velleno.p6slite.model;

/**
 * Every field starts as an empty string, so a missing value reads as "" rather than null.
 */
public class AppUpdateInfo {
    public String appVersion = "";//版本号
    public String cn = "";//中文描述
    public String tw = "";//繁体中文描述
    public String en = "";//英文描述
    public String download1 = "";//升级包下载地址
}
