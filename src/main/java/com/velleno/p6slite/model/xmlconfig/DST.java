package com.velleno.p6slite.model.xmlconfig;

/**
 * Mode picks which pair is read: "date" uses DateModeStart/DateModeStop, "week" uses
 * WeekModeStart/WeekModeStop. All fields default to "" rather than null.
 */
public class DST {
    /**
     *  "false" 无夏令时功能
     *  "true" 支持夏令时功能
     */
    public String Enable = "";
    /**
     *  设置模式
     *  "date" 按日期设置
     *  "week" 按星期设置
     */
    public String Mode = "";
    /**
     * 设备自动调整的夏令时的时差，单位：分钟,从夏令时调整到冬令时时，此参数自动为负。
     */
    public String TimeDifference = "";
    /**
     * 按照日期设置的夏令时的起始时间，格式：MM月dd日HH:mm
     */
    public String DateModeStart = "";
    /**
     * 按照日期设置的夏令时的结束时间，格式：MM月dd日HH:mm
     */
    public String DateModeStop = "";
    /**
     * 按照星期设置的夏令时的起始时间，格式：MM.n.dHH:mm
     * 其中MM表示月，为“01” ～ “12”；
     * n表示月中的第几个星期d，为“1” ～ “5”；
     * d表示星期几，为“1” ～“7”；
     * HH:mm表示夏令时的起始时间，为小时和分钟。
     * 例如，05.5.1来表示5月的最后一个星期天2:00时。
     */
    public String WeekModeStart = "";
    /**
     * 按照星期设置的夏令时的结束时间，格式：MM.n.dHH:mm
     */
    public String WeekModeStop = "";

}
