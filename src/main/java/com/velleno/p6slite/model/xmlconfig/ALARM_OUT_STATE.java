package com.velleno.p6slite.model.xmlconfig;

/**
 * State is text, so compare it as a string, for example "1".equals(State).
 */
public class ALARM_OUT_STATE {
    public String State = "0"; // 门磁报警状态 0,不开启; 1,开启
}
