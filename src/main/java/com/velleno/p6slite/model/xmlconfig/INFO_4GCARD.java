/*
 * Holds six cellular card identity and network strings, each defaulting to empty.
 */
package com.velleno.p6slite.model.xmlconfig;

public class INFO_4GCARD {
    public String IMSI = "";
    public String IMEI = "";
    public String ACT = "";
    public String Operator = "";
    public String Band = "";
    public String ICCID = "";
}
