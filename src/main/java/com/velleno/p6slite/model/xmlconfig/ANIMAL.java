/*
 * Three animal detection switches, all false until something sets them true.
 */
package com.velleno.p6slite.model.xmlconfig;

public class ANIMAL {
    public boolean enable = false;          // 能力:是否开启
    public boolean enableAnimalFrame = false;          // 能力:侦测框是否开启
    public boolean IsPushAnimalImage = false;          // 能力:是否推送动物图片
}
