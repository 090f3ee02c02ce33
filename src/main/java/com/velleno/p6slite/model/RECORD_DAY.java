/*
 * Describes one recording segment as strings, each empty rather than null by default.
 */
package com.velleno.p6slite.model;

/**
 * 一天的录像信息
 */

public class RECORD_DAY {
    public String Channel = "";
    public String RecordType = "";
    public String StartTime = "";
    public String EndTime = "";
}
