/*
 * Names the layout modes a triocular live view can switch between.
 */
package com.velleno.p6slite.live.three;

public class RealTriocularConstant {
    public static enum MonitorChangeType {
        LANDSCAPE,     //横屏
        PROTRAIT,      //竖屏
        THREE_SCREEN,  //3屏展示
        REVERSE;       //3屏展示去实时对换
    }
}
