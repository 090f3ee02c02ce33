/*
 * Holds cruise and watch enable values as strings, both empty by default.
 */
package com.velleno.p6slite.model.xmlconfig;

public class PTZADVANCE {
    public String CruiseEnable = "";
    public String WatchEnable = "";
}
