package com.velleno.p6slite.model.xmlconfig;

// 4G环境
public class CFG_4GCARD {
    // 信号值（0--5）
    public String SignalVal = "";
}
