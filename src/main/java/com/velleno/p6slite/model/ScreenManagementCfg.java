package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * Field names are spelled the same as the XML tags in the sample below. They carry no mapping
 * annotations.
 */
public class ScreenManagementCfg implements Serializable {
    /*
     * <ScreenManagementCfg>
     * 	<Enable> true </Enable>
     * 	<ScreenCloseTime> 30 </ ScreenCloseTime >
     * 	< ScreenLight > 60 </ ScreenLight >
     * 	< CurrentScreenThemeType > 2 </ CurrentScreenThemeType >
     * 	</ ScreenManagementCfg >
     * */
    public boolean Enable;
    public int ScreenCloseTime;  //单位：秒
    public int ScreenLight;// 范围：0-100
    public int CurrentScreenThemeType; //枚举值 1，主题 1， 2，主题 2； 3, 自定义

}
