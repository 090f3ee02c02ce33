/*
 * Holds a single string field that starts empty rather than null.
 */
package com.velleno.p6slite.model;

/**
 * 一个月的录像信息
 */

public class RECORD_MONTH {
    public String RecordInfo = "";
}
